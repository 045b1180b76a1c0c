package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.TypedValue
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout

/**
 * The title of a content card; a premium item's title may start with a crown mark.
 */
class ItemTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GBLinearLayout(context, attrs) {

    val titleView: GBTextView = GBTextView(context)

    init {
        orientation = HORIZONTAL
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows the title, after a crown mark of the text's size when withCrownIcon.
     */
    fun configurePremiumItem(title: String?, withCrownIcon: Boolean) {
        // textSize is already in pixels, so unlike the overload taking sp it needs no conversion.
        showTitle(titleView.textSize.toInt(), title, withCrownIcon)
    }

    /**
     * Shows the title, after a crown mark of the given size (sp) when withCrownIcon.
     */
    fun configurePremiumItem(size: Int, title: String?, withCrownIcon: Boolean) {
        val sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size.toFloat(), resources.displayMetrics).toInt()
        showTitle(sizePx, title, withCrownIcon)
    }

    private fun showTitle(sizePx: Int, title: String?, withCrownIcon: Boolean) {
        if (!withCrownIcon) {
            titleView.text = title ?: ""
            return
        }
        val crown = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // The colour is read once, so a later change of the text colour does not recolour the
            // mark.
            setColor(titleView.currentTextColor)
            // ImageSpan sizes itself from the drawable's bounds; without them the mark would be 0
            // by 0 and not drawn.
            setBounds(0, 0, sizePx, sizePx)
        }
        // The span replaces the first space with the mark, and the second space keeps the mark
        // apart from the title. A null title leaves only the mark.
        val text = SpannableStringBuilder("  ").append(title ?: "")
        text.setSpan(ImageSpan(crown, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleView.text = text
    }
}
