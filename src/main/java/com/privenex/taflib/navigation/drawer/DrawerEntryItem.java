/*
 * Clickable drawer row (isSection is false) that can carry a second icon for the selected state; a
 * selected icon id of 0 means none was given.
 */
package com.privenex.taflib.navigation.drawer;

public class DrawerEntryItem extends DrawerItem {
	int mSelectedIconResId = 0;
	
	public DrawerEntryItem(String title)
	{
		super( title);
	}
	
	public DrawerEntryItem(String title, int iconResId)
	{
		super( title, iconResId);
	}
	
	public DrawerEntryItem(String title, int iconResId, int selectedIconResId)
	{
		super( title, iconResId);
		mSelectedIconResId = selectedIconResId;
	}
	
	public int getSelectedIconResId()
	{
		return mSelectedIconResId;
	}
	
	public boolean isSelectedIconAvailable()
	{
		// 0 is the "no resource" value, matching the default kept when a constructor omits it.
		return (mSelectedIconResId != 0);
	}

	@Override
	public boolean isSection() {
		return false;
	}

	public void setSelectedIconResId(int selectedIconResId) {
		mSelectedIconResId = selectedIconResId;
	}
}
