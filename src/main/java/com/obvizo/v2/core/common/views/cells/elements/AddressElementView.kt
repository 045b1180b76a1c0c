/*
 * Shows an address line with a location icon beside it, inflated into this linear layout. The
 * constructor inflates the layout and looks up both children. initUI applies text direction and
 * font, then tints and sizes the icon from that font. setAddressText sets the text and hides the
 * whole view when there is none.
 */
package com.obvizo.v2.core.common.views.cells.elements

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.obvizo.gbuikit.utils.getDpToPx
import com.obvizo.gbuikit.utils.getSpToPx
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class AddressElementView : GBLinearLayout {
    private val ID = R.layout.address_element_view

    private var mAddressText: GBTextView
    private var mAddressIcon: AppCompatImageView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Attaching to this view makes the inflated children its own, which the findViewById calls
        // below depend on.
        LayoutInflater.from(context).inflate(ID, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mAddressText = findViewById(R.id.address_element_text)
        mAddressIcon = findViewById(R.id.address_element_icon)
    }

    fun initUI(uiParameters: AddressElementUIParameters) {
        setIsRtl(uiParameters.isRTL)
        mAddressText.setIsRtl(uiParameters.isRTL)
        mAddressText.setGBSettingsFont(uiParameters.addressFont)
        // With no font, the icon keeps its default image and width from the layout.
        uiParameters.addressFont?.let { addressFont ->
            mAddressIcon.setImageBitmap(UiUtils.generateSettingsColoredIconBitmap("location", addressFont.color))
            mAddressIcon.layoutParams.width = getSizeIcon(addressFont.size)
        }

    }

    /**
     * Icon width is font size plus 6 in sp, clamped to 16..32 dp. When sp and dp convert alike,
     * size 14 gives 20 dp and size 30 gives 36, clamped to 32 dp.
     */
    private fun getSizeIcon(fontSize: Int) : Int{
        val minSize = 16.getDpToPx()
        val maxSize = 32.getDpToPx()

        return (fontSize + 6).getSpToPx().coerceIn(minSize, maxSize)
    }

    fun setAddressText(addressText: String?) {
        // Null or empty text hides the view with GONE, so it takes no space.
        visibility = if (addressText.isNullOrEmpty()) View.GONE else View.VISIBLE
        mAddressText.text = addressText
    }

    class AddressElementUIParameters : BaseElementUIParameters() {
        var addressFont: GBSettingsFont? = null
    }
}
