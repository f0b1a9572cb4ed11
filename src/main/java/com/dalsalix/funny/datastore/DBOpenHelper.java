/*
 * Opens the SQLite file funny.db at version 1 through SQLiteOpenHelper; onCreate makes no tables
 * and only logs when GlobalDataHelper.ISDEBUG is true.
 */
package com.dalsalix.funny.datastore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	public static final String TAG = "DBOpenHelper";
	private static final String DB_NAME = "funny.db";
	private static final int DB_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	    if (true == GlobalDataHelper.ISDEBUG)
		Log.e(TAG, "DBOpenHelper onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades reuse onCreate, which changes nothing in the database.
		onCreate(db);
	}
}
