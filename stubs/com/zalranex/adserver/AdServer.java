/*
 * Stand-in for the splash-ad SDK's ad service (its hosts are hidden in Constants and can't be
 * had here). A plain HTTP server on 127.0.0.1, built on the JDK's com.sun.net.httpserver: it
 * answers the SDK's POST to .../get with a fill built from the creative it is given (or no fill),
 * serves that creative's media under /media/, answers tracker URLs under /track/, and records
 * the event reports posted to .../report and every request it receives. Point the SDK at it with
 * -Dtvblack.host=<host()> (see TvBlackDes3Util).
 */
package com.zalranex.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdServer {

	/**
	 * What an ad shows: the SDK's materiel type code, its media (sent without a Content-Type when
	 * contentType is null) or page, and its seconds.
	 */
	public static class Creative {
		public final int materielType;
		public final byte[] media;
		public final String contentType;
		public final String html;
		public final int evDispTime;
		public final int forcedDisplayTime;

		public Creative(int materielType, byte[] media, String contentType, String html, int evDispTime,
				int forcedDisplayTime) {
			this.materielType = materielType;
			this.media = media;
			this.contentType = contentType;
			this.html = html;
			this.evDispTime = evDispTime;
			this.forcedDisplayTime = forcedDisplayTime;
		}

		public static Creative image(byte[] png, int seconds, int forcedSeconds) {
			return new Creative(0, png, "image/png", null, seconds, forcedSeconds);
		}

		public static Creative html(String page, int seconds, int forcedSeconds) {
			return new Creative(4, null, null, page, seconds, forcedSeconds);
		}

		public static Creative video(byte[] mp4, int seconds, int forcedSeconds) {
			return new Creative(3, mp4, "video/mp4", null, seconds, forcedSeconds);
		}
	}

	/** Bodies posted to .../report, in arrival order. */
	public final List<String> reports = new CopyOnWriteArrayList<String>();
	/** Method, path and query of every request, such as "GET /media/1", in arrival order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private volatile CountDownLatch released = new CountDownLatch(1);
	private volatile Creative creative;
	private volatile int fillCount;
	private volatile boolean silent;

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The host to give the SDK, such as "http://127.0.0.1:41234/". */
	public String host() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The creative of the next fills; null answers with no fill. */
	public void fill(Creative creative) {
		this.creative = creative;
		fillCount++;
	}

	/** While set, ad requests get no answer; clearing it drops their connections. */
	public synchronized void setSilent(boolean silent) {
		this.silent = silent;
		if (!silent) {
			released.countDown();
			released = new CountDownLatch(1);
		}
	}

	/** Where the current creative's media is served. */
	public String mediaUrl() {
		return host() + "media/" + fillCount;
	}

	public void stop() {
		setSilent(false);
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		Creative c = creative;
		if (path.endsWith("/get")) {
			CountDownLatch latch = released;
			if (silent) {
				try {
					latch.await();
				} catch (InterruptedException e) {
				}
				exchange.close();
				return;
			}
			send(exchange, 200, "application/json", answer(c).getBytes("UTF-8"));
		} else if (path.endsWith("/report")) {
			reports.add(new String(body, "UTF-8"));
			send(exchange, 200, "application/json", "{\"code\":\"0\"}".getBytes("UTF-8"));
		} else if (path.equals("/media/" + fillCount) && c != null && c.media != null) {
			send(exchange, 200, c.contentType, c.media);
		} else if (path.startsWith("/track/")) {
			send(exchange, 200, "text/plain", new byte[0]);
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private String answer(Creative c) {
		JSONObject response = new JSONObject();
		try {
			response.put("code", "0");
			if (c == null) {
				response.put("message", "no fill");
				return response.toString();
			}
			response.put("message", "ok");
			JSONObject bid = new JSONObject();
			bid.put("requestId", UUID.randomUUID().toString());
			bid.put("adId", "ad-" + fillCount);
			bid.put("materielType", c.materielType);
			// an image ad carries its image URL where an HTML ad carries its page
			bid.put("html", c.html != null ? c.html : c.materielType == 0 ? mediaUrl() : "");
			bid.put("evUrl", c.materielType == 3 ? mediaUrl() : "");
			bid.put("evDispTime", c.evDispTime);
			bid.put("forcedDisplayTime", c.forcedDisplayTime);
			bid.put("requestBackData", new JSONObject().put("adType", "2").put("sspId", "stand-in").toString());
			bid.put("changeUrl", true);
			for (String kind : new String[] { "display", "displayStart", "displayFinish", "click" }) {
				bid.put(kind + "TrackerUrl", new JSONArray().put(host() + "track/" + kind
						+ "?ev=eventType_val&disp=dispTime_val&period=showPeriod_val&w=showAreaWidth_val&h=showAreaHeight_val"));
			}
			response.put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return response.toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int size;
		while ((size = in.read(buffer)) != -1) {
			out.write(buffer, 0, size);
		}
		return out.toByteArray();
	}
}
