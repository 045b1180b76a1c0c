package com.obvizo.v2.core.data.images.plugins

import com.obvizo.v2.core.data.images.GBImageLoader

/**
 * A step that GBImageLoader runs on the main thread once the image is in its view, one plugin
 * after the other: the next one starts when this one calls finishExecution.
 */
abstract class AbsSynchronizedImagePlugin {

    @JvmField
    var mImageLoader: GBImageLoader? = null

    /**
     * Runs the plugin; it must call finishExecution when done (at once or later).
     * @return true when the plugin ran
     */
    abstract fun runPluginBeforeDisplay(): Boolean

    /**
     * Without this call later plugins never run. On a plugin never added to a loader it does
     * nothing.
     */
    protected fun finishExecution() {
        mImageLoader?.onPluginFinished(this)
    }
}
