/*
 * Stand-in for the upgrade server (not to be had here): a JDK HTTP server on 127.0.0.1 that knows
 * the apks it is given. GET /version?package=P answers P's newest version as JSON (versionCode,
 * versionName, url), 404 when it has none; GET /apk/P serves that apk. UpgradeTask finds it
 * through the setting "upgrade.server" (its base URL).
 */
package com.brivelia.upgradeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpgradeServer {

	private static class Apk {
		int versionCode;
		String versionName;
		byte[] bytes;
	}

	private final Map<String, Apk> mApks = new HashMap<String, Apk>();

	private HttpServer mServer;

	/** Adds an apk; the newest version code of a package is the one offered. */
	public synchronized void addApk(String packageName, int versionCode, String versionName, byte[] bytes) {
		Apk old = mApks.get(packageName);
		if (old == null || old.versionCode < versionCode) {
			Apk apk = new Apk();
			apk.versionCode = versionCode;
			apk.versionName = versionName;
			apk.bytes = bytes;
			mApks.put(packageName, apk);
		}
	}

	/** Starts on a free port and returns the base URL. */
	public String start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/version", this::version);
		mServer.createContext("/apk/", this::apk);
		mServer.start();
		return baseUrl();
	}

	public void stop() {
		mServer.stop(0);
	}

	private String baseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	private synchronized Apk find(String packageName) {
		return mApks.get(packageName);
	}

	private void version(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String packageName = null;
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("package=")) {
					packageName = URLDecoder.decode(pair.substring(8), "UTF-8");
				}
			}
		}
		Apk apk = packageName == null ? null : find(packageName);
		if (apk == null) {
			send(ex, 404, new byte[0]);
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("versionCode", apk.versionCode);
			json.put("versionName", apk.versionName);
			json.put("url", baseUrl() + "/apk/" + packageName);
			send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, new byte[0]);
		}
	}

	private void apk(HttpExchange ex) throws IOException {
		Apk apk = find(ex.getRequestURI().getPath().substring("/apk/".length()));
		send(ex, apk == null ? 404 : 200, apk == null ? new byte[0] : apk.bytes);
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
