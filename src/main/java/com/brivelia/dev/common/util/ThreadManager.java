package com.brivelia.dev.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work: tasks, device registration and location lookups.
 */
public class ThreadManager {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
}
