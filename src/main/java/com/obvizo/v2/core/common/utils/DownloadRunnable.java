package com.obvizo.v2.core.common.utils;

/**
 * A request to run on GBThreadPoolExecutor. The int given by the callers (0, 1 or -1) is kept as
 * the runnable's priority: the pool runs higher values first.
 */
public abstract class DownloadRunnable implements Runnable {

    protected int mPriority;
    protected String mUrl;

    public DownloadRunnable(int priority, String url) {
        // The pool copies the priority when the runnable is queued, so changing mPriority
        // afterwards does not reorder it.
        mPriority = priority;
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getPriority() {
        return mPriority;
    }
}
