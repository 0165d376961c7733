package com.privenex.killalm.ui;

import androidx.fragment.app.Fragment;

public class AboutActivity extends FragmentWrapperActivity {
    public static String TAG = "AboutActivity";

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }
}
