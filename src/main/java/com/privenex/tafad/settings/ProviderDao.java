/*
 * Maps AdProviderResource objects to the providers SQLite table through the EntityDao base class.
 * It supplies the table name, the column list, a row-to-object reader and an object-to-values
 * writer. The key-based lookups pass the key column name to the base delete, exists and find
 * helpers. i() hands out one shared static instance.
 */
package com.privenex.tafad.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.tafad.db.EntityDao;

public class ProviderDao extends EntityDao<AdProviderResource>{
    public static String TAG = "ProviderDao";

    public static final String TABLE_NAME = "providers";

    private static final String COL_KEY = "key";
    private static final String COL_PRIORITY = "priority";



    private static ProviderDao sInstance;

    public static String getCreateQuery()
    {
        return "CREATE TABLE " + TABLE_NAME + "("
                + "id" + " INTEGER PRIMARY KEY,"

                + ProviderDao.COL_KEY + " TEXT,"

                + ProviderDao.COL_PRIORITY + " INTEGER" +")";

    }


    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Keeps the Context from the first call, and later calls return the same object whatever
     * context they pass.
     */
    public static ProviderDao i(Context context) {
        if(sInstance==null){
            sInstance = new ProviderDao(context);
        }
        return sInstance;
    }

    public ProviderDao(Context context)
    {
        super(context);
    }

    /**
     * Returns a blank entity with key "" and priority 1, and readCursor overwrites its id, key and
     * priority.
     */
    public AdProviderResource createEntity()
    {
        return new AdProviderResource();
    }

    public synchronized void deleteByKey(String key)
    {
         super.delete(COL_KEY, key);
    }

    public synchronized boolean existsByKey(String key)
    {
        return super.exists(COL_KEY, key);
    }


    public synchronized AdProviderResource findByKey(String key)
    {
        return super.find(COL_KEY, key);
    }


    protected void readCursor(Cursor cursor, AdProviderResource provider)
    {
        provider.setId(cursor.getInt(cursor.getColumnIndex("id")));
        provider.setKey((cursor.getString(cursor.getColumnIndex(COL_KEY))));
        // Goes through setPriority, so a stored 0 or negative priority reads back as 1.
        provider.setPriority(cursor.getInt(cursor.getColumnIndex(COL_PRIORITY)));
    }


    protected ContentValues getContentValues(AdProviderResource provider)
    {
        // id is not put here, and SQLite fills an INTEGER PRIMARY KEY column itself when an insert
        // omits it.
        ContentValues values = new ContentValues();
        values.put(COL_KEY, provider.getKey());
        values.put(COL_PRIORITY, provider.getPriority());
        return values;
    }

    public String getTableName()
    {
        return TABLE_NAME;
    }


    public String[] getColumns()
    {
        // readCursor looks columns up by name, so its results do not depend on this order.
        return new String[]{"id", COL_KEY, COL_PRIORITY};
    }


}
