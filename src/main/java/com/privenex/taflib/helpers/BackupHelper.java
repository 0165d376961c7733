package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A utility class to handle backup and restore operations for the application database
 * and shared preferences.
 */
public final class BackupHelper {

    /**
     * Classes that may appear in a serialized preferences map.
     */
    private static final List<String> PREF_BACKUP_CLASSES = Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.lang.String",
            "java.lang.Boolean",
            "java.lang.Number",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float");

    /**
     * Validates if a database file contains the required tables and columns.
     *
     * @param databaseFile The database file to validate.
     * @param tableSpecs   An array of TableSpec defining the expected tables and columns.
     * @return true if the database is valid, false otherwise.
     */
    public static boolean isDatabaseValid(File databaseFile, TableSpec[] tableSpecs) {
        // True only if every table in tableSpecs can be queried and has every listed column. An
        // empty tableSpecs passes once the file opens.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Open the database in read-only mode
            db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);

            for (TableSpec spec : tableSpecs) {
                // The query fails if the table does not exist.
                cursor = db.query(true, spec.tableName, null, null, null, null, null, null, null);

                for (String columnName : spec.columnNames) {
                    // A missing column makes the database invalid.
                    if (cursor.getColumnIndex(columnName) == -1) {
                        throw new Exception("Column not found");
                    }
                }
                // Each cursor is closed before the next query reuses the variable, so only the
                // latest one can still be open in the catch block.
                cursor.close();
            }
            db.close();
            return true;
        } catch (Exception e) {
            // Any failure ends here and yields false, including an unreadable file, a missing
            // table or a missing column.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * Checks if backups exist for the given preference names in the specified backup directory.
     *
     * @param context    Context.
     * @param backupName The name of the backup directory.
     * @param prefNames  The names of the preference files to check.
     * @return true if all specified preference backup files exist, false otherwise.
     */
    public static boolean hasPrefBackup(Context context, String backupName, String... prefNames) {
        // A missing file gives false. An empty prefNames gives true without checking any file.
        try {
            File backupDir = new File(StorageHelper.getBackupDir(AppInfoHelper.getAppLabel(context)), backupName);

            for (String prefName : prefNames) {
                File prefBackupFile = new File(backupDir, prefName + ".pref");
                if (!prefBackupFile.exists()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // do nothing
        }
        return false;
    }

    /**
     * Backs up the application's database to a specified directory.
     *
     * @param context Context.
     * @param dirName The directory name for this backup.
     * @return true if no error was thrown while backing up, false otherwise.
     */
    public static boolean backupDatabase(Context context, String dirName) {
        // The copy lands in <database backup dir>/<dirName>/killall.db, which is the name
        // restoreDatabase looks for.
        try {
            if (!StorageHelper.isStorageAvailable(true)) {
                throw new Exception("Storage not found");
            }

            // Get application's database file
            File dbFile = context.getDatabasePath("killall");

            // Define backup directory
            File backupDir = new File(StorageHelper.getDatabaseBackupDir(AppInfoHelper.getAppLabel(context)), dirName);
            if (!backupDir.exists()) {
                // mkdir creates only the last level, so the database backup dir itself must
                // already exist.
                backupDir.mkdir();
            }

            File backupFile = new File(backupDir, dbFile.getName() + ".db");

            // Copy database file to the backup destination
            if (StorageHelper.isStorageAvailable(true)) {
                StorageHelper.copyFile(dbFile, backupFile);
                return true;
            } else {
                throw new Exception("Storage not found");
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Backups shared preferences to files in the backup directory.
     *
     * @param context     Context.
     * @param backupName  The name of the backup directory.
     * @param prefEditors The PrefsEditor instances containing the preferences to backup.
     * @return true if all preferences were backed up successfully, false otherwise.
     */
    public static boolean backupPreferences(Context context, String backupName, PrefsEditor... prefEditors) {
        // Writes each editor's preferences to <dirName>/<name>.pref as a serialized map. Both
        // storage checks must pass first.
        try {
            if (!StorageHelper.isStorageAvailable(true)) {
                throw new Exception("Storage not found");
            }

            // The folder is named after the app label. It sits under the external storage root up
            // to Android 9 and under public Downloads from Android 10.
            String appName = AppInfoHelper.getAppLabel(context);
            File backupDir;

            if (!StorageHelper.isStorageAvailable(false)) {
                throw new Exception("External storage not found");
            }

            // Determine the correct path for backups
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                backupDir = new File(storageDir, appName);
            } else {
                // For Android 10+ use the Downloads directory
                backupDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName);
            }

            File backupStorage = new File(backupDir, backupName);
            if (!backupStorage.exists()) {
                backupStorage.mkdirs();
            }

            // Stays false for an empty editor list and becomes false at the first editor that
            // fails.
            boolean backupResult = false;
            for (PrefsEditor editor : prefEditors) {
                String prefFileName = editor.getName() + ".pref";
                File backupFile = new File(backupStorage, prefFileName);

                if (!backupFile.exists()) {
                    backupFile.createNewFile();
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(backupFile);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);

                    SharedPreferences prefsSource = context.getSharedPreferences(editor.getName(), Context.MODE_PRIVATE);
                    // exportPrefs runs on the same preferences before getAll, so the snapshot is
                    // taken after it has run.
                    editor.exportPrefs(prefsSource);

                    // SharedPreferences values are Boolean, Float, Integer, Long, String or string
                    // sets, which are the types importPrefsFromUri restores.
                    oos.writeObject(prefsSource.getAll());
                    oos.close();
                    backupResult = true;
                } catch (Exception e) {
                    backupResult = false;
                } finally {
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }

                // Stops at the first failure. Files already written for earlier editors are left
                // in place.
                if (!backupResult) {
                    break;
                }
            }

            return backupResult;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Restores the application database from a previously saved backup.
     *
     * @param context    Context.
     * @param dirName    The directory name of the backup.
     * @param tableSpecs An array of TableSpec defining the database structure.
     * @return true if the restoration was successful, false otherwise.
     */
    public static boolean restoreDatabase(Context context, String dirName, TableSpec[] tableSpecs) {
        // Replaces the live "killall" database with <dirName>/killall.db only when isDatabaseValid
        // accepts the backup.
        try {
            if (!StorageHelper.isStorageAvailable(true)) {
                throw new Exception("Storage not found");
            }

            // Get backup directory
            File backupFolder = StorageHelper.getDatabaseBackupDir(AppInfoHelper.getAppLabel(context));
            File backupDir = new File(backupFolder, dirName);

            // Locate the backup database file
            File backupFile = new File(backupDir, "killall.db");
            if (!backupFile.exists()) {
                throw new Exception("Backup database file not found");
            }

            // Locate current database file
            File dbFile = context.getDatabasePath("killall");

            // Restore the database if the backup is valid
            if (isDatabaseValid(backupFile, tableSpecs)) {
                // Reached only after the read-only validation passed, so a backup with missing
                // tables or columns never overwrites the live database.
                return StorageHelper.copyFile(backupFile, dbFile);
            } else {
                throw new Exception("Database is not valid");
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Restores shared preferences from a previously saved backup.
     *
     * @param context         Context.
     * @param dirName         The directory name of the backup.
     * @param prefs           The PrefsEditor instance to restore.
     * @param restrictedItems A list of keys that should not be restored.
     * @return true if the restoration was successful, false otherwise.
     */
    public static boolean restorePrefs(Context context, String dirName, PrefsEditor prefs, List restrictedItems) {
        // Reads <backup dir>/<dirName>/<name>.pref and passes it to importPrefsFromUri. A missing
        // file returns false.
        try {
            if (!StorageHelper.isStorageAvailable(false)) {
                throw new Exception("Storage not found");
            }

            File backupFolder = StorageHelper.getBackupDir(AppInfoHelper.getAppLabel(context));
            File backupDir = new File(backupFolder, dirName);
            File prefBackupFile = new File(backupDir, prefs.getName() + ".pref");

            if (!prefBackupFile.exists()) {
                throw new Exception("Backup preferences file not found");
            }
            Uri prefsUri = Uri.fromFile(prefBackupFile);
            return importPrefsFromUri(context, prefsUri, prefs, restrictedItems);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Imports preferences from a URI (usually a file selected by the user).
     *
     * @param context         Context.
     * @param prefsUri        The URI pointing to the preferences file.
     * @param prefs           The PrefsEditor instance to populate.
     * @param restrictedItems A list of keys that should be skipped during import.
     * @return true if the import was successful, false otherwise.
     */
    public static boolean importPrefsFromUri(Context context, Uri prefsUri, PrefsEditor prefs, List restrictedItems) {
        // Restricted keys are skipped. Values with no matching put overload are ignored.
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(prefsUri);
            ObjectInputStream ois = new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Only the listed classes may be deserialized. java.lang.Number is listed
                    // because resolving Integer, Long or Float also resolves their superclass. A
                    // Double or any other class aborts the whole import.
                    if (!PREF_BACKUP_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in preferences backup");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    // Dynamic proxies are always rejected.
                    throw new InvalidClassException("Unexpected proxy class in preferences backup");
                }
            };
            // A non-map root or a failed read throws here, before any value is written, and the
            // import returns false.
            Map<String, Object> map = (Map<String, Object>) ois.readObject();

            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();

                // Skip restricted keys
                if (restrictedItems.contains(key)) {
                    continue;
                }

                // A null restrictedItems throws at the first entry, so the import returns false
                // without writing anything.
                if (value instanceof Boolean) {
                    prefs.put(key, ((Boolean) value).booleanValue());
                } else if (value instanceof Float) {
                    prefs.put(key, ((Float) value).floatValue());
                } else if (value instanceof Integer) {
                    prefs.put(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    prefs.put(key, ((Long) value).longValue());
                } else if (value instanceof String) {
                    prefs.put(key, ((String) value));
                } else if (value instanceof Set) {
                    prefs.put(key, ((Set<String>) value));
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }
}
