/*
 * Checks that the location lookup loads once and then answers from what it stored, and that the
 * province lookup falls back to a fixed value. The test sets the LOCATION system property before
 * it calls the lookup, and tearDown clears it after every test, so no test inherits another's
 * value.
 */
package com.brivelia.dev.common.util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StubLocationMangerTest {

	private static final String LOCATION = "somanager.location"; // the SoManagerUtil stand-in's setting

	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		System.clearProperty(LOCATION);
	}

	@Test
	public void firstCallFetchesAndStoresEveryKeyThenTheStoreAnswers() throws Exception {
		System.setProperty(LOCATION, "country=中国&region=广东&city=深圳");
		CountDownLatch loaded = new CountDownLatch(1);
		StubLocationManger.getProvince(app, loaded::countDown);
		assertTrue(loaded.await(10, SECONDS));
		// A different value set after the load must not appear: the next call still returns the
		// first country, region and city joined by "|".
		System.setProperty(LOCATION, "country=中国&region=四川&city=成都");
		assertEquals("中国|广东|深圳", StubLocationManger.getLocationInfo(app));
	}

	@Test
	public void provinceFallsBackToBeijing() {
		assertEquals("北京", StubLocationManger.getProvince(app));
	}
}
