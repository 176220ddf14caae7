package com.sensorsdata.sf.core.http.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background tasks one at a time, in the order they were enqueued, on a thread of
 * its own.
 */
public class Dispatcher {
    private static final Dispatcher INSTANCE = new Dispatcher();

    /**
     * A single thread, so tasks run in order; drain() and the latches in the tests rely on it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SFDispatcher");
        // Daemon, so the thread does not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    private Dispatcher() {
    }

    public static Dispatcher getInstance() {
        return INSTANCE;
    }

    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}
