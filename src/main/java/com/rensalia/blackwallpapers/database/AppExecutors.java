package com.rensalia.blackwallpapers.database;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One thread for database work, so tasks run one at a time in submit order.
 */
public class AppExecutors {
    private static AppExecutors INSTANCE;
    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public static synchronized AppExecutors getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppExecutors();
        }
        return INSTANCE;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
