package com.privenex.killalm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.killalm.App;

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
public class PersistentAppDB {

    public static final String TABLE_NAME = "PersistantApp";
    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";


    public static String TAG = PersistentAppDB.class.getSimpleName();;
    private Context mContext;
    private SQLiteDatabase mDB;


    public PersistentAppDB() {

    }
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Skips a package already stored. A failed insert returns -1, which becomes the entity's id.
     * Errors thrown by exists or by opening the database are swallowed here.
     */
    public static synchronized void add(AppEntity entity) {
        try {

            if (exists(entity.getPackage()))
                return;

            ContentValues cv = getContentValues(entity);
            entity.setId((int) App.getDbHelper().getWritableDatabase().insert(PersistentAppDB.TABLE_NAME, null, cv));

        } catch (Exception e) {
        }
    }


    /**
     * Returns false for a null value before any query is built. The column name is placed into the
     * SQL text as given, and query errors are not caught.
     */
    public static synchronized boolean colExists(String column, String value) {
        if(value == null)
            return false;
        boolean contains = false;
        Cursor cur = App.getDbHelper().getReadableDatabase().query(TABLE_NAME, null,column + "=?",new String[]{value},null,null,null);

        if (cur.getCount() > 0)
            contains = true;
        cur.close();

        return contains;
    }

    /**
     * Deletes by id. An unknown id removes nothing, and database errors reach the caller.
     */
    public static synchronized void delete(int id) {


            App.getDbHelper().getWritableDatabase().delete(TABLE_NAME,COL_ID + " = ?",new String[]{String.valueOf(id)});

    }

    /**
     * Matches on the entity's id only, never its package.
     */
    public static synchronized void delete(AppEntity entity) {

            App.getDbHelper().getWritableDatabase().delete(TABLE_NAME,COL_ID + " = ?",new String[]{String.valueOf(entity.getId())});
    }
    /**
     * Finds the row by package first. A null or unknown package returns without deleting.
     */
    public static synchronized void delete(String packageName) {
        AppEntity entity = getOneByPackage(packageName);
        if(entity == null)
            return;
        App.getDbHelper().getWritableDatabase().delete(TABLE_NAME,COL_ID + " = ?",new String[]{String.valueOf(entity.getId())});
    }


    /**
     * Removes every row and keeps the table; errors propagate.
     */
    public static synchronized void deleteAll() {
        App.getDbHelper().getWritableDatabase().
                    delete(TABLE_NAME, null, null);

    }

    /**
     * Returns true when any row has this package, and false for null.
     */
    public static synchronized boolean exists(String packageName) {
        return colExists(COL_PACKAGE, packageName);
    }

    /**
     * Reads through DbHelper.i(). On failure the entities read so far are returned, so an empty
     * list does not prove the table is empty.
     */
    public static synchronized List<AppEntity> getAll() {
        List<AppEntity> entityList = new ArrayList<AppEntity>();

        try {
            String selectQuery = "SELECT  * FROM " + PersistentAppDB.TABLE_NAME;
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
        }
        return entityList;
    }

    /**
     * Returns a new array of both column names, with id first.
     */
    public static String[] getColumns() {
        String[] arr = new String[]{
                COL_ID,
                COL_PACKAGE
        };

        return arr;
    }


    /**
     * Carries only the package, so the id stays under SQLite's control.
     */
    private static ContentValues getContentValues(AppEntity entity) {

        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, entity.getPackage());

        return values;
    }


    /**
     * Counts by loading every row into a cursor. A query error is thrown to the caller rather than
     * turned into 0.
     */
    public static synchronized int getCount() {
        String selectQuery = "SELECT  * FROM " + PersistentAppDB.TABLE_NAME;

        Cursor cursor = App.getDbHelper().getReadableDatabase().rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Builds "CREATE TABLE PersistantApp(id INTEGER PRIMARY KEY,package TEXT)", whose primary key
     * holds the row id returned by insert.
     */
    public static String getCreateQuery() {
        String query = "CREATE TABLE " + TABLE_NAME + "(" +
                COL_ID + " INTEGER PRIMARY KEY," +
                COL_PACKAGE + " TEXT" +
                ")";
        return query;
    }

    /**
     * Returns the row with this id, or null when none matches. Errors propagate.
     */
    public static synchronized AppEntity getOne(int id) {
        AppEntity entity = null;
        Cursor cursor = App.getDbHelper().getReadableDatabase().query(TABLE_NAME,null, COL_ID + "=?",new String[]{"" + id}, null, null, null, null);

        if (cursor.moveToFirst()) {

            entity = new AppEntity();
            readCursor(cursor, entity);
        }
        cursor.close();

        return entity;
    }

    /**
     * Returns the first row where the named column equals value. This method does not filter out
     * null values.
     */
    public static synchronized AppEntity getOne(String column, String value) {
        AppEntity entity = null;

        Cursor cursor = App.getDbHelper().getReadableDatabase().query(TABLE_NAME,
                null, column + "=?",
                new String[]{value}, null, null, null, null);

        if (cursor.moveToFirst()) {

            entity = new AppEntity();
            readCursor(cursor, entity);
        }
        cursor.close();

        return entity;
    }

    /**
     * Screens out a null package before calling getOne.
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
     * Returns the one instance from Loader, with its context replaced on every call.
     */
    public static PersistentAppDB i(Context context) {
        PersistentAppDB instance = Loader.INSTANCE;
        instance.setContext(context);
        return instance;
    }

    /**
     * Creates the table only when the old version is below 2. For example, 1 to 3 creates it,
     * while 2 to 3 does nothing.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            // Table was introduced in version 2
            db.execSQL(getCreateQuery());
        }
    }

    /**
     * Looks the columns up by name. The cursor must be positioned on a row.
     */
    private static void readCursor(Cursor cursor, AppEntity entity) {
        entity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        entity.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));
    }

    /**
     * Writes the package into the row with the entity's id. No match changes nothing, and errors
     * are swallowed.
     */
    public static synchronized void update(AppEntity entity) {
        try {
            App.getDbHelper().getWritableDatabase().
                        update(TABLE_NAME, getContentValues(entity),
                                COL_ID + " = ?",
                                new String[]{String.valueOf(entity.getId())});
        } catch (Exception e) {
        }
    }

    /**
     * Holder class whose INSTANCE is built once, when Loader is first accessed.
     */
    public static class Loader {
        private static final PersistentAppDB INSTANCE = new PersistentAppDB();

        private Loader() {
        }
    }
}
