/*
 * Exposes several SQLite tables through a content provider: a static UriMatcher maps each path to
 * a code, and delete, insert, bulkInsert and query each switch on that code to pick a table. The
 * vod_recode table holds both viewing history and favorites, told apart by a type column that
 * writes set or prefix and reads filter on. Changes through channel_raw or channel_recode are
 * announced on channel_info, whose query reads a view, so cursors opened there refresh. bulkInsert
 * and applyBatch wrap their work in one database transaction. attachInfo sets the multiprocess
 * flag from a CPU core count read from sysfs.
 */
package com.brivelia.live.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.brivelia.db.VSTDB;
import com.brivelia.db.VSTDBHelper;
import com.brivelia.dev.common.util.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class VSTProvider extends ContentProvider{
	
	private static final String TAG = "VSTProvider";
	
	
	/**
	 * Every base URI and matcher entry below is built on this authority, so it must equal the
	 * authority the provider is registered under.
	 */
	public static final String AUTHORITY = "com.brivelia.live.provider";
	/**频道信息*/
	private static final int CHANNEL_INFO = 1;
	/**type表*/
	private static final int CHANNEL_TYPE_INFO = 3;
	 /**频道 记录*/
	private static final int CHANNEL_RECODE = 4;
	
	/**点播历史*/
	private static final int VOD_RECODE = 6;
	/**点播收藏*/
	private static final int VOD_FAV = 8;
	
	/**快捷应用*/
	private static final int APP_SHORT = 11;
	/**
	 * Matches app_short/<number>, where the number is compared with the app_positon column rather
	 * than used as a row id.
	 */
	private static final int APP_SHORT_ITEM = 10;
	
	/**直播预约*/
	private static final int LIVE_RESERVE = 12;
	
	/**点播历史，不按uuid分组*/
	private static final int VOD_RECODE_SPECIAL  = 13;
	
	/**
	 * Writes through this code go straight to the channel_info table, while reads use
	 * CHANNEL_INFO, which queries channel_info_view.
	 */
	private static final int CHANNEL_RAW = 100;
	
	public static final Uri CHANNEL_TYPE_INFO_BASE_URI = Uri.parse("content://"
			+ AUTHORITY + "/channel_type");
	
	public static final Uri CHANNEL_RAW_BASE_URI = Uri.parse("content://"
			+ AUTHORITY + "/channel_raw");
	
	public static final Uri CHANNEL_INFO_BASE_URI = Uri.parse("content://"
			+ AUTHORITY + "/channel_info");
	
	public static final Uri CHANNEL_RECODE_BASE_URI = Uri.parse("content://"
			+ AUTHORITY + "/channel_recode");
	
	/**vod record Uri*/
	public static final String VOD_RECODE_BASE_URI = "content://" + AUTHORITY + "/vod_recode";
	
	/**
	 * Only query handles this path; it returns every history row instead of one per uuid.
	 */
	public static final String VOD_RECODE_BASE_URI_SPECIAL = "content://" + AUTHORITY + "/vod_recode/special";
	
	/**
	 * Uri forms of the string constants, for callers that need a parsed Uri.
	 */
	public static final Uri VOD_RECODE_BASE_URI_ = Uri.parse(VOD_RECODE_BASE_URI);
	
	public static final String VOD_FAVORITE_BASE_URI = "content://" + AUTHORITY + "/vod_favorite";
	
	public static final Uri VOD_FAVORITE_BASE_URI_ = Uri.parse(VOD_FAVORITE_BASE_URI);
	
	/**预约Uri*/
	public static final Uri LIVE_RESERVE_BASE_URI = Uri.parse("content://"
			+ AUTHORITY + "/live_reserve");
	
	/**快捷别名Uri*/
	public static final String APP_SHORT_BASE_URI = "content://"
			+ AUTHORITY + "/app_short";

	/**
	 * Filled once in the static block; match returns NO_MATCH (-1) for any path not registered
	 * there.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		mUriMatcher.addURI(AUTHORITY, "channel_info", CHANNEL_INFO);
		mUriMatcher.addURI(AUTHORITY, "channel_type", CHANNEL_TYPE_INFO);
		mUriMatcher.addURI(AUTHORITY, "channel_recode", CHANNEL_RECODE);
		mUriMatcher.addURI(AUTHORITY, "channel_raw", CHANNEL_RAW);
		
		mUriMatcher.addURI(AUTHORITY, "vod_recode", VOD_RECODE);
		mUriMatcher.addURI(AUTHORITY, "vod_favorite", VOD_FAV);
		
		mUriMatcher.addURI(AUTHORITY, "app_short", APP_SHORT);
		// The # wildcard accepts only a numeric segment, so app_short/abc yields NO_MATCH.
		mUriMatcher.addURI(AUTHORITY, "app_short/#", APP_SHORT_ITEM);
		
		mUriMatcher.addURI(AUTHORITY, "live_reserve", LIVE_RESERVE);
		// The two vod_recode patterns differ in segment count, so registration order does not
		// change which one matches.
		mUriMatcher.addURI(AUTHORITY, "vod_recode/special", VOD_RECODE_SPECIAL);
	}
	
	/**
	 * Set in onCreate; every operation opens its database through this helper.
	 */
	private VSTDBHelper dbHelper;
	
	/**
	 * Deletes from the mapped table and returns the row count; an unknown URI logs, deletes
	 * nothing and returns 0 but still sends a change notification.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (mUriMatcher.match(uri))
		{
			case CHANNEL_TYPE_INFO:
				count = db.delete("channel_type", where, whereArgs);
				break;
				
			case CHANNEL_RECODE:
				// After this delete the notification goes to channel_info instead of the
				// channel_recode URI.
				count = db.delete("live_recode", where, whereArgs);
				uri = CHANNEL_INFO_BASE_URI;
				break;
			case CHANNEL_RAW:
				count = db.delete("channel_info", where, whereArgs);
				uri = CHANNEL_INFO_BASE_URI;
				break;
			case VOD_FAV:{
				// The type prefix keeps a caller's selection from touching the other kind of row,
				// e.g. "uuid = ?" becomes "type = 1 AND uuid = ?"; these literals must agree with
				// the DATA_TYPE constants used by insert and query.
				String finalWhere = "type = 1";
				if(where != null) {
					finalWhere = finalWhere + " AND " + where;
				}
				count = db.delete("vod_recode", finalWhere, whereArgs);
				break;
			}
				
			case VOD_RECODE:{
				String finalWhere = "type = 0";
				if(where != null) {
					finalWhere = finalWhere + " AND " + where;
				}
				count = db.delete("vod_recode", finalWhere, whereArgs);
				break;
			}
			
			case APP_SHORT:
				count = db.delete("app_short", where, whereArgs);
				break;
				
			case LIVE_RESERVE:
				count = db.delete("live_reserve", where, whereArgs);
				break;
				
			case APP_SHORT_ITEM: {
				// The numeric path segment selects by position, e.g. app_short/3 deletes where
				// app_positon=3 plus any caller selection.
				String finalWhere = "app_positon" + "=" +ContentUris.parseId(uri);
				if (where != null)
					finalWhere = finalWhere + " AND " + where;
				
				count = db.delete("app_short",
						finalWhere, whereArgs);
			}
				break;
				
			default:
				LogUtil.e("Unknown URI " + uri);
				break;
		}
		// uri holds channel_info here for the channel_recode and channel_raw cases, so those
		// deletes notify channel_info observers.
		getContext().getContentResolver().notifyChange(uri, null);
		
		if(mUriMatcher.match(uri) == CHANNEL_RAW) {
			getContext().getContentResolver().notifyChange(CHANNEL_INFO_BASE_URI, null);
		} else if(mUriMatcher.match(uri) == CHANNEL_RECODE) {
			getContext().getContentResolver().notifyChange(CHANNEL_INFO_BASE_URI, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * Inserts one row into the mapped table and returns a URI for it, or null when the URI is
	 * unknown or the insert fails.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if(mUriMatcher.match(uri) == UriMatcher.NO_MATCH) {
			LogUtil.e("Unknown URI " + uri);
			return null;
		}
		String addedID = null;
		ContentValues values;
		if (initialValues != null) {
			// Working on a copy means the type and timestamp puts below leave the caller's object
			// unchanged.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert also returns -1 on failure, so the rowId > 0 check below rejects
		// both failed inserts and matched codes with no case here, such as CHANNEL_INFO.
		long rowId = -1;
		switch (mUriMatcher.match(uri))
		{
			case CHANNEL_TYPE_INFO:
				rowId = db.insert("channel_type", null, values);
				break;
			case CHANNEL_RAW:
				rowId = db.insert("channel_info", null, values);
				break;
			case CHANNEL_RECODE:
				// Stamps channel records with the current time in milliseconds.
				values.put("modify_time", System.currentTimeMillis());
				rowId = db.insert("live_recode", null, values);
				break;
			case VOD_RECODE:{
				// Overrides any caller-supplied type and stamps modifytime, which query's default
				// newest-first order sorts on.
				values.put("type", VSTDB.VOD_SQL_FIELD.DATA_TYPE_RECODE);
				values.put("modifytime", System.currentTimeMillis());
				rowId = db.insert("vod_recode", null, values);
				// The returned URI then ends with the uuid, e.g. vod_recode/<uuid>; a null uuid
				// falls back to the row id.
				addedID = values.getAsString("uuid");
				break;
			}
			case VOD_FAV:{
				values.put("type", VSTDB.VOD_SQL_FIELD.DATA_TYPE_FAVORITE);
				values.put("modifytime", System.currentTimeMillis());
				rowId = db.insert("vod_recode", null, values);
				addedID = values.getAsString("uuid");
				break;
			}
			case APP_SHORT:
				rowId = db.insert("app_short", null, values);
				break;
			case LIVE_RESERVE:
				rowId = db.insert("live_reserve", null, values);
				break;
		}
		// Notify any watchers of the change
		if (rowId > 0) {
			Uri uri_add = null;
			if(addedID != null) {
				uri_add = Uri.withAppendedPath(uri, addedID);
			} else {
				uri_add = ContentUris.withAppendedId(uri, rowId);
			}
			getContext().getContentResolver().notifyChange(uri_add, null);
			// Inserts through channel_raw or channel_recode also notify channel_info so cursors on
			// the view refresh.
			if(mUriMatcher.match(uri) == CHANNEL_RAW) {
				getContext().getContentResolver().notifyChange(CHANNEL_INFO_BASE_URI, null);
			} else if(mUriMatcher.match(uri) == CHANNEL_RECODE) {
				getContext().getContentResolver().notifyChange(CHANNEL_INFO_BASE_URI, null);
			}
			return uri_add;
		}
		// If everything bad happened...
		LogUtil.e("Failed to insert row into " + uri);
		return null;
	}
	
	/**
	 * Runs insert for each value set inside one transaction and returns how many produced a URI;
	 * rows that fail are not counted but do not undo the others, and each insert sends its own
	 * notification.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		
		if(mUriMatcher.match(uri) == UriMatcher.NO_MATCH) {
			LogUtil.e("Unknown URI " + uri);
			return 0;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		int len = 0;
		try {
			int size = values.length;
			for (int i = 0; i < size; i++) {
				if (insert(uri, values[i]) != null) {
					len++;
				}
			}
			// Reached only if no insert throws; otherwise endTransaction rolls every row back.
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
		return len;
	}

	@Override
	public boolean onCreate() {
		dbHelper = VSTDBHelper.getInstance(getContext());
		return true;
	}

	/**
	 * Builds the query for the mapped table, adding per-URI filters, grouping and a default order,
	 * and ties the cursor's change notifications to the request URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String groupBy = null;
		String having = null;
		switch (mUriMatcher.match(uri))
		{
			case CHANNEL_INFO:
				qb.setTables("channel_info_view");
				break;
				
			case CHANNEL_TYPE_INFO:
				qb.setTables("channel_type");
				break;
			case VOD_RECODE:
				qb.setTables("vod_recode");
				// Keeps history rows and groups by uuid so each uuid appears once; without a
				// caller order, newest modifytime comes first.
				qb.appendWhere("type" + "  =  " + VSTDB.VOD_SQL_FIELD.DATA_TYPE_RECODE);
				groupBy = "uuid";
				if(sortOrder == null) {
					sortOrder = "modifytime" + " desc ";
				}
				break;
			case VOD_RECODE_SPECIAL:
				qb.setTables("vod_recode");
				// Same filter without grouping, so several rows for one uuid all appear.
				qb.appendWhere("type" + "  =  " + VSTDB.VOD_SQL_FIELD.DATA_TYPE_RECODE);
				if(sortOrder == null) {
					sortOrder = "modifytime" + " desc ";
				}
				break;
			case VOD_FAV:
				qb.setTables("vod_recode");
				qb.appendWhere("type" + "  =  " + VSTDB.VOD_SQL_FIELD.DATA_TYPE_FAVORITE);
				groupBy = "uuid";
				if(sortOrder == null) {
					sortOrder = "modifytime" + " desc ";
				}
				break;
			case APP_SHORT:
				qb.setTables("app_short");
				break;
			case APP_SHORT_ITEM:
			{
				qb.setTables("app_short");
				// Segment 1 is the number after app_short, e.g. app_short/2 adds app_positon = 2;
				// the # pattern ensures it is numeric.
				qb.appendWhere("app_positon" + " = " + uri.getPathSegments().get(1));
			}
			
				break;
			case LIVE_RESERVE:
				qb.setTables("live_reserve");
				break;
			default:
				LogUtil.e("Unknown URI " + uri);
				break;
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
		// Cursors on channel_info therefore refresh when channel writes notify that URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Every match reaches the default branch, so no URI supports updates and 0 rows are always
	 * reported.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int match = mUriMatcher.match(uri);
		switch (match)
		{
			default:
				LogUtil.e("do not support this opration!");
				break;
		}
		return 0;
	}
	
	/**
	 * The framework's applyBatch dispatches each operation to this provider's insert, delete or
	 * update, so wrapping it commits all operations together or none.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

		ContentProviderResult[] result = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing after logging skips setTransactionSuccessful, so endTransaction rolls the
			// whole batch back.
			throw e;
		} finally{
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * Sets info.multiprocess before super.attachInfo reads it, e.g. 4 cores gives true and 1 gives
	 * false.
	 */
	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		 
		// allow multiprocess only on multi-core devices
	    int cores = getNumCores();
		 if (cores > 1) {
			 info.multiprocess = true;
		 }else{
			 info.multiprocess = false;
		 }
		 super.attachInfo(context, info);
	}
	
	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 * @return The number of cores, or 1 if failed to get result
	 */
	public static int getNumCores() {
	    int cores = 1;
	    //Private Class to display only CPU devices in the directory listing
	    try{
		    class CpuFilter implements FileFilter {
		        @Override
		        public boolean accept(File pathname) {
		            //Check if filename is "cpu", followed by a single digit number
		            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
		                return true;
		            }
		            return false;
		        }      
		    }
		    //Get directory containing CPU info
		    File dir = new File("/sys/devices/system/cpu/");
		    //Filter to only list the devices we care about
		    File[] files = dir.listFiles(new CpuFilter());
		    //Return the number of cores (virtual CPU devices)
		    cores = files.length;
		}catch(Exception e) {
			e.printStackTrace();
		}
	    
	 
	    return cores;
	}
}
