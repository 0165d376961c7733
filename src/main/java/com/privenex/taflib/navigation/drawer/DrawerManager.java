/*
 * Builds and drives a navigation drawer for an AppCompatActivity. Callers add items and set row
 * layouts, then call setup(), which creates the DrawerAdapter over the item list and the
 * ActionBarDrawerToggle. A row click reaches onDrawerItemClicked, which notifies DrawerListeners,
 * selects the row and closes the drawer. Selecting asks the FragmentProvider, if set, for a
 * fragment to place in content_frame, checks the row and shows the item's title in the action bar.
 */
package com.privenex.taflib.navigation.drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawerManager
{
	private ViewGroup mDrawerContainer;
	private  ListView mDrawerList;
	private  DrawerLayout mDrawerLayout;
	private  ActionBarDrawerToggle mDrawerToggle;
	private  DrawerAdapter mDrawerAdapter;
	/**
	 * Held weakly so this manager does not keep a finished activity reachable; methods that need
	 * it re-read it and return on null.
	 */
	private  WeakReference<AppCompatActivity> mActivityPtr;
	private  Context mContext;
	private int mEntryItemLayoutId;
	private int mSectionItemLayoutId;

	/**
	 * Row data in display order; positions passed to setSelectedItem index this list, which
	 * setup() also hands to DrawerAdapter.
	 */
	List<DrawerItem> mDrawerDataList;

	private WeakArrayList<DrawerListener> mDrawerListeners;
	private FragmentProvider mFragmentProvider;
	private String mAppTitle;
	private String mTitle;
	
	
	public DrawerManager( AppCompatActivity activity
			, int containerId
			, int drawerLayoutId)
	{
		mActivityPtr = new WeakReference<AppCompatActivity> ( activity);
		mContext = activity.getApplicationContext();
		mDrawerContainer = (ViewGroup)activity.findViewById(containerId);
		mDrawerLayout = (DrawerLayout)activity.findViewById(drawerLayoutId);

		init();
	}
	

	private void init()
	{
		mDrawerListeners = new WeakArrayList<>();
		mFragmentProvider = null;
		AppCompatActivity activity = mActivityPtr.get();
		mDrawerDataList =  new ArrayList<>();
		mAppTitle = "";

		// The list is found by resource name through ResHelper. init uses the activity without a
		// null check, so the constructor must be given a live one.
		mDrawerList = (ListView)activity.findViewById(ResHelper.getViewId (
				mContext, "drawerList"));

	}

	
	 //*********************************************************************
	 //* Drawer Entries
	 //*********************************************************************
	public void addEntryItem(String title, int iconId)
	{
		mDrawerDataList.add( new DrawerEntryItem(title, iconId));
	}

	public void addSectionItem(String title)
	{
		mDrawerDataList.add( new DrawerSectionItem(title));
	}



	/**
	 * Static and holding the manager only weakly, so the ListView's listener does not keep the
	 * manager reachable; once the manager is collected, clicks are ignored.
	 */
	private static class DrawerItemClickListener implements ListView.OnItemClickListener {
		WeakReference<DrawerManager> outerPtr;

		public DrawerItemClickListener(DrawerManager outer){
			outerPtr = new WeakReference<DrawerManager>(outer);
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			DrawerManager outer = outerPtr.get();
			if ( outer == null)
				return;
			outer.onDrawerItemClicked(position);
		}
	}

	private void onDrawerItemClicked(int position)
	{
		AppCompatActivity activity = mActivityPtr.get();
		if (activity == null )
			return;

		// Listeners hear the click before the fragment swap and title change, so getSelectedItem
		// still returns the previous selection to them.
		notifyOnDrawerItemClickedListeners(position);
		
		setSelectedItem(position);
		
		mDrawerLayout.closeDrawer(mDrawerContainer);
	}
	 
	public void release()
	{
		// Afterwards, setSelectedItem only updates the list and title and no longer swaps
		// fragments.
		mFragmentProvider = null;
	}

	public  void closeDrawer()
	{
		// closeDrawers closes every drawer in the layout, while openDrawer and isDrawerOpen
		// address only the START-edge one.
		mDrawerLayout.closeDrawers();
		
	}
	public  void openDrawer()
	{
		mDrawerLayout.openDrawer(GravityCompat.START);
		
	}
	
	public  int getSelectedItem()
	{
		return mDrawerAdapter.getSelectedItem();
	}
	
	public  boolean isDrawerOpen()
	{
		return mDrawerLayout.isDrawerOpen(GravityCompat.START);
	}

public  interface FragmentProvider
	{
		public Fragment getFragment(int position);
	}

	public  interface DrawerListener
	{
		public void onDrawerItemClicked(int position);
	}

	private void refreshToolbar(AppCompatActivity activity)
	{
		// Sets the action bar title, then invalidates the options menu so it is rebuilt.
		activity.getSupportActionBar().setTitle(mTitle);
		activity.invalidateOptionsMenu();
	}

	private void updateTitle(String title)
	{
		AppCompatActivity activity = mActivityPtr.get();
		if( activity == null) return;

		mTitle = title;
		refreshToolbar(activity);
	}
	
	/**
	 * Call after adding items and setting both layout ids, since they are read here; a layout id
	 * never set stays 0. If the activity is gone, nothing is built and the adapter and toggle stay
	 * null for later calls.
	 */
	public  void setup()
	{
		AppCompatActivity activity = mActivityPtr.get();
		if( activity == null) return;
		
		mDrawerAdapter = new DrawerAdapter( activity
				, mEntryItemLayoutId
				, mSectionItemLayoutId
				, mDrawerDataList);
		
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.setOnItemClickListener(
				new DrawerItemClickListener(this));

		// The two zero arguments are the open and close description string resources.
		mDrawerToggle = new ActionBarDrawerToggle( 
				activity, mDrawerLayout
						, 0,0) {
						@Override 
						public void onDrawerClosed(View drawerView) 
						{
							AppCompatActivity activity = mActivityPtr.get();
							if ( activity == null) return;

							// Each open or close rebuilds the options menu and resyncs the
							// toggle's indicator with the new state.
							activity.supportInvalidateOptionsMenu();
							mDrawerToggle.syncState();
						}
						
						@Override 
						public void onDrawerOpened(View drawerView) 
						{
							AppCompatActivity activity = mActivityPtr.get();
							if ( activity == null) return;

							activity.supportInvalidateOptionsMenu();
							mDrawerToggle.syncState();
							
						} 
					};
					
					
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}


	


	public  void onConfigurationChanged(Configuration newConfig)
	{
		// Pass any configuration change to
		// the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	public  void onRestoreState()
	{
		// Sync the toggle indicator with the drawer state
		mDrawerToggle.syncState();
	}
	
	public  boolean onOptionsItemSelected(MenuItem item)
	{
		// True when the toggle consumed the item, such as the home tap that opens or closes the
		// drawer.
		return mDrawerToggle.onOptionsItemSelected(item);
	}
	
	 //*********************************************************************
		 //* Listeners
		 //*********************************************************************
	public  void addListener(DrawerListener l) 
	{
		mDrawerListeners.addUnique( l);
		
	}

	 public  void removeListener(DrawerListener l) 
	{
		mDrawerListeners.remove( l);
	}
		
	 
	public  void notifyOnDrawerItemClickedListeners(int position) 
	{
		Iterator<DrawerListener> iterator =  mDrawerListeners.iterator();
		while (iterator.hasNext()) {
			 DrawerListener l = iterator.next();
			l.onDrawerItemClicked( position);
		}
	}
	
	 //*********************************************************************
		 //* UI Callbacks
		 //*********************************************************************

	public  void setFragmentProvider(
			FragmentProvider fragmentProvider) {
		mFragmentProvider = fragmentProvider;
	}

	public  void setSelectedItem(int position) 
	{
		AppCompatActivity activity = mActivityPtr.get();
		if( activity == null) return;

		// Without a provider, selection changes only the list highlight, the adapter's stored
		// position and the title.
		if( mFragmentProvider !=null)
		{
			Fragment fragment =  mFragmentProvider.getFragment(position);
			activity.getSupportFragmentManager()
				.beginTransaction()
			    .replace(ResHelper.getViewId (mContext, "content_frame"), fragment).commit();
		}
		
		mDrawerList.setItemChecked(position, true);
		mDrawerList.setSelection(position);

		mDrawerAdapter.setSelectedItem(position);
		
		// The position must be valid for mDrawerDataList. For example, with items [section "Main",
		// entry "Home"], position 1 sets the title "Home", while position 2 throws
		// IndexOutOfBoundsException here.
		updateTitle( mDrawerDataList.get(position).getTitle());
	}

	public void setAppTitle( String title) {
		mAppTitle = title;
	}
	
	 //*********************************************************************
		 //* Accessors and Mutators
		 //*********************************************************************

	public void setEntryItemLayout(int id) {
		// Read only by setup(), so a change made afterwards does not reach the adapter already
		// built.
		mEntryItemLayoutId = id;
	}
	public void setSectionItemLayout(int id) {
		mSectionItemLayoutId = id;
	}
}
