/*
 * Runs submitted tasks one at a time, in submission order, on one shared background thread.
 */
package com.pelsaro.and.liuliu.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolService {

	private static ExecutorService mThreadPool;

	static {
		mThreadPool = Executors.newFixedThreadPool(1);
	}

	public static void execute(Runnable r) {
		mThreadPool.execute(r);
	}

}
