/*
 * Wraps the Baidu VoiceRecognitionClient and a VoiceDialog microphone overlay, and turns
 * recognized speech into navigation actions. A session starts locally through start(), with status
 * reported to MyVoiceRecogListener, or remotely through the onTalk methods, which only drive the
 * dialog and supply a result. Both paths reach showResourceViewer, which pulls raw text and a
 * semantic results array out of the result JSON. From there parseVoice chooses a star search, the
 * listener hook, live playback or a keyword search. The flags haveStart and isRecognition are
 * shared by start, stop, cancel, the dialog callbacks and the status listener to keep one session
 * at a time.
 */
package com.almefen.baidu;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;
import com.almefen.baidu.utils.VoiceControlParse;
import com.almefen.baidu.utils.VoiceParse;
import com.brivelia.common.R;
import com.brivelia.dev.common.util.LogUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceEngine {

    private static final String TAG = "VoiceEngine";
    private VoiceRecognitionClient mASREngine;//语音识别接口
    private VoiceDialog micFloatView;//麦克风图标
    private Handler mHandler;
    /**
     * True from the client's ready status until stop, cancel, a final result or the end status; it
     * gates the volume polling loop and tells onStop whether the client can be finished normally.
     */
    private boolean isRecognition = false;//识别状态
    private VoiceRecognitionConfig mConfig;
    private MyVoiceRecogListener mListener = new MyVoiceRecogListener();//语音状态监听
    private static final int POWER_UPDATE_INTERVAL = 100;
    /**
     * Set when speech is detected and cleared when it ends or a new session starts; the shown code
     * reads it only for logging.
     */
    private boolean isSpeaking = false;
    private Context mContext;
    /**
     * Blocks start from opening an overlapping session; set in start and cleared by stop, cancel,
     * the final result and the end status.
     */
    private boolean haveStart = false;
    private OnParseListener mOnParseListener;

    public VoiceEngine(Context context){
        mContext = context;
        init(context);
    }

    private void init(Context context){
        // Obtained once per engine; every later start reuses this client with the config built
        // below.
        mASREngine = VoiceRecognitionClient.getInstance(context);
        mASREngine.setTokenApis("YOUR_API_KEY", "YOUR_SECRET_KEY");
        mHandler = new Handler();
        micFloatView = new VoiceDialog(context);
        // Cancel from the dialog aborts recognition and hides the overlay. Stop acts only while a
        // session is started: it finishes speech normally, or, if the client never reported ready,
        // reports error 131074 so the dialog shows the no-voice state.
        micFloatView.setOnStopListener(new VoiceDialog.OnStopListener() {
            @Override
            public void onCancel() {
                LogUtil.d(TAG, "onCancel-->");
                cancel();
                micFloatView.hide();
            }

            @Override
            public void onStop() {
                LogUtil.d(TAG, "onStop-->" + isSpeaking);
                if(haveStart) {
                    if (!isRecognition) {
                        // 尚未就绪即停止，按无声音处理
                        mListener.onError(131074, 131074);
                    } else {
                        stop();
                    }
                }
            }
        });
        // Built once and passed to every startVoiceRecognition call, so Config values are read
        // only when the engine is constructed.
        mConfig = new VoiceRecognitionConfig();
        mConfig.setProp(Config.CURRENT_PROP);// 设置识别属性
        mConfig.setLanguage(Config.getCurrentLanguage());// 设置识别语言
        mConfig.enableNLU();// 开启语义理解
        mConfig.enableVoicePower(Config.SHOW_VOL); // 音量反馈。
        if (Config.PLAY_START_SOUND) {
            mConfig.enableBeginSoundEffect(R.raw.bdspeech_recognition_start); // 设置识别开始提示音
        }
        if (Config.PLAY_END_SOUND) {
            mConfig.enableEndSoundEffect(R.raw.bdspeech_speech_end); // 设置识别结束提示音
        }

        mConfig.setSampleRate(16000); // 设置采样率,
    }

    /**
     * After this call, start, stop and cancel must not be used, since they call mASREngine with no
     * null check; the volume runnable does check for null and stops reposting.
     */
    public void release(){
        micFloatView.dismiss();
        mASREngine = null;
    }

    /**
     * Shows the overlay for a remotely driven session and steps it from the init state into
     * recording; a BadTokenException from adding the window is logged rather than allowed to
     * crash.
     */
    public void onTalkStart() {
        try{
            LogUtil.d("big", "onTalkStart-->");
            micFloatView.show();
            micFloatView.updateVoiceView(VoiceMode.MODE_RECORDINGINIT);
            micFloatView.updateVoiceView(VoiceMode.MODE_RECORDING);
        } catch (WindowManager.BadTokenException e){
            LogUtil.e("big", "BadTokenException-->" + e);
        }
    }

    public void onTalkStop() {
    }

    public void onTalkCancel() {
        cancel();
        micFloatView.hide();
    }

    /**
     * Remote errors reuse the local error handling, so the same codes select the same dialog state
     * and the hide is scheduled 800 ms later.
     */
    public void onTalkError(int code) {
        mListener.onError(code, code);
    }

    /**
     * Remote results bypass the client: the dialog shows recognising, a hide is scheduled 100 ms
     * out, and the result is parsed right away on this thread before the finished state is set.
     */
    public void onTalkResult(final String result) {
        micFloatView.updateVoiceView(VoiceMode.MODE_RECOGNISING);
        mHandler.postDelayed(mHideDialog, 100);
        showResourceViewer(result);
        micFloatView.updateVoiceView(VoiceMode.MODE_FINISHL);
    }

    public void onVolumeUpdate(int volume) {
        micFloatView.updateVolume(volume);
    }

    /**
     * Receives status changes from the client during a locally started session; status values
     * without a case are ignored.
     */
    class MyVoiceRecogListener implements VoiceRecognitionClient.VoiceClientStatusChangeListener {
        @Override
        public void onClientStatusChange(int statusType, Object obj) {
            switch (statusType) {
                case 0: // 引擎就绪
                    LogUtil.d(TAG, "ready-->");
                    isRecognition = true;
                    // Removing before posting keeps a single polling loop even if the ready status
                    // arrives twice.
                    mHandler.removeCallbacks(mUpdateVolume);
                    mHandler.postDelayed(mUpdateVolume, POWER_UPDATE_INTERVAL);
                    micFloatView.updateVoiceView(VoiceMode.MODE_RECORDING);
                    break;
                case 2:   //用户开始讲话
                    isSpeaking = true;
                    LogUtil.d(TAG, "check-->");
                    break;
                case 4: //检测到用户已经停止说话
                    micFloatView.updateVoiceView(VoiceMode.MODE_RECOGNISING);
                    isSpeaking = false;
                    break;
                case 61440:    // 识别结束
                    isRecognition = false;
                    haveStart = false;
                    break;
                case 5: //返回语音识别结果
                    isRecognition = false;
                    haveStart = false;
                    // Only the first entry of a final result list is parsed; an empty or non-list
                    // result just shows finished and hides the dialog.
                    if (obj != null && obj instanceof List) {
                        List results = (List) obj;
                        if (results.size() > 0) {
                            String temp_str = results.get(0).toString();
                            showResourceViewer(temp_str);
                            Log.e(TAG, "temp_str-->" + temp_str);
                        }
                    }
                    micFloatView.updateVoiceView(VoiceMode.MODE_FINISHL);
                    //关闭麦克风界面
                    mHandler.postDelayed(mHideDialog, 100);
                    break;
                case 10: // 中间识别结果
                    // Partial results only update the dialog text and are never parsed into
                    // actions.
                    updateRecognitionResult(obj);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int errorType, int errorCode) {// 处理异常
            /**
             * errorCode有两类错误：1、基础类错误。由baidu官方定义。网络不稳定网络错误是常见的基础错误
             * 2、上层错误。由外部调用者定义，在VoiceRecognitionConfig中定义
             */
            Log.e(TAG, "errorCode-->" + errorCode + "-errorType-->" + errorType);
            // 131074 shows no-voice, 262146 network error and any other code unrecognised. Every
            // error then schedules a hide after 800 ms and cancels, which also clears haveStart so
            // start can run again.
            if(131074 == errorCode){
                micFloatView.updateVoiceView(VoiceMode.MODE_NO_VOICE);
            } else if(262146 == errorCode){
                micFloatView.updateVoiceView(VoiceMode.NETWORK_ERROR);
            } else {
                micFloatView.updateVoiceView(VoiceMode.MODE_UNRECOGNISED);
            }
            mHandler.postDelayed(mHideDialog, 800);
            cancel();
        }

        @Override
        public void onNetworkStatusChange(int status, Object obj) {
        }
    }

    /**
     * Reads the client's decibel level every POWER_UPDATE_INTERVAL (100 ms) while isRecognition is
     * true; once that flag is false or the client is released, the runnable does not repost and
     * the loop ends.
     */
    private Runnable mUpdateVolume = new Runnable() {
        @Override
        public void run() {
            if (isRecognition && mASREngine != null) {
                if(null != micFloatView && mHandler != null) {
                    long vol = mASREngine.getCurrentDBLevelMeter();
                    micFloatView.updateVolume((int) vol);
                    mHandler.removeCallbacks(this);
                    mHandler.postDelayed(this, POWER_UPDATE_INTERVAL);
                }
            }
        }
    };

    /**
     * Delayed hide shared by results and errors; start removes a pending one so a hide scheduled
     * by the previous session cannot close the new dialog.
     */
    private Runnable mHideDialog = new Runnable() {
        @Override
        public void run() {
            if(micFloatView != null){
                micFloatView.hide();
            }

        }
    };

    /**
     * When the first element is itself a list, each element is treated as a candidate list and the
     * first candidate's word of each is joined, e.g. candidate lists with top words "a" and "c"
     * give "ac". Otherwise the first element's toString is used. Empty text leaves the dialog as
     * it was.
     */
    private String updateRecognitionResult(Object result) {
        String sentence = "";
        if (result != null && result instanceof List<?>) {
            List results = (List) result;
            if (results.size() > 0) {
                if (results.get(0) instanceof List) {
                    List<List<Candidate>> sentences = (List) result;
                    StringBuffer sb = new StringBuffer();
                    for (Iterator iterator = sentences.iterator(); iterator.hasNext(); ) {
                        List<Candidate> candidates = (List<Candidate>) iterator.next();
                        if (candidates != null && candidates.size() > 0) {
                            sb.append(candidates.get(0).getWord());
                        }
                    }
                    sentence = sb.toString();
                } else {
                    sentence = results.get(0).toString();
                }
            }
        }
        if (!TextUtils.isEmpty(sentence)) {
            micFloatView.setProtocal(sentence);
            micFloatView.updateVoiceView(VoiceMode.MODE_PROTOCAL);
        }
        LogUtil.d(TAG, "updateRecognitionResult-->" + sentence);

        return sentence;
    }

    /**
     * 语音处理
     */
    public JSONArray showResourceViewer(String input) {
        // The input must be a JSON object whose json_res field holds a second JSON string; that
        // inner object's raw_text becomes the text to parse, and results with commandlist become
        // the array. If results is missing or empty, commandlist takes its place; otherwise
        // commands are appended after results in order. Empty input, a missing json_res or a parse
        // error leaves rawText empty and results null, so parseVoice does nothing and null is
        // returned.
        JSONArray results = null;
        String rawText = "";
        // json_res.3	res	           string 识别结果的语义内容，json格式，结构和内容根据不同req有所差异
        if (!TextUtils.isEmpty(input)) {
            try {
                //{raw_text=纪实片,result_type=semantic,json_res={"results": [{"domain": "video", "action": "want", "object": {"station": "纪实片"}}], "raw_text": "纪实片", "commandlist": [], "log_id": 1648456251}, has_json_res=true, best_result=纪实片}
                JSONObject result = new JSONObject(input);
                String temp_str = result.optString("json_res");
                JSONObject temp_json = null;
                if (!TextUtils.isEmpty(temp_str)) {
                    temp_json = new JSONObject(temp_str);
                }
                if (temp_json != null) {
                    LogUtil.w(TAG, "temp_json-->" + temp_json);
                    rawText = temp_json.optString("raw_text");
                    results = temp_json.optJSONArray("results");
                    JSONArray commands = temp_json.optJSONArray("commandlist");
                    LogUtil.w(TAG, "results1-->" + results);
                    LogUtil.w(TAG, "commands-->" + commands);
                    if (results == null || results.length() == 0) {
                        results = commands;
                    } else {
                        if (commands != null && commands.length() > 0) {
                            for (int i = 0; i < commands.length(); i ++) {
                                results.put(commands.opt(i));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, e);
            }
        }
        LogUtil.w(TAG, "array-->" + results + "--rawtext-->" + rawText + "--input-->" + input);
        parseVoice(rawText, results);
        return results;
    }

    /**
     * Ignored while haveStart is set. Otherwise it clears any pending hide, shows the overlay in
     * the init state and starts the client; a nonzero return code goes to onError, which shows an
     * error state and resets both flags through cancel.
     */
    public void start(){
        LogUtil.d(TAG, "start-->");
        if(!haveStart){
            isSpeaking = false;
            haveStart = true;
            mHandler.removeCallbacks(mHideDialog);
            micFloatView.show();
            micFloatView.updateVoiceView(VoiceMode.MODE_RECORDINGINIT);
           int code = mASREngine.startVoiceRecognition(mListener, mConfig);
            if(code != 0){
                LogUtil.d(TAG, "启动失败:" + code);
                mListener.onError(code, code);
            }
        }
    }

    /**
     * Aborts the session and clears both flags; hiding the dialog is left to the caller or to a
     * pending hide.
     */
    private void cancel(){
        LogUtil.d(TAG, "cancel-->");
        isRecognition = false;
        haveStart = false;
        mASREngine.stopVoiceRecognition();
    }

    /**
     * Unlike cancel, which calls stopVoiceRecognition, this calls speakFinish and shows
     * recognising, leaving the session to close through the status listener.
     */
    private void stop(){
        LogUtil.d(TAG, "stop-->");
        isRecognition = false;
        haveStart = false;
        micFloatView.updateVoiceView(VoiceMode.MODE_RECOGNISING);
        mASREngine.speakFinish();
    }

    /**
     * Order of dispatch: a semantic person or first actor goes straight to a star search and
     * returns. Otherwise the upper-cased text goes through voiceControlParse. An open-channel
     * match replaces the channel. A listener may consume other matches unless isNews is set.
     * Finally the channel is played if it has a live id, and searched otherwise.
     */
    public static void parseVoice(Context context, String parseResult, JSONArray array, OnParseListener parseListener) {
        // Static form for callers without an engine: context and listener come in as arguments,
        // the station is compared with a fixed documentary keyword rather than a string resource,
        // and no dialog is updated.
        if (!TextUtils.isEmpty(parseResult)) {
            String action = parseResult.toUpperCase();
            String newsFlag = "纪录片";
            boolean isNews = false;//是否是纪录片
            if (array != null) {
                JSONObject object;
                try {
                    //"results": [{"domain": "favor", "action": "favor", "object": {"person": "周深"}}], "raw_text": "放周深的音乐"
                    object = array.getJSONObject(0).optJSONObject("object");
                    if (object != null) {
                        String info = null;
                        if (object.has("person")) {
                            info = object.getString("person");
                        } else if (object.has("actor")) {
                            JSONArray jsonArray = object.getJSONArray("actor");
                            info = String.valueOf(jsonArray.get(0));
                        } else if (object.has("station")) {
                            if (newsFlag.equals(object.getString("station"))) {
                                isNews = true;
                            }
                        }
                        if (!TextUtils.isEmpty(info)) {
                            Control.go2Star(context, info);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String channel = action;
            try {
                // parseResult is replaced by the keyword parser's JSON reply, so the listener
                // receives that reply and not the spoken text; NO_MATCH keeps the upper-cased text
                // as the channel, and a JSONException skips the rest of this block with the
                // channel as it stands.
                parseResult = VoiceParse.voiceControlParse(context, action);
                JSONObject obj = new JSONObject(parseResult);
                LogUtil.d(TAG,"obj-->"+obj);
                if ("NO_MATCH".equals(obj.getString("ret"))) {
                } else if (obj.has(VoiceControlParse.KEY_OPEN_CHANNEL)) {
                    channel = obj.getString(VoiceControlParse.KEY_OPEN_CHANNEL);
                } else if (obj.has(VoiceControlParse.KEY_ACTOR)) {
                    Control.go2Star(context, obj.getString(VoiceControlParse.KEY_ACTOR));//明星播放搜索
                    return;
                } else { //非默认指令
                    if(!isNews && parseListener != null && parseListener.dispatchVoiceResult(context, parseResult)){
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A nonempty live id plays that channel and sends the channel with "vid:" plus the id
            // through VoiceParse.sendData; otherwise the channel text, such as an unmatched
            // phrase, becomes a search query.
            String vid = Control.getLiveId(context, channel);

            if (!TextUtils.isEmpty(vid)) {
                LogUtil.d(TAG, "channel-->" + channel);
                Control.go2Live(context, vid);
                VoiceParse.sendData(channel, "vid:"+ vid);
            } else {
                Control.go2Search(context, channel);
            }
        }
    }

    /**
     * Instance form used for recognition results and remote search commands: it follows the same
     * decision order as the static method, but uses the engine's context and listener, shows the
     * upper-cased text in the dialog first, and takes the documentary keyword from the
     * voice_key_record resource.
     */
    public void parseVoice(String parseResult, JSONArray array) {
        if (!TextUtils.isEmpty(parseResult)) {
            String action = parseResult.toUpperCase();
            micFloatView.setProtocal(action);
            String newsFlag = mContext.getResources().getString(R.string.voice_key_record);
            boolean isNews = false;
            if (array != null) {
                JSONObject object;
                try {
                    //"results": [{"domain": "favor", "action": "favor", "object": {"person": "周深"}}], "raw_text": "放周深的音乐"
                    object = array.getJSONObject(0).optJSONObject("object");
                    if (object != null) {
                        String info = null;
                        if (object.has("person")) {
                            info = object.getString("person");
                        } else if (object.has("actor")) {
                            JSONArray jsonArray = object.getJSONArray("actor");
                            info = String.valueOf(jsonArray.get(0));
                        } else if (object.has("station")) {
                            if (newsFlag.equals(object.getString("station"))) {
                                isNews = true;
                            }
                        }
                        if (!TextUtils.isEmpty(info)) {
                            Control.go2Star(mContext, info);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String channel = action;
            try {
                // The listener gets the parser's reply as parseResult and is skipped when the
                // station matched the documentary keyword, so such requests always end in playback
                // or search.
                parseResult = VoiceParse.voiceControlParse(mContext, action);
                JSONObject obj = new JSONObject(parseResult);
                LogUtil.d(TAG,"obj-->"+obj);
                if ("NO_MATCH".equals(obj.getString("ret"))) {
                } else if (obj.has(VoiceControlParse.KEY_OPEN_CHANNEL)) {
                    channel = obj.getString(VoiceControlParse.KEY_OPEN_CHANNEL);
                } else if (obj.has(VoiceControlParse.KEY_ACTOR)) {
                    Control.go2Star(mContext, obj.getString(VoiceControlParse.KEY_ACTOR));//明星播放搜索
                    return;
                }else { //非默认指令
                    if(!isNews && mOnParseListener != null && mOnParseListener.dispatchVoiceResult(mContext, parseResult)){
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached on no match, an open-channel reply, a listener that declines, a documentary
            // station or a JSON error.
            String vid = Control.getLiveId(mContext, channel);

            if (!TextUtils.isEmpty(vid)) {
                LogUtil.d(TAG, "channel-->" + channel);
                Control.go2Live(mContext, vid);
                VoiceParse.sendData(channel, "vid:"+ vid);
            } else {
                Control.go2Search(mContext, channel);
            }
        }
    }

    /**
     * Replaces any earlier listener; null turns the hook off, so every non-default reply falls
     * through to live-or-search.
     */
    public void setOnParseListener(OnParseListener listener){
        mOnParseListener = listener;
    }

    /**
     * Hook for app-specific commands: returning true stops parseVoice from playing or searching.
     */
    public interface OnParseListener{
        boolean dispatchVoiceResult(Context context, String parseResult);
    }

}
