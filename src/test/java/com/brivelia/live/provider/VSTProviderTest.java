/*
 * Exercises the content provider end to end through a ContentResolver: plain tables, the
 * channel-info view that joins records onto raw channels, the grouped and special record uris, the
 * shortcut uri addressed by a path segment, batched writes, and the rebuild of an old database.
 * setUp clears the helper's static instance and registers a fresh provider, so each test starts on
 * an empty database of its own. The helpers values and column build the inputs and read one column
 * back as strings.
 */
package com.brivelia.live.provider;

import static com.brivelia.live.provider.VSTProvider.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.brivelia.db.VSTDBHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VSTProviderTest {

	/**
	 * Unlike the other uri constants, APP_SHORT_BASE_URI is a String, so it is parsed once here.
	 */
	private static final Uri APP_SHORT = Uri.parse(APP_SHORT_BASE_URI);

	private ContentResolver cr;

	@Before
	public void setUp() throws Exception {
		// the helper is a process-wide singleton: each test's application gets its own
		Field helper = VSTDBHelper.class.getDeclaredField("sInstance");
		helper.setAccessible(true);
		// For a static field the first argument, the owner, is ignored, and the second null is the
		// value stored.
		helper.set(null, null);
		Robolectric.setupContentProvider(VSTProvider.class, AUTHORITY);
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Takes its arguments in key, value order and stores every value as its String form, so
	 * values("tid", 1) puts "1" under tid. It needs an even number of arguments.
	 */
	private static ContentValues values(Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			v.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return v;
	}

	/**
	 * Returns the chosen column of every row the uri yields, in the provider's order.
	 * try-with-resources closes the cursor even when an assertion fails.
	 */
	private List<String> column(Uri uri, String column) {
		List<String> out = new ArrayList<>();
		try (Cursor c = cr.query(uri, new String[] {column}, null, null, null)) {
			while (c.moveToNext()) {
				out.add(c.getString(0));
			}
		}
		return out;
	}

	@Test
	public void tablesInsertQueryAndDelete() {
		// On a fresh table the first row gets id 1, and insert answers with the base uri plus
		// "/1".
		assertEquals(Uri.withAppendedPath(CHANNEL_TYPE_INFO_BASE_URI, "1"),
				cr.insert(CHANNEL_TYPE_INFO_BASE_URI, values("tid", 1, "tname", "央视")));
		cr.insert(LIVE_RESERVE_BASE_URI, values("vid", 5, "start_time", 100, "channel_name", "CCTV1", "program_name", "新闻"));
		cr.insert(APP_SHORT, values("app_positon", 1, "packageName", "a.one"));
		// Each table holds only the one row inserted above; a delete with no selection removes it
		// and reports 1.
		for (Uri uri : new Uri[] {CHANNEL_TYPE_INFO_BASE_URI, LIVE_RESERVE_BASE_URI, APP_SHORT}) {
			assertEquals(1, column(uri, "_id").size());
			assertEquals(1, cr.delete(uri, null, null));
			assertEquals(0, column(uri, "_id").size());
		}
	}

	@Test
	public void channelInfoViewJoinsRecordCountAndFavourite() {
		List<Uri> changed = new ArrayList<>();
		// With notifyForDescendants false, only notifications on exactly the channel-info uri are
		// counted.
		cr.registerContentObserver(CHANNEL_INFO_BASE_URI, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changed.add(uri);
			}
		});
		cr.insert(CHANNEL_RAW_BASE_URI, values("vid", 5, "num", 1, "vname", "CCTV1"));
		cr.insert(CHANNEL_RAW_BASE_URI, values("vid", 6, "num", 2, "vname", "CCTV2"));
		for (int i = 0; i < 3; i++) {
			cr.insert(CHANNEL_RECODE_BASE_URI, values("vid", 5, "dataType", 1, "lastsource", 2));
		}
		cr.insert(CHANNEL_RECODE_BASE_URI, values("vid", 5, "dataType", 0, "favorite", 1));
		// Two raw inserts, three dataType 1 records and one dataType 0 record make 6 inserts, and
		// each one notifies the info uri once.
		assertEquals(6, changed.size());
		// Sorted by vid: vid 5 has count 3 from its three dataType 1 records and favorite 1 from
		// the dataType 0 record. vid 6 has no records, so both joined columns are null.
		try (Cursor c = cr.query(CHANNEL_INFO_BASE_URI, new String[] {"vname", "count", "favorite"}, null, null, "vid")) {
			assertTrue(c.moveToNext());
			assertEquals("CCTV1 3 1", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
			assertTrue(c.moveToNext());
			assertTrue(c.isNull(1) && c.isNull(2));
		}
		// vid 5 has 3 + 1 = 4 records. The two deletes below add two more notifications, which
		// makes 8.
		assertEquals(4, cr.delete(CHANNEL_RECODE_BASE_URI, "vid = ?", new String[] {"5"}));
		assertEquals(2, cr.delete(CHANNEL_RAW_BASE_URI, null, null));
		assertEquals(8, changed.size());
		assertEquals(0, column(CHANNEL_INFO_BASE_URI, "vid").size());
	}

	@Test
	public void vodRecordsGroupByUuidNewestFirstApartFromFavourites() throws Exception {
		// "a" is stored twice and "b" once, so grouping by uuid has a duplicate to collapse.
		for (String uuid : new String[] {"a", "a", "b"}) {
			cr.insert(VOD_RECODE_BASE_URI_, values("uuid", uuid, "cid", 1, "title", uuid, "image", "i"));
			Thread.sleep(5); // modifytime is the wall clock in ms
		}
		cr.insert(VOD_FAVORITE_BASE_URI_, values("uuid", "c", "cid", 1, "title", "c", "image", "i"));
		// The plain record uri gives one row per uuid, newest first, and leaves out the favourite.
		// The special uri keeps all three rows.
		assertEquals(List.of("b", "a"), column(VOD_RECODE_BASE_URI_, "uuid"));
		assertEquals(List.of("b", "a", "a"), column(Uri.parse(VOD_RECODE_BASE_URI_SPECIAL), "uuid"));
		assertEquals(List.of("c"), column(VOD_FAVORITE_BASE_URI_, "uuid"));
		// Only the three record rows go; the favourite row is left for the next delete.
		assertEquals(3, cr.delete(VOD_RECODE_BASE_URI_, null, null));
		assertEquals(1, cr.delete(VOD_FAVORITE_BASE_URI_, "uuid = ?", new String[] {"c"}));
	}

	@Test
	public void appShortcutByPosition() {
		cr.insert(APP_SHORT, values("app_positon", 1, "packageName", "a.one"));
		cr.insert(APP_SHORT, values("app_positon", 2, "packageName", "a.two"));
		// The appended segment "2" selects only the second shortcut, for both the query and the
		// delete.
		Uri second = Uri.withAppendedPath(APP_SHORT, "2");
		assertEquals(List.of("a.two"), column(second, "packageName"));
		assertEquals(1, cr.delete(second, null, null));
		assertEquals(List.of("a.one"), column(APP_SHORT, "packageName"));
	}

	@Test
	public void bulkInsertAndApplyBatchRunInOneTransaction() throws Exception {
		assertEquals(2, cr.bulkInsert(CHANNEL_TYPE_INFO_BASE_URI,
				new ContentValues[] {values("tid", 1), values("tid", 2)}));
		assertEquals(2, column(CHANNEL_TYPE_INFO_BASE_URI, "tid").size());

		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(APP_SHORT).withValues(values("app_positon", 1, "packageName", "a")).build());
		ops.add(ContentProviderOperation.newInsert(APP_SHORT).withValues(values("app_positon", 2, "packageName", "b")).build());
		assertEquals(2, cr.applyBatch(AUTHORITY, ops).length);
		// a failing operation rolls the whole batch back, and its error reaches the caller
		ops.add(ContentProviderOperation.newAssertQuery(APP_SHORT).withExpectedCount(0).build());
		assertThrows(OperationApplicationException.class, () -> cr.applyBatch(AUTHORITY, ops));
		// Still 2 rows: the two inserts of the failed batch were undone.
		assertEquals(2, column(APP_SHORT, "_id").size());
	}

	@Test
	public void olderDatabaseIsRebuiltWithWorkingViews() {
		// Builds a version-12 file under the name the provider opens, with an older view that
		// counts only dataType 0 rows and a vod_recode table without userId. Opening it through
		// the provider must rebuild both.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("vst.db"), null);
		old.execSQL("create table live_recode (_id integer primary key, vid integer, modify_time long,"
				+ " lastsource integer, favorite integer, dataType integer)");
		old.execSQL("create view live_recode_view as select vid, lastsource, count(vid) as count, modify_time"
				+ " from live_recode where dataType = 0 group by vid");
		old.execSQL("create table vod_recode (_id integer primary key, uuid text, type integer, modifytime integer)");
		old.setVersion(12);
		old.close();

		cr.insert(CHANNEL_RAW_BASE_URI, values("vid", 5));
		cr.insert(CHANNEL_RECODE_BASE_URI, values("vid", 5, "dataType", 1));
		cr.insert(CHANNEL_RECODE_BASE_URI, values("vid", 5, "dataType", 1));
		// A count of 2 from two dataType 1 records shows the current view replaced the old one.
		assertEquals(List.of("2"), column(CHANNEL_INFO_BASE_URI, "count"));
		cr.insert(VOD_RECODE_BASE_URI_, values("uuid", "a", "cid", 1, "title", "t", "image", "i"));
		// The userId column exists after the rebuild, and a row inserted without it reads "-1".
		assertEquals(List.of("-1"), column(VOD_RECODE_BASE_URI_, "userId"));
	}
}
