/*
 * Registers the device through StubAndroidVuid.registerDeviceVuid and waits on a latch that either
 * callback releases. Against a DeviceRegistryServer the returned vuid must belong to a record
 * holding Build.MODEL, then be stored, and then be answered from the store with the server
 * stopped. Against a plain HttpServer answering 503, registration must reach failure and leave no
 * stored vuid. Both tests bind the same fixed port 8989.
 */
package com.brivelia.dev.common.util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.brivelia.stub.registry.DeviceRegistryServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StubAndroidVuidTest {

	private static final int PORT = 8989; // the registry URL's port; the hosts file maps its name here

	private final Context app = RuntimeEnvironment.getApplication();

	private static class Result implements StubAndroidVuid.VuidRegisterCallback {
		/**
		 * Whichever callback fires first counts this down, so await returns after success or
		 * failure.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * These fields are volatile because the callback thread writes them and the test thread
		 * reads them.
		 */
		volatile String vuid;
		volatile boolean failed;

		@Override
		public void sucess(String v) {
			vuid = v;
			done.countDown();
		}

		@Override
		public void failure() {
			failed = true;
			done.countDown();
		}
	}

	private Result register(boolean wait) throws InterruptedException {
		Result result = new Result();
		StubAndroidVuid.registerDeviceVuid(app, "1.0", 1, "test", result);
		// With wait false the assertion always passes and the result is read at once, which fits
		// only when the store answers synchronously.
		assertTrue(!wait || result.done.await(10, SECONDS));
		return result;
	}

	@Test
	public void registersOnceThenAnswersFromTheStore() throws Exception {
		DeviceRegistryServer registry = new DeviceRegistryServer(PORT);
		registry.start();
		String vuid;
		try {
			vuid = register(true).vuid;
			assertEquals(Build.MODEL, registry.device(vuid).get("build_model"));
		} finally {
			registry.stop();
		}
		// the callback comes before the store is written
		for (int i = 0; i < 100 && StubAndroidVuid.getAndroidVuid(app) == null; i++) {
			// At most 100 polls of 50 ms each, which is 5 s.
			Thread.sleep(50);
		}
		assertEquals(vuid, StubAndroidVuid.getAndroidVuid(app));
		// registry gone: only the store can answer, and it does at once
		assertEquals(vuid, register(false).vuid);
	}

	@Test
	public void registryErrorReachesFailure() throws Exception {
		HttpServer registry = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		registry.createContext("/", exchange -> {
			// A length of -1 sends the 503 with no body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		registry.start();
		try {
			assertTrue(register(true).failed);
		} finally {
			registry.stop(0);
		}
		// The failure path writes nothing to the store.
		assertNull(StubAndroidVuid.getAndroidVuid(app));
	}
}
