/*
 * Positions a loaded image inside its view so that a focal point read from an HTTP response header
 * stays visible. Before display, it parses the header coordinates into fields, then waits for a
 * pre-draw pass with a measured view before it builds a scale-and-translate matrix and finishes.
 * Without usable coordinates it falls back to center crop.
 */
package com.obvizo.v2.core.data.images.plugins

import android.graphics.Matrix
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.obvizo.v2.core.data.images.models.GBImageData

public class FocalPointImagePlugin : AbsSynchronizedImagePlugin() {

    private val PRODUCT_FOCALPOINT_HEADER = "x-focal-point-coords"

    private var focalPoint_X: Int = -1
    private var focalPoint_Y: Int = -1

    override fun runPluginBeforeDisplay(): Boolean {
        // When the view, the response or the image data is missing, the plugin finishes at once
        // and leaves the image unchanged.
        if (mImageLoader?.mImageView?.get() == null
                || mImageLoader?.mGBResponse!!.httpResponse == null
                || mImageLoader?.mImageData == null) {
            finishExecution()
            return true
        }
        getFocalPointData(mImageLoader?.mImageData!!)
        mImageLoader?.mImageView?.get()!!.invalidate()

        // The matrix depends on the view size, so it is applied on the first pre-draw with
        // non-zero measurements, and the listener then removes itself.
        mImageLoader?.mImageView?.get()!!.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (mImageLoader?.mImageView?.get()!!.measuredHeight > 0 && mImageLoader?.mImageView?.get()!!.measuredWidth > 0) {
                    mImageLoader?.mImageView?.get()!!.viewTreeObserver.removeOnPreDrawListener(this)
                    setFocalPointMatrix(mImageLoader?.mImageView?.get()!!, mImageLoader?.mImageData!!)
                    finishExecution()
                }
                return true
            }
        })

        return true
    }

    // The header value has the form "<x>x<y>"
    private fun getFocalPointData(imageData: GBImageData) {
        // For example, a value of "120x45" gives X 120 and Y 45, while any other number of parts
        // resets both to -1.
        var coords = getCoordinatesFromHeader(imageData.mHeaders!!.get(PRODUCT_FOCALPOINT_HEADER)).split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (coords.size != 2) {
            focalPoint_X = -1
            focalPoint_Y = -1
        } else {
            focalPoint_X = Integer.parseInt(coords[0])
            focalPoint_Y = Integer.parseInt(coords[1])
        }
    }

    private fun getCoordinatesFromHeader(headerData: List<String>?): String {
        // Only the first value of the header is used.
        return if (!headerData.isNullOrEmpty()) headerData[0] else ""
    }

    // Scales the image to fill the view and shifts it so that the focal point stays visible
    private fun setFocalPointMatrix(imageView: ImageView, imageData: GBImageData) {
        if (focalPoint_X == -1 || focalPoint_Y == -1) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            val originalWidth = imageData.mImageWidth.toFloat()
            val originalHeight = imageData.mImageHeight.toFloat()

            val targetFocalPointX = focalPoint_X.toFloat()
            val targetFocalPointY = focalPoint_Y.toFloat()

            val targetFocalPointRatioY = targetFocalPointY / originalHeight

            // The larger ratio makes the scaled image cover the whole view, as center crop does.
            val scale = Math.max(imageView.width / originalWidth, imageView.height / originalHeight)

            val scaledWidth = originalWidth * scale
            val scaledHeight = originalHeight * scale

            // Example: a 200x100 view with a 400x400 image and focal point (100, 300) gives scale
            // 0.5, a 200x200 scaled image, newX 0 and newY -75, which puts the focal point 75px
            // down in the view.
            var newX = (imageView.width - scaledWidth) * (targetFocalPointX / originalWidth)
            var newY = (imageView.height - scaledHeight) * targetFocalPointRatioY
            // When the image is upscaled and the width sets the scale, the focal point is centered
            // vertically instead.
            if (scale > 1f && imageView.width / originalWidth == scale) {
                newY = imageView.height / 2 - originalHeight * scale * targetFocalPointRatioY
            }
            // Keeps newY between view height minus scaled height and zero; newX is limited only so
            // that no gap opens on the right.
            newY = if (newY > 0f) 0f else if (Math.abs(newY) + imageView.height > scaledHeight) imageView.height - scaledHeight else newY
            newX = if (Math.abs(newX) + imageView.width > scaledWidth) imageView.width - scaledWidth else newX

            imageView.scaleType = ImageView.ScaleType.MATRIX
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            matrix.postTranslate(newX, newY)
            imageView.imageMatrix = matrix
        }
    }

}
