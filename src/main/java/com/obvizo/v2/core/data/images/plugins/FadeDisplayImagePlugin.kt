/*
 * Starts the fade and calls finishExecution straight away, so the next plugin runs while the
 * animation is still going; a null response does not equal false and skips the fade.
 */
package com.obvizo.v2.core.data.images.plugins

/**
 * Fades the loaded image in, when it came from the network.
 */
class FadeDisplayImagePlugin : AbsSynchronizedImagePlugin() {

    override fun runPluginBeforeDisplay(): Boolean {
        val imageView = mImageLoader?.mImageView?.get()
        if (imageView != null && mImageLoader?.mGBResponse?.fromCache == false) {
            imageView.alpha = 0f
            imageView.animate().alpha(1f).setDuration(FADE_DURATION).start()
        }
        finishExecution()
        return true
    }

    companion object {
        private const val FADE_DURATION = 250L
    }
}
