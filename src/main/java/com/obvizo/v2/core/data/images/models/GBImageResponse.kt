package com.obvizo.v2.core.data.images.models

import android.graphics.Bitmap
import com.obvizo.v2.core.common.utils.network.HttpResult

/**
 * The result of an image load: the URL, the HTTP answer (null when no request could be made;
 * without its body when the image came from the cache), the decoded bitmap (null on failure) and
 * whether it came from the cache.
 */
class GBImageResponse(val url: String?, val httpResponse: HttpResult?, val bitmap: Bitmap?, val fromCache: Boolean = false)
