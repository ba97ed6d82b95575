/*
 * Stand-in for the device registry that StubAndroidVuid calls (GET /mylove/device with the device
 * fields as query parameters), which can't be had here. It registers devices by install_id: the
 * same install_id gets the same vuid back, a new one a new vuid, and the device's fields are kept
 * under its vuid. The vuid is the body of a 200 answer; a request without an install_id gets 400.
 */
package com.brivelia.stub.registry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceRegistryServer {

	private final Map<String, String> mVuids = new ConcurrentHashMap<String, String>();

	private final Map<String, Map<String, String>> mDevices = new ConcurrentHashMap<String, Map<String, String>>();

	private final HttpServer mServer;

	/** Binds 127.0.0.1 on the given port; start() begins serving. */
	public DeviceRegistryServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/mylove/device", this::register);
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The fields that the device registered under this vuid last sent, null for an unknown vuid. */
	public Map<String, String> device(String vuid) {
		return mDevices.get(vuid);
	}

	private void register(HttpExchange exchange) throws IOException {
		Map<String, String> fields = queryParameters(exchange.getRequestURI().getRawQuery());
		String installId = fields.get("install_id");
		int status;
		String body;
		if (installId == null || installId.isEmpty()) {
			status = 400;
			body = "";
		} else {
			status = 200;
			body = mVuids.computeIfAbsent(installId, id -> UUID.randomUUID().toString().replace("-", ""));
			mDevices.put(body, fields);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> queryParameters(String query) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return fields;
	}
}
