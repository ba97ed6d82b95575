/*
 * Stand-in for the cloud speech recognizer (com.baidu.voicerecognition.android): a cloud service
 * behind a microphone, served by no registry. Its "speech" is the setting voice.speech
 * (-Dvoice.speech=CCTV1); unset or empty, nothing is heard. A session reports on the main thread:
 * ready (0), and when there is speech, speaking (2) and a partial result (10); speakFinish() then
 * reports end of speech (4), the final result (5) as {"json_res": "{\"raw_text\": ...,
 * \"results\": []}"} (no "commandlist": words heard, nothing parsed) and the end (61440), or
 * error 131074 when nothing was heard. stopVoiceRecognition() drops the session.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecognitionClient {

    public interface VoiceClientStatusChangeListener {
        void onClientStatusChange(int statusType, Object obj);

        void onError(int errorType, int errorCode);

        void onNetworkStatusChange(int status, Object obj);
    }

    private static final int STATUS_READY = 0;
    private static final int STATUS_SPEECH_START = 2;
    private static final int STATUS_SPEECH_END = 4;
    private static final int STATUS_FINISH = 5;
    private static final int STATUS_UPDATE_RESULTS = 10;
    private static final int STATUS_END = 61440;
    private static final int ERROR_NO_SPEECH = 131074;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VoiceClientStatusChangeListener mListener;
    private VoiceRecognitionConfig mConfig;
    private String mSpeech;
    private boolean mSpeaking;

    private VoiceRecognitionClient(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Each call gives a client of its own, bound to the caller's application. */
    public static VoiceRecognitionClient getInstance(Context context) {
        return new VoiceRecognitionClient(context);
    }

    /** No cloud is asked here, so the keys are not needed. */
    public void setTokenApis(String apiKey, String secretKey) {
    }

    public int startVoiceRecognition(VoiceClientStatusChangeListener listener, VoiceRecognitionConfig config) {
        mHandler.removeCallbacksAndMessages(null);
        mListener = listener;
        mConfig = config;
        mSpeech = System.getProperty("voice.speech", "");
        mSpeaking = false;
        play(config.beginSound);
        report(STATUS_READY, null);
        if (mSpeech.length() > 0) {
            mSpeaking = true;
            report(STATUS_SPEECH_START, null);
            report(STATUS_UPDATE_RESULTS,
                    Collections.singletonList(Collections.singletonList(new Candidate(mSpeech))));
        }
        return 0;
    }

    /** Ends the input: the heard speech becomes the final result. */
    public void speakFinish() {
        if (mListener == null) {
            return;
        }
        final VoiceClientStatusChangeListener listener = mListener;
        mListener = null;
        mSpeaking = false;
        if (mSpeech.length() == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERROR_NO_SPEECH, ERROR_NO_SPEECH);
                }
            });
            return;
        }
        play(mConfig.endSound);
        String result;
        try {
            JSONObject res = new JSONObject().put("raw_text", mSpeech)
                    .put("results", new JSONArray());
            result = new JSONObject().put("json_res", res.toString()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        report(listener, STATUS_SPEECH_END, null);
        report(listener, STATUS_FINISH, Collections.singletonList(result));
        report(listener, STATUS_END, null);
    }

    /** Drops the session: nothing more is reported. */
    public void stopVoiceRecognition() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mSpeaking = false;
    }

    /** The input level, 0 to 100: 0 while nothing is heard or volume feedback is off. */
    public long getCurrentDBLevelMeter() {
        if (!mSpeaking || mConfig == null || !mConfig.voicePower) {
            return 0;
        }
        return Math.min(100, 10 * mSpeech.length());
    }

    private void report(int status, Object obj) {
        report(mListener, status, obj);
    }

    private void report(final VoiceClientStatusChangeListener listener, final int status, final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onClientStatusChange(status, obj);
            }
        });
    }

    private void play(int resId) {
        if (resId == 0) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(mContext, resId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
