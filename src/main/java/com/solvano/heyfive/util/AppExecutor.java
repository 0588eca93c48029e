/*
 * Process-wide holder of one cached thread pool, reached through getInstance, that hands each
 * Runnable to that pool to run on a reused or new background thread.
 */
package com.solvano.heyfive.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutor {
    private ExecutorService executor;

    private AppExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    public static AppExecutor getInstance() {
        // The holder class loads on the first call, so the pool is created lazily and exactly
        // once, and class initialisation makes that creation thread-safe.
        return SingletonHolder.INSTANCE;
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    private static class SingletonHolder {
        private static final AppExecutor INSTANCE = new AppExecutor();
    }
}
