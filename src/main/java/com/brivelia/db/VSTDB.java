/*
 * Holds the names and SQL text for the SQLite file vst.db. Each nested type groups one table's
 * column names with its CREATE and DROP statements, and the live group adds three views:
 * live_recode rows split by dataType into a per-channel play view and a favorite view, and
 * channel_info_view left-joins channel_info to both on vid. Every nested type implements
 * BaseColumns, so _ID resolves to the _id integer primary key. Two types describe the same
 * vod_recode table with different column sets.
 */
package com.brivelia.db;

import android.provider.BaseColumns;

public class VSTDB {

	static final String DATABASE_NAME = "vst.db";

	static final int DATABASE_VERSION = 13;

	/**
	 * Column names and SQL for vod_recode in its shorter form: no userId, isDel or verCode, and
	 * modifytime is a plain Integer with no default.
	 */
	public class VOD_SQL_FIELD implements BaseColumns {

		/**
		 * VOD codes are 0 for a record and 1 for a favorite, the reverse of the live pair in
		 * LIVE_SQL_FIELD, so codes from one group must not be written into the other's tables.
		 */
		public static final int DATA_TYPE_RECODE = 0;

		public static final int DATA_TYPE_FAVORITE = 1;
		
		public static final String TABLE_VOD_RECODE = "vod_recode";

		public static final String UUID = "uuid";

		public static final String CID = "cid";

		public static final String TITLE = "title";

		public static final String IMAGE = "image";

		public static final String TYPE = "type";

		public static final String FAVORITE = "favorite";

		public static final String PLATFORM = "platform";

		public static final String SETNUM = "setNum";

		public static final String QUALITY = "quality";

		public static final String POSITION = "position";

		public static final String DURATION = "duration";

		public static final String TOTALSET = "totalSet";

		public static final String UPDATE_STATE = "updateState";
		
		public static final String MODIFY_TIME = "modifytime";

		/**
		 * IF NOT EXISTS makes this a no-op when vod_recode already exists, whichever definition
		 * created it. favorite becomes -1 when an insert omits it; uuid, cid, title, image and
		 * type must be supplied or the insert fails.
		 */
		static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_VOD_RECODE + " ( " + _ID + "  INTEGER PRIMARY KEY, " + UUID + " text  not null ," + CID + " text not null ," + TITLE + " text  not null ," + IMAGE + " text not null ," + TYPE + " Integer not null," + FAVORITE + " Integer default -1," + PLATFORM + " text  ," + SETNUM + " Integer ," + QUALITY + " integer  ," + POSITION + " Integer  ," + DURATION + " Integer  ," + TOTALSET + " Integer ," + UPDATE_STATE + " Integer  ," + MODIFY_TIME + " Integer ) ";

		static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_VOD_RECODE;

	}

	/**
	 * Names and SQL for the live-channel tables and the views built on them; channel_info_view
	 * names the two live_recode views by constant, so both must exist before that view is queried.
	 */
	public class LIVE_SQL_FIELD implements BaseColumns {

		// 主表
		public static final String TABLE_CHANNEL_INFO = "channel_info";

		// 主视图
		public static final String VIEW_CHANNEL_INFO = "channel_info_view";

		public static final String VID = "vid";

		public static final String NUM = "num";

		public static final String VNAME = "vname";

		public static final String TID = "tid";

		public static final String AREA = "area";

		public static final String SOURCETEXT = "sourcetext";

		public static final String EPGID = "epgid";

		public static final String HUIBO = "huibo";

		public static final String QUALITY = "quality";

		public static final String PINYIN = "pinyin";

		static final String CREATE_TABLE_CHANNEL_INFO_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL_INFO + "(  " + _ID + "  INTEGER PRIMARY KEY, " + VID + " integer NOT NULL,  " + NUM + " text ," + VNAME + " text ," + AREA + " text ," + TID + " text , " + SOURCETEXT + " text , " + EPGID + " text , " + HUIBO + " text , " + QUALITY + " text , " + PINYIN + " text ) ";

		/**
		 * The left joins keep every channel_info row. A channel with no record rows gets NULL
		 * lastsource, count and modify_time, and one with no favorite row gets NULL favorite. Both
		 * joined views hold one row per vid, so the joins never duplicate a channel row.
		 */
		static final String CREATE_VIEW_CHANNEL_INFO_SQL = "CREATE VIEW IF NOT EXISTS " + VIEW_CHANNEL_INFO + " AS select " + TABLE_CHANNEL_INFO + "." + VID + " as " + VID + ", " + TABLE_CHANNEL_INFO + "." + NUM + " as " + NUM + ", " + TABLE_CHANNEL_INFO + "." + VNAME + " as " + VNAME + ", " + TABLE_CHANNEL_INFO + "." + TID + " as " + TID + ", " + TABLE_CHANNEL_INFO + "." + AREA + " as " + AREA + ", " + TABLE_CHANNEL_INFO + "." + SOURCETEXT + " as " + SOURCETEXT + ", " + TABLE_CHANNEL_INFO + "." + EPGID + " as " + EPGID + ", " + TABLE_CHANNEL_INFO + "." + HUIBO + " as " + HUIBO + ", " + TABLE_CHANNEL_INFO + "." + QUALITY + " as " + QUALITY + ", " + TABLE_CHANNEL_INFO + "." + PINYIN + " as " + PINYIN + ", " + LIVE_SQL_FIELD.VIEW_LIVE_RECODE + "." + LIVE_SQL_FIELD.LASTSOURCE + " as " + LIVE_SQL_FIELD.LASTSOURCE + ", " + LIVE_SQL_FIELD.VIEW_LIVE_RECODE + "." + LIVE_SQL_FIELD.COUNT + " as " + LIVE_SQL_FIELD.COUNT + " , " + LIVE_SQL_FIELD.VIEW_LIVE_FAVORIT + "." + LIVE_SQL_FIELD.FAVORITE + " as " + LIVE_SQL_FIELD.FAVORITE + "  , " + LIVE_SQL_FIELD.VIEW_LIVE_RECODE + "." + LIVE_SQL_FIELD.MODIFY_TIME + " as " + LIVE_SQL_FIELD.MODIFY_TIME + "  from  " + TABLE_CHANNEL_INFO + "  LEFT JOIN   " + LIVE_SQL_FIELD.VIEW_LIVE_RECODE + "  ON    " + TABLE_CHANNEL_INFO + "." + VID + " = " + LIVE_SQL_FIELD.VIEW_LIVE_RECODE + "." + VID + "  LEFT JOIN  " + LIVE_SQL_FIELD.VIEW_LIVE_FAVORIT + "  ON    " + TABLE_CHANNEL_INFO + "." + VID + " = " + LIVE_SQL_FIELD.VIEW_LIVE_FAVORIT + "." + VID + ";";

		static final String DROP_TABLE_CHANNEL_INFO_SQL = "DROP TABLE IF EXISTS " + TABLE_CHANNEL_INFO;

		public static final String DROP_VIEW_CHANNEL_INFO_SQL = "DROP VIEW IF EXISTS " + VIEW_CHANNEL_INFO;

		// 频道种类表
		public static final String TABLE_CHANNEL_TYPE = "channel_type";

		public static final String TNAME = "tname";

		static final String CREATE_TABLE_CHANNEL_TYPE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL_TYPE + " ( " + _ID + "  INTEGER PRIMARY KEY, " + TID + " text NOT NULL , " + TNAME + " text );";

		static final String DROP_TABLE_CHANNEL_TYPE_SQL = "DROP TABLE IF EXISTS " + TABLE_CHANNEL_TYPE;

		// 收藏记录表
		public static final String TABLE_LIVE_RECODE = "live_recode";

		/**
		 * One row per vid from live_recode rows with dataType 1, where count is how many such rows
		 * that vid has: three record rows for vid 5 give one row with count 3. lastsource and
		 * modify_time are bare columns under GROUP BY, so SQLite takes each of them from a single
		 * row of the group.
		 */
		public static final String VIEW_LIVE_RECODE = "live_recode_view";

		/**
		 * One row per vid from live_recode rows with dataType 0, exposing the favorite value of
		 * that row.
		 */
		public static final String VIEW_LIVE_FAVORIT = "live_favorite_view";

		public static final String DATA_TYPE = "dataType";

		public static final String LASTSOURCE = "lastsource";

		public static final String FAVORITE = "favorite";

		public static final String MODIFY_TIME = "modify_time";

		public static final String COUNT = "count";

		/**
		 * These values split live_recode between the favorite view (0) and the record view (1).
		 * They are concatenated straight into the view SQL, so changing them changes which rows
		 * each view reads.
		 */
		public static final int DATA_TYPE_FAVORITE = 0;

		public static final int DATA_TYPE_RECODE = 1;

		/**
		 * modify_time, lastsource and favorite default to 0 when omitted, while vid and dataType
		 * are required. Nothing stops several rows from sharing a vid, and the views collapse such
		 * rows.
		 */
		static final String CREATE_TABLE_LIVE_RECODE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_LIVE_RECODE + "( " + _ID + "  INTEGER PRIMARY KEY, " + VID + " integer NOT NULL, " + MODIFY_TIME + " long default 0 ," + LASTSOURCE + "  integer default 0 ," + FAVORITE + " integer DEFAULT 0 , " + DATA_TYPE + " integer NOT NULL ); ";

		// 状态视图
		static final String CREATE_VIEW_LIVE_RECODE_SQL = " CREATE VIEW IF NOT EXISTS " + VIEW_LIVE_RECODE + " AS select " + VID + " , " + LASTSOURCE + " , Count(" + VID + ") as " + COUNT + " , " + MODIFY_TIME + " from " + TABLE_LIVE_RECODE + " where  " + DATA_TYPE + " = " + DATA_TYPE_RECODE + " group by vid ;";

		static final String DROP_TABLE_LIVE_RECODE_SQL = "DROP TABLE IF EXISTS " + TABLE_LIVE_RECODE;

		static final String DROP_VIEW_LIVE_RECODE_SQL = "DROP VIEW IF EXISTS " + VIEW_LIVE_RECODE;

		static final String CREATE_VIEW_LIVE_FAVORIT_SQL = " CREATE VIEW IF NOT EXISTS " + VIEW_LIVE_FAVORIT + " AS select " + VID + " , " + FAVORITE + " from " + TABLE_LIVE_RECODE + " where " + DATA_TYPE + " = " + DATA_TYPE_FAVORITE + " group by " + VID + " ; ";

		static final String DROP_VIEW_LIVE_FAVORIT_SQL = "DROP VIEW IF EXISTS " + VIEW_LIVE_FAVORIT;

	}

    /**
     * Columns of live_reserve: vid, the integer start_time and both name columns are required,
     * while type and uuid are optional text.
     */
    public class TABLE_LIVE_RESERVE implements BaseColumns{
        public static final String TABLE_LIVE_RESERVE = "live_reserve";
        public static final String VID = "vid";
        public static final String START_TIME = "start_time";
        public static final String CHANNEL_NAME = "channel_name";
        public static final String PROGRAM_NAME = "program_name";
        public static final String TYPE = "type";
        public static final String UUID = "uuid";
        static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_LIVE_RESERVE + " ( " + _ID + "  INTEGER PRIMARY KEY, " + VID + " integer NOT NULL, " + START_TIME + " integer NOT NULL," + CHANNEL_NAME + " text  not null," + PROGRAM_NAME + " text  not null," + TYPE + "  text," + UUID + "  text)";
        static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_LIVE_RESERVE;
    }

    /**
     * Columns of app_short: each row pairs an integer position with a package name, both required.
     * The schema makes neither value unique.
     */
    public class TABLE_APP_SHORT implements BaseColumns{
        public static final String TABLE_APP_SHORT = "app_short";
        public static final String APP_POSITION = "app_positon";
        public static final String APP_PACKAGE_NAME = "packageName";
        static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_APP_SHORT + " ( " + _ID + "  INTEGER PRIMARY KEY, " + APP_POSITION + " integer NOT NULL, " + APP_PACKAGE_NAME + " text  not null  ) ";
        static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_APP_SHORT;

    }

	// 子表
	public interface TABLE_VOD_RECODE extends BaseColumns {

		/**
		 * Second description of vod_recode under the same table name. Its CREATE adds userId
		 * (default -1), isDel (default 0) and verCode (default 0), and gives modifytime a default
		 * of 0.
		 */
		String TABLE_NAME = "vod_recode";

		String UUID = "uuid";

		String CID = "cid";

		String TITLE = "title";

		String IMAGE = "image";

		String TYPE = "type";

		String FAVORITE = "favorite";

		String PLATFORM = "platform";

		String SETNUM = "setNum";

		String QUALITY = "quality";

		String POSITION = "position";

		String DURATION = "duration";

		String TOTALSET = "totalSet";

		String UPDATE_STATE = "updateState";
		
		String MODIFY_TIME = "modifytime";

		String USERID = "userId";

		String ISDEL = "isDel";
		
		String VERCODE = "verCode";

		/**
		 * Because of the IF NOT EXISTS guard, running this against an existing vod_recode table
		 * adds none of the extra columns. They exist only when this statement is the one that
		 * creates the table.
		 */
		static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + " ( " + _ID + "  INTEGER PRIMARY KEY, " + UUID + " text  not null ," + CID + " text not null ," + TITLE + " text  not null ," + IMAGE + " text not null ," + TYPE + " Integer not null," + FAVORITE + " Integer default -1," + PLATFORM + " text  ," + SETNUM + " Integer ," + QUALITY + " integer  ," + POSITION + " Integer  ," + DURATION + " Integer  ," + TOTALSET + " Integer ," + UPDATE_STATE + " Integer  ," + USERID + " text default -1," + ISDEL + " Integer default 0," + VERCODE + " Long default 0," + MODIFY_TIME + " Long default 0 ) ";

		static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

}
