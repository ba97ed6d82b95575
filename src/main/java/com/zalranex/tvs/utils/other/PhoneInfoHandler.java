package com.zalranex.tvs.utils.other;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device facts for ad requests. Each identifier the system withholds (no permission, no SIM)
 * comes back as "".
 */
public class PhoneInfoHandler {

	public static class Location {
		public double lat;
		public double lng;
		/** UTC milliseconds of the fix, 0 when there is none */
		public long time;
	}

	/** The last known GPS fix, else the network one; all zero when neither is known or allowed. */
	public static Location getLocation(Context context) {
		Location location = new Location();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			android.location.Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null) {
				last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (last != null) {
				location.lat = last.getLatitude();
				location.lng = last.getLongitude();
				location.time = last.getTime();
			}
		} catch (SecurityException e) {
		}
		return location;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getDeviceID(Context context) {
		try {
			String id = telephony(context).getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			String imsi = telephony(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** MCC+MNC of the registered network */
	public static String getPLMN(Context context) {
		String plmn = telephony(context).getNetworkOperator();
		return plmn == null ? "" : plmn;
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getMAC(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null || wifi.getConnectionInfo() == null) {
			return "";
		}
		String mac = wifi.getConnectionInfo().getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getManufacture() {
		return Build.MANUFACTURER;
	}

	public static int getAndroidVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** Bytes of memory the system still has free. */
	public static long getmem_UNUSED(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}

	/** Bytes free to this app on the file system holding path. */
	public static long getAvailableSize(String path) {
		return new StatFs(path).getAvailableBytes();
	}

	public static boolean isPhoneInLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
