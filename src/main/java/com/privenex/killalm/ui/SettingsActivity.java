package com.privenex.killalm.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privenex.killalm.App;
import com.privenex.killalm.R;
import com.privenex.killalm.prefs.SettingsFragment;
import com.privenex.killalm.utils.UiUtil;

/** Hosts the settings screen under an action bar. */
public class SettingsActivity extends AppCompatActivity {
    public static String TAG = "SettingsActivity";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(App.getLocalizedContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UiUtil.applyTheme(this);
        UiUtil.applySettingsTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new SettingsFragment(), SettingsFragment.TAG).commit();
    }
}
