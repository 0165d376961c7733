/*
 * Serves pager pages from an indexed map. The entry at a page index gives that page's title
 * through its key, and the Fragment class name that Fragment.instantiate builds through its value,
 * so the page count is the map's size.
 */
package com.privenex.taflib.navigation;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.ui.custom.CustomFragmentStatePagerAdapter;

public class TabsPagerAdapter extends CustomFragmentStatePagerAdapter
{
	private IndexedHashMap<String, String> mPages;
	private Context mContext;

	public TabsPagerAdapter(FragmentManager fm, IndexedHashMap<String, String> pages) 
	{
		super(fm);
		mPages = pages;
		mContext = Gtaf.getContext();
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Fragment getItem(int position)
	{                 
		return Fragment.instantiate(mContext, mPages.get(position));
	}
		
	@Override
	public int getItemPosition(Object object)
	{
	    // POSITION_NONE makes the pager treat every existing page as removed on a data-set change,
	    // so all fragments are rebuilt from the map.
	    return POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) 
	{
		return mPages.getKey(position);
	}

}
