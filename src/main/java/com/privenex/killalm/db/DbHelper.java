package com.privenex.killalm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.killalm.App;

//ADD NEW TABLE GUIDE
//	add new method for table creation query
//	add table creation query to onCreate()
//	update db version
//when adding new column
//	add the new column to getColumns()
//  add the new column to getCreateQuery()
//	get the column from the cursor

//when adding new table, create table entity
//create table x (x.getTableName(),x.getCreateQuery())

public class DbHelper extends SQLiteOpenHelper {

	// Database Version
	public static final int DATABASE_VERSION = 3;

	// Database Name
	public static final String DATABASE_NAME = "killall";

	public static String TAG = DbHelper.class.getSimpleName();
	;
	private static DbHelper sInstance;
	private Context mContext;


	private DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.mContext = context;

	}

	/**
	 * No-op when no helper exists yet; otherwise closes the current one and opens a fresh one.
	 */
	public synchronized static void reloadInstance() {
		if (sInstance != null) {
			sInstance.release();
			sInstance = null;

			System.gc();
			i();
		}

	}

	/**
	 * Lazily builds the single helper from the application context.
	 */
	public synchronized static DbHelper i() {
		if (sInstance == null) {
			sInstance = new DbHelper(App.getContext());
		}
		return sInstance;
	}

	/**
	 * Runs only for a new database file; all three tables are made here at the current version and
	 * onUpgrade is skipped.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CustomAppDB.getCreateQuery());
		db.execSQL(ExceptionAppDB.getCreateQuery());
		db.execSQL(PersistentAppDB.getCreateQuery());
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (newVersion > oldVersion) {


			// Each table's onUpgrade checks oldVersion itself, so all three are called on every
			// upgrade.
			CustomAppDB.onUpgrade(db, oldVersion, newVersion);
			ExceptionAppDB.onUpgrade(db, oldVersion, newVersion);
			PersistentAppDB.onUpgrade(db, oldVersion, newVersion);

		}
	}

	public synchronized void release() {
		close();
	}
}
