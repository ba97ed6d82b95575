/*
 * Base activity that turns voice commands into app actions. onResume registers the activity as the
 * static observer of both VoiceReceiver and VoiceService, and they then pass raw voice JSON to
 * onReceiveVoice. That method handles playback operations, channel numbers and movie titles
 * directly, and sends other text to VoiceEngine.parseVoice with this activity as the listener.
 * dispatchVoiceResult turns a parsed command object into a vui_ hook, an activity or package
 * launch, or a volume change. The vui_ hooks return false by default so subclasses override only
 * what they support; changeVoice and voiceSilent share one lazily fetched AudioManager.
 */
package com.almefen.baidu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.almefen.baidu.utils.VoiceControlParse;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceHandleActivity extends BaiduApiActivity implements VoiceObserver {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this runs ahead of
		// super.onCreate, which may set one; the flags remove the title bar and go fullscreen.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both static observer slots are overwritten on every resume, so the most recently resumed
		// instance receives voice input from the broadcast path and from the bound service alike.
		VoiceReceiver.setVoiceObserver(this);
		VoiceService.setVoiceObserver(this);
	};
	
	@Override
	public boolean dispatchVoiceResult(Context context, String msg) {
		// Keys are tested in the fixed order below and only the first one present is acted on, so
		// an object with both an activity key and a package key only starts the activity. A known
		// key with an unrecognised value, such as a live control other than the list action,
		// leaves the chain and returns false, as does malformed JSON.
		try {
			JSONObject obj = new JSONObject(msg);
			if(obj.has(VoiceControlParse.KEY_CHANGE_CHANNEL)){//change channel
				return VoiceControlParse.ACTION_UP_CHANNEL.equals(obj.getString(VoiceControlParse.KEY_CHANGE_CHANNEL)) ? vui_doChangeChannel(false) : vui_doChangeChannel(true) ;
			}else if(obj.has(VoiceControlParse.KEY_ACTIVITY)){//start activity
				skip2Activity(context, obj);
				return true;
			}else if(obj.has(VoiceControlParse.KEY_PACKAGE)){//start package
				skip2Package(obj);
				return true;
			}else if(obj.has(VoiceControlParse.KEY_LIVE_CONTROL)){
				String control = obj.getString(VoiceControlParse.KEY_LIVE_CONTROL);
				if(VoiceControlParse.ACTION_LIVE_LIST.equals(control)){//live list
					return vui_doShowEpg();
				}
			}else if(obj.has(VoiceControlParse.KEY_VIDEO_CONTROL)){//video control
				String control = obj.getString(VoiceControlParse.KEY_VIDEO_CONTROL);
				if(VoiceControlParse.ACTION_VIDEO_FASTFORWARD.equals(control)){ //快进
					return vui_doFastForward();
				}else if(VoiceControlParse.ACTION_VIDEO_FASTBACKWARD.equals(control)){ //快退
					return vui_doBackForward();
				}else if(VoiceControlParse.ACTION_VIDEO_PLAY.equals(control)){ //播放
					return vui_doPlay();
				}else if(VoiceControlParse.ACTION_VIDEO_PAUSE.equals(control)){ //暂停
					return vui_doPause();
				}else if(VoiceControlParse.ACTION_VIDEO_INTERACTION.equals(control)){ //交互
					return vui_Interaction();
				}else if(VoiceControlParse.ACTION_VIDEO_NEXT.equals(control)){ //下一集
					return vui_nextSets();
				}else if(VoiceControlParse.ACTION_VIDEO_PREVIOUS .equals(control)){ //上一集
					return vui_preSets();
				}
			}else if(obj.has(VoiceControlParse.KEY_APP_CONTROL)){//app control
				String control = obj.getString(VoiceControlParse.KEY_APP_CONTROL);
				if(VoiceControlParse.ACTION_CONTROL_BACK.equals(control)){ //返回
					return vui_doBack();
				}else if(VoiceControlParse.ACTION_CONTROL_EXIT.equals(control)){ //退出
					return vui_exit();
				}else if(VoiceControlParse.ACTION_CONTROL_PAGE_UP.equals(control)){ //上页
					return vui_doPageUp();
				}else if(VoiceControlParse.ACTION_CONTROL_PAGE_DOWN.equals(control)){ //下页
					return vui_doPageDown();
				}
			}else if(obj.has(VoiceControlParse.KEY_CHOOSE_VIDEO_NUM)){
				return vui_chooseSets(obj.getInt(VoiceControlParse.KEY_CHOOSE_VIDEO_NUM));
			}else if(obj.has(VoiceControlParse.KEY_CHANGE_QUALITY)){
				return vui_changeQuality(obj.getInt(VoiceControlParse.KEY_CHANGE_QUALITY));
			}else if(obj.has(VoiceControlParse.KEY_CHANGE_SCREEN)){
				return vui_changeScreen(obj.getString(VoiceControlParse.KEY_CHANGE_SCREEN));
			}else if(obj.has(VoiceControlParse.KEY_CHANGE_DECODE)){
				return vui_changeDecode(obj.getString(VoiceControlParse.KEY_CHANGE_DECODE));
			}else if(obj.has(VoiceControlParse.KEY_CHANGE_SOURCE)){
				return vui_doChangeSource();
			}else if(obj.has(VoiceControlParse.KEY_VOICE_VOLUME)){// sound control
				String control = obj.getString(VoiceControlParse.KEY_VOICE_VOLUME);
				// Up and down step the music stream and the silent action mutes; any other value,
				// not only an explicit unmute, restores the saved volume through
				// voiceSilent(false).
				return VoiceControlParse.ACTION_VOICE_VOLUME_UP.equals(control) ? changeVoice(true) : VoiceControlParse.ACTION_VOICE_VOLUME_DOWN.equals(control) ? changeVoice(false) : VoiceControlParse.ACTION_VOICE_VOLUME_SILENT.equals(control) ? voiceSilent(true) : voiceSilent(false)  ;
			}else{
				// Objects with none of the known keys go to onVoiceResult so a subclass can handle
				// its own command types.
				return onVoiceResult(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Fallback hook for unrecognised command objects; returning false reports the command as
	 * unhandled.
	 */
	protected boolean onVoiceResult(JSONObject obj){
		return false;
	}
	
	/**
	 * Builds an intent limited to this app's package. The KEY_ACTIVITY value becomes the action
	 * and every other key is copied as a string extra. CLEAR_TOP removes activities stacked above
	 * an existing instance of the target, and NEW_TASK lets the call work from a receiver or
	 * service context. A key that fails to read is logged and skipped, and a missing target
	 * activity is logged rather than thrown.
	 */
	public static void skip2Activity(Context context,JSONObject obj){
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Iterator<String> iterator = obj.keys();
		while(iterator.hasNext()){
			String key = iterator.next();
			try {
				if(VoiceControlParse.KEY_ACTIVITY.equals(key)){
					intent.setAction(obj.getString(key));
				}else{
					intent.putExtra(key, obj.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// start package
	private void skip2Package(JSONObject obj) {
		try {
			// A JSONException from a missing package value is only logged; any other exception
			// thrown while resolving or starting the launch intent is passed to noPackageException
			// so a subclass can react.
			Intent intent = getPackageManager().getLaunchIntentForPackage(obj.getString(VoiceControlParse.KEY_PACKAGE));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
			noPackageException(obj);
		}
	}
	
	/***
	 * when package can't be startactivity
	 * @param obj
	 */
	protected void noPackageException(JSONObject obj){
		
	}
	
	/**
	 * These default playback and navigation hooks return false, meaning not handled; subclasses
	 * override the ones their screen supports.
	 */
	protected boolean vui_doPlay(){
		return false;
	}
	
	protected boolean vui_doPause(){
		return false;
	}
	
	protected boolean vui_Interaction(){
		return false;
	}
	
	protected boolean vui_nextSets(){
		return false;
	}
	
	protected boolean vui_preSets(){
		return false;
	}
	
	protected boolean vui_chooseSets(int sets){
		return false;
	}
	
	protected boolean vui_changeQuality(int quality){
		return false;
	}
	
	protected boolean vui_doFastForward(){
		return false;
	}
	
	protected boolean vui_doBackForward(){
		return false;
	}
	
	/**
	 * vui_seek receives a signed relative offset and vui_seekTo an absolute position, both already
	 * multiplied by 1000 in onReceiveVoice.
	 */
	protected boolean vui_seek(long seek){
		return false;
	}
	
	protected boolean vui_seekTo(long pos){
		return false;
	}
	
	protected boolean vui_doChangeChannel(boolean isUp){
		return false;
	}
	
	protected boolean vui_doChangeSource(){
		return false;
	}
	
	protected boolean vui_changeDecode(String decode ){
		return false;
	}
	
	protected boolean vui_changeScreen(String screen){
		return false;
	}
	
	public boolean vui_doShowEpg(){
		return false;
	}
	
	protected boolean vui_doPageUp(){
		return false;
	}
	
	protected boolean vui_doPageDown(){
		return false;
	}
	
	/**
	 * Unlike the other navigation hooks, the default back action closes the current screen, so a
	 * back command works even when a subclass overrides nothing.
	 */
	protected boolean vui_doBack(){
		finish();
		return true;
	}
	
	/**
	 * Relaunches this app's own launch activity with an exit extra set to true. CLEAR_TOP removes
	 * activities stacked above it, and what the extra triggers is left to that activity.
	 */
	protected boolean vui_exit(){
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.putExtra("exit", true);
		intent.setPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		return true;
	}
	
	/**
	 * Fetched from the application context on first use by either volume method and reused
	 * afterwards.
	 */
	private AudioManager mAudioManager;
	/**
	 * Steps the music stream one unit up or down and shows the system volume panel; it always
	 * reports the command as handled.
	 */
	public boolean changeVoice(boolean isUp) {
		if(mAudioManager == null){
			mAudioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		}
		
		if(!isUp){
			mAudioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}else{
			mAudioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		return true;
	}
	
	/**
	 * Preference file and key that hold the volume saved before muting.
	 */
	private static final String PREFER_VOICE = "voice";
	private static final String PREFER_VOLUME = "volume";
	/***
	 * set voice silent 
	 */
	private boolean voiceSilent(boolean isSilent){
		if(mAudioManager == null){
			mAudioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		}
		
		// Muting stores the current volume only when it is above zero, so muting twice keeps the
		// earlier value. At volume 7 the first mute saves 7, the second sees 0 and saves nothing,
		// and unmuting restores 7. Unmuting with nothing saved uses 20. ADJUST_SAME leaves the
		// level unchanged and only shows the volume panel.
		SharedPreferences  prefer = this.getSharedPreferences(PREFER_VOICE, 0);
		if(isSilent){
			int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume > 0) {
				prefer.edit().putInt(PREFER_VOLUME, currentVolume).commit();
			}
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			mAudioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		}else{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefer.getInt(PREFER_VOLUME, 20), 0);
			mAudioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		}
		return true;
	}

	@Override
	public void onReceiveVoice(Context context, String data) {
		// Null or empty data is ignored; otherwise the payload is read as JSON with optional
		// operate, input and person fields.
		if(!TextUtils.isEmpty(data)){
			try {
				JSONObject obj = new JSONObject(data);
				String operate =  obj.optString("operate");
				String input = obj.optString("input");
				JSONArray actor = null;
				String starName = null;
				// The first of actor, artist or director present supplies one person name, wrapped
				// for VoiceEngine as [{"object":{"actor":[name]}}]; without one, actor stays null.
				if (obj.has("actor")) {
					starName = obj.optString("actor");
				} else if (obj.has("artist")) {
					starName = obj.optString("artist");
				} else if (obj.has("director")) {
					starName = obj.optString("director");
				}
				if (!TextUtils.isEmpty(starName)) {
					actor = new JSONArray();
					JSONObject actorObj = new JSONObject();
					actorObj.put("object",
							new JSONObject().put("actor",
									new JSONArray().put(starName)));
					actor.put(actorObj);
				}
				
				// Operate values take precedence over channel and movie fields. Positions are
				// multiplied by 1000 and missing numbers read as 0: seek_absolute_pos 90 gives
				// vui_seekTo(90000), and a rewind with seek_relative_pos 15 gives
				// vui_seek(-15000). The hooks' return values are ignored here.
				if("seek".equals(operate)){ //快进到指定位置
					vui_seekTo(obj.optLong("seek_absolute_pos")*1000);
				}else if("fast_forward".equals(operate)){ //快进
					vui_seek(obj.optLong("seek_relative_pos")*1000);
				}else if("rewind".equals(operate)){// 快退
					vui_seek(-obj.optLong("seek_relative_pos")*1000);
				}else if("next_episode".equals(operate)){
					vui_nextSets();
				}else if("prev_episode".equals(operate)){
					vui_preSets();
				}else if("seek_episode".equals(operate)){
					vui_chooseSets(obj.optInt("seek_absolute_pos"));
				}else if("pause".equals(operate)){
					vui_doPause();
				}else if("resume".equals(operate)){
					vui_doPlay();
				}else if (obj.has("channel_id")) {
					try {
						// channel_id is read as a string and parsed. A non-numeric value is logged
						// and dropped, and a number with no matching live id shows a short toast
						// instead of navigating.
						String vid = Control.getLiveIdByNum(getApplicationContext(), Integer.parseInt(obj.optString("channel_id")));
						if (TextUtils.isEmpty(vid)) {
							Toast.makeText(context, "无效频道号", Toast.LENGTH_SHORT).show();
						} else {
							Control.go2Live(context, vid);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else if (obj.has("movie")) { 
					Control.go2Search(context, obj.optString("movie"));
				} else {
					// Remaining free text goes to VoiceEngine with this activity as the parse
					// listener.
					VoiceEngine.parseVoice(context, input, actor, this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
