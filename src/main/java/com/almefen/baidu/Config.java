package com.almefen.baidu;

/**
 * Recognition settings that VoiceEngine hands to the recognizer.
 */
public class Config {

    /** The recognizer's general domain. */
    public static final int CURRENT_PROP = 0;

    /** Shows the input level in the microphone dialog. */
    public static final boolean SHOW_VOL = true;

    public static final boolean PLAY_START_SOUND = true;

    public static final boolean PLAY_END_SOUND = true;

    /** The app speaks Mandarin Chinese. */
    public static String getCurrentLanguage() {
        return "zh-CN";
    }
}
