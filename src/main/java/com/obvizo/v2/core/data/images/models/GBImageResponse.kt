package com.obvizo.v2.core.data.images.models

import android.graphics.Bitmap
import com.obvizo.v2.core.common.utils.network.HttpResult

/**
 * The result of an image load: the URL, the HTTP answer (null when the image came from the
 * cache or no request was made) and the decoded bitmap (null on failure).
 */
class GBImageResponse(val url: String?, val httpResponse: HttpResult?, val bitmap: Bitmap?)
