/*
 * Holds the shared constants for the ad code: configuration keys, endpoint URL builders, event and
 * click type codes, report placeholder keys, cache directory paths and the ad and material type
 * enums. Most values are compile-time literals. The config file name and the host strings are
 * decoded through TvBlackDes3Util.decodeDes3 when their class is initialized, and the production
 * host is then rewritten once in a static block. Every URL getter checks TvBlackDebug.isDebugMode
 * on each call, so toggling debug mode at runtime switches hosts without any cached state. The
 * only mutable state is the Google Play flag and the private host strings.
 */
package com.zalranex.tvs.constants;

import com.zalranex.tvs.utils.TvBlackDebug;
import com.zalranex.tvs.utils.encrypt.TvBlackDes3Util;

public class Constants {
	/**
	 * Stored boxed, so the setter may store null and the getter hands that null back unchanged.
	 */
	private static Boolean IS_GOOGLEPLAY_VERSION = false;
	
    public static final String NODE_CHANNEL_GAMEID = "infos";
    public static final String KEY_CHANNEL = "ChannelID";
    /**
     * 游戏ID
     */
    public static final String KEY_GAMEID = "GameID";
    public static final String CORRECT_CODE = "0";
    /**
     *是否使用MM渠道号
     */
    public static final String KEY_USE_MM_CHANNEL = "USE_MM_CHANNEL";

    /**
     * Evaluated once when Constants is initialized, by passing the literal through
     * TvBlackDes3Util.decodeDes3; the readable value never appears in source.
     */
    public static final String FILE_CONFIG = TvBlackDes3Util.decodeDes3("itgTGJvDwd84f+FoVLcnjg==");

    public static final int UUID_LENGTH = 32;
    public static final String OS = "0";
    public static final String VERSION = "androidSplash1.0.0";
    public static Boolean getIsGooglePlayVersion() {
		return IS_GOOGLEPLAY_VERSION;
	}
	public static void setIsGooglePlayVersion(Boolean iSGOOGLEPLAYVERSION) {
		IS_GOOGLEPLAY_VERSION = iSGOOGLEPLAYVERSION;
	}
    /**
     * Builds each endpoint as host + AD_URL_2 + action by plain concatenation, so no slash is
     * added between the host and "ott/2.0/"; the host value must supply it.
     */
    public static final class url{
    	private static String HOST_AD_TEST_EXTERNAL = TvBlackDes3Util.decodeDes3("nAGqWZw6f01PtB0rGjWb0irwUMd0FqNWd4JwyP8XXaM=");
    	/**
    	 * Starts as the same decoded value as HOST_AD_TEST_EXTERNAL; debug-mode URLs read this
    	 * field, not the external one.
    	 */
    	private static String HOST_AD_TEST = HOST_AD_TEST_EXTERNAL;
    	private static String HOST_AD = TvBlackDes3Util.decodeDes3("nAGqWZw6f016zclc362UBbf6MLPh5ALp");
    	private static final String AD_URL_2 = "ott/2.0/";
    	static{
    		// Static blocks run after the field initializers above them, so HOST_AD is already
    		// decoded here; every occurrence of the first name is replaced, and the string is
    		// unchanged if it has none. The test host is not touched.
    		HOST_AD = HOST_AD.replace("host-a.example", "host-b.example");
    	}
    	/**
    	 * Debug mode is read on every call rather than cached; with debug on the result is
    	 * HOST_AD_TEST + "ott/2.0/init", otherwise HOST_AD + "ott/2.0/init".
    	 */
    	public static String getInitUrl(){
    		String url = "";
    		boolean bDebug = TvBlackDebug.isDebugMode();
    		if (bDebug) {
    			url = HOST_AD_TEST + AD_URL_2 + "init";
			}else {
				url = HOST_AD + AD_URL_2 + "init";
			}
    		return url;
    	}
    	/**
    	 * This getter and the patch, screen, banner, interstitial, ad and media getters all build
    	 * the same "ott/2.0/get" URL, so they differ only in name.
    	 */
    	public static String getSplashUrl(){
    		String url = "";
    		boolean bDebug = TvBlackDebug.isDebugMode();
    		if (bDebug) {
    			url = HOST_AD_TEST + AD_URL_2 + "get";
			}else {
				url = HOST_AD + AD_URL_2 + "get";
			}
    		return url;
    	}
    	public static String getPatchUrl(){
    		String url = "";
    		boolean bDebug = TvBlackDebug.isDebugMode();
    		if (bDebug) {
    			url = HOST_AD_TEST + AD_URL_2 + "get";
			}else {
				url = HOST_AD + AD_URL_2 + "get";
			}
    		return url;
    	}
    	public static String getScreenUrl(){
    		String url = "";
    		boolean bDebug = TvBlackDebug.isDebugMode();
    		if (bDebug) {
    			url = HOST_AD_TEST + AD_URL_2 + "get";
			}else {
				url = HOST_AD + AD_URL_2 + "get";
			}
    		return url;
    	}
    	public static String getBannerUrl(){
    		String url = "";
    		boolean bDebug = TvBlackDebug.isDebugMode();
    		if (bDebug) {
    			url = HOST_AD_TEST + AD_URL_2 + "get";
			}else {
				url = HOST_AD + AD_URL_2 + "get";
			}
    		return url;
    	}
    	public static String getInterstitialUrl(){
    		String url = "";
    		boolean bDebug = TvBlackDebug.isDebugMode();
    		if (bDebug) {
    			url = HOST_AD_TEST + AD_URL_2 + "get";
			}else {
				url = HOST_AD + AD_URL_2 + "get";
			}
    		return url;
    	}
    	public static String getAdUrl(){
    		String url = "";
    		boolean bDebug = TvBlackDebug.isDebugMode();
    		if (bDebug) {
    			url = HOST_AD_TEST + AD_URL_2 + "get";
			}else {
				url = HOST_AD + AD_URL_2 + "get";
			}
    		return url;
    	}
    	/**
    	 * Gives host + "ott/2.0/report", the same URL getMediaEvent_chanalreportUrl returns.
    	 */
    	public static String getEvent_reportUrl(){
			String url = "";
			boolean bDebug = TvBlackDebug.isDebugMode();
			if (bDebug) {
				url = HOST_AD_TEST + AD_URL_2 + "report";
			}else {
				url = HOST_AD + AD_URL_2 + "report";
			}
			return url;
		}
    	public static String getMediaUrl(){
    		String url = "";
    		boolean bDebug = TvBlackDebug.isDebugMode();
    		if (bDebug) {
    			url = HOST_AD_TEST + AD_URL_2 + "get";
			}else {
				url = HOST_AD + AD_URL_2 + "get";
			}
    		return url;
    	}
    	/**
    	 * This is the only getter using the "evReport" action; the other report getters use
    	 * "report".
    	 */
    	public static String getMediaEvent_reportUrl(){
			String url = "";
			boolean bDebug = TvBlackDebug.isDebugMode();
			if (bDebug) {
				url = HOST_AD_TEST + AD_URL_2 + "evReport";
			}else {
				url = HOST_AD + AD_URL_2 + "evReport";
			}
			return url;
		}
    	public static String getMediaEvent_chanalreportUrl(){
			String url = "";
			boolean bDebug = TvBlackDebug.isDebugMode();
			if (bDebug) {
				url = HOST_AD_TEST + AD_URL_2 + "report";
			}else {
				url = HOST_AD + AD_URL_2 + "report";
			}
			return url;
		}
    	
    }
    /**
     * Event codes are sparse: 7 and 8 are not assigned, so the numbers are not contiguous and
     * cannot double as array indexes.
     */
    public static final class eventtype{
    	public final static int AD_EVENT_SHOW               = 0;      // 展示
        public final static int AD_EVENT_CLICK              = 1;      // 点击
        public final static int AD_EVENT_START_DOWNLOAD     = 2;      // 下载开始
        public final static int AD_EVENT_SHOW_COMPLETE      = 3;      // 展示完成
        public final static int AD_EVENT_DOWNLOAD_COMPLATE  = 4;      // 下载完成
        public final static int AD_EVENT_ACTIVE             = 5;      // 激活
        public final static int AD_EVENT_CANCEL             = 6;      // 取消下载
        public final static int AD_EVENT_REQUEST            = 9;      // 请求
        public final static int AD_EVENT_SHOW_CHANCE        = 10;     // 展示机会
        public final static int AD_EVENT_DISMISS            = 11;	    //广告退出
        public final static int AD_EVENT_ERROR              = 12;	    //广告错误
        
        /**
		 *激励视频相关事件
		 */
    	public final static int AD_EVENT_MEDIA_PLAY			= 13; //播放	
    	public final static int AD_EVENT_MEDIA_PLAYCOMPLETE	= 14; //播放完成
    	public final static int AD_EVENT_MEDIA_REPLAY		= 15; // 重看
    	public final static int AD_EVENT_MEDIA_DISMISS  	= 16; // 退出
    	public final static int AD_EVENT_MEDIA_PAGESHOW		= 17; // 卖点页面展示
    	public final static int AD_EVENT_MEDIA_PAGECLICK	= 18; // 卖点页面点击
    	public final static int AD_EVENT_MEDIA_PAGEDOWNLOAD = 19; // 卖点页面下载
    }
    /**
     * String keys, most ending in "_val"; the click-up pair uses a different, prefixed form, so
     * code matching these keys must use the exact constants.
     */
    public final static class macro{
		public final static String DISP_TIME 				= "dispTime_val";
		public final static String DISP_STATUS 				= "dispStatus_val";
		public final static String SCREEN_STATUS 			= "screenStatus_val";
		public final static String EVENT_TYPE 				= "eventType_val";
		public final static String RESULT 					= "result_val";
		public final static String RESULT_REASON 			= "resultReason_val";
		public final static String CLICK_DOWN_X 			= "clickX_val";
		public final static String CLICK_DOWN_Y 			= "clickY_val";
		public final static String CLICK_UP_X 				= "TvBlack_ADSERVICE_CLICK_UP_X";
		public final static String CLICK_UP_Y 				= "TvBlack_ADSERVICE_CLICK_UP_Y";
		public final static String CLICK_PERIOD_TIME 		= "clickPeriod_val";
		public final static String SHOW_PERIOD_TIME 		= "showPeriod_val";
		public final static String SHOW_AREA_WIDTH 			= "showAreaWidth_val";
		public final static String SHOW_AREA_HEIGHT 		= "showAreaHeight_val";
		
	}
    /**
     * Each path starts with "/" and ends with "/" under the same HOST_DIR, so a file name can be
     * appended directly, e.g. IMAGE_CACHE + "a.png" gives "/tvblack/tvblackAD/cache/a.png".
     */
    public final static class dir{
		private static final String HOST_DIR = "/tvblack/tvblackAD/";
		/** 视频缓存*/
		public  final static String VIDEO_CACHE = HOST_DIR + "vediocache/";
		/** 图片缓存目录*/
		public  final static String IMAGE_CACHE = HOST_DIR + "cache/";
		public  final static String DIR_APK = HOST_DIR + "apk/";
		public  final static String DIR_IMAGE = HOST_DIR + "image/";
		public  final static String DIR_LOG = HOST_DIR + "log/";
		public final static String DIR_MEDIA = HOST_DIR + "media/";

		public static final String HTML_TEMP = HOST_DIR + "html/";
	
	}
    public final static class clicktype{
		public final static int CLICK_TYPE_DOWNLOAD 		= 1; // 点击下载
		public final static int CLICK_TYPE_EXPLORER 		= 2; // 点击在内嵌浏览器打开
		public final static int CLICK_TYPE_SYSTEM_EXPLORER 	= 3; // 点击在系统浏览器打开
	}
    /**
     * Codes run 0 to 10 in declaration order, so each code equals ordinal(); no lookup by code is
     * defined here, unlike materielType.
     */
    public static enum AD_Type {
		AD_Banner(0, "Banner"),
		AD_Instl(1, "插屏"),
		AD_Splash(2, "开屏"),
		AD_Native(3, "原生信息流"),
		AD_Video(4, "激励视频"),
		AD_Screen(5, "屏保"),
		AD_Patch(6, "映前视频"),
		AD_Pause(7, "暂停"),
		AD_Quit(8, "内容退出"),
		AD_AppQuit(9, "退出应用"),
		AD_ContentSuspend(10, "内容悬浮");

		private int code;
		private String msg;

		/**
		 * The msg values are display labels, mostly in Chinese, and carry no logic.
		 */
		private AD_Type(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}
		public int getCode() {
			return code;
		}
		public String getMsg() {
			return msg;
		}
	}

	public static enum materielType {
		MATERIEL_TYPE_IMG(0, "图片"),
		MATERIEL_TYPE_IMAG_TEXT(1, "图文"),
		MATERIEL_TYPE_TEXT(2, "文本"),
		MATERIEL_TYPE_VIDEO(3, "视频"),
		MATERIEL_TYPE_HTML(4, "html"),
		MATERIEL_TYPE_OTHER(5, "其他"),
		MATERIEL_TYPE_HTMLURL(6, "htmlUrl"),
		MATERIEL_TYPE_NATIVE(7, "原生 "),
		MATERIEL_TYPE_HTML5(8, "H5"),
		MATERIEL_TYPE_RICHMEDIA(9, "富媒体"),
		MATERIEL_TYPE_INTERACTIVE(10, "可交互"),
		;	
		private int code;
		private String msg;

		materielType(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}
		public int getCode() {
			return code;
		}
		public String getMsg() {
			return msg;
		}
		/**
		 * Overloads the enum's built-in valueOf(String) with an int lookup; codes 0 to 10 map one
		 * to one, for example 3 gives MATERIEL_TYPE_VIDEO. Any other code, such as 11 or -1,
		 * matches no case and returns null rather than throwing, so callers must check for null.
		 */
		public static materielType valueOf(int code) {
			materielType mType = null;
			switch(code) {
			case 0:
				mType = MATERIEL_TYPE_IMG;
				break;
			case 1:
				mType = MATERIEL_TYPE_IMAG_TEXT;
				break;
			case 2:
				mType = MATERIEL_TYPE_TEXT;
				break;
			case 3:
				mType = MATERIEL_TYPE_VIDEO;
				break;
			case 4:
				mType = MATERIEL_TYPE_HTML;
				break;
			case 5:
				mType = MATERIEL_TYPE_OTHER;
				break;
			case 6:
				mType = MATERIEL_TYPE_HTMLURL;
				break;
			case 7:
				mType = MATERIEL_TYPE_NATIVE;
				break;
			case 8:
				mType = MATERIEL_TYPE_HTML5;
				break;
			case 9:
				mType = MATERIEL_TYPE_RICHMEDIA;
				break;
			case 10:
				mType = MATERIEL_TYPE_INTERACTIVE;
				break;	
			}
			return mType;
		}	
	}
}
