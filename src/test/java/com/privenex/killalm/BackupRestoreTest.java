package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.CustomAppDB;
import com.privenex.killalm.db.ExceptionAppDB;
import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.prefs.SettingsFragment;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.ui.SettingsActivity;
import com.privenex.taflib.helpers.PrefsEditor;
import com.privenex.tafpref.BasePrefsHelperMultiProcessHarmony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import device.DocumentsFolder;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    ActivityController<SettingsActivity> mSettings;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ExceptionAppDB.add(new AppEntity("com.example.maps"));
        CustomAppDB.add(new AppEntity("com.example.chat"));
        PersistentAppDB.add(new AppEntity("com.example.news"));
        SettingsHelper.i().setShowResult(true);
        SettingsHelper.i().setIsAppUpgraded(true); // the backup holds pro on: restoring must not take it
        SettingsHelper.i().setIgnoreUmp(true); // nor the ignore-consent setting
        mSettings = Robolectric.buildActivity(SettingsActivity.class).setup();
        TestSupport.idle();
    }

    void click(String key) {
        SettingsFragment fragment = (SettingsFragment) mSettings.get().getSupportFragmentManager().findFragmentById(R.id.content);
        fragment.findPreference(key).performClick();
        TestSupport.idle();
    }

    String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++)
            TestSupport.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Restore, then Yes in the confirm dialog. */
    void restoreConfirmed() {
        click(SettingsHelper.KEY_PREF_RESTORE);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mSettings.get().getString(R.string.msg_info_confirmRestore),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Answers the folder picker the settings screen opened with the folder's tree Uri. */
    void pick(Uri folder) {
        ShadowActivity.IntentForResult picker = shadowOf(mSettings.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(mSettings.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));
    }

    Uri backupToPickedFolder() {
        Uri folder = DocumentsFolder.pick(new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked"));
        assertEquals("Backup completed", toastAfter(() -> {
            click(SettingsHelper.KEY_PREF_BACKUP);
            pick(folder);
        }));
        return folder;
    }

    void restoreFrom(Uri folder) {
        restoreConfirmed();
        pick(folder);
    }

    /** The lists and settings are changed after the backup; the restore must bring them back, pro state aside. */
    void changeThenRestore(Runnable restore) {
        ExceptionAppDB.deleteAll();
        CustomAppDB.deleteAll();
        SettingsHelper.i().setShowResult(false);
        SettingsHelper.i().setIsAppUpgraded(false);
        SettingsHelper.i().setIgnoreUmp(false);

        assertEquals("Restore completed", toastAfter(restore));
        assertEquals("com.example.maps", ExceptionAppDB.getAll().get(0).getPackage());
        assertEquals("com.example.chat", CustomAppDB.getAll().get(0).getPackage());
        assertEquals(0, PersistentAppDB.getAll().size()); // a restore empties the failed list (BackupUtil)
        assertTrue(SettingsHelper.i().getShowResult());
        assertFalse(SettingsHelper.i().getIsAppUpgraded());
        assertFalse(SettingsHelper.i().getIgnoreUmp());
    }

    /** Runs the steps on API 28 with external storage mounted and its permissions granted (the storage-folder backup). */
    void onApi28(Runnable steps) {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            steps.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** J17/J18 on API 28: backup to the app's folder on external storage, then restore after the confirm dialog. */
    @Test
    public void backupAndRestoreThroughStorageFolder() {
        onApi28(() -> {
            assertEquals("No backup data found", toastAfter(this::restoreConfirmed));

            assertTrue(toastAfter(() -> click(SettingsHelper.KEY_PREF_BACKUP)).startsWith("Backup completed"));
            assertTrue(new File(Environment.getExternalStorageDirectory(), "Kill Apps/backup/killall.db").exists());

            changeThenRestore(this::restoreConfirmed);
        });
    }

    /** J17/J18 on API 29+: backup into the folder picked with the document-tree picker, then restore from it. */
    @Test
    public void backupAndRestoreThroughPickedFolder() {
        Uri folder = backupToPickedFolder();
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked/Kill Apps/killall.db").exists());

        changeThenRestore(() -> restoreFrom(folder));
    }

    /** J18: a restore while the main screen runs in another mode brings the backed-up mode back to the restarted main screen. */
    @Test
    public void restoreBringsModeBackToMainScreen() {
        SettingsHelper.i().setCloseAll(false);
        Uri folder = backupToPickedFolder();
        ActivityController<MainActivity> main = TestSupport.launch();
        main.get().findViewById(R.id.radio_all_apps).performClick();
        TestSupport.idle();
        assertTrue(SettingsHelper.i().getCloseAll());
        main.pause().stop();

        assertEquals("Restore completed", toastAfter(() -> restoreFrom(folder)));
        main.restart().resume();
        TestSupport.idle();
        assertEquals(main.get().getString(R.string.uiMain_customList),
                ((TextView) main.get().findViewById(R.id.applist_title)).getText().toString());
        assertFalse(SettingsHelper.i().getCloseAll());
    }

    /** J17 on API 28: the user leaves the settings screen while the backup runs; back on it, no progress dialog is left. */
    @Test
    public void backupFinishedInBackgroundClosesProgress() {
        onApi28(() -> {
            SettingsFragment fragment = (SettingsFragment) mSettings.get().getSupportFragmentManager().findFragmentById(R.id.content);
            fragment.findPreference(SettingsHelper.KEY_PREF_BACKUP).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the progress dialog shows, the backup waits for its thread
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            mSettings.pause().stop();

            assertTrue(toastAfter(TestSupport::idle).startsWith("Backup completed"));
            mSettings.restart().resume();
            TestSupport.idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    /** J17/J18: a set-valued setting comes back with the restore. */
    @Test
    public void restoreBringsBackSetValue() {
        PrefsEditor prefs = SettingsHelper.i().getPrefs();
        prefs.put("prefSet", new HashSet<>(Arrays.asList("a", "b")));
        Uri folder = backupToPickedFolder();
        prefs.put("prefSet", new HashSet<>(Arrays.asList("c")));

        assertEquals("Restore completed", toastAfter(() -> restoreFrom(folder)));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")),
                ((BasePrefsHelperMultiProcessHarmony) prefs).getSharedPreferences().getStringSet("prefSet", null));
    }

    /** J17 on API 29+: a backup to a picked folder on a removed SD card (no storage answers its Uri) says it failed. */
    @Test
    public void backupToRemovedStorageReportsFailure() {
        Uri removed = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-5678:Backup");
        assertEquals("Backup failed", toastAfter(() -> {
            click(SettingsHelper.KEY_PREF_BACKUP);
            pick(removed);
        }));
    }
}
