/*
 * Renders a small date badge for list cells from an inflated layout that holds a day text, a month
 * text, a mention text and an all-day icon. initUI applies the shared styling, which covers the
 * corner radius, the background, the fonts and the icon bitmap. setDateText then picks which of
 * the children is shown for each item, and it hides the whole badge when nothing usable was
 * passed. The two calls are independent, so the styling survives repeated setDateText calls.
 */
package com.obvizo.v2.core.common.views.cells.elements

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.GBIcon
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper

class DateBulletElementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    class DateBulletElementUIParameters : BaseElementUIParameters() {
        var bulletBackground: GBSettingsBackground? = null
        var bulletShape: GBSettingsShape? = null

        var bulletMainFont: GBSettingsFont? = null
        var bulletSecondaryFont: GBSettingsFont? = null

        /**
         * Colour passed into GBIcon when the all-day bitmap is fetched in initUI.
         */
        var allDayIconColor: Int = 0
    }


    private val dayTextView: GBTextView
    private val monthTextView: GBTextView
    private val dateMentionTextView: GBTextView
    private val allDayIconView: GBImageView

    init {
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is true, so the layout's children become children of this ConstraintLayout,
        // and the findViewById lookups below only work after this call.
        layoutInflater.inflate(R.layout.date_bullet_element_view, this, true)

        dayTextView = findViewById(R.id.bullet_element_date_day)
        monthTextView = findViewById(R.id.bullet_element_date_month)
        dateMentionTextView = findViewById(R.id.bullet_element_date_mention)
        allDayIconView = findViewById(R.id.bullet_element_date_all_day_icon)
    }


    fun initUI(uiParameters: DateBulletElementUIParameters) {
        // radius
        val bulletShape = uiParameters.bulletShape
        // A null shape gives square corners, and ROUND asks for the largest possible radius. Other
        // shapes take their radius from GBUiUtils.
        val bulletRadius = when {
            bulletShape == null -> 0f
            bulletShape.type == GBUIShape.ShapeType.ROUND -> Float.MAX_VALUE
            else -> GBUiUtils.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(bulletShape))
        }

        // background
        uiParameters.bulletBackground?.let {
            // The background is left untouched when no bulletBackground is configured.
            background =
                    if (it.gradient.isEnabled) {
                        // The gradient path keeps the float radius.
                        it.gradient.generateDrawable(bulletRadius)
                    } else {
                        // The plain colour path needs an Int radius, and Float.MAX_VALUE.toInt()
                        // saturates to Int.MAX_VALUE in Kotlin, so ROUND still maps to the largest
                        // radius.
                        UiUtils.createRectangleBackground(it.color, bulletRadius.toInt())
                    }
        }

        // font
        dayTextView.setGBSettingsFont(uiParameters.bulletMainFont?.resetLineHeight()?.resetLetterSpacing())
        // Month and mention share the secondary font. A null font passes null through the ?.
        // chain.
        monthTextView.setGBSettingsFont(uiParameters.bulletSecondaryFont?.resetLineHeight()?.resetLetterSpacing())
        dateMentionTextView.setGBSettingsFont(uiParameters.bulletSecondaryFont?.resetLineHeight()?.resetLetterSpacing())

        // icon
        val iconBmp = DataManager.instance().getSettingsIcon(GBIcon("all_day", uiParameters.allDayIconColor))
        // The icon is set even if it is never shown, so a later setDateText(…, true) needs no
        // extra styling.
        allDayIconView.setImageBitmap(iconBmp)
    }


    /**
     * The priority is all-day icon first, then the mention, then day plus month together. For
     * example, with false, nowMention null, day "12" and month "" the else branch runs and the
     * badge is hidden. The children keep whatever visibility they had before.
     */
    fun setDateText(day: String?, month: String?, nowMention: String?, showAllDayIcon: Boolean) {
        val allSet = when {
            showAllDayIcon -> {
                dayTextView.visibility = View.GONE
                monthTextView.visibility = View.GONE
                dateMentionTextView.visibility = View.GONE
                allDayIconView.visibility = View.VISIBLE
                true
            }
            Utils.isStringValid(nowMention) -> {
                dayTextView.visibility = View.GONE
                monthTextView.visibility = View.GONE
                dateMentionTextView.text = nowMention
                dateMentionTextView.visibility = View.VISIBLE
                allDayIconView.visibility = View.GONE
                true
            }
            Utils.isStringValid(day) && Utils.isStringValid(month) -> {
                dayTextView.text = day
                dayTextView.visibility = View.VISIBLE
                monthTextView.text = month
                monthTextView.visibility = View.VISIBLE
                dateMentionTextView.visibility = View.GONE
                allDayIconView.visibility = View.GONE
                true
            }
            else -> {
                false
            }
        }

        // Only the badge itself is toggled here. The per-child visibility was already set in the
        // chosen branch.
        visibility = if (allSet) View.VISIBLE else View.GONE
    }

}
