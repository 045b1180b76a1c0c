package com.obvizo.v2.core.data.images.models

/**
 * What the image loader knows of a loaded image: its response headers (names in any case) and
 * its size in pixels.
 */
class GBImageData(
    @JvmField val mHeaders: Map<String, List<String>>?,
    @JvmField val mImageWidth: Int,
    @JvmField val mImageHeight: Int
)
