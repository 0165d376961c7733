/*
 * Generic base for table access objects: subclasses supply the table name, a new entity instance,
 * the column values of an entity and how to read a row into one. Every query method builds on
 * getTableName(), then turns each matched row into an entity with createEntity() followed by
 * readCursor(). All databases come from the shared DbHelper. The synchronized methods lock on this
 * DAO instance, so calls on one DAO don't overlap, while separate DAO instances don't block each
 * other.
 */
package com.privenex.tafad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class EntityDao <Entity extends BaseEntity> {


    public static final String COL_ID = "id";
    protected DbHelper mDbHelper;
    protected Context       mContext;
    protected SQLiteDatabase mDB;

    public String TAG = EntityDao.class.getSimpleName();

    public EntityDao(Context context) {
        super();
        mContext = context;
        mDbHelper = DbHelper.i(context);

    }

    /**
     * Returns null here; every method below builds its SQL from the name a subclass returns.
     */
    public String getTableName(){
        return null;
    }


    synchronized public void add(Entity entity){
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            ContentValues values = getContentValues(entity);
            // Inserting Row
            long id = db.insert(getTableName(), null, values);
            // insert returns -1 when the row can't be stored, so the entity then gets id -1; if an
            // exception is thrown instead, it is logged and the id is left as it was.
            entity.setId((int) id);
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    synchronized  public List<Entity>getSelection(String selection, List<String> selectionArgs){
        List<Entity> entityList = new ArrayList<Entity>();



        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // The selection is appended raw, so it must carry its own clause keyword, e.g. "WHERE name
        // = ?" gives "SELECT  * FROM t WHERE name = ?". selectionArgs must not be null and needs
        // one entry per placeholder.
        String selectQuery = "SELECT  * FROM " + getTableName() + " " + selection;

        Cursor cursor = db.rawQuery(selectQuery, selectionArgs.toArray(new String[0]));

        if (cursor.moveToFirst()) {
            do {
                Entity entity = createEntity();
                readCursor(cursor, entity);
                entityList.add(entity);
            } while (cursor.moveToNext());
        }

        return entityList;
    }
    synchronized  public List<Entity> getAll() {
        List<Entity> entityList = new ArrayList<Entity>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + getTableName();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Entity entity = createEntity();
                readCursor(cursor, entity);
                entityList.add(entity);
            } while (cursor.moveToNext());
        }

        return entityList;
    }
    synchronized  public int getCount() {
        // Counts by running a full SELECT and taking the cursor's row count.
        String selectQuery = "SELECT  * FROM " + getTableName();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }


    /**
     * Returns null here; subclasses return a fresh instance that readCursor then fills.
     */
    public Entity createEntity(){
        return null;
    }
    synchronized public Entity find(int id) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, COL_ID+"=?",
                new String[] { id+"" }, null, null,
                null, null);

        Entity entity=null;
        // Only the first matching row is used; no match returns null.
        if (cursor.moveToFirst()) {
            entity = createEntity();
            readCursor(cursor, entity);
        }

        return entity;
    }
    synchronized public Entity find(String col, String value) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Only the value is bound; the column name is put into the SQL text as given, and the
        // value is passed as a string.
        Cursor cursor = db.query(getTableName(), null, col+"=?",
                new String[] { value }, null, null,
                null, null);

        Entity entity=null;
        if (cursor.moveToFirst()) {
            entity = createEntity();
            readCursor(cursor, entity);
        }

        return entity;
    }

    synchronized public List<Entity> getWhere(String col, String condition, String value) {
        List<Entity> entityList = new ArrayList<Entity>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // condition is the operator text, e.g. col "age", condition ">" and value "18" give "age >
        // ? " with "18" bound.
        Cursor cursor = db.query(getTableName(), null, col+" "+condition+" ? ",
                new String[] { value }, null, null,
                null, null);

        if (cursor.moveToFirst()) {
            do {
                Entity entity = createEntity();
                readCursor(cursor, entity);
                entityList.add(entity);
            } while (cursor.moveToNext());
        }

        return entityList;
    }
    /**
     * Each triplet is {column, operator, value}, joined with "and", e.g. {"a","=","1"} and
     * {"b","<","5"} give "a = ?  and b < ? " with values ["1","5"]. An empty list leaves the
     * selection empty, so no WHERE clause is added and every row comes back.
     */
    synchronized public List<Entity> getWhere(List<String[]> conditions) {
        List<Entity> entityList = new ArrayList<Entity>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String cols="";
        String[] values = new String[conditions.size()];
        for(int i=0; i<conditions.size(); ++i){
            String[] triplet = conditions.get(i);
            if(!cols.isEmpty()){
                cols += " and ";
            }
            cols += triplet[0] + " "+triplet[1] + " ? ";
            values[i] = triplet[2];
        }
        Cursor cursor = db.query(getTableName(), null, cols,
                values, null, null,
                null, null);

        if (cursor.moveToFirst()) {
            do {
                Entity entity = createEntity();
                readCursor(cursor, entity);
                entityList.add(entity);
            } while (cursor.moveToNext());
        }

        return entityList;
    }

    synchronized public boolean exists(String col, String value){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, col+"=?",
                new String[] { value }, null, null,
                null, null);


        // Any number of matching rows counts as existing.
        boolean exists = cursor.getCount() > 0;

        cursor.close();
        return exists;
    }
    synchronized public void update(Entity entity) {
        try{
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            ContentValues values = getContentValues(entity);

            // updating row
            db.update(getTableName(), values, COL_ID + " = ?",
                    new String[] { String.valueOf(entity.getId()) });
        }catch (Exception e){

            LogHelper.logx(e);
        }
    }
    synchronized public void delete(String col, String value) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Removes every row whose column equals the value, not just the first.
        db.delete(getTableName(), col + " = ?",
                new String[] { value });
    }
    synchronized public void deleteAll() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // A null where clause deletes all rows of the table.
        db.delete(getTableName(), null, null);
    }

    synchronized public void delete(Entity entity) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete(getTableName(), COL_ID + " = ?",
                new String[] { String.valueOf(entity.getId()) });
    }

    synchronized public void delete(int id) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete(getTableName(), COL_ID + " = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * Returns null here; subclasses map entity fields to columns for add and update.
     */
    protected ContentValues getContentValues(Entity entity){
        return null;
    }
    protected void readCursor(Cursor cursor, Entity entity){

        // getColumnIndex gives -1 when the table has no id column, and getInt then throws.
        // Overrides need to read the id themselves or call this.
        entity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
    }

}
