/*
 * Tries four matchers in a fixed order, and the first that fits decides the answer: an exact
 * lookup in a phrase table filled once in a static block, then an episode pattern, then an actor
 * pattern, then an open pattern that prefers an installed app over a channel. The chosen key and
 * value are written to JSON next to "ret". sendData goes the other way, sending a JSON line to the
 * phone through ControlOperate.
 */
package com.almefen.baidu.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.almefen.baidu.ControlOperate;
import com.brivelia.dev.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns spoken text into a command: {"ret":"MATCH", KEY: value} with one VoiceControlParse key,
 * or {"ret":"NO_MATCH"}.
 */
public class VoiceParse {

    private static final String TAG = "VoiceParse";

    /**
     * Each numeral's index is its value: '三' is at index 3 and '零' at index 0.
     */
    private static final String DIGITS = "零一二三四五六七八九";

    /** phrase -> {key, value} */
    private static final Map<String, Object[]> PHRASES = new HashMap<String, Object[]>();

    /**
     * Accepts 1 to 4 ASCII digits or 1 to 3 Chinese numerals between 第 and 集.
     */
    private static final Pattern EPISODE = Pattern.compile("第(\\d{1,4}|[一二三四五六七八九十]{1,3})集");

    /**
     * Matched against the whole phrase: "X主演的电影" and "X演的" both give X, because 主 and the trailing
     * word are optional.
     */
    private static final Pattern ACTOR = Pattern.compile("(.+?)主?演的(电影|电视剧)?");

    /**
     * The group after the verb is greedy and takes the rest of the phrase as the name.
     */
    private static final Pattern OPEN = Pattern.compile("(打开|我要看|我想看|切换到)(.+)");

    static {
        put(VoiceControlParse.KEY_CHANGE_CHANNEL, VoiceControlParse.ACTION_UP_CHANNEL, "上一个频道", "上一台");
        put(VoiceControlParse.KEY_CHANGE_CHANNEL, VoiceControlParse.ACTION_DOWN_CHANNEL, "下一个频道", "下一台");
        put(VoiceControlParse.KEY_LIVE_CONTROL, VoiceControlParse.ACTION_LIVE_LIST, "频道列表", "节目单");
        put(VoiceControlParse.KEY_VIDEO_CONTROL, VoiceControlParse.ACTION_VIDEO_FASTFORWARD, "快进");
        put(VoiceControlParse.KEY_VIDEO_CONTROL, VoiceControlParse.ACTION_VIDEO_FASTBACKWARD, "快退");
        put(VoiceControlParse.KEY_VIDEO_CONTROL, VoiceControlParse.ACTION_VIDEO_PLAY, "播放", "继续播放");
        put(VoiceControlParse.KEY_VIDEO_CONTROL, VoiceControlParse.ACTION_VIDEO_PAUSE, "暂停");
        put(VoiceControlParse.KEY_VIDEO_CONTROL, VoiceControlParse.ACTION_VIDEO_INTERACTION, "互动");
        put(VoiceControlParse.KEY_VIDEO_CONTROL, VoiceControlParse.ACTION_VIDEO_NEXT, "下一集");
        put(VoiceControlParse.KEY_VIDEO_CONTROL, VoiceControlParse.ACTION_VIDEO_PREVIOUS, "上一集");
        put(VoiceControlParse.KEY_APP_CONTROL, VoiceControlParse.ACTION_CONTROL_BACK, "返回");
        put(VoiceControlParse.KEY_APP_CONTROL, VoiceControlParse.ACTION_CONTROL_EXIT, "退出");
        put(VoiceControlParse.KEY_APP_CONTROL, VoiceControlParse.ACTION_CONTROL_PAGE_UP, "上一页");
        put(VoiceControlParse.KEY_APP_CONTROL, VoiceControlParse.ACTION_CONTROL_PAGE_DOWN, "下一页");
        // Stored as Integer objects, so the JSON holds numbers, not strings.
        put(VoiceControlParse.KEY_CHANGE_QUALITY, 1, "标清");
        put(VoiceControlParse.KEY_CHANGE_QUALITY, 2, "高清");
        put(VoiceControlParse.KEY_CHANGE_QUALITY, 3, "超清");
        put(VoiceControlParse.KEY_CHANGE_SCREEN, "full", "全屏");
        put(VoiceControlParse.KEY_CHANGE_SCREEN, "original", "原始比例");
        put(VoiceControlParse.KEY_CHANGE_DECODE, "hard", "硬解码");
        put(VoiceControlParse.KEY_CHANGE_DECODE, "soft", "软解码");
        put(VoiceControlParse.KEY_CHANGE_SOURCE, "next", "换源", "换个源");
        put(VoiceControlParse.KEY_VOICE_VOLUME, VoiceControlParse.ACTION_VOICE_VOLUME_UP, "大点声", "音量加");
        put(VoiceControlParse.KEY_VOICE_VOLUME, VoiceControlParse.ACTION_VOICE_VOLUME_DOWN, "小点声", "音量减");
        put(VoiceControlParse.KEY_VOICE_VOLUME, VoiceControlParse.ACTION_VOICE_VOLUME_SILENT, "静音");
        put(VoiceControlParse.KEY_VOICE_VOLUME, VoiceControlParse.ACTION_VOICE_VOLUME_UNSILENT, "取消静音");
        // The values here are intent action strings.
        put(VoiceControlParse.KEY_ACTIVITY, "myvst.intent.action.LancherActivity", "首页", "回到首页");
        put(VoiceControlParse.KEY_ACTIVITY, "myvst.intent.action.SportsAllActivity", "体育");
        put(VoiceControlParse.KEY_ACTIVITY, "myvst.intent.action.TopicListActivity", "专题");
    }

    /**
     * Each phrase becomes its own entry sharing one key and value; a phrase put twice keeps the
     * later pair.
     */
    private static void put(String key, Object value, String... phrases) {
        for (String phrase : phrases) {
            PHRASES.put(phrase, new Object[]{key, value});
        }
    }

    /**
     * A phrase of the table, "第N集", "X主演的电影" or "打开X" (an installed app's package when X is
     * its name, else the channel X).
     */
    public static String voiceControlParse(Context context, String text) {
        // Only trailing punctuation, full-width or ASCII, is stripped: "暂停。" becomes "暂停", while
        // inner punctuation stays.
        String phrase = text.trim().replaceAll("[。？！，.?!,]+$", "");
        Object[] match = PHRASES.get(phrase);
        Matcher m;
        // When number gives 0 or -1, as for "第0集" or "第一一集", this branch is skipped and the phrase
        // still gets tested against the actor and open patterns.
        if (match == null && (m = EPISODE.matcher(phrase)).matches() && number(m.group(1)) > 0) {
            match = new Object[]{VoiceControlParse.KEY_CHOOSE_VIDEO_NUM, number(m.group(1))};
        } else if (match == null && (m = ACTOR.matcher(phrase)).matches()) {
            match = new Object[]{VoiceControlParse.KEY_ACTOR, m.group(1)};
        } else if (match == null && (m = OPEN.matcher(phrase)).matches()) {
            String name = m.group(2);
            String pkg = findPackage(context, name);
            match = pkg != null ? new Object[]{VoiceControlParse.KEY_PACKAGE, pkg}
                    : new Object[]{VoiceControlParse.KEY_OPEN_CHANNEL, name};
        }
        try {
            // match[1] is a String or an Integer; the checked JSONException is rethrown unchecked,
            // so callers handle no checked exception.
            JSONObject obj = new JSONObject().put("ret", match == null ? "NO_MATCH" : "MATCH");
            if (match != null) {
                obj.put((String) match[0], match[1]);
            }
            return obj.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tells the connected phone what was played: {"channel": ..., "data": ...}. */
    public static void sendData(String channel, String data) {
        try {
            // send does nothing while no phone is connected, so the message is then dropped
            // silently.
            ControlOperate.getInstance().send(new JSONObject().put("channel", channel).put("data", data).toString());
        } catch (JSONException e) {
            LogUtil.e(TAG, "sendData-->" + e);
        }
    }

    /** 1 to 99 in digits or Chinese numerals, -1 otherwise. */
    private static int number(String s) {
        // The digit branch parses all four digits: "12" gives 12 and "0012" gives 12.
        if (Character.isDigit(s.charAt(0))) {
            return Integer.parseInt(s);
        }
        // Traces: "五" gives 5, "十" gives 10, "十五" gives 15, "三十" gives 30, "三十五" gives 35, and
        // "五五" gives -1.
        int ten = s.indexOf('十');
        if (ten < 0) {
            return s.length() == 1 ? DIGITS.indexOf(s.charAt(0)) : -1;
        }
        int high = ten == 0 ? 1 : DIGITS.indexOf(s.charAt(0));
        int low = ten == s.length() - 1 ? 0 : DIGITS.indexOf(s.charAt(ten + 1));
        // ten > 1 rejects two numerals before 十 ("一二十"); length > ten + 2 rejects two after it; a
        // -1 index rejects a 十 where a digit belongs ("十十").
        return ten > 1 || high < 0 || low < 0 || s.length() > ten + 2 ? -1 : high * 10 + low;
    }

    /**
     * Loads the label of every installed app on each call and returns the first app, in list
     * order, whose label equals the name ignoring case.
     */
    private static String findPackage(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (name.equalsIgnoreCase(String.valueOf(info.loadLabel(pm)))) {
                return info.packageName;
            }
        }
        return null;
    }
}
