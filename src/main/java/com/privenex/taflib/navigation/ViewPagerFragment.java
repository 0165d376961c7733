/*
 * Hosts a ViewPager of child fragments and passes page-selection events on to registered
 * listeners. onCreate creates the listener list. onCreateView inflates the pager layout, builds an
 * adapter from the pages a subclass supplies in loadPages, and then calls the onPostSetup hook.
 * The fragment is the pager's own change listener, so each onPageSelected is forwarded to every
 * listener in the list. Methods that touch the pager or adapter work only after onCreateView has
 * run.
 */
package com.privenex.taflib.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.taflib.ui.custom.CustomFragment;

import java.util.Iterator;

public class ViewPagerFragment extends CustomFragment implements ViewPager.OnPageChangeListener  {
    public static String TAG = "ViewPagerFragment";
    
    private TabsPagerAdapter mTabsAdapter;
    private ViewPager mTabsPager;
    
    /**
     * Created in onCreate, so addListener and removeListener need onCreate to have run first.
     */
    private WeakArrayList<PagerListener> mPagerListeners;
    
	public interface PagerListener
	{
		public void onPageSelected(int position);
	}
    
  
    
    private void init()
    {
        mPagerListeners = new WeakArrayList<PagerListener>();
     }
    
    private void initView(View root)
    {
    	setupTabs(root);
    }
    
 
    
    private void setupTabs(View root)
    {
           IndexedHashMap<String, String> pages = new IndexedHashMap<String, String>();
           // Pages are gathered before the adapter is created, because the adapter keeps this map
           // and reads its size, titles and classes from it.
           loadPages(pages);

           // The child fragment manager makes the page fragments children of this fragment, so
           // their lifecycle is nested in this one's.
           mTabsAdapter =  new TabsPagerAdapter( getChildFragmentManager(), pages);

           mTabsPager = (ViewPager)root.findViewById(R.id.pager);
           mTabsPager.setAdapter(mTabsAdapter);
           mTabsPager.setOnPageChangeListener(this);
           
           // Runs after the pager has its adapter, so an override can call setCurrentItem or
           // setOffscreenPageLimit here.
           onPostSetup();
    }

    

    /**
     * Hook for subclasses: each entry maps a tab title to a Fragment class name, and an entry's
     * index is its page position. Left empty, the pager shows no pages.
     */
    protected void loadPages(IndexedHashMap<String, String> pages) {
    }


    @Override
    protected boolean allowTracingCycles() {
        return false;
    }

    @Override
    public String getClassTag() {
        return TAG;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
           super.onCreate(savedInstanceState);

           init();
    }

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
            super.onActivityCreated(savedInstanceState);
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container, Bundle savedInstanceState)
    {
            super.onCreateView(inflater, container, savedInstanceState);

            View rootView = inflater.inflate(R.layout.fragment_main_pager,
                            container, false);

            initView(rootView);

            return rootView;
    }
    

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewHelper.unbindDrawables(getView());
        
        System.gc();
    }
    

    public void addListener(PagerListener l) {
        mPagerListeners.addUnique( l);
    }

    public void removeListener(PagerListener l) {
        mPagerListeners.remove(l);
    }

    
	public void notifyOnPageSelectedListeners(int position) {
		Iterator<PagerListener> iterator =  mPagerListeners.iterator();
		while (iterator.hasNext()) {
			 PagerListener l = iterator.next();
			 l.onPageSelected( position);
		}
	}

    
    protected void onPostSetup()
    {
        
    }
    
    /**
     * Needs the pager built by onCreateView; called earlier, mTabsPager is still null.
     */
    public void setCurrentItem(int id)
    {
        mTabsPager.setCurrentItem(id);
    }
    
    public void setOffscreenPageLimit(int limit)
    {
        mTabsPager.setOffscreenPageLimit(limit);
    }
    
    
    /**
     * Like the pager setters, this works only after the view is created, because mTabsAdapter is
     * set in setupTabs.
     */
    public void enableSaveState(boolean state)
    {
        mTabsAdapter.enableSaveState(state);
    }
    
    protected int getPageCount()
    {
        return mTabsAdapter.getCount();
    }
    
    protected void addPage(String tag, String className)
    {
       
    }

    /*******************************************************
     * OnPageChangeListener
     *******************************************************/

    @Override
    public void onPageSelected(int position)
    {
        // Forwards the pager's selection to every registered PagerListener with the same page
        // index.
        notifyOnPageSelectedListeners(position);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }
    
    @Override 
    public void onPageScrollStateChanged(int state)
    {
    }
    
    
}
