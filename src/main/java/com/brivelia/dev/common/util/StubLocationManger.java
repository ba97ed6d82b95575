/*
 * Looks up location fields (country, region, city, area, ISP, IP) in preferences. On a miss, it
 * fills the preferences from SoManagerUtil.getLocationInfo on a background thread. Every getter
 * goes through getLocationForKey, so the first call for a key can return an empty value while
 * later calls see the stored one.
 */
package com.brivelia.dev.common.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.sp.PreferenceUtil;

public class StubLocationManger {
	public final static String KEY_COUNTRY = "country"; //国家
	public final static String KEY_COUNTRY_ID = "country_id";	//国家ID
	public final static String KEY_REGION = "region"; //省份
	public final static String KEY_REGION_ID = "region_id"; //省份ID
	public final static String KEY_CITY = "city"; //城市名称
	public final static String KEY_CITY_ID = "city_id";	//城市ID
	public final static String KEY_AREA = "area"; //区域名称
	public final static String KEY_AREA_ID = "area_id"; //区域ID
	public final static String KEY_ISP = "isp"; //网络运营商
	public final static String KEY_ISP_ID = "isp_id"; //网络运营商ID
	public final static String KEY_IP = "ip"; //IP 地址
	/**
	 * Holds the last value read by getLocationForKey; it is shared static state, written under the
	 * class lock.
	 */
	public static String mInfo = null;
	
	public static String getCountry(Context ctx) {
		return getLocationForKey(ctx, KEY_COUNTRY, null);
	}
	
	public static String getCountryID(Context ctx) {
		return getLocationForKey(ctx, KEY_COUNTRY_ID, null);
	}
	
	public static String getLocationInfo(Context ctx) {
		// String.format renders a null country or city as the text "null"; province never is null,
		// because getProvince substitutes a default.
		return String.format("%s|%s|%s", getCountry(ctx), getProvince(ctx), getCity(ctx));
	}
	
	public static String getCity(Context ctx) {
		return getLocationForKey(ctx, KEY_CITY, null);
	}
	
	public static String getCityId(Context ctx) {
		return getLocationForKey(ctx, KEY_CITY_ID, null);
	}
	
	public static String getArea(Context ctx) {
		return getLocationForKey(ctx, KEY_AREA, null);
	}
	
	public static String getAreaId(Context ctx) {
		return getLocationForKey(ctx, KEY_AREA_ID, null);
	}
	
	public static String getProvince(Context ctx) {
		return getProvince(ctx, null);
	}
	
	public static String getProvince(Context ctx, SoManagerUtil.SoLoadListenear soLoadListenear) {
		String province = getLocationForKey(ctx, KEY_REGION, soLoadListenear);
		// An empty or not-yet-fetched region falls back to a fixed province name.
		if(TextUtils.isEmpty(province)) province = "北京";
		return province;
	}
	
	public static String getProvinceId(Context ctx) {
		return getLocationForKey(ctx, KEY_REGION_ID, null);
	}
	
	public static String getIsp(Context ctx) {
		return getLocationForKey(ctx, KEY_ISP, null);
	}
	
	public static String getIspId(Context ctx) {
		return getLocationForKey(ctx, KEY_ISP_ID, null);
	}
	
	public static String getIP(Context ctx) {
		return getLocationForKey(ctx, KEY_IP, null);
	}
	
	private synchronized static String getLocationForKey(final Context ctx, final String key, final SoManagerUtil.SoLoadListenear soLoadListenear) {
		// The return value is this preference read; the background fetch below cannot change what
		// this call returns.
		mInfo = PreferenceUtil.getString(key);
		if(TextUtils.isEmpty(mInfo)) {
			ThreadManager.execute(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = SoManagerUtil.getLocationInfo();
					Log.d("zip","Bundle=" + bundle);
					// Every entry in the bundle is stored, not just the requested key, so one
					// fetch fills the other getters too; nothing is stored if the bundle lacks the
					// requested key.
					if(bundle != null && bundle.containsKey(key)) {
						String info = bundle.getString(key);
						for(String s : bundle.keySet()) {
							PreferenceUtil.putString(s, bundle.getString(s));
						}
						// 调用回调函数
						if(soLoadListenear != null && !TextUtils.isEmpty(info)) {
							// The listener fires only when the requested key has a non-empty
							// value; otherwise it is never called for this request.
							soLoadListenear.loadingSuccess();
						}
					}
				}
			});
		} else {
			// 调用回调函数
			if(soLoadListenear != null) {
				// With a cached value, the listener runs on the calling thread before the method
				// returns.
				soLoadListenear.loadingSuccess();
			}
		}
		return mInfo;
	}
}
