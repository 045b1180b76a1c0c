/*
 * Lays out the card's actions at the end of a horizontal row, with the comments button hidden
 * until showCommentButton shows it. updateBookmark derives the bookmark's label and colour from
 * its selected state and the two stored colours. It runs after initUI, after setFavoriteSelected,
 * and after each bookmark tap's listener, so the label matches the latest selection. Until initUI
 * passes non-zero colours, the dark grey and black defaults apply.
 */
package com.obvizo.v2.core.common.views.grenadine.toolbars

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.obvizo.v2.R
import com.obvizo.v2.core.common.views.GBTextView

/**
 * The actions row of a list card: the comments button (with the number of comments) and the
 * bookmark button, selected when the item is a favorite. The card sets what each does.
 */
class CommonGrenadineListToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val commentButton = GBTextView(context)
    private val bookmarkButton = GBTextView(context)
    private var actionColor = Color.DKGRAY
    private var selectedActionColor = Color.BLACK

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        val padding = Math.round(8 * resources.displayMetrics.density)
        commentButton.id = R.id.grenadine_toolbar_comment
        commentButton.setPadding(padding, padding, padding, padding)
        commentButton.visibility = View.GONE
        bookmarkButton.id = R.id.grenadine_toolbar_bookmark
        bookmarkButton.setPadding(padding, padding, padding, padding)
        bookmarkButton.text = "Bookmark"
        bookmarkButton.contentDescription = "Bookmark"
        addView(commentButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(bookmarkButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun initUI(sectionId: String?, isRtl: Boolean, actionColor: Int, selectedActionColor: Int) {
        layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        // A 0 colour, which is also Color.TRANSPARENT, keeps the current one, so the defaults
        // survive a call that passes 0.
        if (actionColor != 0) this.actionColor = actionColor
        if (selectedActionColor != 0) this.selectedActionColor = selectedActionColor
        commentButton.setTextColor(this.actionColor)
        updateBookmark()
    }

    fun setCommentListener(listener: (View) -> Unit) {
        commentButton.setOnClickListener { listener(it) }
    }

    fun setBookmarkListener(listener: (View) -> Unit) {
        bookmarkButton.setOnClickListener {
            listener(it)
            // This runs after the listener, so a listener that calls setFavoriteSelected sees the
            // new label at once.
            updateBookmark()
        }
    }

    fun setFavoriteSelected(selected: Boolean) {
        bookmarkButton.isSelected = selected
        updateBookmark()
    }

    /** Shows the comments button, with the number of comments, or hides it. */
    fun showCommentButton(show: Boolean, nbComments: Int) {
        commentButton.visibility = if (show) View.VISIBLE else View.GONE
        // The text is set even when the button is hidden, e.g. "Comments (0)".
        commentButton.text = "Comments ($nbComments)"
    }

    /** True when the toolbar shows an action. */
    fun hasItemsShown(): Boolean = commentButton.visibility == View.VISIBLE || bookmarkButton.visibility == View.VISIBLE

    private fun updateBookmark() {
        // Selected gives "Bookmarked" in selectedActionColor, and unselected gives "Bookmark" in
        // actionColor.
        bookmarkButton.text = if (bookmarkButton.isSelected) "Bookmarked" else "Bookmark"
        bookmarkButton.setTextColor(if (bookmarkButton.isSelected) selectedActionColor else actionColor)
    }
}
