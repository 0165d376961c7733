/*
 * Adapts a list of drawer items to a ListView with two row kinds: section rows, which are
 * disabled, and entry rows. It stores a layout id per kind, a selected position, and normal and
 * selected colours.
 */
package com.privenex.taflib.navigation.drawer;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public static int MODE_DEFAULT = 0;
    public static int MODE_DYNAMIC = 1;
    
    private enum RowType {
        ENTRY, SECTION
    }
    
    Context mContext; 
    int mEntryLayoutResID;
    int mSectionLayoutResID;
    List<DrawerItem> drawerItemList; 
    private int mSelectedItem = 0;
	private int mNormalColor;
	private int mSelectedColor;
	private int mMode;
    
    public DrawerAdapter(
    		Context context, int entryLayoutResourceID, List<DrawerItem> listItems) {
        super(context, entryLayoutResourceID, listItems);
        // loadDefaults runs first, so the constructor's later assignments win; only the colours,
        // selection and mode keep their defaults.
        this.loadDefaults();
        this.mContext = context;
        this.drawerItemList = listItems;
        this.mEntryLayoutResID = entryLayoutResourceID;
        // With a single layout id, entries and sections share the same layout.
        this.mSectionLayoutResID = entryLayoutResourceID;
    }
    
    /**
     * This constructor is for entry and section items with different layout
     * @param context
     * @param entryLayoutResourceID resID of the entry item layout
     * @param sectionLayoutResourceID resID of the section item layout
     * @param listItems
     */
    public DrawerAdapter(Context context, int entryLayoutResourceID,
			int sectionLayoutResourceID, List<DrawerItem> listItems) {
       // Delegates to the three-argument constructor, which sets the section layout to the entry
       // layout; that value is then replaced here.
       this(context, entryLayoutResourceID, listItems);
       this.mSectionLayoutResID = (sectionLayoutResourceID);
    }
    
    private void loadDefaults()
    {
        mEntryLayoutResID = 0;
        mSectionLayoutResID = 0;
        mSelectedItem = 0;
        mNormalColor = Color.BLACK;
        mSelectedColor = Color.BLACK;
        mMode = MODE_DEFAULT;
    }
    
    @Override
    public int getViewTypeCount() {
    	// we have 2 list item types (Entry and Section)
        return RowType.values().length; 
    }
    
    @Override
    public int getItemViewType(int position) {
        // Sections get view type 0 and entries 1. Both stay below getViewTypeCount(), which is 2,
        // as ListView's view recycling requires.
        return getItem(position).isSection() ? 0 : 1;
    }
    
    @Override
    public boolean isEnabled(int position) {
    	
    	// Disabling section rows makes them unclickable, so item clicks only arrive for entries.
    	return !getItem(position).isSection();
    }
 
        
    public int getSelectedItem()
    {
    	return mSelectedItem;
    }
    
    public void setNormalColor(int normalColor)
    {
    	mNormalColor = normalColor;
    }

    public void setSelectedItem(int pos)
    {
    	 // Only stores the position; it is not checked against the list size.
    	 mSelectedItem = pos; 
    }
    
    public void setSelectedColor(int selectedColor)
    {
    	mSelectedColor = selectedColor;
    }
	
    
}
