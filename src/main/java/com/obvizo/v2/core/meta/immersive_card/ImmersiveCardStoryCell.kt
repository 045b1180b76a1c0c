package com.obvizo.v2.core.meta.immersive_card

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet

import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.v2.core.widgets.story.IContainerProvider

/**
 * ImmersiveCard meta cell used for stories.
 * It extends the ImmersiveCardMetaCell and implements IContainerProvider to nest content into the cell content.
 * This class also defines a click overlay view constrained from the top infos down to the bottom of the cell.
 */
class ImmersiveCardStoryCell(context: Context) : ImmersiveCardMetaCell(context), IContainerProvider {

    // Overlay view used for clicks management on the cell
    val clickOverlayView: View = View(context).apply {
        // The overlay needs its own id because the ConstraintSet below addresses views only by id.
        id = generateViewId()
    }

    /**
     * Index 0 draws the overlay beneath the other children. The height of 0 is replaced by the top
     * and bottom constraints.
     */
    init {
        // Adding the overlay view at the first position of the cell content
        cellContent.addView(clickOverlayView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0))

        // Constraining this view from the super's top infos view to the bottom of the cell content
        ConstraintSet().apply {
            // Cloning first keeps the constraints already set on the other children, so applying
            // this set changes only the overlay.
            clone(cellContent)
            connect(clickOverlayView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            // Tying the top to the top infos makes the clickable area start at that view, not at
            // the top of the cell.
            connect(clickOverlayView.id, ConstraintSet.TOP, mInfoTop.id, ConstraintSet.TOP)
            connect(clickOverlayView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(clickOverlayView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(cellContent)
        }
    }

    override fun initUI(uiParameters: ImmersiveCardMetaCellUIParameters) {
        super.initUI(uiParameters)

        // The background is always given sharp corners here, whatever shape the parent set up.
        mImmersiveBackgroundHelper.shape = GBUIShape(GBUIShape.ShapeType.SHARP)
    }

    /**
     * @return content container view
     */
    override val contentContainer: ViewGroup
        get() = cellContent

    /**
     * Left empty so the cell draws no shadow of its own.
     */
    override fun applyShadow() {} // Avoid default processing

    override fun applyShape() {} // Avoid default processing

}
