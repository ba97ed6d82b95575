/*
 * Holds only string constants, shared by VoiceParse and whatever reads its JSON answers. KEY_
 * names appear as the single field next to "ret". ACTION_ strings are the values VoiceParse stores
 * under the channel, live, video, app and volume keys, while the other keys carry values that
 * VoiceParse builds itself.
 */
package com.almefen.baidu.utils;

/**
 * The keys of the JSON that VoiceParse.voiceControlParse answers with, and the values of its
 * control keys.
 */
public class VoiceControlParse {

    public static final String KEY_OPEN_CHANNEL = "open_channel";
    public static final String KEY_ACTOR = "actor";
    public static final String KEY_CHANGE_CHANNEL = "change_channel";
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_LIVE_CONTROL = "live_control";
    public static final String KEY_VIDEO_CONTROL = "video_control";
    public static final String KEY_APP_CONTROL = "app_control";
    /**
     * Carries an integer episode number rather than a string.
     */
    public static final String KEY_CHOOSE_VIDEO_NUM = "choose_video_num";
    public static final String KEY_CHANGE_QUALITY = "change_quality";
    public static final String KEY_CHANGE_SCREEN = "change_screen";
    public static final String KEY_CHANGE_DECODE = "change_decode";
    public static final String KEY_CHANGE_SOURCE = "change_source";
    public static final String KEY_VOICE_VOLUME = "voice_volume";

    /**
     * Values of change_channel.
     */
    public static final String ACTION_UP_CHANNEL = "up";
    public static final String ACTION_DOWN_CHANNEL = "down";

    /**
     * Value of live_control.
     */
    public static final String ACTION_LIVE_LIST = "live_list";

    /**
     * Values of video_control.
     */
    public static final String ACTION_VIDEO_FASTFORWARD = "fast_forward";
    public static final String ACTION_VIDEO_FASTBACKWARD = "fast_backward";
    public static final String ACTION_VIDEO_PLAY = "play";
    public static final String ACTION_VIDEO_PAUSE = "pause";
    public static final String ACTION_VIDEO_INTERACTION = "interaction";
    public static final String ACTION_VIDEO_NEXT = "next";
    public static final String ACTION_VIDEO_PREVIOUS = "previous";

    /**
     * Values of app_control.
     */
    public static final String ACTION_CONTROL_BACK = "back";
    public static final String ACTION_CONTROL_EXIT = "exit";
    public static final String ACTION_CONTROL_PAGE_UP = "page_up";
    public static final String ACTION_CONTROL_PAGE_DOWN = "page_down";

    /**
     * Values of voice_volume.
     */
    public static final String ACTION_VOICE_VOLUME_UP = "volume_up";
    public static final String ACTION_VOICE_VOLUME_DOWN = "volume_down";
    public static final String ACTION_VOICE_VOLUME_SILENT = "silent";
    public static final String ACTION_VOICE_VOLUME_UNSILENT = "unsilent";
}
