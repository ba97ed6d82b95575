/*
 * Shows a full-screen splash advertisement for an activity and reports its lifecycle events. The
 * constructor stores the app key, builds the dialog views, starts a fetch timeout and sends a JSON
 * ad request in the background. The response picks one of three paths: a video played in a view
 * added over the activity content (from a cached file or a fresh download), an image fetched on a
 * worker thread and shown in the dialog, or HTML loaded into a WebView. Each path sets
 * isPreparedFinish, reports a show event and starts the countdown. The flags isDestory, pause,
 * isPreparedFinish and isForcedDisplayTime are shared between worker threads and main-thread
 * callbacks, and the host calls destory to tear down the views and silence later callbacks.
 */
package com.zalranex.tvs.s;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalranex.tvs.constants.Constants;
import com.zalranex.tvs.entity.ADResponse;
import com.zalranex.tvs.entity.Failed;
import com.zalranex.tvs.entity.ReportEntity;
import com.zalranex.tvs.ui.VideoPlayerView;
import com.zalranex.tvs.utils.AnimationUtils;
import com.zalranex.tvs.utils.PreloadUtil;
import com.zalranex.tvs.utils.RequestParamUtils;
import com.zalranex.tvs.utils.ResponseParseUtils;
import com.zalranex.tvs.utils.TvBlackDebug;
import com.zalranex.tvs.utils.display.FullDialogBuilder;
import com.zalranex.tvs.utils.display.WebViewUtils;
import com.zalranex.tvs.utils.display.WindowSizeUtils;
import com.zalranex.tvs.utils.file.Downloader;
import com.zalranex.tvs.utils.file.FileHandler;
import com.zalranex.tvs.utils.http.HttpCallBack;
import com.zalranex.tvs.utils.http.Reporter;
import com.zalranex.tvs.utils.http.TvBlackADWebHandler;
import com.zalranex.tvs.utils.other.StringUtils;
import com.zalranex.tvs.utils.sp.ADConfig;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the dialog root close the ad, and of the video callbacks only onVideoError has any
 * effect.
 */
public class SplashAD implements View.OnClickListener ,VideoPlayerView.VideoListener{

	private static final String TAG = "SplashAD";
	/**
	 * Default fetch timeout in milliseconds, and also the upper bound that setFetchTimeout allows.
	 */
	private static final int OUTTIME = 10000;

	/**
	 * When positive, this replaces showTime as the countdown start; it is also the first text of
	 * the countdown label.
	 */
	private int	kInterval;

	private Activity _activity;
    private FrameLayout splashDialogHouse;
    private WebView splashWebView;
    private ViewGroup splashDialogView;
    private String paterPath;
    private String mediaPath;
    /**
     * Set by a failure or by destory; every asynchronous callback checks it, so nothing is shown,
     * timed out or finished after the ad has ended.
     */
    private boolean isDestory;
    /**
     * True while the dialog content has lost window focus; the countdown keeps ticking but does
     * not decrement.
     */
    private boolean pause;
    /**
     * Set once the ad is ready to show; the delayed timeout check only fails the splash while this
     * is still false.
     */
    private boolean isPreparedFinish;
    private Dialog _adDialog;
    //控制安卓下载
    private int videoDownloadFlag;
    /**
     * The two timestamps give the reported durations: show minus request is the load latency, and
     * now minus show is the display time.
     */
    private long last_request_time;
    private long last_show_time;
    //记录返回的广告类型
    private Constants.materielType _materielType;
    private VideoPlayerView videoPlayer;
    private ViewGroup activityView;
    private String _evUrl;
    private String adLocationID;
    /**
     * Created with no looper argument in the constructor, so it binds to the constructing thread,
     * and all posted UI work runs there.
     */
    private Handler handler;
    private SplashADListener listener;
    /**
     * Countdown label placed at the top right; its text also tells the user when skipping becomes
     * possible.
     */
    private TextView tv_hold;

    private float mLeftVolume;
    private float mRightVolume;

    //展示时间(运行接口指定时间,默认15秒)
    private int showTime = 15;
    //强制展示时间(运行接口指定时间,默认5秒)
    private int forcedDisplayTime = 5;
    //强制展示广告(强制展示才能显示‘跳过’按钮)
    private boolean isForcedDisplayTime = true;
    //超时时间
    private int fetchTimeout = OUTTIME;

    private Thread timeoutThread;


	
	/**
	 * Uses the default fetch timeout, because 0 is mapped to OUTTIME.
	 */
	public SplashAD(Activity activity, String appkey, String splashPosID, SplashADListener adlistener) {
		initSplashAD(activity, appkey, splashPosID, adlistener, 0);
	}

	public SplashAD(Activity activity, String appkey, String splashPosID, SplashADListener adlistener, int _fetchTimeout) {
		initSplashAD(activity, appkey, splashPosID, adlistener, _fetchTimeout);
	}

	/**
	 * check throws before any state is set. The app key is stored in ADConfig before newSplash,
	 * because the background request and the reports read it back under the key "appkey".
	 */
	private void initSplashAD(Activity activity, String appkey, String splashPosID, SplashADListener adlistener,
							  int _fetchTimeout) {
		check(activity, adlistener, splashPosID);
		this.adLocationID = splashPosID;
		_activity = activity;
		listener = adlistener;
        isDestory = false;
        pause = false;
        isPreparedFinish = false;
        mLeftVolume = 1;
        mRightVolume = 1;
		setFetchTimeout(_fetchTimeout);
		handler = new Handler();
		ADConfig.putValue(activity, "appkey", appkey);
		newSplash();
	}


	/**
	 * Clamps the timeout to the range 5000 to 10000 ms. For example, 0 or -1 gives 10000, 3000
	 * gives 5000, 12000 gives 10000, and 7000 is kept.
	 */
	private void setFetchTimeout(int _fetchTimeout) {
		if(_fetchTimeout <= 0) {
			fetchTimeout = OUTTIME;
		} else if (_fetchTimeout < 5000) {
            fetchTimeout = 5000;
		} else if (_fetchTimeout > OUTTIME) {
			fetchTimeout = OUTTIME;
		} else {
			fetchTimeout = _fetchTimeout;
		}
	}
	
	/**
	 * 倒数
	 */
	private void countDown() {
		// A worker thread ticks once a second and posts each label update to the main handler.
		// While paused it posts the same value each second, which stretches the total time. When
		// the loop ends it posts splashFinish.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int hold = showTime;
				if(kInterval > 0){
					hold=kInterval;
				}
				
				for (int i = hold; i > 0; ) {
					if(!pause){
						i--;
					}
	                // Ends the forced window after forcedDisplayTime decrements. With showTime 15
	                // and forcedDisplayTime 5, the flag clears when i reaches 10, and from then on
	                // close, skip and finish take effect.
	                if(i == showTime - forcedDisplayTime){
	                    isForcedDisplayTime = false;
	                }
					// The loop variable changes, so it is copied into a value the posted Runnable
					// can capture.
					int index = i;
	                handler.post(new Runnable() {
	
	                    @Override
	                    public void run() {
	                    	if(!isDestory){
								String str = String.valueOf(index);
								String downtime = "广告 "+ str + "秒" ;
								// During the forced window the label shows only the seconds;
								// afterwards, for a video ad, the label is widened to 130dp to fit
								// the back-key skip hint.
								if(isForcedDisplayTime){
									//强制展示时间
								}else if(_materielType == Constants.materielType.MATERIEL_TYPE_VIDEO){
									//如果超出强制展示时间 并且是视频广告
									FrameLayout.LayoutParams param_tv_hold = new FrameLayout.LayoutParams(
											WindowSizeUtils.dip2px(_activity, 130),
											WindowSizeUtils.dip2px(_activity, 35));
									param_tv_hold.gravity = Gravity.TOP|Gravity.RIGHT;
									param_tv_hold.rightMargin = 10;
									param_tv_hold.topMargin = 10;
									tv_hold.setLayoutParams(param_tv_hold);
									downtime = "广告 "+ str + "秒|按返回键跳过";
								}else{
									//如果超出强制展示时间 并且不是视频广告
									downtime = "广告 "+ str + "秒";
								}
								tv_hold.setText(downtime);
	                        }
	                    }
	                });
	                // The interrupt is only printed, so the loop continues and the tick is just
	                // shortened.
	                try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            }
	            // splashFinish does nothing while isForcedDisplayTime is still set, so the finish
	            // event depends on the countdown having passed the forced window.
	            handler.post(new Runnable() {
	    			
	    			@Override
	    			public void run() {
	    				if(!isDestory && _activity != null){
	    					splashFinish();
	    				}
	    			}
	    		});
			}
		}).start();
	}
	
	private void checkTimeout() {
		// The delayed check reads isPreparedFinish, which is set by a cached video file, a
		// finished download, an arriving bitmap or a fully loaded page; if none of these happened
		// within fetchTimeout ms, and the ad has not failed or been destroyed, the splash fails as
		// timed out.
		timeoutThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The thread only schedules the check; the check itself runs on the main handler
				// after fetchTimeout ms.
				if(!isDestory){
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							if(!isPreparedFinish && !isDestory){
								splashFailed(Failed.FAILED_REQUEST_OUTTIME);
							}
						}
						
					}, fetchTimeout);
				}
			}
			
		});
		timeoutThread.start();
	}
	
	/**
	 * Video is not shown in the dialog. It plays in a new full-screen layer added to the activity
	 * content, with the stored volume and an 80dp countdown. In debug mode a red banner marks the
	 * test environment. The show report and the countdown start right after playback starts.
	 */
	private void videoSplash(String _mediaPath) {
		mediaPath = _mediaPath;
		LayoutParams aparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		activityView = new FrameLayout(_activity);
		_activity.addContentView(activityView, aparams);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		videoPlayer = new VideoPlayerView(_activity, SplashAD.this);
		videoPlayer.setVolume(mLeftVolume, mRightVolume);
		videoPlayer.showCountDown(WindowSizeUtils.dip2px(_activity, 80));
		videoPlayer.setText("广告", true);
		videoPlayer.setData(_mediaPath);
		videoPlayer.start();
		activityView.addView(videoPlayer, params);
		
		if(TvBlackDebug.isDebugMode()){
			TextView textView = new TextView(_activity);
			textView.setText("注意：现在是测试环境");
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(Color.RED);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(25);
			activityView.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		onSplashShow();
		countDown();
	}
	
    /**
     * Downloads the ad video to mediaPath, then plays it or fails the splash.
     */
    private void downloadVideo(String path) {

		Downloader downer = new Downloader(_activity, new Downloader.DownloadListener() {
			
			@Override
			public void onDownloadComplate(boolean flag, int id, String apkPath, String fileType) {
				// A download that ends after the ad failed or was destroyed is dropped.
				if(isDestory){
					return;
				}
				if(flag){
					TvBlackDebug.i(TAG,"onDownloadComplate path = " + apkPath);
					isPreparedFinish = true; 
					// For a playlist, the file is read for its URLs. The third URL is played when
					// there are at least three, otherwise the last one: five URLs give index 2,
					// two give index 1, and none gives null and a download failure.
					if(fileType == ".m3u8"){
						ArrayList<String> urls = PreloadUtil.getUrlByFile(apkPath);
						if (urls != null && urls.size() > 0) {
							if (urls.size() >= 3) {
								apkPath = urls.get(2);
							} else {
								apkPath = urls.get(urls.size() - 1);
							}
						} else {
							apkPath = null;
						}
					}
				}
				// A failed download or an empty playlist both end as FAILED_VIDEODOWNLOAD_FAILED.
				if(flag && apkPath != null){ 
					videoSplash(apkPath);
				}else{
					splashFailed(Failed.FAILED_VIDEODOWNLOAD_FAILED);
				}
			}
		});
		
		// paterPath is the cache root plus the current year-month folder, so when that folder is
		// missing the whole vediocache root, including earlier months' folders, is deleted before
		// the new download.
		File dir = new File(paterPath);
		if(!dir.exists()||!dir.isDirectory()){
			downer.deleteDirectory(FileHandler.getFinalRootDir(_activity)+"/tvblack/tvblackAD/vediocache/");
		}
		// The download id returned here is kept in videoDownloadFlag.
		videoDownloadFlag = downer.startDownload(path, mediaPath);
	}

    /**
     * Back always consumes the key, even during the forced window, where closeSplash ignores it.
     */
    private DialogInterface.OnKeyListener _keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK){
            	closeSplash();
                return true;
            }
            return false;
        }
    };

	/**
	 * Builds the full-screen dialog with a black root that closes the ad on click. Inside it is a
	 * layout that pauses or resumes the countdown with window focus, plus a transparent
	 * non-focusable WebView and the countdown label. These views exist before any request, so the
	 * report methods can read the WebView tag at any time.
	 */
	private void createView() {
		_adDialog = FullDialogBuilder.buildFullDialog(_activity);
		_adDialog.setOnKeyListener(_keyListener);
		splashDialogView = new FrameLayout(_activity);
		splashDialogView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		splashDialogView.setBackgroundColor(Color.BLACK);
		_adDialog.setContentView(splashDialogView);


		// Focus loss, for example another window in front, pauses the countdown, and regaining
		// focus resumes it.
		splashDialogHouse = new FrameLayout(_activity) {
			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				if (hasWindowFocus) {//页面可见
					resume();
				} else {
                    pause();
                }
			}
		};
		FrameLayout.LayoutParams house_param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		house_param.gravity = Gravity.CENTER;
		splashDialogView.addView(splashDialogHouse, house_param);
		splashDialogView.setOnClickListener(this);
		
		//创建webView
		splashWebView = WebViewUtils.buildWebViewWithTransparentBackground(_activity);
		splashWebView.setWebViewClient(new MyWebViewClient());
        LayoutParams paramWeb = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        splashWebView.setLayoutParams(paramWeb);
        splashWebView.setFocusable(false);  
        splashWebView.setFocusableInTouchMode(false);
        //创建“跳过”提示view
        tv_hold = new TextView(_activity);
        // Alpha 102 of 255 gives a translucent black background, and alpha 204 gives mostly opaque
        // white text.
        tv_hold.setBackgroundColor(Color.argb(102, 0, 0, 0));
        tv_hold.setTextColor(Color.argb(204, 255, 255, 255));
        tv_hold.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams param_tv_hold = new FrameLayout.LayoutParams(
        		WindowSizeUtils.dip2px(_activity, 70),
				WindowSizeUtils.dip2px(_activity, 35));
        param_tv_hold.gravity = Gravity.TOP|Gravity.RIGHT;
        param_tv_hold.rightMargin = 10;
        param_tv_hold.topMargin = 10;
        tv_hold.setLayoutParams(param_tv_hold);
        tv_hold.setClickable(true);
        tv_hold.setTextSize(12);
        // kInterval is 0 unless it has been set, so the label starts as "0" until the first
        // countdown tick.
        tv_hold.setText(String.valueOf(kInterval));
	}

	/**
	 * The request time is recorded first for the latency report. Views are built before the
	 * failure path, because onSplashFailed reads the WebView tag. The timeout starts before the
	 * request, so it covers the whole round trip.
	 */
	private void newSplash() {
		last_request_time = System.currentTimeMillis();
		//创建初始化视图信息
		createView();
		if(_activity == null){
			splashFailed(Failed.FAILED_REQUEST_PARAMS_ERROR);
			return;
		}
		// This local handler shadows the main-thread Handler field, so inside the AsyncTask below,
		// handler means the web request handler.
		TvBlackADWebHandler handler = new TvBlackADWebHandler(Constants.url.getSplashUrl(), _activity);
		//启动计时器
		checkTimeout();
		// request for ad
		AsyncTask<Void, Void, Boolean> async = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean b = true;
				try {
					// Builds the request body in the background, because the device and app
					// parameters are gathered there; any exception turns into a parameter error on
					// the main thread.
					JSONObject parme = new JSONObject();
					parme.put("id", "0");
					parme.put("adLocationID", adLocationID);
					parme.put("sdkVersion", "androidSplash1.0.0");
					parme.put("initBackData", new JSONObject());
					parme.put("device", RequestParamUtils.buildDeviceParam(_activity, false));
					parme.put("app", RequestParamUtils.buildAppParam(_activity, ADConfig.getString(_activity, "appkey")));
					parme.put("imp", RequestParamUtils.buildImpressionSplashParam());
					parme.put("is_tail", 0);
					parme.put("test", 0);
					handler.addValue(parme);
				} catch (Exception e) {
					b = false;
					TvBlackDebug.e(TAG,"",e);
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(!result){
					splashFailed(Failed.FAILED_REQUEST_PARAMS_ERROR);
					TvBlackDebug.e(TAG, "参数获取错误");
				}else{
					
					handler.request(new HttpCallBack() {
						@Override
						public void onCallBack(String data, String msg) {
							if(!isDestory){
								TvBlackDebug.v(TAG,"------------1" + data);
								// A null payload from the request handler is treated as a timeout.
								if(data == null){
									//超时
									splashFailed(Failed.FAILED_REQUEST_OUTTIME);
									return;
								}
								try {
									JSONObject jobj = new JSONObject(data);
									TvBlackDebug.v(TAG,"------------2" + data);
									String responseCode = jobj.getString("code");
									// Only code "0" with a non-null seatbid counts as a fill; any
									// other code, or a missing seatbid, is reported as no fill.
									if(responseCode != null && !"null".equals(responseCode) && "0".equals(responseCode) &&
											!jobj.isNull("seatbid")){
										ADResponse response = ResponseParseUtils.parseResponseJson(_activity, jobj);
										if (response == null) {
											splashFailed(Failed.FAILED_SHOW_UNPARSING);
											TvBlackDebug.e(TAG,"开屏 广告返回解析失败！");
										} else {
											_materielType = response.getMaterielType();
											_evUrl = response.getEvUrl();
											// The parsed response is kept as the WebView tag, and
											// the show, finish, close and fail reports read it
											// back from there, so it must be set before any of
											// them run.
											splashWebView.setTag(response);
											// A video response with an empty or null ad URL is not
											// treated as an image, so it falls through to the HTML
											// branch.
											if(response.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO && _evUrl != null && !"".equals(_evUrl)){
												//广告时间
												if(response.getEvDispTime() > 0){
													showTime = response.getEvDispTime();
												}
												//强制展示时间
												if(response.getForcedDisplayTime() > 0){
													forcedDisplayTime = response.getForcedDisplayTime();
												}
												/*****视频广告开始*****/
												Date date = new Date();
												DateFormat thisDate = new SimpleDateFormat("yyyy-MM");
												String dateNowStr = thisDate.format(date);
												// Cache files live under the cache root, then the
												// year-month folder, then the MD5 of the ad URL. An
												// existing .mp4 there counts as ready at once and
												// skips the download.
												paterPath = FileHandler.getFinalRootDir(_activity)+"/tvblack/tvblackAD/vediocache/"+dateNowStr;
												mediaPath = paterPath+File.separator+StringUtils.md5(_evUrl);
												try {
													File file = new File(mediaPath+".mp4");
													if(file.exists()){
														TvBlackDebug.v(TAG,"视频文件存在");
														isPreparedFinish = true;
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												if(isPreparedFinish){
													videoSplash(mediaPath+".mp4");
												}else{
													downloadVideo(_evUrl);
												}
												/*****视频广告结束*****/
											} else if (response.getMaterielType() == Constants.materielType.MATERIEL_TYPE_IMG){
												/*****图片广告开始*****/
												_adDialog.show();
												_evUrl = response.getHtml();
												showTime = 5;
												if(response.getEvDispTime() > 0){
													showTime = response.getEvDispTime();
												}
												//强制展示时间
												if(response.getForcedDisplayTime() > 0){
													forcedDisplayTime = response.getForcedDisplayTime();
												}	
												TvBlackDebug.v(TAG, "showTime;forcedDisplayTime" + showTime +";" + forcedDisplayTime );
												// The bitmap is fetched off the main thread and
												// handed to the handle handler as message 0; a
												// failed fetch sends null.
												new Thread(new Runnable() {
													@Override
													public void run() {
														Bitmap bmp = getURLimage(_evUrl);
														Message msg = new Message();
														msg.what = 0;
														msg.obj = bmp;
														System.out.println("000");
														handle.sendMessage(msg);
													}
												}).start();
												/*****图片广告结束*****/
											} else {
												/*****HTML广告开始*****/
												_adDialog.show();
												showTime = 5;
												//广告时间
												if(response.getEvDispTime() > 0){
													showTime = response.getEvDispTime();
												}
												//强制展示时间
												if(response.getForcedDisplayTime() > 0){
													forcedDisplayTime = response.getForcedDisplayTime();
												}
												//加载html广告数据
												splashWebView.loadDataWithBaseURL(null, response.getHtml(), "text/html", "UTF-8", null);
												/*****HTML广告结束*****/
											}
										}
									}else{
										//返回数据 但无填充内容
										splashFailed(Failed.FAILED_REQUEST_NO_FILL);
										TvBlackDebug.e(TAG,"开屏 无广告");
										String message = jobj.optString("message", null);
										if(message != null){
											TvBlackDebug.e(TAG,"response message : " + message);
										}
									}
								} catch (JSONException e) {
									//返回数据解析错误
									splashFailed(Failed.FAILED_SHOW_UNPARSING);
									TvBlackDebug.e(TAG, "开屏请求失败", e);
								}
							}
						}

						// Transport errors go straight to the listener without splashFailed, so no
						// error report is sent and isDestory is left unchanged.
						@Override
						public void error(String msg) {
							if(listener != null && !isDestory){
								listener.onFail(msg);
							}
						}
					});
					super.onPostExecute(result);
				}
			}
		};
		async.execute();
	}

	@Override
	public void onClick(View v) {
		closeSplash();
	}

	/**
	 * The volume is stored and applied to the player at once if one already exists, or when the
	 * video player is created.
	 */
	public void setVolume(float volume) {
		this.mRightVolume = volume;
		this.mLeftVolume = volume;
		if(videoPlayer != null) {
			videoPlayer.setVolume(mLeftVolume, mRightVolume);
		}
	}
	
	/**
	 * Created at field initialisation with no looper argument, so it binds to the thread that
	 * constructs SplashAD.
	 */
	private Handler handle = new Handler() {
	     @Override
	     public void handleMessage(Message msg) {
	         switch (msg.what) {
	         case 0:
	        	 // A null bitmap (the fetch failed) shows nothing and leaves the failure to the
	        	 // timeout; an image arriving after a failure or destroy is dropped.
	        	 if(splashDialogHouse != null && msg.obj != null && !isDestory){
	        		 System.out.println("111");
	        		 Bitmap bmp = (Bitmap) msg.obj;
					 isPreparedFinish = true;
					 ImageView _imageView = new ImageView(_activity);
					 _imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					 splashDialogHouse.addView(_imageView);
					 splashDialogHouse.addView(tv_hold);
	        		 _imageView.setImageBitmap(bmp);
					onSplashShow();
					countDown();
	        	 }
	             break;
	         }
	     }
	 };
	 
	 /**
	  * Sets a 6 s connect timeout and no read timeout. Any exception, or a stream that cannot be
	  * decoded, returns null; the connection is always disconnected.
	  */
	 private Bitmap getURLimage(String url) {  
	        Bitmap bmp = null;  
	        HttpURLConnection conn = null;
	        try {  
	            URL myurl = new URL(url);  
	            // 获得连接  
	            conn = (HttpURLConnection) myurl.openConnection();  
	            conn.setConnectTimeout(6000);// 设置超时时间为6秒  
	            conn.setDoInput(true);  
	            conn.setUseCaches(false);// 不缓存  
	            conn.connect();  
	            InputStream is = conn.getInputStream();// 获得图片的数据流  
	            bmp = BitmapFactory.decodeStream(is);
	            is.close();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        } finally {
	            if (conn != null) {
	                conn.disconnect();
	            }
	        }  
	        return bmp;  
	    } 

	 /**
	  * The listener and the error report run before the flag is set, because onSplashFailed does
	  * not check it.
	  */
	 private void splashFailed(Failed failed) {
	 	onSplashFailed(failed);
	 	// A failure ends the ad: nothing shows, times out or finishes after it.
	 	isDestory = true;
	 }

	 /**
	  * Only notifies the listener and reports a dismiss; the dialog and views stay until the host
	  * calls destory.
	  */
	 private void closeSplash() {
		 if(!isForcedDisplayTime){
			 onSplashClose();
		 }
	 }

	 /**
	  * Reports completion with onClose(true), as opposed to the user close in closeSplash.
	  */
	 private void splashFinish() {
		 if(!isForcedDisplayTime){
			 onSplashFinish();
		 }
	 }
	 
	/**
	 * 销毁 广告控制
	 */
	public void destory() {
		isDestory = true;
		listener = null;

		if(_adDialog != null && _adDialog.isShowing()){
			_adDialog.cancel();
		}
		
		if(splashDialogHouse != null){
			splashDialogHouse.removeAllViews();
			splashDialogHouse = null;
		}
		if(splashDialogView != null){
			splashDialogView.removeView(splashDialogHouse);
			splashDialogView = null;
		}
		if(splashWebView != null) {
			splashWebView.destroy();
			splashWebView = null;
		}
		if (videoPlayer != null) {
			videoPlayer.stop();
			videoPlayer.release();
			videoPlayer = null;
		}
		if(activityView != null) {
			ViewGroup parent = (ViewGroup)activityView.getParent();
			parent.removeView(activityView);
			activityView = null;
		}
		
	}

	private void pause() {
		pause = true;
	}

	private void resume() {
		pause = false;
	}



	/**
	 * Throws a RuntimeException for a null activity, a null listener, or an empty or null position
	 * id.
	 */
	private void check(Activity activity, SplashADListener listener, String splashPosID) {
		if(activity == null){
			throw new RuntimeException("The param \"activity\" should not be null!!");
		}
		if(listener == null){
			throw new RuntimeException("The param \"listener\" should not be null!!");
		}
		if(splashPosID == null || "".equals(splashPosID)){
			throw new RuntimeException("The param \"splashPosID\" should not be null!!");
		}
	}
	/**
	 * ad show.
	 */
	private void onSplashShow() {
		if (listener != null) {
			listener.onShow();
		}
		last_show_time = System.currentTimeMillis();
		AnimationUtils.setShowAnimation(splashWebView, 500, null);
		try {
			ADResponse response = (ADResponse) splashWebView.getTag();
			int eventtype = Constants.eventtype.AD_EVENT_SHOW;
			if(response.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO){
				eventtype = Constants.eventtype.AD_EVENT_MEDIA_PLAY;
			}
			ReportEntity entity = new ReportEntity(
					ADConfig.getString(_activity, "appkey"),
					ADConfig.getString(_activity, "uuid"), 
					response.getRequestId(),
					response.getAdId(), 
					eventtype, 
					1, 
					9999, 
					1, ADConfig.getString(_activity, "initBackData"), 
					response.getRequestBackData(),
					response.getDisplayTrackerUrlString(), 
					response.getClickTrackerUrlString(), 
					null,0, last_show_time - last_request_time, 0, 0);
			TvBlackDebug.v("sddddd---------------", response.getDisplayStartTrackerUrl().toString());
			if(response.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO){
				Reporter.reportEvent(_activity, response.getDisplayStartTrackerUrl(), response.getChangeUrl(), entity);
			}else{
				Reporter.reportEvent(_activity, response.getDisplayTrackerUrl(), response.getChangeUrl(), entity);
			}  
		} catch (Exception e) {
			TvBlackDebug.e(TAG, "onSplashShow report error", e);
		}
	}
	
	/**
	 * ad request failed.
	 */
	private void onSplashFailed(Failed failed) {
		if (listener != null) {
			listener.onFail(failed.getMsg());
		}
		// 上报失败信息
		if (failed.getCode() <= 100){
			try {
				ADResponse response = null;
				if(splashWebView != null){
					Object obj = splashWebView.getTag();
					if(obj != null) {
						response = (ADResponse) obj;
					}
				}
				ReportEntity entity = new ReportEntity(
						ADConfig.getString(_activity, "appkey"),
						ADConfig.getString(_activity, "uuid"), 
						response == null ? "" :response.getRequestId(),
						response == null ? "0" : response.getAdId(), 
						Constants.eventtype.AD_EVENT_ERROR, 
						1, 
						9999,
						1, ADConfig.getString(_activity, "initBackData"), 
						response == null ? "{\"adPrice\":\"\",\"adChannel\":\"\",\"sspId\":\"\",\"adType\":\"2\",\"adLocationID\":\"" + adLocationID + "\"}" :response.getRequestBackData(),
						response == null ? "" :response.getDisplayTrackerUrlString(), 
						response == null ? "" :response.getClickTrackerUrlString(),
								null, 0, 0, 1, failed.getCode());
				Reporter.reportEvent(_activity, entity);
			} catch (Exception e) {
				TvBlackDebug.e(TAG, "onSplashFailed report error", e);
			}
		}
	}
	
	/**
	 * 播放结束
	 */
	private void onSplashFinish() {
		if (listener != null) {
			listener.onClose(true);
		}
		long current_time = System.currentTimeMillis();
		try {
			ADResponse response = (ADResponse) splashWebView.getTag();
			int eventtype = 0;
			if(response.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO){
				eventtype = Constants.eventtype.AD_EVENT_MEDIA_PLAYCOMPLETE;
			} else {
				eventtype = Constants.eventtype.AD_EVENT_SHOW_COMPLETE;
			}
			
			ReportEntity entity = new ReportEntity(
					ADConfig.getString(_activity, "appkey"),
					ADConfig.getString(_activity, "uuid"), 
					response.getRequestId(),
					response.getAdId(), 
					eventtype, 
					1, 
					9999, 
					1, ADConfig.getString(_activity, "initBackData"), 
					response.getRequestBackData(),
					response.getDisplayTrackerUrlString(), response.getClickTrackerUrlString(), null, 0, current_time - last_show_time, 0, 0);
			
			if(response.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO){
				Reporter.reportEvent(_activity, response.getDisplayFinishTrackerUrl(), response.getChangeUrl(), entity);
			}else{
				Reporter.reportEvent(_activity, entity);
			}
		} catch (Exception e) {
			TvBlackDebug.e(TAG, "onSplashShow report error", e);
		}
	}
	
	/**
	 * 点击关闭
	 */
	private void onSplashClose() {
		if (listener != null) {
			listener.onClose(false);
		}
		long current_time = System.currentTimeMillis();
		try {
			ADResponse response = (ADResponse) splashWebView.getTag();
			int eventtype = Constants.eventtype.AD_EVENT_DISMISS;
			if(response.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO){
				eventtype = Constants.eventtype.AD_EVENT_MEDIA_DISMISS;
			}
			
			ReportEntity entity = new ReportEntity(
					ADConfig.getString(_activity, "appkey"),
					ADConfig.getString(_activity, "uuid"), 
					response.getRequestId(),
					response.getAdId(), 
					eventtype, 
					1, 
					9999, 
					1, ADConfig.getString(_activity, "initBackData"), 
					response.getRequestBackData(),
					response.getDisplayTrackerUrlString(), response.getClickTrackerUrlString(), null, 0, current_time - last_show_time, 0, 0);
			Reporter.reportEvent(_activity, entity);
		} catch (Exception e) {
			TvBlackDebug.e(TAG, "onSplashShow report error", e);
		}
	}

	@Override
	public void onVideoPrepared(int width, int height, int duration) {
	
	}

	@Override
	public void onVideoCompletion() {
		
	}

	@Override
	public void onVideoError(int error) {
		if(!isDestory){
			splashFailed(Failed.FAILED_VIDEOPLAY_FAILED);
			deleteFile(mediaPath);
		}
	}
	
	/**
	 * Returns false for a missing path or a directory, and otherwise returns the result of delete.
	 */
	private boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.isFile() && file.exists()){
			return file.delete();
		}else{
			return false;
		}
	}
	
	@Override
	public void onVideoLoseFocus() {
		
	}

	@Override
	public void onVideoGetFocus() {
		
	}
	
	/**
	 * 网页加载时的请求
	 */
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			TvBlackDebug.v(TAG, "errorCode=" + errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			// Here handler is the main-thread field, because the shadowing local exists only
			// inside newSplash.
			int progress = view.getProgress();
			TvBlackDebug.v(TAG,"开屏进度=" + progress + "%");
			// A page finished after the ad is shown (a link inside it) or after it ended starts no
			// check.
			if (isPreparedFinish || isDestory) {
				return;
			}
			// The WebView and label are added only once, the first time progress reaches 100.
			// Below that, the check repeats every second until it does or the timeout fails the
			// splash.
			if (progress >= 100 && !isPreparedFinish) {
				isPreparedFinish = true;
				splashDialogHouse.addView(splashWebView);
				splashDialogHouse.addView(tv_hold);
				onSplashShow();
				countDown();
			}else{
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						TvBlackDebug.v(TAG, "过1秒后再次检测进度");
						onPageFinished(view, url);
					}
				}, 1000);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in the same WebView, and returning true stops the system from
			// opening it elsewhere.
			view.loadUrl(url);
			return true;
		}
	}
	
}
