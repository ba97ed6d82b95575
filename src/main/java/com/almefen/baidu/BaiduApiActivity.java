/*
 * Bridges a remote control link to on-screen voice control. The ControlOperate singleton is put in
 * server mode and given this activity as listener, so it delivers connection events, text
 * commands, key presses and talk events here. Text commands are routed by prefix to search, chat
 * broadcast, volume or channel actions. Talk events are moved to the UI thread and forwarded to a
 * lazily created VoiceEngine. An initial F11 or F6 press starts local recognition instead.
 */
package com.almefen.baidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brivelia.common.R;
import com.brivelia.dev.common.base.VSTBaseActivity;
import com.brivelia.dev.common.util.LogUtil;

/**
 * Serves as ControlOperate's control and talk listener and as the VoiceEngine's parse listener;
 * dispatchVoiceResult returns false, so the engine always falls back to its own live-or-search
 * handling.
 */
public class BaiduApiActivity extends VSTBaseActivity
        implements ControlListener,
        OnTalkListener, VoiceEngine.OnParseListener {

    private static final String ACTION_HOME = "myvst.intent.action.LancherActivity";//首页入口

    private static final String ACTION_SPORT = "myvst.intent.action.SportsAllActivity";
    //列表
    private static final String ACTION_SUBJECT = "myvst.intent.action.TopicListActivity";

    private static final String ACTION_LIVE = "myvst.intent.action.LivePlayer";

    private static final String ACTION_NEWS = "myvst.intent.action.CompatiblePlayer";

    /**
     * Process-wide instance; this activity attaches itself in onCreate and onNewIntent and
     * detaches in onDestroy.
     */
    private ControlOperate mControlOperate;

    /**
     * Created by initVoiceEngine on first use by any callback, so no recognizer or dialog exists
     * until voice input or a command arrives.
     */
    private VoiceEngine mVoiceEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mControlOperate = ControlOperate.getInstance();
        // Marks this side as the server end of the link before the listeners are attached.
        mControlOperate.setIsServer(true);
        mControlOperate.setIControlListener(this);
        mControlOperate.setOnTalkListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Attaches both listeners again when the activity is reused for a new intent, so callbacks
        // route here even if the singleton's slots were reassigned meanwhile.
        mControlOperate.setIControlListener(this);
        mControlOperate.setOnTalkListener(this);
    }

    private void initVoiceEngine(){
        // The engine builds its dialog with this activity as context and routes non-default parse
        // replies back through dispatchVoiceResult.
        mVoiceEngine = new VoiceEngine(this);
        mVoiceEngine.setOnParseListener(this);
    }

    @Override
    public void onScannerResult(String mac, String name) {

    }

    @Override
    public void onConnectResult(int type) {
        // Posted to the UI thread because a Toast needs a looper thread, and link callbacks are
        // not guaranteed to arrive on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaiduApiActivity.this, getResources().getString(R.string.voice_phone_connect),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onReceivedData(byte[] data, int size) {
        if(mVoiceEngine == null){
            initVoiceEngine();
        }
        // Decodes the first size bytes with the default charset; the prefix chooses the command,
        // e.g. "channel:3" plays live channel number 3 and "channel:0" opens the home activity.
        String text = new String(data, 0, size);
        if (text.startsWith("search:")) {
            // Text after "search:" gets the same parsing as recognized speech but with no semantic
            // array, so only keyword matching and the live-or-search fallback apply.
            mVoiceEngine.parseVoice(text.substring("search:".length()),null);
        } else if(text.startsWith("chat:")){
            Intent local = new Intent("com.brivelia.action.Push.PopupScreen.SENDMSG");
            local.putExtra("msg", text.replaceFirst("chat:", ""));
            sendBroadcast(local);
        } else if (text.startsWith("volume:")) {
            String data1 = text.replaceFirst("volume:", "");
            // A payload of exactly "0" passes true; any other payload passes false.
            Control.changeVolume(getApplicationContext(), "0".equals(data1));
        } else if (text.startsWith("channel:")) {
            // A non-numeric payload throws NumberFormatException, which is caught and logged, so
            // the command is dropped.
            try {
                int position = Integer.parseInt(text.replaceFirst("channel:", ""));
                if (position == 0) {
                    Control.skipActivity(this, ACTION_HOME);
                } else {
                    String idByNum = Control.getLiveIdByNum(getApplicationContext(), position);
                    Control.go2Live(this, idByNum);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDisconnect(int type) {
        Toast.makeText(this, getResources().getString(R.string.voice_phone_disconnect),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDataDone(int type) {

    }

    @Override
    public void onControl(ControlOperate.ControlKey key) {
        // Only the Home key is handled: it launches the system home screen in a new task, and
        // every other key is ignored.
        if (ControlOperate.ControlKey.Home == key) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        
    }

    /**
     * This and the talk callbacks below share one pattern: post to the UI thread, create the
     * engine if needed, and forward to the VoiceEngine method of the same name, which drives the
     * microphone dialog.
     */
    public void onTalkStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mVoiceEngine == null){
                    initVoiceEngine();
                }
                mVoiceEngine.onTalkStart();
            }
        });
    }

    @Override
    public void onSpeechStart() {

    }

    public void onTalkStop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mVoiceEngine == null){
                    initVoiceEngine();
                }
                mVoiceEngine.onTalkStop();
            }
        });
    }

    @Override
    public void onTalkCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mVoiceEngine == null){
                    initVoiceEngine();
                }
                mVoiceEngine.onTalkCancel();
            }
        });
    }

    @Override
    public void onTalkError(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mVoiceEngine == null){
                    initVoiceEngine();
                }
                mVoiceEngine.onTalkError(code);
            }
        });
    }

    public void onTalkResult(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mVoiceEngine == null){
                    initVoiceEngine();
                }
                mVoiceEngine.onTalkResult(result);
            }
        });
    }

    public void onVolumeUpdate(final int volume) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mVoiceEngine == null){
                    initVoiceEngine();
                }
                mVoiceEngine.onVolumeUpdate(volume);
            }
        });
    }

    @Override
    public boolean dispatchVoiceResult(Context context, String parseResult) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.d("Sdk2Api", "dispatchKeyEvent-->" + event.getKeyCode() + "--action-->"
                + event.getAction() + "--lock-->--repeate-->" + event.getRepeatCount());
        // ACTION_DOWN with repeat count 0 keeps key-up and auto-repeat events out, so holding the
        // key starts one session; the event still goes on to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_F11 || event.getKeyCode() == KeyEvent.KEYCODE_F6) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if(mVoiceEngine == null){
                initVoiceEngine();
            }
            mVoiceEngine.start();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Releases the engine's dialog first; removeListeners then keeps the singleton from
        // calling back into a destroyed activity.
        if(mVoiceEngine != null){
            mVoiceEngine.release();
        }
        mControlOperate.removeListeners(this);
        super.onDestroy();
    }
}
