package com.privenex.killalm.ui;

import androidx.fragment.app.Fragment;

import com.privenex.killalm.prefs.SettingsFragment;
import com.privenex.killalm.utils.UiUtil;

public class SettingsActivity extends FragmentWrapperActivity {
    public static String TAG = "SettingsActivity";

    @Override
    protected void applyTheme() {
        super.applyTheme();
        UiUtil.applySettingsTheme(this);
    }

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
