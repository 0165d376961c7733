package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.prefs.ThemeValues;
import com.privenex.taflib.helpers.PrefChangeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void valueSurvivesRebuildAndListenerHearsKey() throws Exception {
        List<String> heard = new ArrayList<>();
        PrefChangeListener listener = heard::add;
        SettingsHelper.i().addPrefsListener(listener);

        SettingsHelper.i().setTheme(ThemeValues.DARK);
        // Harmony orders its commits by the clock, which Robolectric holds still unless told
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        SettingsHelper.i().setActionConsumed(R.string.app_name, true);

        TestSupport.resetSingletons();
        assertEquals(ThemeValues.DARK, SettingsHelper.i().getTheme());
        assertTrue(SettingsHelper.i().getActionConsumed(R.string.app_name));
        assertTrue(heard.contains(SettingsHelper.KEY_PREF_THEME));
    }

    @Test
    public void exportAndImportKeepTypes() {
        SettingsHelper.i().setShowResult(true);
        SettingsHelper.i().setVersionCode(42);
        SettingsHelper.i().setLanguage("de");
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences backup = context.getSharedPreferences("backup", 0);
        SettingsHelper.i().getPrefs().exportPrefs(backup);
        assertEquals(42, backup.getInt(SettingsHelper.KEY_PREF_VERSION_CODE, 0));
        assertEquals("de", backup.getString(SettingsHelper.KEY_PREF_LANGUAGE, ""));

        backup.edit().putBoolean(SettingsHelper.KEY_PREF_SHOW_RESULT, false)
                .putInt(SettingsHelper.KEY_PREF_VERSION_CODE, 7)
                .putString(SettingsHelper.KEY_PREF_LANGUAGE, "en").commit();
        for (String key : backup.getAll().keySet())
            SettingsHelper.i().getPrefs().importPref(key, backup);

        assertEquals(false, SettingsHelper.i().getShowResult());
        assertEquals(7, SettingsHelper.i().getVersionCode());
        assertEquals("en", SettingsHelper.i().getLanguage());
    }
}
