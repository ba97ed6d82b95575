/*
 * Obtains a server-issued device identifier and caches it in the "extra" shared preferences.
 * registerDeviceVuid hands back a cached value through the callback at once. Otherwise it queues a
 * background HTTP GET whose query holds hardware and build identifiers from buildDeviceParams, a
 * per-install random id, and the caller's version and channel. buildDeviceParams URL-encodes each
 * identifier and appends a check value that genValidCode derives from the first and last character
 * of every encoded field. A 200 response body becomes the identifier and is stored, so later calls
 * skip the network.
 */
package com.brivelia.dev.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class StubAndroidVuid {

    private static final String URL = "http://device-registry.example:8989/mylove/device";
    private static final String VUID = "vuid";
    private static final String INSTALL_ID = "install_id";

    /**
     * Receives the outcome of registerDeviceVuid; callbacks for a cached identifier run on the
     * calling thread, those for a network result on the ThreadManager worker thread.
     */
    public interface VuidRegisterCallback {
        public void sucess(String vuid);

        public void failure();
    }

    /**
     * 向服务器注册
     */
    public static synchronized void registerDeviceVuid(final Context context, final String verName, final int verCode, final String channel, final VuidRegisterCallback callback) {
        // A stored value short-circuits registration, so once a request has succeeded no further
        // request is made while that preference remains.
        String vuid = getAndroidVuid(context);
        if (vuid != null) {
            // 获取到了vuid
            if (callback != null) {
                callback.sucess(vuid);
            }
        } else {
            // 发送请求
            final String installID = getInstallID(context);
            // The install id is read or created on the calling thread while the class lock is
            // held; the lock is released once the task is queued, so calls made before a response
            // is stored each send their own request.
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient httpClient = new DefaultHttpClient();
                    // Connection setup is limited to 3000 ms and each socket read to 5000 ms; a
                    // timeout surfaces as an exception and ends in failure().
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    // verName and channel are encoded here with Uri.encode, while the device
                    // fields arrive already encoded from buildDeviceParams; installID is a UUID
                    // string made of hex digits and hyphens.
                    String url = URL + "?" + buildDeviceParams(context) + "&install_id=" + installID + "&ver_name=" + Uri.encode(verName) + "&ver_code=" + verCode + "&channel_nm=" + Uri.encode(channel);
                    HttpGet get = new HttpGet(url);
                    try {
                        HttpResponse response = httpClient.execute(get);
                        if (response.getStatusLine().getStatusCode() == 200) {
                            // The whole response body is taken as the identifier, without trimming
                            // or checking its content.
                            String newVuid = EntityUtils.toString(response.getEntity());
                            if (callback != null) {
                                callback.sucess(newVuid);
                            }
                            System.out.println(newVuid);
                            // The callback receives the new identifier before it is written, and
                            // commit blocks this worker thread until the write completes.
                            SharedPreferences sp = Utils.getSharedPreferences(context, "extra");
                            sp.edit().putString(VUID, newVuid).commit();
                        } else {
                            // Any status other than 200, including other 2xx codes, counts as
                            // failure and nothing is stored.
                            if (callback != null) {
                                callback.failure();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.failure();
                        }
                    } finally {
                        // Aborting and shutting down the manager in finally releases the
                        // connection on every path; each call builds its own client, so nothing is
                        // shared between requests.
                        get.abort();
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            });
        }
    }

    /**
     * Returns eight name=value pairs in a fixed order followed by valid; the same encoded values
     * are passed to genValidCode, so the check value is computed from exactly what the server
     * receives.
     */
    private static String buildDeviceParams(Context ctx) {
        String device_id;
        try {
            // The five identifier getters return an empty string rather than null, so a missing
            // value encodes to ""; the catch only covers UTF-8 being unsupported.
            device_id = URLEncoder.encode(getDeviceID(ctx), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            device_id = "";
            e.printStackTrace();
        }
        String android_id;
        try {
            android_id = URLEncoder.encode(getAndroidID(ctx), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            android_id = "";
            e.printStackTrace();
        }
        String serial_number;
        try {
            serial_number = URLEncoder.encode(getSerialNumber(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            serial_number = "";
            e.printStackTrace();
        }
        String wlan0_mac;
        try {
            wlan0_mac = URLEncoder.encode(getWlan0Mac(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            wlan0_mac = "";
            e.printStackTrace();
        }
        String eth0_mac;
        try {
            eth0_mac = URLEncoder.encode(getEth0Mac(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            eth0_mac = "";
            e.printStackTrace();
        }
        String build_model;
        try {
            build_model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            build_model = "";
            e.printStackTrace();
        }
        String build_CPU_ABI;
        try {
            build_CPU_ABI = URLEncoder.encode(android.os.Build.CPU_ABI, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            build_CPU_ABI = "";
            e.printStackTrace();
        }
        String build_board;
        try {
            build_board = URLEncoder.encode(android.os.Build.BOARD, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            build_board = "";
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("device_id").append("=").append(device_id);
        sb.append("&");
        sb.append("android_id").append("=").append(android_id);
        sb.append("&");
        sb.append("serial_number").append("=").append(serial_number);
        sb.append("&");
        sb.append("wlan0_mac").append("=").append(wlan0_mac);
        sb.append("&");
        sb.append("eth0_mac").append("=").append(eth0_mac);
        sb.append("&");
        sb.append("build_model").append("=").append(build_model);
        sb.append("&");
        sb.append("build_CPU_ABI").append("=").append(build_CPU_ABI);
        sb.append("&");
        sb.append("build_board").append("=").append(build_board);
        // encodeString is null if genValidCode caught an exception, in which case the query ends
        // with valid=null.
        String encodeString = genValidCode(device_id, android_id, serial_number, wlan0_mac, eth0_mac, build_model, build_CPU_ABI, build_board);
        sb.append("&").append("valid").append("=").append(encodeString);
        return sb.toString();
    }

    /**
     * 获取SharePreferences中保存的Vuid
     */
    public static synchronized String getAndroidVuid(Context context) {
        // Returns null when no identifier has been stored, which registerDeviceVuid treats as not
        // yet registered.
        SharedPreferences sp = Utils.getSharedPreferences(context, "extra");
        return sp.getString(VUID, null);
    }

    /**
     * <PRE>
     * 生成校验码
     * <p/>
     * 使用Base64校验
     * </PRE>
     *
     * @param device_id     device_id
     * @param android_id    android_id
     * @param serial_number serial_number
     * @param wlan0_mac     wlan0_mac
     * @param eth0_mac      eth0_mac
     * @param build_model   build_model
     * @param build_CPU_ABI build_CPU_ABI
     * @param build_board   build_board
     * @return 头部第一位+尾部最后一位
     */
    private static String genValidCode(String device_id, String android_id, String serial_number, String wlan0_mac, String eth0_mac, String build_model, String build_CPU_ABI, String build_board) {
        try {
            StringBuffer sbValidCode = new StringBuffer();
            // Each field contributes two characters, its first and its last, or "00" when empty; a
            // one-character value repeats, so "A" gives "AA". Example: device_id "123456" gives
            // "16", and an empty android_id gives "00".
            sbValidCode.append((device_id == null || device_id.length() == 0) ? "00" : device_id.substring(0, 1) + device_id.substring(device_id.length() - 1));
            sbValidCode.append((android_id == null || android_id.length() == 0) ? "00" : android_id.substring(0, 1) + android_id.substring(android_id.length() - 1));
            sbValidCode.append((serial_number == null || serial_number.length() == 0) ? "00" : serial_number.substring(0, 1) + serial_number.substring(serial_number.length() - 1));
            sbValidCode.append((wlan0_mac == null || wlan0_mac.length() == 0) ? "00" : wlan0_mac.substring(0, 1) + wlan0_mac.substring(wlan0_mac.length() - 1));
            sbValidCode.append((eth0_mac == null || eth0_mac.length() == 0) ? "00" : eth0_mac.substring(0, 1) + eth0_mac.substring(eth0_mac.length() - 1));
            sbValidCode.append((build_model == null || build_model.length() == 0) ? "00" : build_model.substring(0, 1) + build_model.substring(build_model.length() - 1));
            sbValidCode.append((build_CPU_ABI == null || build_CPU_ABI.length() == 0) ? "00" : build_CPU_ABI.substring(0, 1) + build_CPU_ABI.substring(build_CPU_ABI.length() - 1));
            sbValidCode.append((build_board == null || build_board.length() == 0) ? "00" : build_board.substring(0, 1) + build_board.substring(build_board.length() - 1));
            // Eight fields of two characters give 16 characters; the inputs are URL-encoded and so
            // ASCII, giving 16 bytes, which encode to 24 Base64 characters with no line break.
            return android.util.Base64.encodeToString(sbValidCode.toString().getBytes(), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught above.
        return null;
    }

    private static String getInstallID(Context context) {
        SharedPreferences sp = Utils.getSharedPreferences(context, "extra");
        String installID = sp.getString(INSTALL_ID, null);
        // The id is created on first use and persisted with commit, so the same value is sent on
        // every later request while the preference remains.
        if (installID == null) {
            installID = makeInstallID();
            sp.edit().putString(INSTALL_ID, installID).commit();
        }
        return installID;
    }

    private static String makeInstallID() {
        // A random UUID, so the id carries no device information.
        return UUID.randomUUID().toString();
    }

    public static String getDeviceID(Context ctx) {
        String deviceID = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Failures such as a missing permission or an absent telephony service are caught as
            // Throwable and give an empty string.
            deviceID = tm.getDeviceId();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return (deviceID != null) ? deviceID : "";
    }

    public static String getAndroidID(Context ctx) {
        String androidID = "";
        try {
            // Read through Settings.System under the key "android_id"; a null result or a thrown
            // lookup leaves an empty string.
            androidID = Settings.System.getString(ctx.getContentResolver(), "android_id");
            androidID = (androidID != null) ? androidID : "";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return androidID;
    }

    public static String getSerialNumber() {
        String serial = android.os.Build.SERIAL;
        // Build.SERIAL is read directly, and null becomes "".
        return (serial != null) ? serial : "";
    }

    public static String getWlan0Mac() {
        String macAddr = "";
        String str = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            // Runs cat in a child process and reads its standard output; only the first line is
            // used, with surrounding whitespace trimmed.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // The loop stops at the first non-null line or at end of stream, so empty output
            // leaves macAddr as "".
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macAddr = str.trim();// 去空格
                    break;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            Utils.closeIO(input);
            Utils.closeIO(ir);
        }
        return macAddr;
    }

    public static String getEth0Mac() {
        String macAddr = "";
        String str = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            // Same steps as getWlan0Mac for the eth0 interface; when cat prints nothing to
            // standard output the result is "".
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macAddr = str.trim();// 去空格
                    break;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            Utils.closeIO(input);
            Utils.closeIO(ir);
        }
        return macAddr;
    }

}
