package com.obvizo.v2.core.common.views.material.dropdown

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUISpinnerStyle

/**
 * A dropdown field: a box showing the chosen value that opens the list of items when tapped. The
 * listener hears each item the user picks; with auto selection on (the default) the box shows it
 * at once, otherwise the caller shows the value it keeps (selectItem, setSelectedValue).
 * Colors: primary for the text and border, secondary for the fill.
 */
class GBMatDropdown @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val valueTextView = TextView(context)
    private val items = ArrayList<GBUIDropdownItem>()
    private var dropdownEventListener: GBUIMatDropdown.OnDropdownEventListener? = null
    private var autoItemSelectionEnabled = true
    private var popup: ListPopupWindow? = null

    /**
     * Each setter restyles the box at once. Initial values do not run the setters, so init styles
     * the box.
     */
    var primaryColor: GBUIColor = GBUIColor(Color.BLACK)
        set(value) {
            field = value
            applyStyle()
        }

    var secondaryColor: GBUIColor = GBUIColor(Color.TRANSPARENT)
        set(value) {
            field = value
            applyStyle()
        }

    var borderType: GBUISpinnerStyle.BorderType = GBUISpinnerStyle.BorderType.SQUAREROUNDED
        set(value) {
            field = value
            applyStyle()
        }

    /** Width of the open list in pixels; 0 makes it as wide as the box. */
    var dropdownWidth: Int = 0

    /** How the value sits in the box; read each time the box is styled. */
    val spinnerSyle: GBUISpinnerStyle? = GBUISpinnerStyle()

    init {
        valueTextView.setSingleLine(true)
        valueTextView.gravity = Gravity.CENTER_VERTICAL
        addView(valueTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        isClickable = true
        setOnClickListener { showDropdown() }
        applyStyle()
    }

    /**
     * The result is truncated, e.g. 12dp at density 2.625 is 31.5, which gives 31px.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyStyle()
    }

    private fun applyStyle() {
        val radius = when (borderType) {
            GBUISpinnerStyle.BorderType.SQUARE -> 0f
            GBUISpinnerStyle.BorderType.SQUAREROUNDED -> dp(4f).toFloat()
            // A 100dp radius rounds the ends of boxes up to 200dp tall.
            GBUISpinnerStyle.BorderType.ROUNDED -> dp(100f).toFloat()
        }
        background = GradientDrawable().apply {
            setColor(secondaryColor.toInt())
            cornerRadius = radius
            // The 1dp border always uses the primary colour, even over a transparent fill.
            setStroke(dp(1f), primaryColor.toInt())
        }
        valueTextView.setTextColor(primaryColor.toInt())

        val style = spinnerSyle
        val padding = style?.contentPadding
        if (padding != null) {
            valueTextView.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        } else {
            valueTextView.setPadding(dp(12f), 0, dp(12f), 0)
        }
        valueTextView.gravity = Gravity.CENTER_VERTICAL or
                if (style?.centerContent == true) Gravity.CENTER_HORIZONTAL else Gravity.START
        // A value of 0 or less leaves the earlier limit in place.
        if (style != null && style.valueMaxEms > 0) {
            valueTextView.maxEms = style.valueMaxEms
        }
        // A disabled dropdown shows at 40% opacity.
        alpha = if (isEnabled) 1f else 0.4f
    }

    fun setDropdownEventListener(listener: GBUIMatDropdown.OnDropdownEventListener?) {
        dropdownEventListener = listener
    }

    fun setAutoItemSelectionEnabled(enabled: Boolean) {
        autoItemSelectionEnabled = enabled
    }

    fun setDropdownItems(dropdownItems: ArrayList<GBUIDropdownItem>) {
        items.clear()
        // Copies the entries, so later changes to the caller's list do not reach the dropdown.
        items.addAll(dropdownItems)
    }

    /** Shows the item at that position as chosen; the listener is not told. */
    fun selectItem(position: Int) {
        // Positions out of range are ignored, and the shown value stays.
        if (position in items.indices) {
            valueTextView.text = items[position].value
        }
    }

    /** Shows a value that need not be one of the items (e.g. a quantity typed elsewhere). */
    fun setSelectedValue(value: String) {
        valueTextView.text = value
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Closes an open list when the dropdown is disabled.
        if (!enabled) {
            popup?.dismiss()
        }
        applyStyle()
    }

    private fun showDropdown() {
        // A disabled or empty dropdown never opens.
        if (!isEnabled || items.isEmpty()) {
            return
        }
        // The adapter is rebuilt from the current items on each opening, and each row takes the
        // box's alignment.
        val adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items.map { it.value }) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as? TextView)?.gravity = valueTextView.gravity
                return view
            }
        }
        val listPopup = ListPopupWindow(context)
        listPopup.anchorView = this
        listPopup.setAdapter(adapter)
        // A width of 0 or less makes the list as wide as the box at the moment it opens.
        listPopup.width = if (dropdownWidth > 0) dropdownWidth else width
        listPopup.isModal = true
        listPopup.setOnItemClickListener { _, _, position, _ ->
            val item = items[position]
            if (autoItemSelectionEnabled) {
                valueTextView.text = item.value
            }
            // Order: the shown value updates, the list closes, and then the listener hears of the
            // item.
            listPopup.dismiss()
            dropdownEventListener?.onItemSelected(position, item)
        }
        // The popup is kept so that setEnabled(false) can close it.
        popup = listPopup
        listPopup.show()
    }
}
