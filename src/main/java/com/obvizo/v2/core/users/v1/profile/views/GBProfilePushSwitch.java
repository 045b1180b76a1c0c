package com.obvizo.v2.core.users.v1.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

/**
 * A cell of the push settings list: a category header, or the switch of one push setting (a
 * category's own setting or one of its subsections), with a divider under it.
 */
public class GBProfilePushSwitch extends LinearLayout {

    /**
     * Black at alpha 0x1F of 0xFF, a faint line over any background.
     */
    private static final int DIVIDER_COLOR = 0x1F000000;

    private final boolean mIsCategory;
    private final String mCategory;
    private final String mPushId;

    private final GBTextView mLabel;
    private final Switch mSwitch;
    private final View mDivider;

    /**
     * @param isCategory      the cell heads a category
     * @param category        the category's name
     * @param subSectionIndex the subsection of the setting, -1 for the category itself
     * @param pushId          the id of the setting, null for a header that carries no choice
     */
    public GBProfilePushSwitch(Context context, boolean isCategory, String category, int subSectionIndex, String pushId) {
        super(context);
        mIsCategory = isCategory;
        mCategory = category;
        mPushId = pushId;
        setOrientation(VERTICAL);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        // A subsection setting is indented 32dp; a header and a category's own setting (index -1)
        // keep 16dp.
        int start = !isCategory && subSectionIndex > -1 ? dp(32) : padding;
        // Relative padding, so the indent follows the layout direction set in initUI.
        row.setPaddingRelative(start, dp(12), padding, dp(12));
        mLabel = new GBTextView(context);
        // Width 0 with weight 1: the label takes the room left, and the switch keeps its own width
        // at the end.
        row.addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSwitch = new Switch(context);
        row.addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDivider = new View(context);
        mDivider.setBackgroundColor(DIVIDER_COLOR);
        // At least one pixel: at density 0.75, 0.5dp is 0.375px and rounds to 0, and max gives 1.
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));
    }

    private int dp(float value) {
        // Rounded to whole pixels: 12dp at density 2.625 is 31.5px, which becomes 32.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * @param listener       told of a tap on the cell (which toggles the switch) and of the switch's
     *                       changes
     * @param showSwitch     the cell carries a choice: shows its switch and is tappable
     * @param checked        the switch's state
     * @param displayDivider a divider is drawn under the cell
     * @param insetDivider   the divider is inset (the next cell is of the same category)
     * @param title          the subsection's title; a header, or a setting without title, shows the
     *                       category's name
     */
    public <L extends View.OnClickListener & CompoundButton.OnCheckedChangeListener> void initUI(String sectionId, L listener, boolean showSwitch,
            boolean checked, boolean displayDivider, boolean insetDivider, String title) {
        // Set on every bind, since a cell can be bound for a section of either direction.
        setLayoutDirection(Settings.getGbsettingsSectionsIsrtl(sectionId) ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        // A header always shows the category's name, even when a title is given.
        mLabel.setText(mIsCategory || title == null || title.isEmpty() ? mCategory : title);
        mSwitch.setVisibility(showSwitch ? VISIBLE : GONE);
        mSwitch.setChecked(checked);
        // Without a switch, both listeners are removed, so a header neither reacts to taps nor
        // reports changes.
        mSwitch.setOnCheckedChangeListener(showSwitch ? listener : null);
        setOnClickListener(showSwitch ? listener : null);
        setClickable(showSwitch);
        setBackgroundColor(Color.TRANSPARENT);
        mDivider.setVisibility(displayDivider ? VISIBLE : GONE);
        // The cast holds because the constructor added the divider with LinearLayout params.
        LayoutParams params = (LayoutParams) mDivider.getLayoutParams();
        // Margin start, so the inset is on the right side in RTL.
        params.setMarginStart(insetDivider ? dp(16) : 0);
        mDivider.setLayoutParams(params);
    }

    public void putCustomLabelFont(GBSettingsFont font) {
        mLabel.setGBSettingsFont(font);
    }

    /** The id of the setting, null for a header. */
    public String getPushId() {
        return mPushId;
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    /** Flips the switch (only a cell showing one). */
    public void toggle() {
        // Toggling fires the switch's OnCheckedChangeListener as a user change would; a hidden
        // switch is left as it is.
        if (mSwitch.getVisibility() == VISIBLE) {
            mSwitch.toggle();
        }
    }
}
