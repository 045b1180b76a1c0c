/*
 * Inflates a visual collection-list cell whose picture sits under an optional overlay or band, and
 * styles it from a UIParams object. The constructors inflate the same layout into this view and
 * cache six children. initUI then sets the title font, picks the image effect, paints the
 * background container and hands the shape to manageShape. manageShape clips the container,
 * background and overlay to a single outline. Because initUI first hides the overlay and band,
 * each call starts from a hidden state, so a reused cell does not keep the visibility set by an
 * earlier call.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.R as CoreR
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.data.SettingsConstants

class CollectionListVisualView : RelativeLayout {

    lateinit var backgroundContainer : RelativeLayout
    lateinit var pictureImageView : GBImageView
    lateinit var overlayEffect : View
    lateinit var containerView : RelativeLayout
    lateinit var bandView : View
    lateinit var titleTextView : GBTextView

    constructor(context: Context) : super(context){
        // The layout is attached to this view, so the lookups below search the freshly inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
        backgroundContainer = findViewById(R.id.view_background_container)
        pictureImageView = findViewById(R.id.view_picture)
        overlayEffect = findViewById(R.id.view_overlay_effect)
        containerView = findViewById(R.id.view_container)
        bandView = findViewById(R.id.view_band)
        titleTextView = findViewById(R.id.view_title)
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
        backgroundContainer = findViewById(R.id.view_background_container)
        pictureImageView = findViewById(R.id.view_picture)
        overlayEffect = findViewById(R.id.view_overlay_effect)
        containerView = findViewById(R.id.view_container)
        bandView = findViewById(R.id.view_band)
        titleTextView = findViewById(R.id.view_title)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
        backgroundContainer = findViewById(R.id.view_background_container)
        pictureImageView = findViewById(R.id.view_picture)
        overlayEffect = findViewById(R.id.view_overlay_effect)
        containerView = findViewById(R.id.view_container)
        bandView = findViewById(R.id.view_band)
        titleTextView = findViewById(R.id.view_title)
    }

    /**
     * titleFont and shape must be assigned before this call, and effectImageGradient too when
     * effectImage is GRADIENT. All three are lateinit, so reading one that is unset throws.
     */
    fun initUI(uiParams: UIParams) {

        titleTextView.setGBSettingsFont(uiParams.titleFont)

        // Both effect layers start hidden, so only the branch chosen below makes one of them
        // visible.
        overlayEffect.visibility = View.GONE
        bandView.visibility = View.GONE

        when (uiParams.effectImage) {

            // BLUR uses only the band, tinted white with 0.2 passed to addOpacity, and the overlay
            // stays hidden.
            SettingsConstants.EffectImage.BLUR -> {
                bandView.setBackgroundColor(UiUtils.addOpacity(Color.WHITE, 0.2f))
                bandView.visibility = View.VISIBLE
            }
            SettingsConstants.EffectImage.GRADIENT -> {
                overlayEffect.alpha = 0.6f
                // Null colors count as size 0. With fewer than two colors the drawable is not
                // replaced, so the overlay keeps whatever background it already had while still
                // being shown at alpha 0.6.
                if ((uiParams.effectImageGradient.colors?.size ?: 0) >= 2) {
                    overlayEffect.background = uiParams.effectImageGradient.generateDrawable()
                }
                overlayEffect.visibility = View.VISIBLE
            }
            SettingsConstants.EffectImage.OPACITY -> {
                // Alpha is reset to 1 here and in NONE because a GRADIENT call on the same view
                // leaves it at 0.6.
                overlayEffect.alpha = 1.0f
                overlayEffect.setBackgroundColor(overlayEffect.resources.getColor(CoreR.color.overlay_effect_opacity_color))
                overlayEffect.visibility = View.VISIBLE
            }

            // NONE repeats the hidden state set above and only restores the alpha.
            SettingsConstants.EffectImage.NONE -> {
                overlayEffect.alpha = 1.0f
                overlayEffect.visibility = View.GONE
            }
            else  -> {}
        }

        // The background container gets a fixed light gray whatever the params hold.
        backgroundContainer.setBackgroundColor(Color.parseColor("#F1F1F1"))
        manageShape(uiParams.shape)

    }

    private fun manageShape(shape: GBSettingsShape){
        // A SHARP shape changes nothing here, so clipping and outlines are left as they were.
        if(shape.type != GBUIShape.ShapeType.SHARP) {

            // Clipping is turned on for the three views so that the outline providers set below
            // actually trim their drawing.
            containerView.clipToOutline = true
            backgroundContainer.clipToOutline = true
            overlayEffect.clipToOutline = true

            // One outline provider built from the settings shape is created for the container and
            // then shared with the other two views, so all three clip to the same outline.
            containerView.outlineProvider = GBUiUtils.createShapeOutlineProvider(
                context,
                GBUISettingsHelper.buildGBUIShape(shape),
                true,
                true,
                true,
                true
            )
            backgroundContainer.outlineProvider = containerView.outlineProvider
            overlayEffect.outlineProvider = containerView.outlineProvider
        }
    }

    /**
     * effectImage defaults to NONE, which keeps both effect layers hidden unless the caller picks
     * another effect.
     */
    class UIParams : BaseUIParameters() {

        lateinit var effectImageGradient : GBSettingsGradient
        var listBackgroundColor: Int = Color.WHITE

        lateinit var titleFont: GBSettingsFont
        var effectImage = SettingsConstants.EffectImage.NONE
        lateinit var shape: GBSettingsShape
    }
}
