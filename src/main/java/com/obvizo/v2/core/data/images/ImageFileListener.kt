package com.obvizo.v2.core.data.images

import com.obvizo.v2.core.data.images.models.GBImageResponse

/**
 * Follows an image load of GBImageLoader (called on the main thread).
 */
interface ImageFileListener {
    /**
     * Always called first, even for an empty URL or a cache hit.
     */
    fun onImageFileLoadStarted()
    fun onImageFileLoadFailed(response: GBImageResponse)
    fun onImageFileLoadSuccess(response: GBImageResponse)
}
