package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.prefs.ThemeValues;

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
}
