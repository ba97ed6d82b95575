/*
 * Keeps one helper per process, built on the application context, for the database named in VSTDB.
 * onCreate runs the creation SQL for the three live tables, then the three views, then the three
 * other tables. onUpgrade drops the three views first and then the six tables before calling
 * onCreate, so every stored row is lost whatever oldVersion and newVersion are.
 */
package com.brivelia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens vst.db with VSTDB's schema. On upgrade every view and table is dropped and made again.
 */
public class VSTDBHelper extends SQLiteOpenHelper {

	private static VSTDBHelper sInstance;

	private VSTDBHelper(Context context) {
		super(context, VSTDB.DATABASE_NAME, null, VSTDB.DATABASE_VERSION);
	}

	/**
	 * The application context is kept, so the singleton holds no activity alive.
	 */
	public static synchronized VSTDBHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VSTDBHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(VSTDB.LIVE_SQL_FIELD.CREATE_TABLE_CHANNEL_INFO_SQL);
		db.execSQL(VSTDB.LIVE_SQL_FIELD.CREATE_TABLE_CHANNEL_TYPE_SQL);
		db.execSQL(VSTDB.LIVE_SQL_FIELD.CREATE_TABLE_LIVE_RECODE_SQL);
		db.execSQL(VSTDB.LIVE_SQL_FIELD.CREATE_VIEW_LIVE_RECODE_SQL);
		db.execSQL(VSTDB.LIVE_SQL_FIELD.CREATE_VIEW_LIVE_FAVORIT_SQL);
		db.execSQL(VSTDB.LIVE_SQL_FIELD.CREATE_VIEW_CHANNEL_INFO_SQL);
		db.execSQL(VSTDB.TABLE_VOD_RECODE.CREATE_TABLE_SQL);
		db.execSQL(VSTDB.TABLE_LIVE_RESERVE.CREATE_TABLE_SQL);
		db.execSQL(VSTDB.TABLE_APP_SHORT.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The views are dropped before the tables.
		db.execSQL(VSTDB.LIVE_SQL_FIELD.DROP_VIEW_CHANNEL_INFO_SQL);
		db.execSQL(VSTDB.LIVE_SQL_FIELD.DROP_VIEW_LIVE_RECODE_SQL);
		db.execSQL(VSTDB.LIVE_SQL_FIELD.DROP_VIEW_LIVE_FAVORIT_SQL);
		db.execSQL(VSTDB.LIVE_SQL_FIELD.DROP_TABLE_CHANNEL_INFO_SQL);
		db.execSQL(VSTDB.LIVE_SQL_FIELD.DROP_TABLE_CHANNEL_TYPE_SQL);
		db.execSQL(VSTDB.LIVE_SQL_FIELD.DROP_TABLE_LIVE_RECODE_SQL);
		db.execSQL(VSTDB.TABLE_VOD_RECODE.DROP_TABLE_SQL);
		db.execSQL(VSTDB.TABLE_LIVE_RESERVE.DROP_TABLE_SQL);
		db.execSQL(VSTDB.TABLE_APP_SHORT.DROP_TABLE_SQL);
		onCreate(db);
	}
}
