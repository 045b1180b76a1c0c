/*
 * A selectable checkout row for a radio group: each constructor inflates the row layout into
 * itself, looks up its child views, sets a 50dp minimum height and makes the row its own click
 * listener. initUI applies the UIParams styling and stores the GBRadioGroupHandler; setContent
 * fills the title, subtitle and icon and sets the item id. A click only reports this row to the
 * group handler, and selection arrives back through changeSelectState. Assigning isSelected
 * restyles the background, text and icon and passes the state on to the extra container. Call
 * initUI before any selection change and setContent before getRadioButtonID.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

open class CommerceCheckoutRadioButtonView : RelativeLayout, GBRadioGroupHandler.RadioButtonInterface, View.OnClickListener {
    /**
     * Styling for one row. In this class hasIcon is read only by setIconDrawable, and
     * hasRadioButton is never read.
     */
    data class UIParams(
        val sectionId: String,
        val titleFont: GBSettingsFont,
        val subtitleFont: GBSettingsFont,
        val borderColor: Int = Color.GRAY,
        val backgroundColor: Int = Color.WHITE,
        val selectedBackgroundColor: Int = Color.WHITE,
        val radioButtonColor: Int = Color.TRANSPARENT,
        val selectedRadioButtonColor: Int = Color.BLACK,
        val borderRadioButtonColor: Int = Color.BLACK,
        val isRtl: Boolean = false,
        var hasIcon: Boolean = true,
        var hasRadioButton: Boolean = true,
        val viewShape : GBSettingsShape = GBSettingsShape()
    )

    /**
     * Stays null until initUI runs; setSelected and setIconDrawable dereference it with !!.
     */
    var uiParams: UIParams? = null
    var groupHandler: GBRadioGroupHandler? = null

    /**
     * Set by setContent and returned by getRadioButtonID, which throws if setContent has not run
     * yet.
     */
    var itemID: String? = null

    lateinit var viewContainer: GBRelativeLayout
    lateinit var radioButtonImageView: ImageView
    lateinit var textViewContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var iconImageView : AppCompatImageView
    lateinit var extraContainer : CommerceCheckoutRadioButtonExtraContainer

    /**
     * Inflating with attachToRoot true makes the layout's views children of this row, so the
     * findViewById calls that follow can find them.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        radioButtonImageView = findViewById(R.id.view_iv_radio_button)
        textViewContainer = findViewById(R.id.view_text_container)
        titleTextView = findViewById(R.id.view_tv_title)
        subtitleTextView = findViewById(R.id.view_tv_subtitle)
        iconImageView = findViewById(R.id.view_iv_icon)
        extraContainer = findViewById(R.id.view_extra_container)

        minimumHeight = UiUtils.convertDpToPixel(50f)
        setOnClickListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        radioButtonImageView = findViewById(R.id.view_iv_radio_button)
        textViewContainer = findViewById(R.id.view_text_container)
        titleTextView = findViewById(R.id.view_tv_title)
        subtitleTextView = findViewById(R.id.view_tv_subtitle)
        iconImageView = findViewById(R.id.view_iv_icon)
        extraContainer = findViewById(R.id.view_extra_container)

        minimumHeight = UiUtils.convertDpToPixel(50f)
        setOnClickListener(this)
    }

    /**
     * Matches the other two constructors; defStyleAttr is only passed to the superclass.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        radioButtonImageView = findViewById(R.id.view_iv_radio_button)
        textViewContainer = findViewById(R.id.view_text_container)
        titleTextView = findViewById(R.id.view_tv_title)
        subtitleTextView = findViewById(R.id.view_tv_subtitle)
        iconImageView = findViewById(R.id.view_iv_icon)
        extraContainer = findViewById(R.id.view_extra_container)

        minimumHeight = UiUtils.convertDpToPixel(50f)
        setOnClickListener(this)
    }

    /**
     * initUI can also replace a handler set earlier through setRadioGroupHandler.
     */
    open fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        this.groupHandler = groupHandler
        this.uiParams = uiParams

        // Starts with the unselected backgroundColor; setSelected later rebuilds the background
        // with the same radius and border.
        background = UiUtils.createRectangleBackground(
            uiParams.backgroundColor,
            uiParams.viewShape.getRadiusBasedOnType(true),
            uiParams.borderColor
        )

        viewContainer.setIsRtl(uiParams.isRtl)
        // The radio drawable gets the unselected, selected and border colours from the params.
        radioButtonImageView.setImageDrawable(
            UiUtils.generateRadioButtonStyle(
                uiParams.radioButtonColor,
                uiParams.selectedRadioButtonColor,
                uiParams.borderRadioButtonColor
            )
        )
        titleTextView.setGBSettingsFont(uiParams.titleFont)
        subtitleTextView.setGBSettingsFont(uiParams.subtitleFont)
        // The extra container keeps the params and calls initUI on each child that is a
        // CommerceCheckoutRadioButtonBaseExtraView.
        extraContainer.initUI(uiParams)
    }

    /**
     * The itemID given here is the id that the group handler receives through getRadioButtonID.
     */
    open fun setContent(itemID: String, titleText: String, subtitleText: String?, iconURL: String?) {
        this.itemID = itemID

        //Title
        titleTextView.text = titleText

        //Subtitle
        subtitleTextView.visibility = if (Utils.isStringValid(subtitleText)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The text is assigned even when the subtitle is hidden, so a null subtitle also clears
        // any earlier text.
        subtitleTextView.text = subtitleText

        //Icon
        iconImageView.apply {
            // Shows the icon whenever the URL passes Utils.isStringValid, without checking
            // uiParams.hasIcon. Otherwise the icon is hidden.
            if (Utils.isStringValid(iconURL)){
                visibility = View.VISIBLE
                DataManager.instance().loadItemImage(iconURL, this, null)
            }else{
                visibility = View.GONE
            }
        }
    }

    fun setIconDrawable(iconDrawable: Drawable?){
        // A null drawable changes nothing, so the icon keeps its current image and visibility.
        if (iconDrawable == null) return
        iconImageView.apply {
            // Visibility here follows hasIcon: with hasIcon false the drawable is set but stays
            // hidden.
            visibility = if (uiParams?.hasIcon!!) View.VISIBLE else View.GONE
            setImageDrawable(iconDrawable)
        }
    }


    /**
     * Does not change the selection itself. It hands this row to the group handler, then plays the
     * checkbox feedback.
     */
    fun selectRadioButton() {
        // groupHandler must already be set by initUI or setRadioGroupHandler.
        groupHandler!!.dispatchRadioButtonClick(this)
        ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.SELECTCHECKBOX, this)
    }

    override fun onClick(v: View?) {
        selectRadioButton()
    }

    override fun changeSelectState(isSelected: Boolean) {
        // Assigning isSelected goes through the setSelected override below, so the handler's state
        // change restyles the row.
        this.isSelected = isSelected
    }

    open fun setRadioGroupHandler(radioGroupHandler: GBRadioGroupHandler) {
        this.groupHandler = radioGroupHandler
    }

    override fun getRadioButtonID(): String {
        return itemID!!
    }

    override fun setSelected(isSelected: Boolean) {
        // The superclass call comes first, so isSelected already holds the new state when the
        // child views are updated.
        super.setSelected(isSelected)
        iconImageView.isSelected = isSelected
        titleTextView.useSelectedColor(isSelected)
        subtitleTextView.useSelectedColor(isSelected)

        // Only the fill colour differs between the two states. For example, with backgroundColor
        // white and selectedBackgroundColor light grey, selecting the row turns it grey, while the
        // border and corner radius stay the same.
        background = if (isSelected) {
            UiUtils.createRectangleBackground(
                uiParams!!.selectedBackgroundColor,
                uiParams!!.viewShape.getRadiusBasedOnType(true),
                uiParams!!.borderColor
            )
        } else {
            UiUtils.createRectangleBackground(
                uiParams!!.backgroundColor,
                uiParams!!.viewShape.getRadiusBasedOnType(true),
                uiParams!!.borderColor
            )
        }

        // The container's setSelected calls setRadioSelected on each extra-view child before
        // updating its own state.
        extraContainer.isSelected = isSelected
    }
}
