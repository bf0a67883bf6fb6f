/*
 * Holds one shared fixed-size thread pool; init must run before getExecutor, which returns null
 * until then.
 */
package net.galnorio.janetter.android.core.data.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 画像読み込みのスレッドプール
 */
public final class ExecutorConfig {
	private static ExecutorService executor;

	private ExecutorConfig() {
	}

	public static synchronized void init(int threads) {
		// A second init keeps a live pool and its thread count; only after shutdown does it build
		// a new one.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(threads);
		}
	}

	public static synchronized ExecutorService getExecutor() {
		return executor;
	}

	public static synchronized void shutdown() {
		if (executor != null) {
			executor.shutdown();
		}
	}
}
