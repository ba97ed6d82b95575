/*
 * Exercises the voice key on VoiceHandleActivity. Pressing F11 opens a dialog, the heard text
 * comes from the voice.speech system property, and releasing F11 on that dialog leaves either the
 * text or a no-voice message in the dialog's state_text view. Each test then checks which activity
 * started, or that the words acted on the music volume instead. The last test calls
 * VoiceParse.voiceControlParse directly and pins the JSON it returns for episode, actor, channel
 * and app-name phrases. Channel rows are cleared after every test.
 */
package com.almefen.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almefen.baidu.utils.VoiceParse;
import com.brivelia.common.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoiceKeyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so every test gets its own activity, already
     * resumed.
     */
    private final VoiceHandleActivity activity = Robolectric.buildActivity(VoiceHandleActivity.class).setup().get();

    /** Holds the voice key while the stand-in hears the text, releases it; the dialog's text. */
    private String speak(String text) {
        // The property is set before the key press so the text is in place when listening begins.
        System.setProperty("voice.speech", text);
        // The press goes to the activity, which opens the dialog, and the release goes to that
        // dialog. Idling after each one lets the dialog show and the speech be taken before the
        // text is read.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F11));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F11));
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.state_text)).getText().toString();
    }

    @After
    public void clear() {
        Channels.clear(app);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void channelNamePlaysLive() {
        Channels.add(app, 101, "1", "CCTV1");
        assertEquals("CCTV1", speak("CCTV1"));
        Intent live = started();
        assertEquals("myvst.intent.action.LivePlayer", live.getAction());
        assertEquals("101", live.getStringExtra("vid"));
        // The mask checks that NEW_TASK is among the flags without requiring it to be the only
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, live.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void unknownNameSearches() {
        speak("天下足球");
        Intent search = started();
        assertEquals("myvst.intent.action.SearchActivity", search.getAction());
        assertEquals("天下足球", search.getStringExtra("keyword"));
        // The default here is true, so a false result means the extra was set to false.
        assertFalse(search.getBooleanExtra("isStar", true));
    }

    @Test
    public void actorPhraseStartsTheStarSearchAlone() {
        speak("刘德华主演的电影");
        Intent star = started();
        assertEquals("myvst.intent.action.SearchActivity", star.getAction());
        assertEquals("刘德华", star.getStringExtra("keyword"));
        assertTrue(star.getBooleanExtra("isStar", false));
        // A second empty read shows that the actor phrase started exactly one activity.
        assertEquals(null, started());
    }

    @Test
    public void commandsReachTheActivity() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        speak("大点声");
        // The volume goes from 5 to 6 after 大点声, to 0 on 静音, and back to 6 on 取消静音, and none of
        // these phrases starts an activity.
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        speak("静音");
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        speak("取消静音");
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(null, started());
    }

    @Test
    public void releasedWithoutSpeechShowsNoVoice() {
        // Empty speech puts the voice_no string in the dialog and launches nothing.
        assertEquals(app.getString(R.string.voice_no), speak(""));
        assertEquals(null, started());
    }

    @Test
    public void phraseTable() {
        // Both the Chinese numeral 十二 and the digit 3 become choose_video_num.
        assertEquals("{\"ret\":\"MATCH\",\"choose_video_num\":12}", VoiceParse.voiceControlParse(app, "第十二集"));
        assertEquals("{\"ret\":\"MATCH\",\"choose_video_num\":3}", VoiceParse.voiceControlParse(app, "第3集"));
        assertEquals("{\"ret\":\"MATCH\",\"actor\":\"周星驰\"}", VoiceParse.voiceControlParse(app, "周星驰主演的电影"));
        // The trailing full stop is dropped from the channel name, and on the next line a known
        // app name maps to its package.
        assertEquals("{\"ret\":\"MATCH\",\"open_channel\":\"CCTV5\"}", VoiceParse.voiceControlParse(app, "打开CCTV5。"));
        assertEquals("{\"ret\":\"MATCH\",\"package\":\"com.brivelia.common\"}", VoiceParse.voiceControlParse(app, "打开LIVE TV"));
        // With no number between 第 and 集, the phrase does not match.
        assertEquals("{\"ret\":\"NO_MATCH\"}", VoiceParse.voiceControlParse(app, "第集"));
    }
}
