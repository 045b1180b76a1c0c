/*
 * Supplies an ImageView as the icon of a radio-style view whose base class holds it in mIconView;
 * the setters and the getter here all act on that same view.
 */
package com.obvizo.v2.commerce.core.users.profile.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvizo.v2.R

class ShopRadioView : AbsShopRadioView<ImageView> {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    
    /**
     * The icon starts hidden (GONE) and center-cropped, and setting an image through this class
     * does not change its visibility.
     */
    override fun getIconView(): ImageView = ImageView(context).apply {
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.CENTER_CROP
        visibility = View.GONE
    }   
    
    /**
     * The width is fixed by a dimension resource and the height wraps the image, which
     * adjustViewBounds keeps in proportion.
     */
    override fun getIconViewLayoutParams(): FrameLayout.LayoutParams = FrameLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.customer_radiobox_icon_width), FrameLayout.LayoutParams.WRAP_CONTENT)
    
    fun setIconResource(resId: Int) {
        mIconView.setImageResource(resId)
    }
    
    fun setIconDrawable(drawable: Drawable) {
        mIconView.setImageDrawable(drawable)
    }
    
    val iconImageView: ImageView
        get() = mIconView
}
