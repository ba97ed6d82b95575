package com.almefen.baidu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;

import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.live.provider.VSTProvider;

/**
 * What a voice or phone command ends in: the live player, the search, a volume step or another
 * screen. Services and receivers call these too, so every intent starts a new task.
 */
public class Control {

    private static final String TAG = "Control";

    private static final String ACTION_LIVE = "myvst.intent.action.LivePlayer";

    private static final String ACTION_SEARCH = "myvst.intent.action.SearchActivity";

    private static final String EXTRA_VID = "vid";

    private static final String EXTRA_KEYWORD = "keyword";

    /** True for a search by star, false for a search by title. */
    private static final String EXTRA_STAR = "isStar";

    public static void go2Live(Context context, String vid) {
        start(context, new Intent(ACTION_LIVE).putExtra(EXTRA_VID, vid));
    }

    public static void go2Search(Context context, String keyword) {
        start(context, new Intent(ACTION_SEARCH).putExtra(EXTRA_KEYWORD, keyword).putExtra(EXTRA_STAR, false));
    }

    public static void go2Star(Context context, String star) {
        start(context, new Intent(ACTION_SEARCH).putExtra(EXTRA_KEYWORD, star).putExtra(EXTRA_STAR, true));
    }

    public static void skipActivity(Context context, String action) {
        start(context, new Intent(action));
    }

    /** The vid of the channel with this number, null when there is none. */
    public static String getLiveIdByNum(Context context, int num) {
        return queryVid(context, "num = ?", String.valueOf(num));
    }

    /** The vid of the channel with this name, ignoring case, null when there is none. */
    public static String getLiveId(Context context, String name) {
        return queryVid(context, "vname = ? COLLATE NOCASE", name);
    }

    /** Raises or lowers the music stream by one step. */
    public static void changeVolume(Context context, boolean isUp) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                isUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    private static String queryVid(Context context, String selection, String arg) {
        Cursor c = context.getContentResolver().query(VSTProvider.CHANNEL_INFO_BASE_URI,
                new String[]{"vid"}, selection, new String[]{arg}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no activity for-->" + intent);
        }
    }
}
