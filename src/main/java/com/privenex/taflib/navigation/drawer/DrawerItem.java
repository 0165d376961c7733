/*
 * Base for drawer rows, holding a title and an icon resource id, where 0 means no icon.
 * DrawerAdapter uses the subclass's isSection answer to pick the row type and enable clicks.
 */
package com.privenex.taflib.navigation.drawer;

public  abstract class DrawerItem {
    protected String mTitle;
    protected int mIconResId;

    
    public DrawerItem(){
    	mTitle = "";
    	mIconResId = 0;
    }
    public DrawerItem(String title){
		this();
		mTitle = title;
    }
    
    public DrawerItem(String title, int iconResId){
		this();
		mTitle = title;
		mIconResId = iconResId;
    }
   
	
	public String getTitle()
    {
        return mTitle;
    }
    public int getIconResId()
    {
    	return mIconResId;
    }
    
	public boolean isIconAvailable()
	{
		return (mIconResId != 0);
	}
	public abstract boolean isSection();

	public void setIconResId(int iconResId) {
		mIconResId = iconResId;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
}
