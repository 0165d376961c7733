/*
 * Opens the app's single SQLite database named "tafad" and hands table creation and upgrades to
 * the static methods of ProviderDao and ApprovalDao. One shared helper is handed out through i(),
 * so every DAO works on the same helper and its connections.
 */
package com.privenex.tafad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.tafad.ads.ApprovalDao;
import com.privenex.tafad.settings.ProviderDao;

public class DbHelper extends SQLiteOpenHelper {
    public static String TAG = DbHelper.class.getSimpleName();

    public static final int    DATABASE_VERSION = 1;

    public final static String DATABASE_NAME = "tafad";
    private static DbHelper sInstance;
    private Context mContext;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Singleton
     */
    public synchronized static DbHelper i(Context context) {
        // Synchronized so two threads can't each build a helper; the context from the first call
        // is kept in the static field from then on.
        if (sInstance == null) {
            sInstance = new DbHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ProviderDao.getCreateQuery());
        db.execSQL(ApprovalDao.getCreateQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DAO migrates its own table, in the same order the tables are created.
        if (newVersion > oldVersion) {
            ProviderDao.onUpgrade(db, oldVersion, newVersion);
            ApprovalDao.onUpgrade(db, oldVersion, newVersion);
        }
    }



}
