/*
 * Builder calls only fill fields, and nothing happens until loadImage, which tags the view with
 * the URL and then either answers at once from the shared LruCache or starts a download on the
 * thread pool. The download thread decodes the bitmap, fills the cache when asked and sets
 * mImageData, then posts the result to the main thread. There, onLoaded compares the view's tag
 * with mUrl before it touches the view. After an image is shown, plugins run one at a time:
 * runNextPlugin starts each one, and onPluginFinished hands on to the next. mImageView,
 * mGBResponse and mImageData are public so that plugins can read the outcome of the load.
 */
package com.obvizo.v2.core.data.images

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.network.GBNetworkManager
import com.obvizo.v2.core.common.utils.network.HttpResult
import com.obvizo.v2.core.data.images.models.GBImageData
import com.obvizo.v2.core.data.images.models.GBImageResponse
import com.obvizo.v2.core.data.images.plugins.AbsSynchronizedImagePlugin
import java.lang.ref.WeakReference
import java.util.TreeMap

/**
 * Loads an image URL in the background (GBNetworkManager) and shows it in an ImageView:
 * `GBImageLoader.init().url(u).displayInto(view).defaultBitmap(b).useCache().addImagePlugin(p)
 * .listener(l).loadImage()`. The default bitmap shows while loading and on failure; a view reused
 * for another URL meanwhile keeps the other image. Once the image is shown the plugins run in
 * order.
 */
class GBImageLoader private constructor() {

    private var mUrl: String? = null
    private var mDefaultBitmap: Bitmap? = null
    private var mUseCache = false
    private var mListener: ImageFileListener? = null
    private val mPlugins = ArrayList<AbsSynchronizedImagePlugin>()

    @JvmField
    var mImageView: WeakReference<ImageView>? = null

    @JvmField
    var mGBResponse: GBImageResponse? = null

    @JvmField
    var mImageData: GBImageData? = null

    fun url(url: String?): GBImageLoader {
        mUrl = url
        return this
    }

    fun displayInto(imageView: ImageView?): GBImageLoader {
        // Held weakly so that a pending download does not keep a closed screen's view alive; every
        // later use checks get() for null.
        mImageView = if (imageView != null) WeakReference(imageView) else null
        return this
    }

    fun defaultBitmap(bitmap: Bitmap?): GBImageLoader {
        mDefaultBitmap = bitmap
        return this
    }

    fun useCache(): GBImageLoader {
        mUseCache = true
        return this
    }

    fun addImagePlugin(plugin: AbsSynchronizedImagePlugin): GBImageLoader {
        // The back-reference lets the plugin's finishExecution reach onPluginFinished; a plugin
        // added to two loaders keeps only the last one.
        plugin.mImageLoader = this
        mPlugins.add(plugin)
        return this
    }

    fun listener(listener: ImageFileListener?): GBImageLoader {
        mListener = listener
        return this
    }

    fun loadImage() {
        val url = mUrl
        val imageView = mImageView?.get()
        // Written before any early return, so an older load still running for this view finds a
        // different tag in onLoaded and leaves the view alone.
        imageView?.setTag(R.id.gb_image_loader_url, url)
        mListener?.onImageFileLoadStarted()
        if (url.isNullOrEmpty()) {
            imageView?.setImageBitmap(mDefaultBitmap)
            mListener?.onImageFileLoadFailed(GBImageResponse(url, null, null))
            return
        }
        // A hit is served on the calling thread with fromCache true, so onLoaded and the plugins
        // run before loadImage returns.
        val cached = if (mUseCache) sCache.get(url) else null
        if (cached != null) {
            mImageData = cached.imageData
            onLoaded(GBImageResponse(url, cached.httpResponse, cached.bitmap, true))
            return
        }
        imageView?.setImageBitmap(mDefaultBitmap)
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(0, url) {
            override fun run() {
                val result = GBNetworkManager.instance().get(mUrl, null)
                var bitmap: Bitmap? = null
                // Non-2XX answers are not decoded, and decodeStream returns null for data it
                // cannot read; both end as a failure with a null bitmap.
                if (result.is2XX()) {
                    bitmap = BitmapFactory.decodeStream(result.downloadStream)
                }
                if (bitmap != null) {
                    // Case-insensitive keys let "Content-Type" and "content-type" find the same
                    // entry; null names are skipped because this comparator throws on null.
                    val headers = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER)
                    result.headers?.forEach { (name, values) -> if (name != null) headers[name] = values }
                    val imageData = GBImageData(headers, bitmap.width, bitmap.height)
                    // the answer is kept without its body: its code and headers are enough
                    if (mUseCache) sCache.put(mUrl, CachedImage(bitmap, imageData, HttpResult(result.httpCode, null, result.headers)))
                    mImageData = imageData
                }
                val response = GBImageResponse(mUrl, result, bitmap)
                // Views, listeners and plugins are touched only on the main thread, so the outcome
                // is handed over through the main Looper.
                sMainHandler.post { onLoaded(response) }
            }
        })
    }

    private fun onLoaded(response: GBImageResponse) {
        mGBResponse = response
        val imageView = mImageView?.get()
        // The view was given another URL meanwhile: its new load shows it.
        if (imageView != null && imageView.getTag(R.id.gb_image_loader_url) != mUrl) return
        if (response.bitmap == null) {
            imageView?.setImageBitmap(mDefaultBitmap)
            mListener?.onImageFileLoadFailed(response)
            return
        }
        imageView?.setImageBitmap(response.bitmap)
        mListener?.onImageFileLoadSuccess(response)
        runNextPlugin(0)
    }

    private fun runNextPlugin(index: Int) {
        if (index < mPlugins.size) mPlugins[index].runPluginBeforeDisplay()
    }

    /** Called by a plugin when it is done: the next plugin runs. */
    fun onPluginFinished(plugin: AbsSynchronizedImagePlugin) {
        val index = mPlugins.indexOf(plugin)
        // A plugin that is not in the list gives -1 and stops the chain; after the last plugin,
        // runNextPlugin finds no index and does nothing.
        if (index >= 0) runNextPlugin(index + 1)
    }

    private class CachedImage(val bitmap: Bitmap, val imageData: GBImageData, val httpResponse: HttpResult)

    companion object {
        private val sMainHandler = Handler(Looper.getMainLooper())

        /** Images by URL, up to an eighth of the memory the app may use. */
        private val sCache = object : LruCache<String, CachedImage>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
            // Sizes are counted in bytes to match the limit. With 256 MB of max memory the cache
            // holds 32 MB, about eight 1000×1000 ARGB_8888 bitmaps of 4,000,000 bytes each.
            override fun sizeOf(key: String, value: CachedImage): Int = value.bitmap.byteCount
        }

        fun init(): GBImageLoader = GBImageLoader()
    }
}
