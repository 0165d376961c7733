/*
 * Shows the app's settings screen and reacts to its changes, including backup and restore of app
 * data. Preference values live in a named SharedPreferences file. While the fragment is resumed,
 * each change is imported into App.settings() and can restart the activity, activate or deactivate
 * the server, or purge a database, and then summaries are refreshed. On Android 9 and below,
 * backup and restore need storage permission and run directly. Newer versions ask the user for a
 * folder through the document picker and process the result on a worker thread. A tag on the
 * shared PermissionCallbacks records which action to resume when its Runnable runs, and a
 * HandlerThread started in onCreatePreferences and stopped in onDestroy runs database work off the
 * UI thread.
 */
package com.privenex.killalm.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.privenex.killalm.App;
import com.privenex.killalm.R;
import com.privenex.killalm.backup.BackupUtil;
import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.events.RestartAppEvent;
import com.privenex.killalm.permission.OverlayPermission;
import com.privenex.killalm.logic.ServerManager;
import com.privenex.killalm.permission.EasyPermissions;
import com.privenex.killalm.permission.PermissionCallbacks;
import com.privenex.killalm.permission.PermissionManager;
import com.privenex.killalm.permission.PermissionUtil;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.MiuiDetector;
import com.privenex.taflib.helpers.DialogHelper;
import com.privenex.taflib.helpers.LowRamHelper;
import com.privenex.taflib.helpers.ToastHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    public static String TAG = "SettingsFragment";
    private Context mContext;

    private SharedPreferences mSharedPrefs;

    /**
     * Request codes that tell onActivityResult whether a picked folder is meant for backup or for
     * restore.
     */
    int REQUEST_SAF_BACKUP = 1101;
    int REQUEST_SAF_RESTORE = 1102;

    /**
     * mUiHandler lets worker threads post work such as recreate() back to the UI thread.
     * mAsyncHandler runs posted work on mThread.
     */
    Handler mUiHandler;
    protected android.os.HandlerThread mThread;
    protected android.os.Handler mAsyncHandler;

    /**
     * Keys whose summary onPrefChanged refreshes each time their value changes.
     */
    private ArrayList<String> mAutoSummaryPrefs;
    AppCompatDialog mRequestOverlayPermissionDialog;

    PermissionCallbacks mStoragePermissionCallbacks;
    /**
     * Tag values stored on mStoragePermissionCallbacks, so its Runnable knows whether to re-run
     * backup() or restore().
     */
    String TAG_BACKUP = "backup";
    String TAG_RESTORE = "restore";

    /**
     * Set while a folder picker is open or its result is being processed, so a second tap does not
     * launch another picker. They are volatile because the worker threads in onActivityResult
     * clear them.
     */
    volatile boolean mBackuping = false;
    volatile boolean mRestoring = false;


    private void backup() {
        // The tag is set before the permission check, so if permission has to be requested, the
        // callback Runnable resumes a backup rather than a restore.
        mStoragePermissionCallbacks.setTag(TAG_BACKUP);
        if (!checkStoragePermissions())
            return;

        // On Android 9 (P) and below, BackupUtil writes directly using storage permission. Above
        // that, the user picks a folder with the Storage Access Framework.
        boolean directBackup = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;

        if (directBackup) {
            BackupUtil.backup(mContext, getFragmentManager());

        } else {
            // Let the user pick the folder to back up to.
            try {
                // Returns while a picker launched earlier is still pending. The flag is reset if
                // launching throws, so a failed launch does not block later attempts.
                if (mBackuping)
                    return;
                mBackuping = true;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, REQUEST_SAF_BACKUP);
            } catch (Exception e) {
                mBackuping = false;
            }
        }

    }

    private void restore() {
        // Same tag rule as in backup(): a restore interrupted by a permission request is re-run by
        // the callback.
        mStoragePermissionCallbacks.setTag(TAG_RESTORE);
        if (!checkStoragePermissions())
            return;


        // The restore runs only after the user confirms with Yes. No has no listener and only
        // closes the dialog.
        int dialogTheme = ThemeHelper.getResourceId(getActivity(), R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), dialogTheme);
        builder.setTitle(mContext.getString(R.string.uiSettings_restore_title));
        builder.setMessage(mContext.getString(R.string.msg_info_confirmRestore));

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                boolean directRestore = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
                if (directRestore) {
                    // If no backup is found, the user gets a toast and nothing is restored.
                    if (!BackupUtil.checkBackupAvailable(mContext)) {
                        ToastHelper.showToastFromResource(mContext, R.string.msg_error_backupDataNotFound);
                        return;
                    }

                    // After a direct restore, a sticky RestartAppEvent is posted and the activity
                    // is recreated if the fragment is still attached, so the screen is rebuilt.
                    BackupUtil.restore(mContext, getParentFragmentManager(), new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().postSticky(new RestartAppEvent());
                            if (getActivity() != null) {
                                getActivity().recreate();
                            }
                        }
                    });
                } else {
                    // Let the user pick the folder to restore from.
                    try {
                        if (mRestoring)
                            return;
                        mRestoring = true;
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, REQUEST_SAF_RESTORE);
                    } catch (Exception e) {
                        mRestoring = false;
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.no, null);

        builder.show();

    }

    private void startBackgroundThread() {
        try {
            // Any exception while starting is swallowed, which leaves mAsyncHandler unset.
            mThread = new android.os.HandlerThread("");
            mThread.start();
            mAsyncHandler = new android.os.Handler(mThread.getLooper());
        } catch (Exception e) {

        }
    }

    private void stopBackgroundThread() {
        try {
            if (mThread != null) {
                // quitSafely lets messages that are already due be handled before the looper
                // stops. The references are then dropped, so a later start creates a fresh thread.
                mThread.quitSafely();

                mThread = null;
            }
            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }
        } catch (Exception e) {

        }
    }

    public boolean checkStoragePermissions() {
        // Only Android 9 and below needs the runtime storage permission here, because newer
        // versions use the folder chosen in the picker. Returning false makes backup() and
        // restore() stop, and they are re-entered later from the PermissionCallbacks Runnable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !PermissionUtil.hasStoragePermissionsGranted()) {
            PermissionUtil.requestStoragePermissions(mContext, mStoragePermissionCallbacks);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        String title = getResources().getString(R.string.uiSettings_windowTitle);

        // A fixed literal rather than a string resource, so the subtitle is not translated.
        String subtitle = "\u2728 Release by Alex Morgan \u2728";

        actionBar.setSubtitle(subtitle);
        actionBar.setTitle(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == REQUEST_SAF_BACKUP) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                Uri folderUri = resultData.getData();
                // The backup runs on a new thread to keep file work off the UI thread. The flag
                // check drops a result that arrives when no backup is pending, and the flag is
                // cleared whether processBackup succeeds or throws.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!mBackuping)
                                return;
                            BackupUtil.processBackup(mContext, folderUri);
                        } catch (Exception e) {
                            ToastHelper.showToastFromResource(mContext, R.string.msg_error_backupFailed);
                        }
                        mBackuping = false;
                    }
                }).start();
            } else {
                // The picker was cancelled or returned no data, so the flag is cleared and Backup
                // can be tapped again.
                mBackuping = false;

            }
        } else if (requestCode == REQUEST_SAF_RESTORE) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                Uri uri = resultData.getData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!mRestoring)
                                return;
                            BackupUtil.processRestore(mContext, uri);
                        } catch (Exception e) {
                            ToastHelper.showToastFromResource(mContext, R.string.msg_error_restoreFailed);
                        }
                        // The restart event and the recreate both happen whether processRestore
                        // succeeded or threw.
                        mRestoring = false;

                        EventBus.getDefault().postSticky(new RestartAppEvent());

                        // recreate() must run on the UI thread, so it is posted from this worker
                        // thread through mUiHandler.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    getActivity().recreate();
                            }
                        });

                    }
                }).start();
            } else {
                mRestoring = false;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        mContext = getActivity();
        // Created here on the UI thread, so the handler binds to the main looper.
        mUiHandler = new Handler();
        startBackgroundThread();
        // The same named file is passed to App.settings().getPrefs() and then bound to the
        // preference screen below.
        mSharedPrefs = mContext.getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        App.settings().getPrefs().exportPrefs(mSharedPrefs);

        // This must come before addPreferencesFromResource, so the inflated preferences read and
        // store their values in this file instead of the default one.
        getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);

        addPreferencesFromResource(R.xml.settings);


        findPreference(SettingsHelper.KEY_PREF_BACKUP).setOnPreferenceClickListener(this);
        findPreference(SettingsHelper.KEY_PREF_RESTORE).setOnPreferenceClickListener(this);


        // The progress-window option is hidden on low-RAM devices, and the notification option is
        // hidden on MIUI.
        if (LowRamHelper.isLowRamDevice(mContext))
            getPreferenceScreen().removePreference(findPreference(SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW));

        if (MiuiDetector.isMiui())
            getPreferenceScreen().removePreference(findPreference(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION));


        String message = mContext.getResources().getString(R.string.permission_storage_request);
        // The Runnable dispatches on the tag set by backup() or restore(). Any tag other than the
        // two constants does nothing.
        mStoragePermissionCallbacks = new PermissionCallbacks(this, PermissionUtil.STORAGE_PERMISSIONS, 11, message,
                new Runnable() {
                    @Override
                    public void run() {
                        if (mStoragePermissionCallbacks.getTag().equals(TAG_BACKUP)) {
                            backup();
                        } else if (mStoragePermissionCallbacks.getTag().equals(TAG_RESTORE)) {
                            restore();
                        }

                    }
                });

        // Built once and reused: onSharedPreferenceChanged shows it and onDestroy dismisses it.
        mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(getActivity());


        // list of preferences having an auto summary update when their value is modified
        mAutoSummaryPrefs = new ArrayList<String>();
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);

        // Runs onPrefChanged once per key, so the language and theme summaries show the current
        // values when the screen opens.
        Iterator iter = mAutoSummaryPrefs.iterator();
        while (iter.hasNext()) {
            onPrefChanged((String) iter.next());
        }

        onPrefChanged(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DialogHelper.dismissDialogSafely(mRequestOverlayPermissionDialog);
        stopBackgroundThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered only between onResume and onPause, so changes made while the
        // fragment is paused are not imported by onSharedPreferenceChanged.
        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Refreshes the summary of keys listed in mAutoSummaryPrefs. When the closing-failure-list
     * setting is off, it also deletes all PersistentAppDB entries.
     */
    public void onPrefChanged(String key) {
        Preference preference = findPreference(key);
        if (mAutoSummaryPrefs.contains(key)) {
            App.settings().getPrefs().updatePreferenceSummary(mContext, preference, key);
        }

        if (key.equals(SettingsHelper.KEY_PREF_SHOW_CLOSING_FAILURE_LIST)) {
            if (!App.settings().getShowClosingFailureList()) {
                // The deletion goes through mAsyncHandler, so the database call runs on the
                // background thread instead of the UI thread.
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PersistentAppDB.deleteAll();
                    }
                });
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false tells the framework not to save the new value for any preference this
        // listener is attached to.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals(SettingsHelper.KEY_PREF_BACKUP)) {
            backup();
        } else if (key.equals(SettingsHelper.KEY_PREF_RESTORE)) {
            restore();
        }

        // Returning false marks the click as unhandled, leaving the preference's own default click
        // handling in effect.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to EasyPermissions with the storage callbacks, which hold the tag and the
        // Runnable that resume backup or restore.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mStoragePermissionCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Turning on the progress window needs overlay permission. Without it, the request dialog
        // is shown, the checkbox and the stored value are set back to false, and the method
        // returns before importPref, so App.settings() never takes the true value.
        if (key.equals(SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW)) {
            if (prefs.getBoolean(key, false)) {
                if (!OverlayPermission.hasOverlayPermissionGranted()) {
                    mRequestOverlayPermissionDialog.show();
                    CheckBoxPreference check = (CheckBoxPreference) findPreference(key);
                    check.setChecked(false);
                    // commit() writes synchronously, so the stored value is already false when the
                    // method returns.
                    prefs.edit().putBoolean(key, false).commit();
                    return;
                }
            }
        }

        // The import comes before the branches below, which read the updated setting through
        // App.settings().
        App.settings().getPrefs().importPref(key, prefs);

        // Language and theme changes post a sticky RestartAppEvent and recreate the activity while
        // the fragment is attached, so the change takes effect on screen.
        if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
            EventBus.getDefault().postSticky(new RestartAppEvent());
            if (getActivity() != null)
                getActivity().recreate();

        } else if (key.equals(SettingsHelper.KEY_PREF_THEME)) {
            EventBus.getDefault().postSticky(new RestartAppEvent());
            if (getActivity() != null)
                getActivity().recreate();

        } else if (key.equals(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION)) {
            // Enabling the notification starts the server only when it is inactive and
            // hasStartConditions() allows it. Disabling it stops an active server. In any other
            // state nothing changes.
            if (App.settings().getShowNotification() == true
                    && ServerManager.isActivated() == false) {

                if (ServerManager.hasStartConditions())
                    ServerManager.activate();

            } else if (App.settings().getShowNotification() == false
                    && ServerManager.isActivated() == true) {
                ServerManager.deactivate();
            }
        }

        // Summary refresh and the closing-failure cleanup run last, after the value has been
        // imported.
        onPrefChanged(key);

    }
}
