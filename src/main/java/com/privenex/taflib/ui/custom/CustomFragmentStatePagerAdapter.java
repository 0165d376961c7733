/*
 * FragmentStatePagerAdapter base with no pages, since getItem returns null and getCount 0, for
 * subclasses to fill, plus a switch that turns off state saving.
 */
package com.privenex.taflib.ui.custom;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class CustomFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private  boolean mSaveState = true;
    public CustomFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    public void enableSaveState(boolean enable){
        mSaveState = enable;
    }


    /**
     * With saving off this returns null, so no fragment states are kept for restoring.
     */
    @Override
    public Parcelable saveState() {
        if(mSaveState)
            return super.saveState();
        else
            return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
