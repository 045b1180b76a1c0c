/*
 * Inflates a classic collection-list cell and styles it from a UIParams object. Each constructor
 * inflates the same layout into this view and caches its four child views, so initUI can be called
 * any time after construction. initUI then applies the text direction, background, title font,
 * separator color and thumbnail corner radius taken from the params.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.RoundedImageView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.SettingsConstants

class CollectionListClassicView : RelativeLayout {
        
    /**
     * Each constructor assigns all four views from the inflated layout, so initUI can rely on them
     * being bound.
     */
    lateinit var viewContainer : GBLinearLayout
    lateinit var imageView : RoundedImageView
    lateinit var titleTextView : GBTextView
    lateinit var separatorView : View

    constructor(context: Context) : super(context) {
        // The layout is attached to this view itself (attachToRoot is true), which is why
        // findViewById on this finds the children right after.
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
        viewContainer = findViewById(R.id.view_container)
        imageView = findViewById(R.id.view_image)
        titleTextView = findViewById(R.id.view_title)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
        viewContainer = findViewById(R.id.view_container)
        imageView = findViewById(R.id.view_image)
        titleTextView = findViewById(R.id.view_title)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
        viewContainer = findViewById(R.id.view_container)
        imageView = findViewById(R.id.view_image)
        titleTextView = findViewById(R.id.view_title)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    fun initUI(uiParams: UIParams) {

        // The direction comes from the params' mIsRtl flag, which is false unless the caller sets
        // it.
        viewContainer.setIsRtl(uiParams.mIsRtl)

        // listBackgroundColor can only be changed inside UIParams and starts at 0, an ARGB value
        // with zero alpha.
        setBackgroundColor(uiParams.listBackgroundColor)
        // titleFont is lateinit, so this throws if the caller never assigned it before initUI.
        titleTextView.setGBSettingsFont(uiParams.titleFont)
        separatorView.setBackgroundColor(uiParams.separatorColor)

        // CIRCLE passes radius 1f, while SQUARE and any other format pass 0f, so unknown formats
        // render like SQUARE.
        when (uiParams.thumbFormat) {
            SettingsConstants.ThumbFormat.CIRCLE -> imageView.setImageRadius(1f)
            SettingsConstants.ThumbFormat.SQUARE -> imageView.setImageRadius(0f)
            else -> imageView.setImageRadius(0f)
        }

    }

    /**
     * A plain holder that initUI reads on each call; its defaults give a white separator and a
     * square thumbnail.
     */
    class UIParams : BaseUIParameters() {

        lateinit var titleFont: GBSettingsFont
        var listBackgroundColor: Int = 0
            private set
        var mIsRtl: Boolean = false
        var separatorColor: Int = Color.WHITE

        var thumbFormat: SettingsConstants.ThumbFormat = SettingsConstants.ThumbFormat.SQUARE

    }

}
