package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.prefs.ThemeValues;
import com.privenex.tafpref.BasePrefsHelperMultiProcessHarmony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Values, plain and tagged, are read back from the file by a new store. */
    @Test
    public void valuesSurviveRebuild() throws Exception {
        SettingsHelper.i().setTheme(ThemeValues.DARK);
        // Harmony orders its commits by the clock, which Robolectric holds still unless told
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        SettingsHelper.i().setActionConsumed(R.string.app_name, true);

        TestSupport.resetSingletons();
        assertEquals(ThemeValues.DARK, SettingsHelper.i().getTheme());
        assertTrue(SettingsHelper.i().getActionConsumed(R.string.app_name));
    }

    /** The settings screen's preferences hand the store a key they no longer hold and a set value: the store follows both. */
    @Test
    public void importTakesRemovedKeyAndSetValue() throws Exception {
        SettingsHelper.i().setTheme(ThemeValues.DARK);
        BasePrefsHelperMultiProcessHarmony store = (BasePrefsHelperMultiProcessHarmony) SettingsHelper.i().getPrefs();
        SharedPreferences screen = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        screen.edit().putStringSet("prefSet", new HashSet<>(Arrays.asList("a", "b"))).commit();

        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        store.importPref(SettingsHelper.KEY_PREF_THEME, screen);
        store.importPref("prefSet", screen);
        assertEquals(ThemeValues.LIGHT, SettingsHelper.i().getTheme());
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), store.getSharedPreferences().getStringSet("prefSet", null));
    }
}
