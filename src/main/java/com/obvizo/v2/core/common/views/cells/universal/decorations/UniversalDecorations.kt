package com.obvizo.v2.core.common.views.cells.universal.decorations

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell
import com.obvizo.v2.core.common.views.cells.universal.models.UniversalSeparatorInfo
import com.obvizo.v2.core.data.models.config.GBCellConfigItem

/** The item of the cell at this adapter position, when the list is a GBBaseRecyclerAdapter's. */
private fun RecyclerView.cellConfigItemAt(position: Int): GBCellConfigItem? {
    val adapter = adapter as? GBBaseRecyclerAdapter<*> ?: return null
    // Positions out of range, including RecyclerView.NO_POSITION (-1), give null.
    if (position < 0 || position >= adapter.gbItemsCount) return null
    return adapter.getGBRecycleViewIndicator(position).objectData as? GBCellConfigItem
}

/**
 * A cell that spaces itself by the margins of its UI parameters (a story banner).
 */
interface UniversalMarginCompatible {

    /** Takes the side, top and bottom margins of the cell's parameters that apply. */
    fun applyMargins(left: Boolean, right: Boolean, top: Boolean, bottom: Boolean) {
        val view = this as? View ?: return
        val params = (this as? UniversalCell<*>)?.uiParameters ?: return
        val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // The gutter is in dp, e.g. 8 at density 2.5 gives 20px. The side margins are used as they
        // are, in pixels.
        val gutter = Math.round(params.mCommonGutter * view.resources.displayMetrics.density)
        layoutParams.marginStart = if (left) params.mMarginLeft else 0
        layoutParams.marginEnd = if (right) params.mMarginRight else 0
        layoutParams.topMargin = if (top) gutter else 0
        layoutParams.bottomMargin = if (bottom) gutter else 0
        // Reassigning the layout params makes the new margins take effect at the next layout.
        view.layoutParams = layoutParams
    }
}

/**
 * The side margins of a universal list's cells, from their UI parameters.
 */
class UniversalMarginDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Items that are not GBCellConfigItems with universal parameters get no margin.
        val params = parent.cellConfigItemAt(parent.getChildAdapterPosition(view))?.universalUIParameters as? UniversalUIParameters ?: return
        outRect.left += params.mMarginLeft
        outRect.right += params.mMarginRight
    }
}

/**
 * The spacing between the cells of a universal list (half the root spacing on each side of a cell,
 * none at the ends), along the list's orientation.
 */
class UniversalSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position == RecyclerView.NO_POSITION) return
        val params = parent.cellConfigItemAt(position)?.universalUIParameters as? UniversalUIParameters
        // Half the spacing goes on each side of a cell. For example, rootSpacing 24 gives 12 + 12
        // = 24 between two cells, while 25 gives 12 + 12 = 24. No parameters means no spacing.
        val half = (params?.rootSpacing ?: 0) / 2
        // Layout managers that are not LinearLayoutManagers are treated as vertical.
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        // The first cell gets no leading space and the last gets no trailing space. A single-item
        // list gets neither.
        val before = if (position == 0) 0 else half
        val after = if (position == count - 1) 0 else half
        if (horizontal) {
            outRect.left += before
            outRect.right += after
        } else {
            outRect.top += before
            outRect.bottom += after
        }
    }
}

/**
 * The separator lines of a universal list: under each cell whose item has a separator.
 */
class UniversalSeparatorDecoration : RecyclerView.ItemDecoration() {
    private val paint = Paint()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val info = parent.cellConfigItemAt(parent.getChildAdapterPosition(child))?.separatorInfo as? UniversalSeparatorInfo ?: continue
            // The line is half a dp thick, at least 1px.
            val size = Math.max(1, Math.round(parent.resources.displayMetrics.density / 2))
            // For example, a child bottom of 300, no bottom margin, marginTop 4 and marginBottom 2
            // put the line's top at 306.
            val y = child.bottom + (child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin.let { it ?: 0 } + info.marginTop + info.marginBottom
            paint.color = info.color
            // The line is inset from the child's left and right edges by the separator's side
            // margins.
            canvas.drawRect((child.left + info.marginLeft).toFloat(), y.toFloat(), (child.right - info.marginRight).toFloat(), (y + size).toFloat(), paint)
        }
    }
}
