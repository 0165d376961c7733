package com.privenex.killalm.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;

import com.privenex.killalm.App;
import com.privenex.killalm.R;
import com.privenex.killalm.db.CustomAppDB;
import com.privenex.killalm.db.DbHelper;
import com.privenex.killalm.db.ExceptionAppDB;
import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.logic.ServerManager;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.taflib.helpers.AppInfoHelper;
import com.privenex.taflib.helpers.BackupHelper;
import com.privenex.taflib.helpers.UriFileCopier;
import com.privenex.taflib.helpers.PrefsEditor;
import com.privenex.taflib.helpers.ShowToastSecondTask;
import com.privenex.taflib.helpers.StorageHelper;
import com.privenex.taflib.helpers.TableSpec;
import com.privenex.taflib.helpers.ToastHelper;

import tasks.TaskBody;
import tasks.TaskCallback;
import tasks.WorkerFragment;
import tasks.WorkerTask;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs up and restores the database and the settings preferences. One path uses a fixed folder
 * under the app directory. The other uses a user-picked document tree.
 */
public class BackupUtil {
    private static String BACKUP_FOLDER = "backup";
    private static String KEY_RET = "keyRet";


    public static String TAG = "BackupUtil";
    private static String TAG_BACKUP = "tagBackup";
    private static String TAG_RESTORE = "tagRestore";


    /**
     * Runs the backup in a WorkerFragment with a dialog. The outcome is passed to the callback
     * under KEY_RET.
     */
    public static WorkerFragment backup(final Context ctx, FragmentManager fm){

        WorkerFragment workerFragment = new WorkerFragment();
        workerFragment.showDialog =true;
        workerFragment.runnable =  new TaskBody() {
            @Override
            public Bundle run(WorkerTask task , Bundle param ){
                boolean ret = false;
                try {
                    // The database is closed before its file is copied.
                    App.getDbHelper().close();

                    // Preferences are backed up only if the database backup succeeded.
                    if (BackupHelper.backupDatabase(ctx, BACKUP_FOLDER) &&
                            BackupHelper.backupPreferences(ctx, BACKUP_FOLDER, SettingsHelper.i().getPrefs())) {
                        ret = true;
                    }

                } catch (Exception e) {

                }

                // Any exception above leaves ret false, so the failure toast is shown.
                Bundle retBundle = new Bundle();
                retBundle.putBoolean(KEY_RET, ret);

                return retBundle;
            }
        };

        workerFragment.listener = new TaskCallback(){

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onTaskFinished(Bundle result) {
                boolean ret = result.getBoolean(KEY_RET);

                // The success message includes the backup folder path, which is "" if the lookup
                // failed.
                String str =
                        ctx.getResources().getString(R.string.msg_success_backupCompleted,
                                getBackupFolderPath(ctx));

                if (ret) {
                    AppInfoHelper.runOnMainThread(new ShowToastSecondTask(ctx, str));
                } else {
                    ToastHelper.showToastFromResource(ctx, R.string.msg_error_backupFailed);
                }
            }
        };

        try {
            // If the fragment cannot start, it is cancelled and failure is reported at once.
            workerFragment.start(fm, TAG_BACKUP);
        }catch (Exception e){
            workerFragment.cancel();
            ToastHelper.showToastFromResource(ctx, R.string.msg_error_backupFailed);
        }

        return workerFragment;
    }

    /**
     * Returns "" on any error.
     */
    private static String getBackupFolderPath( Context ctx){
        String path = "";
        try {
            File dir = StorageHelper.getAppDir(AppInfoHelper.getAppLabel(ctx));
            path =  (new File( dir, BACKUP_FOLDER)).getPath();
        }catch (Exception e){}
        return  path;
    }

    /**
     * A backup counts as available only when both the database file and the preferences backup
     * exist. Any exception yields false.
     */
    public static boolean checkBackupAvailable(Context ctx){

        boolean ret = false;
        try {
            boolean foundDb = false;
            boolean foundPrefBackup = false;

            try {
                File dir = StorageHelper.getAppDir(AppInfoHelper.getAppLabel(ctx));
                File backupDir = new File(dir, BACKUP_FOLDER);
                // This name must match the one processBackup writes, which is the database file
                // name plus ".db".
                String name = "killall.db";
                File dbFile =  new File( backupDir, name);
                if(dbFile.exists())
                    foundDb = true;
            }catch (Exception e){}

            foundPrefBackup = BackupHelper.hasPrefBackup(ctx, BACKUP_FOLDER,
                    SettingsHelper.i().getPrefs().getName());

            if (foundDb && foundPrefBackup) {
                ret = true;
            }

        } catch (Exception e) {
        }

        return ret;
    }


    /**
     * Document-tree variant. It looks for "killall.db" and for "<prefs name>.pref" directly in
     * dir.
     */
    public static boolean checkBackupAvailable(Context ctx, DocumentFile dir){

        boolean ret = false;
        try {
            boolean foundDb = false;
            boolean foundPrefBackup = false;

            try {
                DocumentFile dbFile =  dir.findFile("killall.db");

                if(dbFile != null)
                    foundDb = true;
            }catch (Exception e){        }

            PrefsEditor prefs =  SettingsHelper.i().getPrefs();
                    try {
                        DocumentFile prefFile = dir.findFile(prefs.getName() + ".pref");
                        if (prefFile != null) {
                            foundPrefBackup = true;
                        }
                    } catch (Exception e) {
                }


            if (foundDb && foundPrefBackup) {
                ret = true;
            }

        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Uses startDir itself if it already carries the app label as its name. Otherwise it uses a
     * child folder with that name, ignoring a plain file of that name. If neither exists, the
     * folder is created.
     */
    public static DocumentFile findBackupDir(Context ctx, DocumentFile startDir){
        DocumentFile backupDir = null;

        String  backupDirName = AppInfoHelper.getAppLabel(ctx);

        if(startDir.getName().equals(backupDirName))
        {
            backupDir = startDir;
        }else{
            backupDir = startDir.findFile(backupDirName);
            if(backupDir != null && backupDir.isFile()){
                backupDir = null;
            }
        }

        if(backupDir == null)
        {
            backupDir = startDir.createDirectory(backupDirName);
        }

        return backupDir;
    }

    /**
     * Writes the database first, then the preferences, into the app-label folder under the picked
     * tree.
     */
    public static void processBackup(Context ctx, Uri dirUri){
        DocumentFile baseDir = DocumentFile.fromTreeUri(ctx, dirUri) ;

        DocumentFile destDir = findBackupDir(ctx, baseDir);

        App.getDbHelper().close();

        boolean dbCopyres = false;
        try {
            File dbFile = ctx.getDatabasePath(DbHelper.DATABASE_NAME);
            String name = dbFile.getName()+ ".db";
            // An existing file is deleted first so that createFile gets exactly this name rather
            // than a provider-chosen variant.
            DocumentFile existingDbFile = destDir.findFile(name);
            if(existingDbFile != null && existingDbFile.exists()){
                existingDbFile.delete();
            }


            DocumentFile newFile = destDir.createFile("application/octet-stream", name);

            boolean copied = UriFileCopier.copyFileToUri(ctx, dbFile, newFile.getUri());

            if(copied)
              dbCopyres = true;

        }catch (Exception e){ }

        boolean prefCopyres= false;
        boolean ret = false;
        // Preferences are written only after the database copy succeeded, so success means both
        // files are current.
        if(dbCopyres) {
            PrefsEditor prefs = SettingsHelper.i().getPrefs();
            ObjectOutputStream output = null;
            try {
                DocumentFile existingPrefFile = destDir.findFile(prefs.getName() + ".pref");
                if (existingPrefFile != null && existingPrefFile.exists()) {
                    existingPrefFile.delete();
                }

                DocumentFile newPrefFile = destDir.createFile("application/octet-stream", prefs.getName() + ".pref");

                output = new ObjectOutputStream(
                        ctx.getContentResolver().openOutputStream(newPrefFile.getUri()));

                SharedPreferences pref = ctx.getSharedPreferences(prefs.getName(), Context.MODE_PRIVATE);

                prefs.exportPrefs(pref);

                 // The whole preference map is written as a single serialized Java object.
                 output.writeObject(pref.getAll());
                 output.close();

                prefCopyres = true;
            }catch (Exception e){ }
            finally {
                try {
                    // Covers the paths where an exception skipped the close above.
                    if (output != null) output.close();
                } catch (IOException e) {
                }
            }
        }

        ret = dbCopyres && prefCopyres;

        // keep only the first line of the message
        String str = ctx.getResources().getString(R.string.msg_success_backupCompleted);
        int index = 1;
        int start = 0;
        // After the first cut, str holds no newline, so the next pass ends the loop. For example,
        // "Done\nmore" yields "Done".
        while (true) {

            index = str.indexOf("\n", start);
            if (index == -1) {
                break;
            }
            if (index > -1)
                str = str.substring(start, index);

            start = index + 1;
        }

        if (ret) {
            AppInfoHelper.runOnMainThread(new ShowToastSecondTask(ctx, str));
        } else {
            ToastHelper.showToastFromResource(ctx, R.string.msg_error_backupFailed);
        }
    }

    public static void processRestore(Context ctx, Uri dirUri){

        DocumentFile baseDir = DocumentFile.fromTreeUri(ctx, dirUri);
        // The app-label subfolder is preferred. The picked folder itself is used only when that
        // subfolder is missing or lacks a complete backup.
        DocumentFile backupDir  = baseDir.findFile(AppInfoHelper.getAppLabel(ctx));
        if(backupDir == null || !backupDir.isDirectory() ||
                !checkBackupAvailable(ctx, backupDir)) {
            backupDir = baseDir;

            if(!checkBackupAvailable(ctx, backupDir)){
                ToastHelper.showToastFromResource(ctx, R.string.msg_error_backupDataNotFound);
                return;
            }
        }


        TableSpec[] tablesSpec = {
                new TableSpec(CustomAppDB.TABLE_NAME, CustomAppDB.getColumns()),
                new TableSpec(ExceptionAppDB.TABLE_NAME, ExceptionAppDB.getColumns())
        };


        App.getDbHelper().close();

        boolean dbRes = true;
        File tmpFile = null;

        try {
            DocumentFile sourceDbFile = backupDir.findFile("killall.db");
            if(sourceDbFile == null)
                throw new Exception("Backup database file not found");

            File destDb = ctx.getDatabasePath(DbHelper.DATABASE_NAME);


            // The backup is first copied to a timestamp-named temp file and validated against the
            // expected tables. The live database is overwritten only if validation passes.
            tmpFile = ctx.getDatabasePath(DbHelper.DATABASE_NAME + System.currentTimeMillis());

            boolean copied = UriFileCopier.copyUriToFile(ctx, sourceDbFile.getUri(), tmpFile);
            if (!copied)
                throw new Exception("unable to create tmp file");

            boolean isValid = BackupHelper.isDatabaseValid(tmpFile, tablesSpec);

            if(isValid) {
                // The live database is copied from the source URI again, not from the temp file.
                boolean copyres = UriFileCopier.copyUriToFile(ctx, sourceDbFile.getUri(), destDb);
                if (!copyres) {
                    throw new Exception("unable to copy db file");
                }
            }else{
                throw new Exception("Database is not valid");
            }
        }catch (Exception e){
            dbRes = false;
        }

        // The temp file is removed whether or not the restore succeeded.
        if(tmpFile != null){
            tmpFile.delete();
        }

        // The helper is reloaded and persistent app entries are cleared even when the database
        // restore failed.
        App.getDbHelper();
        DbHelper.reloadInstance();
        PersistentAppDB.deleteAll();

        // exclusions
        List<String> exclusions = new ArrayList<>();
        exclusions.add(SettingsHelper.KEY_PREF_APP_UPGRADED);
        exclusions.add(SettingsHelper.KEY_PREF_DB_INITIALIZED);
        exclusions.add(SettingsHelper.KEY_PREF_VERSION_CODE);
        exclusions.add(SettingsHelper.KEY_PREF_FIRST_TIME);
        exclusions.add(SettingsHelper.KEY_PREF_UI_FIRST_TIME);
        exclusions.add(SettingsHelper.KEY_PREF_ACTIVATE_SERVER);
        exclusions.add(SettingsHelper.KEY_PREF_IGNORE_UMP);


        boolean prefRes = false;

        // Preferences are imported only after a successful database restore.
        if (dbRes) {
            PrefsEditor prefs = SettingsHelper.i().getPrefs();

            try {
                DocumentFile sourcePrefFile = backupDir.findFile(prefs.getName() + ".pref");
                if(sourcePrefFile == null)
                    throw  new Exception("Backup preferences file not found");

                prefRes = BackupHelper.importPrefsFromUri(ctx, sourcePrefFile.getUri(), prefs, exclusions);

            }catch (Exception e){}
        }


        boolean ret = dbRes && prefRes;

        if (ret) {
            ToastHelper.showToastFromResource(ctx, R.string.msg_success_restoreCompleted);
        } else {
            ToastHelper.showToastFromResource(ctx, R.string.msg_error_restoreFailed);
        }

    }

    /**
     * Restores from the fixed backup folder in a WorkerFragment. postRestoreCbk may be null and
     * runs on the main thread only on success.
     */
    public static WorkerFragment restore(final Context ctx, FragmentManager fm, final Runnable postRestoreCbk){

        WorkerFragment workerFragment = new WorkerFragment();
        workerFragment.showDialog =true;
        workerFragment.runnable =  new TaskBody() {
            @Override
            public Bundle run(WorkerTask task , Bundle param ){
                boolean ret = false;
                boolean copyDbRes = false;
                try {
                    TableSpec[] tablesSpec = {
                            new TableSpec(CustomAppDB.TABLE_NAME, CustomAppDB.getColumns()),
                            new TableSpec(ExceptionAppDB.TABLE_NAME, ExceptionAppDB.getColumns())
                    };


                    App.getDbHelper().close();

                    boolean dbRes =  BackupHelper.restoreDatabase(ctx, BACKUP_FOLDER, tablesSpec);

                    App.getDbHelper();
                    DbHelper.reloadInstance();
                    PersistentAppDB.deleteAll();

                    // exclusions
                    List<String> exclusions = new ArrayList<>();
                    exclusions.add(SettingsHelper.KEY_PREF_APP_UPGRADED);
                    exclusions.add(SettingsHelper.KEY_PREF_DB_INITIALIZED);
                    exclusions.add(SettingsHelper.KEY_PREF_VERSION_CODE);
                    exclusions.add(SettingsHelper.KEY_PREF_FIRST_TIME);
                    exclusions.add(SettingsHelper.KEY_PREF_UI_FIRST_TIME);
                    exclusions.add(SettingsHelper.KEY_PREF_ACTIVATE_SERVER);
                    exclusions.add(SettingsHelper.KEY_PREF_IGNORE_UMP);


                    copyDbRes = false;
                    if (dbRes) {
                        boolean prefRes = BackupHelper.restorePrefs(ctx, BACKUP_FOLDER
                                , SettingsHelper.i().getPrefs(), exclusions);

                        if (prefRes) {
                            copyDbRes = true;
                        }
                    }


                    if (copyDbRes) {
                        ret = true;

                    }

                } catch (Exception e) {

                }

                Bundle retBundle = new Bundle();
                retBundle.putBoolean(KEY_RET, ret);

                return retBundle;
            }
        };

        workerFragment.listener = new TaskCallback(){

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onTaskFinished(Bundle result) {
                boolean ret = result.getBoolean(KEY_RET);
                // The server-side database is reloaded whatever the outcome.
                ServerManager.reloadDB();

                if (ret) {

                    ToastHelper.showToastFromResource(ctx, R.string.msg_success_restoreCompleted);
                    if(postRestoreCbk != null)
                        AppInfoHelper.runOnMainThread(postRestoreCbk);
                } else {
                    ToastHelper.showToastFromResource(ctx, R.string.msg_error_restoreFailed);
                }
            }
        };

        try {
            workerFragment.start(fm, TAG_RESTORE);
        }catch (Exception e){
            workerFragment.cancel();
            ToastHelper.showToastFromResource(ctx, R.string.msg_error_restoreFailed);
        }

        return workerFragment;
    }



}
