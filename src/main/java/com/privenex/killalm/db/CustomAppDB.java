package com.privenex.killalm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

//   ADD NEW COLUMN GUIDE
//get all columns in columns array
//create Entity comp for the new column
//update database version
//get/set column from/into cursor
//create content values field for the column at getContentValues()
//add column to the create query getCreateQuery()
//add a case for the version in onUpgrade()
//create get by column method eg. getOneByName
public class CustomAppDB {

    public static final String TABLE_NAME = "CustomApp";
    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";


    public static String TAG = CustomAppDB.class.getSimpleName();;
    private Context mContext;
    private SQLiteDatabase mDB;


    public CustomAppDB() {

    }
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Inserts the package unless a row already holds it, then stores the new row id in the entity.
     * A duplicate returns early and leaves the entity's id unchanged. insertOrThrow raises on
     * failure, and the catch passes the error on. Example: adding "a.b" to an empty table sets the
     * entity's id to 1.
     */
    public static synchronized void add(AppEntity entity) {
        try {

            if (exists(entity.getPackage()))
                return;

            ContentValues cv = getContentValues(entity);
            entity.setId((int) DbHelper.i().getWritableDatabase().insertOrThrow(CustomAppDB.TABLE_NAME, null, cv));

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Adds the entities in list order. The class lock is re-entrant, so the nested add calls go
     * ahead. An exception stops the loop, and the rows inserted before it stay in the table.
     */
    public static synchronized void add(List<AppEntity> list) {
        for (AppEntity app : list) {
            add(app);
        }
    }


    /**
     * Queries rows whose column equals value. The column name goes into the SQL text as given, so
     * it must be a real column, while the value is bound as an argument. One match or several both
     * give true, and errors are rethrown.
     */
    public static synchronized boolean colExists(String column, String value) {
        boolean contains = false;
        try {
            Cursor cur = DbHelper.i().getReadableDatabase().query(TABLE_NAME, null, column + "=?", new String[]{value}, null, null, null);

            if (cur.getCount() > 0)
                contains = true;
            cur.close();

        } catch (Exception e) {
            throw e;
        }
        return contains;
    }

    /**
     * Removes the row with this id. An unknown id deletes nothing, and errors are ignored.
     */
    public static synchronized void delete(int id) {
        try {
            DbHelper.i().getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
        }
    }

    /**
     * Deletes by the entity's id, not its package, so the entity must carry the id set by add or
     * read from a row.
     */
    public static synchronized void delete(AppEntity entity) {
        try {
            DbHelper.i().getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});
        } catch (Exception e) {
        }
    }
    /**
     * Looks the package up first and then deletes that row by id. A null or unknown package
     * returns without touching the table.
     */
    public static synchronized void delete(String packageName) {
        AppEntity entity = getOneByPackage(packageName);
        if(entity == null)
            return;
        try {
            DbHelper.i().getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});
        } catch (Exception e) {
        }
    }


    /**
     * Empties the table but keeps its definition; errors are ignored.
     */
    public static synchronized void deleteAll() {
        try {
            DbHelper.i().getWritableDatabase().delete(TABLE_NAME, null, null);

        } catch (Exception e) {
        }
    }

    /**
     * Returns true when any row holds this package; add relies on it to skip duplicates.
     */
    public static synchronized boolean exists(String packageName) {
        return colExists(COL_PACKAGE, packageName);
    }

    /**
     * Reads every row, in the cursor's order, into new entities. An empty table gives an empty
     * list, and errors are rethrown, so a partial list is never returned.
     */
    public static synchronized List<AppEntity> getAll() {
        List<AppEntity> entityList = new ArrayList<AppEntity>();

        try {
            String selectQuery = "SELECT  * FROM " + CustomAppDB.TABLE_NAME;
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    AppEntity entity = new AppEntity();
                    readCursor(cursor, entity);

                    entityList.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }
        return entityList;
    }

    /**
     * Returns a new array of the two column names, with id first.
     */
    public static String[] getColumns() {
        String[] arr = new String[]{
                COL_ID,
                COL_PACKAGE
        };

        return arr;
    }


    /**
     * Writes only the package. The id is left out, so SQLite assigns it on insert and update never
     * changes it.
     */
    private static ContentValues getContentValues(AppEntity entity) {

        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, entity.getPackage());

        return values;
    }
    /**
     * Counts by loading all rows into a cursor. It returns 0 both for an empty table and when the
     * query fails.
     */
    public static synchronized int getCount() {
        int count = 0;

        try {
            String selectQuery = "SELECT  * FROM " + CustomAppDB.TABLE_NAME;

            SQLiteDatabase db = DbHelper.i().getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Builds "CREATE TABLE CustomApp(id INTEGER PRIMARY KEY,package TEXT)". The integer primary
     * key makes SQLite assign the row id that add stores in the entity.
     */
    public static String getCreateQuery() {
        String query = "CREATE TABLE " + TABLE_NAME + "(" +
                COL_ID + " INTEGER PRIMARY KEY," +
                COL_PACKAGE + " TEXT" +
                ")";
        return query;
    }

    /**
     * Returns the row with this id, or null when none matches or the query fails.
     */
    public static synchronized AppEntity getOne(int id) {
        AppEntity entity = null;
        Cursor cursor;
        try {
            cursor = DbHelper.i().getReadableDatabase().query(TABLE_NAME,
                    null, COL_ID + "=?",
                    new String[]{"" + id}, null, null, null, null);

            if (cursor.moveToFirst()) {

                entity = new AppEntity();
                readCursor(cursor, entity);
            }
            cursor.close();

        } catch (Exception e) {
        }
        return entity;
    }

    /**
     * Matches on any column the caller names and returns only the first matching row. Null means
     * either no match or a failure.
     */
    public static synchronized AppEntity getOne(String column, String value) {
        AppEntity entity = null;
        Cursor cursor;
        try {
            cursor = DbHelper.i().getReadableDatabase().query(TABLE_NAME,
                    null, column + "=?",
                    new String[]{value}, null, null, null, null);

            if (cursor.moveToFirst()) {

                entity = new AppEntity();
                readCursor(cursor, entity);
            }
            cursor.close();

        } catch (Exception e) {
        }
        return entity;
    }

    /**
     * Rejects a null package here, before it can reach the query as a bound argument.
     */
    public static synchronized AppEntity getOneByPackage(String packag) {
        if(packag == null)
            return null;
        return getOne(COL_PACKAGE, packag);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }
    /**
     * Returns the single instance held by Loader and sets its context on every call, so the most
     * recent caller's context is the one kept.
     */
    public static CustomAppDB i(Context context) {
        CustomAppDB instance =Loader.INSTANCE;
        instance.setContext(context);
        return instance;
    }

    /**
     * Creates the table only when upgrading from a version below 2. For example, upgrading from 1
     * to 3 creates it, while 2 to 3 leaves the schema as it is.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            // Table was introduced in version 2
            db.execSQL(getCreateQuery());
        }
    }

    /**
     * Finds the columns by name, so the column order of SELECT * does not matter. The cursor must
     * already be positioned on a row.
     */
    private static void readCursor(Cursor cursor, AppEntity entity) {
        entity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        entity.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));
    }

    /**
     * Rewrites the package of the row whose id matches the entity. No match changes nothing, and
     * errors are ignored.
     */
    public static synchronized void update(AppEntity entity) {
        try {
            DbHelper.i().getWritableDatabase().update(TABLE_NAME, getContentValues(entity),
                    COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});
        } catch (Exception e) {
        }
    }

    /**
     * Holder class whose INSTANCE is built when Loader is first used; JVM class initialisation
     * runs that once.
     */
    public static class Loader {
        private static final CustomAppDB INSTANCE = new CustomAppDB();

        private Loader() {
        }
    }
}
