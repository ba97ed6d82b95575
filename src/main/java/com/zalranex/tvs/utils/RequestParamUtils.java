/*
 * Builds the JSON parts of an ad request: the app, device, user, geo, impression and film objects.
 * buildDeviceParam gathers identifiers, screen metrics, network type and orientation, and nests
 * the geo object from buildGeoParam. It also stores the screen size through ADConfig. Every
 * builder catches any exception, prints the stack trace and returns whatever it had filled so far,
 * so a failure gives a partial or empty result instead of throwing. Each impression builder
 * returns an array with at most one entry, and that entry's id is "0".
 */
package com.zalranex.tvs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import com.zalranex.tvs.constants.Constants;
import com.zalranex.tvs.utils.display.ScreenModeHandler;
import com.zalranex.tvs.utils.display.WindowSizeUtils;
import com.zalranex.tvs.utils.other.AppInfoHandler;
import com.zalranex.tvs.utils.other.ConfigValueHandler;
import com.zalranex.tvs.utils.other.PhoneInfoHandler;
import com.zalranex.tvs.utils.sp.ADConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestParamUtils {
	public final static String TAG = "RequestParamUtils";

	// 组织Geo对象
	public static JSONObject buildGeoParam(Activity activty) {
		// Reads the permissions that the app declares in its manifest, not the runtime grants. The
		// real location is sent only when both fine and coarse location are declared. Otherwise
		// lat and lon are the string "0.0" and time is "0".
		JSONObject geoJson = new JSONObject();
		try {
			boolean isHasPosionPermission = false, isHasCoarsePosionPermission = false;
			PackageManager pm = activty.getPackageManager();
			PackageInfo packageInfo = null;
			try {
				String packageName = AppInfoHandler.getPackageName(activty);
				// The GET_PERMISSIONS flag is what fills requestedPermissions. Without it that
				// array comes back null and neither location flag could be set.
				packageInfo = pm.getPackageInfo(packageName,
						PackageManager.GET_PERMISSIONS);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String[] permissions = packageInfo.requestedPermissions;
			if (permissions != null) {
				for (String permission : permissions) {
					if ("android.permission.ACCESS_COARSE_LOCATION"
							.equals(permission)) {
						isHasCoarsePosionPermission = true;

					}
					if ("android.permission.ACCESS_FINE_LOCATION"
							.equals(permission)) {
						isHasPosionPermission = true;
					}
				}
			}

			// 同时声明了粗略和精确定位权限时才提交位置
			if (isHasPosionPermission && isHasCoarsePosionPermission) {
				TvBlackDebug.v(TAG, "提交位置");
				PhoneInfoHandler.Location location = PhoneInfoHandler.getLocation(activty);
				geoJson.put("lat", location.lat);
				geoJson.put("lon", location.lng);
				geoJson.put("time", location.time);
			} else {
				TvBlackDebug.v(TAG, "不提交位置");
				geoJson.put("lat", "0.0");
				geoJson.put("lon", "0.0");
				geoJson.put("time", "0");
			}

			// Whichever branch ran, type is always 1 and region, city and zip are always empty
			// strings.
			geoJson.put("type", 1);
			geoJson.put("country", PhoneInfoGetter.getISOCountryCode(activty));
			geoJson.put("region", "");
			geoJson.put("city", "");
			geoJson.put("zip", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return geoJson;
	}

	// 组织User对象
	public static JSONObject buildUserParam() {
		// Gender, age and keywords are all sent as empty strings.
		JSONObject geoJson = new JSONObject();
		try {
			geoJson.put("gender", "");
			geoJson.put("age", "");
			geoJson.put("keywords", "");
			geoJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return geoJson;
	}

	// 组织App对象
	public static JSONObject buildAppParam(Activity activity, String appKey) {
		JSONObject appjson = new JSONObject();
		try {
			appjson.put("appKey", appKey);

			// The label and versionName are looked up for the caller's own package. If either
			// lookup throws, every key after appKey is skipped and the object holds only appKey.
			PackageManager pm = activity.getApplicationContext()
					.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					activity.getPackageName(), 0);
			PackageInfo packageInfo = pm.getPackageInfo(
					activity.getPackageName(), 0);

			appjson.put("appChannel", ConfigValueHandler.getChannel(activity));
			appjson.put("name", String.valueOf(pm.getApplicationLabel(appInfo)));
			appjson.put("ver", packageInfo.versionName);
			appjson.put("bundle", activity.getPackageName());
			// paid is always 0, and storeurl, keywords and sspId are always empty.
			appjson.put("paid", 0);
			appjson.put("storeurl", "");
			appjson.put("keywords", "");
			appjson.put("sspId", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return appjson;
	}

	// 组织Device对象
	public static JSONObject buildDeviceParam(Activity activity,
			Boolean isInit) {
		JSONObject dvjson = new JSONObject();
		try {
			
			// 仅在初始化时收集这些参数
			if( isInit) {
				dvjson.put("sdkVersion", "androidSplash1.0.0");
				dvjson.put("brand", PhoneInfoHandler.getManufacture());
			}
			
			
			

			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			int densityDpi = dm.densityDpi;

			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			
			// The screen size is saved before any identifier is read. It is therefore stored even
			// if a later call throws and the rest of the object stays incomplete.
			ADConfig.putValue(activity, "screenWidth", screenWidth);
			ADConfig.putValue(activity, "screenHeight", screenHeight);
			
			
			dvjson.put("imei", PhoneInfoHandler.getDeviceID(activity));
			dvjson.put("imsi", PhoneInfoHandler.getIMSI(activity));
			dvjson.put("androidId", PhoneInfoHandler.getAndroidID(activity));

			 // idfa, androidAdId, idfv and openudid are always sent as empty strings.
			 dvjson.put("idfa", "");

			String macstr = PhoneInfoHandler.getMAC(activity);
			TvBlackDebug.v(TAG, "MAC=" + macstr);
			dvjson.put("mac", macstr);
			dvjson.put("model", PhoneInfoHandler.getModel());
			dvjson.put("androidAdId", "");
			dvjson.put("plmn", PhoneInfoHandler.getPLMN(activity));
			dvjson.put("w", screenWidth);
			dvjson.put("h", screenHeight);
			dvjson.put("dpi", densityDpi);

			// app的版本
			dvjson.put("appVersion", AppInfoHandler.getAppVersionName(activity));

			// 操作系统
			dvjson.put("os", "0");
			dvjson.put("osv", PhoneInfoHandler.getAndroidVersionCode());
			dvjson.put("make", PhoneInfoHandler.getBrand());

			// 设备类型
			dvjson.put("devicetype",
					WindowSizeUtils.getDeviceType(activity));
			// dnt is always 0 and adt is always 1.
			dvjson.put("dnt", 0);
			// adt：广告投放类型
			dvjson.put("adt", 1);
			// 手机当前的网络
			dvjson.put("connectiontype",
					NewWorkUtils.getConnectionType(activity));
			// 屏幕方向
			dvjson.put("orientation",
					ScreenModeHandler.getScreenMode(activity));

			dvjson.put("idfv", "");
			dvjson.put("openudid", "");
			// The nested geo object is built by buildGeoParam with the same activity, so its
			// declared-permission check and its zeroed fallback apply here as well.
			dvjson.put("geo", buildGeoParam(activity));
			// 语言
			dvjson.put("local", PhoneInfoHandler.getLanguage());

			// wifiList 置为空数组
			JSONArray wifiList = new JSONArray();
			dvjson.put("wifiList", wifiList);

			// When the Google Play flag is set, cellInfo is the number 0 and TelephonyManager is
			// never queried. Otherwise the id is read from the current cell location.
			if (Constants.getIsGooglePlayVersion()) {
				dvjson.put("cellInfo", 0);
			} else {
				TelephonyManager tele = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				CellLocation cellLocation = tele.getCellLocation();

				// cid stays 0 when the cell location is null or is neither type. A GSM location
				// gives its cell id, and a CDMA location gives its base station id.
				int cid = 0;
				if (cellLocation != null
						&& cellLocation instanceof GsmCellLocation) {
					TvBlackDebug.v(TAG, "GSM");
					cid = ((GsmCellLocation) cellLocation).getCid();
				}

				if (cellLocation != null
						&& cellLocation instanceof CdmaCellLocation) {
					cid = ((CdmaCellLocation) cellLocation).getBaseStationId();
					TvBlackDebug.v(TAG, "CDMA");
				}

				dvjson.put("cellInfo", cid);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dvjson;
	}

	// 显示Banner
	public static JSONArray buildImpressionBannerParam(Activity activity,
			int w, int h) {
		// For example, (activity, 320, 50) yields
		// [{"id":"0","instl":0,"splash":0,"adtype":<AD_Banner
		// code>,"banner":{"w":320,"h":50,"pos":0}}].
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject impJson = new JSONObject();
			impJson.put("id", "0");

			impJson.put("instl", 0);
			impJson.put("splash", 0);
			impJson.put("adtype", Constants.AD_Type.AD_Banner.getCode());

			JSONObject banner = new JSONObject();
			banner.put("w", w);
			banner.put("h", h);
			banner.put("pos", 0);
			impJson.put("banner", banner);

			jsonArray.put(impJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	// 显示插屏
	public static JSONArray buildImpressionIntersititialParam() {
		// Interstitial impressions set instl to 1 and carry no banner object. The splash builder
		// below differs only in setting splash to 1 instead, with its own adtype.
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject impJson = new JSONObject();
			impJson.put("id", "0");

			impJson.put("instl", 1);
			impJson.put("splash", 0);
			impJson.put("adtype", Constants.AD_Type.AD_Instl.getCode());

			jsonArray.put(impJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	// 显示Splash
	public static JSONArray buildImpressionSplashParam() {
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject impJson = new JSONObject();
			impJson.put("id", "0");

			impJson.put("instl", 0);
			impJson.put("splash", 1);
			impJson.put("adtype", Constants.AD_Type.AD_Splash.getCode());

			jsonArray.put(impJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	

	public static JSONArray buildImpressionVedioParam(Activity activity,
			int w, int h) {
		JSONArray jsonArray = new JSONArray();
		try {
			// Video impressions have no instl, splash or adtype keys. They carry only a video
			// object holding the given size and two MIME types.
			JSONObject impJson = new JSONObject();
			impJson.put("id", "0");

			JSONObject vedioObject = new JSONObject();
			vedioObject.put("w", w);
			vedioObject.put("h", h);

			JSONArray mime = new JSONArray();
			mime.put("video/x-ms-wmv");
			mime.put("video/x-flv");
			vedioObject.put("mimes", mime);

			impJson.put("video", vedioObject);

			jsonArray.put(impJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	// 显示广告
	public static JSONArray buildImpressionADParam(Constants.AD_Type adtype) {
		// Delegates with zero width, height and pos, so a banner object with all three set to 0 is
		// still sent.
		return buildImpressionADParam(adtype, 0, 0, 0);
	}

	// 显示可变广告
	public static JSONArray buildImpressionADParam(Constants.AD_Type adtype, int w,
			int h, int pos) {
		// Here adtype and pos come from the caller. For example, (AD_Banner, 320, 50, 0) produces
		// the same JSON as buildImpressionBannerParam(activity, 320, 50).
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject impJson = new JSONObject();
			impJson.put("id", "0");

			impJson.put("instl", 0);
			impJson.put("splash", 0);
			impJson.put("adtype", adtype.getCode());

			JSONObject banner = new JSONObject();
			banner.put("w", w);
			banner.put("h", h);
			banner.put("pos", pos);
			impJson.put("banner", banner);

			jsonArray.put(impJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	// 组织film对象
	public static JSONObject buildFilmParam(String filmSource,
			String filmName, String filmAnthology) {
		JSONObject filmJson = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a null argument leaves that key
			// out of the result.
			filmJson.put("filmSource", filmSource);
			filmJson.put("filmName", filmName);
			filmJson.put("filmAnthology", filmAnthology);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return filmJson;
	}

	

}
