/*
 * Hands out one shared cached thread pool, created lazily on the first getExecutor call.
 */
package cn.eldario.sz.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHelper {

	private static ExecutorService newCachedThreadPool;

	/**
	 * Synchronized so concurrent first calls cannot create two pools.
	 */
	public synchronized static ExecutorService getExecutor() {
		if (newCachedThreadPool == null) {
			newCachedThreadPool = Executors.newCachedThreadPool();
		}
		return newCachedThreadPool;
	}
}
