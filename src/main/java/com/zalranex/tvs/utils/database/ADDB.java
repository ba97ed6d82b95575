/*
 * Provides one shared SQLite helper for a database holding a single downloadlist table, where each
 * row records a download's ids, source URL, local path, status, package name and three extra URL
 * columns. buildInstance creates the helper lazily under a name prefixed with the app's package
 * name. onCreate builds the table on a fresh install, and onUpgrade brings version 2 or 3 schemas
 * up to version 4.
 */
package com.zalranex.tvs.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ADDB extends SQLiteOpenHelper{
	
	/**
	 * Shared helper that every buildInstance call after the first returns.
	 */
	private static ADDB instance;
	
	private static final String DB_NAME = "tvblack";
	private static final int DB_VERSION = 4;
	
	/**
	 * Version-4 schema, run by both onCreate and the version-2 upgrade, so it must keep the
	 * columns that the version-3 upgrade adds with ALTER.
	 */
	private static final String SQL_CREATE_DOWNLOADLIST = "CREATE  TABLE \"main\".\"downloadlist\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"downloadid\" VARCHAR NOT NULL , \"adid\" VARCHAR NOT NULL , \"requestid\" VARCHAR NOT NULL , \"requestbackdata\" VARCHAR NOT NULL , \"resurl\" VARCHAR NOT NULL , \"path\" VARCHAR NOT NULL, \"status\" INTEGER NOT NULL, \"packagename\" VARCHAR NOT NULL, \"changeUrl\" TEXT(50), \"adactivateTrackerUrl\" TEXT(500), \"downloadedTrackerUrl\"  TEXT(500) )";
	
	/**
	 * Later calls ignore their context and return the first helper; for package com.example.app
	 * the file is named 'com.example.app.tvblack'.
	 */
	public static ADDB buildInstance(Context context) {
		if (instance == null) {
			instance = new ADDB(context, (context
					.getPackageName() + "." + DB_NAME), null, DB_VERSION);
		}
		return instance;
	}

	public ADDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(SQL_CREATE_DOWNLOADLIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion <= oldVersion) {
			return;
		}

		switch (oldVersion) {
		case 2:
			// the created table already has the columns added for version 3
			db.execSQL(SQL_CREATE_DOWNLOADLIST);
			break;
		// Existing rows get NULL in the three new columns; any other old version falls to default
		// and leaves the schema as it is.
		case 3:
			db.execSQL("ALTER TABLE \"main\".\"downloadlist\" ADD COLUMN \"changeUrl\" TEXT(50)");
			db.execSQL("ALTER TABLE \"main\".\"downloadlist\" ADD COLUMN \"adactivateTrackerUrl\" TEXT(500)");
			db.execSQL("ALTER TABLE \"main\".\"downloadlist\" ADD COLUMN \"downloadedTrackerUrl\" TEXT(500)");
			
			default:
				break;
		}

	}
	
}
