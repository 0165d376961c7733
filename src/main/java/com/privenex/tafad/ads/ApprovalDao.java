/*
 * Maps approval records to and from the SQLite table "approvals", whose rows hold an ad key, an
 * integer status and a last-update time in epoch milliseconds. The base EntityDao runs the generic
 * operations and calls back into createEntity, getTableName, readCursor and getContentValues. The
 * by-key helpers and getApproved pass a column name or a where clause down to it. getCreateQuery
 * supplies the schema to whoever builds the database.
 */
package com.privenex.tafad.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.tafad.db.EntityDao;
import com.privenex.taflib.helpers.LogHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApprovalDao extends EntityDao<ApprovalResource> {

    private static final String COL_ID = "id";
    private static final String COL_KEY = "key";
    private static final String COL_STATUS = "status";
    private static final String COL_UPDATED_AT = "updatedAt";

    public static String TAG = ApprovalDao.class.getSimpleName();

    public static final String TABLE_NAME = "approvals";

    public ApprovalDao(Context context) {
        super(context);
    }

    public static String getCreateQuery() {
        String q = "CREATE TABLE " + TABLE_NAME + "(";

        // As INTEGER PRIMARY KEY, id aliases the SQLite rowid, so SQLite assigns one to rows
        // inserted without it; getContentValues never writes it.
        q += COL_ID + " " + "INTEGER PRIMARY KEY" + ",";
        q += COL_KEY + " " + "TEXT" + ",";
        q += COL_STATUS + " " + "INTEGER" + ",";
        q += COL_UPDATED_AT + " " + "INTEGER";

        q += ")";

        return q;
    }


    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public ApprovalResource createEntity() {
        return new ApprovalResource();
    }

     @Override
     public String getTableName() {
        return TABLE_NAME;
     }


    public String[] getColumns() {
        return  new String[]{  COL_ID,
                COL_KEY,
                COL_STATUS,
                COL_UPDATED_AT
        };
    }

    @Override
    protected void readCursor(Cursor c, ApprovalResource object) {
        // Columns are read by name, so the order from getColumns does not matter here. The stored
        // milliseconds go through setUpdatedAt(long), which changes the entity's existing
        // Calendar.
        object.setId(c.getInt(c.getColumnIndex(COL_ID)));
        object.setKey(c.getString(c.getColumnIndex(COL_KEY)));
        object.setStatus(c.getInt(c.getColumnIndex(COL_STATUS)));
        object.setUpdatedAt(c.getLong(c.getColumnIndex(COL_UPDATED_AT)));
    }

    @Override
    protected ContentValues getContentValues(ApprovalResource object) {
        ContentValues values = new ContentValues();

        values.put(COL_KEY, object.getKey());
        values.put(COL_STATUS, object.getStatus());
        // Only key, status and update time are stored; the errors list of ApprovalResource has no
        // column and is not kept across a save and load.
        values.put(COL_UPDATED_AT, object.getUpdatedAt().getTimeInMillis());

        return values;
    }


    public synchronized boolean existsByKey(String key) {
        return super.exists(COL_KEY, key);
    }

    public  synchronized void deleteByKey(String key) {
         super.delete(COL_KEY, key);
    }

    public ApprovalResource findByKey(String key) {
        return super.find(COL_KEY, key);
    }

    public synchronized List<ApprovalResource> getApproved(List<String> keysFilterList) {
        // An empty filter returns an empty list without querying the database.
        if(keysFilterList.size() == 0) return new CopyOnWriteArrayList<>();

        List<String> args = new CopyOnWriteArrayList<>();

        // The status is bound as text; the INTEGER affinity of the status column makes SQLite
        // compare it as a number.
        args.add(String.valueOf(ApprovalResource.Status.APPROVED));
        String keys = "";
        if(keysFilterList.size() > 0) {
            keys += "(?";
            args.add(keysFilterList.get(0));
            if(keysFilterList.size() > 1) {
                // Adds one placeholder per key so the keys are bound rather than written into the
                // SQL; for keys [a, b, c] the args become ["2", "a", "b", "c"] and the clause "
                // where status = ?   and key in (?,?,?)".
                for (int i = 1; i < keysFilterList.size(); i++) {
                    keys += ",?";
                    args.add(keysFilterList.get(i));
                }
            }
            keys += ")";
        }
        String sqlRequest = " where "
                +  COL_STATUS + " = ?"
                +  "   and "
                + COL_KEY + " in " + keys ;

        LogHelper.log(TAG, "getApproved query " + sqlRequest);
        return super.getSelection(sqlRequest, args);
    }
}
