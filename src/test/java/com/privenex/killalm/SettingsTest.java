package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.logic.AppAccessibilityService;
import com.privenex.killalm.logic.AppService;
import com.privenex.killalm.prefs.SettingsFragment;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.ui.SettingsActivity;
import com.privenex.taflib.helpers.ThemeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    ActivityController<MainActivity> mMain;
    ActivityController<SettingsActivity> mSettings;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        shadowOf(mMain.get()).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(mMain.get()).getNextStartedActivity();
        mMain.pause().stop();
        mSettings = Robolectric.buildActivity(SettingsActivity.class, started).setup();
        TestSupport.idle();
    }

    SettingsFragment fragment() {
        return (SettingsFragment) mSettings.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    <T extends Preference> T pref(String key) {
        return fragment().findPreference(key);
    }

    /** J4: Menu > Settings opens the settings screen with every preference the code names, of the type it casts to. */
    @Test
    public void settingsScreenHoldsThePreferences() {
        assertEquals("Settings", mSettings.get().getSupportActionBar().getTitle());
        for (String key : new String[]{SettingsHelper.KEY_PREF_LANGUAGE, SettingsHelper.KEY_PREF_THEME})
            assertTrue(pref(key) instanceof ListPreference);
        for (String key : new String[]{SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW, SettingsHelper.KEY_PREF_SHOW_NOTIFICATION,
                SettingsHelper.KEY_PREF_SHOW_CLOSING_FAILURE_LIST, SettingsHelper.KEY_PREF_SHOW_RESULT})
            assertTrue(pref(key) instanceof CheckBoxPreference);
        assertEquals("Backup", pref(SettingsHelper.KEY_PREF_BACKUP).getTitle().toString());
        assertEquals("Restore", pref(SettingsHelper.KEY_PREF_RESTORE).getTitle().toString());
    }

    /** J15: picking another language, then the dark theme, restarts the settings and main screens in them. */
    @Test
    public void languageAndThemeRestartTheScreens() {
        ((ListPreference) pref(SettingsHelper.KEY_PREF_LANGUAGE)).setValue("de");
        TestSupport.idle();
        assertEquals("Einstellungen", mSettings.get().getSupportActionBar().getTitle());
        assertEquals("Deutsch", pref(SettingsHelper.KEY_PREF_LANGUAGE).getSummary().toString());

        ((ListPreference) pref(SettingsHelper.KEY_PREF_THEME)).setValue("dark");
        TestSupport.idle();
        mSettings.pause().stop().destroy();
        mMain.restart().resume();
        TestSupport.idle();
        assertTrue(TestSupport.texts(mMain.get().getWindow().getDecorView()).contains("Laufende Apps"));
        assertEquals(R.style.AppDialog_Dark, ThemeHelper.getResourceId(mMain.get(), R.attr.customDialog));
    }

    /** J16: the progress window asks for overlay permission and stays off; notification starts/stops the service; the failed list off empties it; show result is stored. */
    @Test
    public void togglesAct() {
        ShadowSettings.setCanDrawOverlays(false);
        CheckBoxPreference progress = pref(SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW);
        progress.performClick(); // on -> off
        progress.performClick(); // off -> on: no overlay permission
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mSettings.get().getString(R.string.perm_msg_enableOverlayPermission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(progress.isChecked());
        assertFalse(SettingsHelper.i().getShowProgressWindow());

        Activity activity = mSettings.get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                activity.getPackageName() + "/" + AppAccessibilityService.class.getName());
        CheckBoxPreference notification = pref(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
        notification.performClick();
        TestSupport.idle();
        assertEquals(AppService.ACTION_ACTIVATE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        SettingsHelper.i().setServerActivated(true); // what AppService records on ACTION_ACTIVATE
        notification.performClick();
        TestSupport.idle();
        assertEquals(AppService.ACTION_DEACTIVATE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        PersistentAppDB.add(new AppEntity("com.example.maps"));
        ((CheckBoxPreference) pref(SettingsHelper.KEY_PREF_SHOW_CLOSING_FAILURE_LIST)).performClick();
        TestSupport.idle();
        assertEquals(0, PersistentAppDB.getAll().size());

        boolean showResult = SettingsHelper.i().getShowResult();
        ((CheckBoxPreference) pref(SettingsHelper.KEY_PREF_SHOW_RESULT)).performClick();
        assertEquals(!showResult, SettingsHelper.i().getShowResult());
    }
}
