/*
 * Runs background work on one shared pool of four threads whose waiting queue is ordered. execute
 * wraps every command in a Task stamped with an increasing sequence number. The priority queue
 * then hands out higher DownloadRunnable priorities first and, within one priority, earlier
 * submissions first. Idle threads, core ones included, end after 30 seconds.
 */
package com.obvizo.v2.core.common.utils;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's background pool for network requests. DownloadRunnables of higher priority go first;
 * equal priorities keep their order.
 */
public class GBThreadPoolExecutor extends ThreadPoolExecutor {

    private static final int POOL_SIZE = 4;
    private static GBThreadPoolExecutor sInstance;

    private final AtomicLong mSequence = new AtomicLong();

    public static synchronized GBThreadPoolExecutor instance() {
        if (sInstance == null) sInstance = new GBThreadPoolExecutor();
        return sInstance;
    }

    private GBThreadPoolExecutor() {
        // With an unbounded queue the pool never grows past its core size, so a fifth concurrent
        // task waits in the queue in compareTo order.
        super(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        super.execute(new Task(command, mSequence.getAndIncrement()));
    }

    private static class Task implements Runnable, Comparable<Task> {
        private final Runnable mRunnable;
        private final int mPriority;
        private final long mSequence;

        Task(Runnable runnable, long sequence) {
            mRunnable = runnable;
            // Anything else, such as the FutureTask that submit() wraps around a command before
            // calling execute, counts as priority 0.
            mPriority = runnable instanceof DownloadRunnable ? ((DownloadRunnable) runnable).getPriority() : 0;
            mSequence = sequence;
        }

        @Override
        public void run() {
            mRunnable.run();
        }

        @Override
        public int compareTo(Task other) {
            // The reversed arguments put 1 before 0 before -1. Ties fall back to the sequence, so
            // equal priorities run first in, first out.
            if (mPriority != other.mPriority) return Integer.compare(other.mPriority, mPriority);
            return Long.compare(mSequence, other.mSequence);
        }
    }
}
