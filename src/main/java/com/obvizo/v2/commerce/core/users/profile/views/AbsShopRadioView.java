/*
 * A horizontal row made of a text label, an icon view supplied by a subclass and a radio
 * indicator, styled from a single UIParams. Construction inflates the cell and adds the icon,
 * using the subclass's own layout params, into the icon container. initUI applies padding, a
 * background, text colours and the radio drawable. The background and text colours are state lists
 * keyed on state_selected, so setSelected switches the row between its normal and selected looks.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

public abstract class AbsShopRadioView<T extends View> extends LinearLayout {
    private static final int ID = R.layout.shop_radio_cell;
    /**
     * This fixed border colour goes to the radio style of every row, whatever the UIParams say.
     */
    private static final int RADIO_BORDER_COLOR = Color.parseColor("#E0E0E0");

    private GBTextView mTextView;
    protected T mIconView;

    /**
     * Style values read by initUI. shape must be set before initUI, because generateBackground
     * calls a method on it. Int colours other than deleteIconColor default to 0, which is fully
     * transparent.
     */
    public static class UIParams {
        public GBSettingsShape shape;
        public GBSettingsFont textFont;
        public int backgroundColor;
        public int selectedBackgroundColor;
        public int borderColor;
        public int normalTextColor;
        public int selectedTextColor;
        public int deleteIconColor = Color.RED;
        public int radioColor;
        public int selectedRadioColor;
    }

    public AbsShopRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateViews();
    }

    public AbsShopRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateViews();
    }

    public AbsShopRadioView(Context context) {
        super(context);

        inflateViews();
    }

    private void inflateViews() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(ID, this, true);
        mTextView = findViewById(R.id.selector_text);

        FrameLayout container = findViewById(R.id.selector_icon_container);
        // Called from the constructor, so a subclass's getIconView cannot rely on that subclass's
        // own field initializers having run.
        mIconView = getIconView();
        container.addView(mIconView, getIconViewLayoutParams());
    }

    abstract T getIconView();

    abstract FrameLayout.LayoutParams getIconViewLayoutParams();

    public void initUI(UIParams uiParams){
        int padding = GBApplication.getAppResources().getDimensionPixelOffset(com.obvizo.v2.R.dimen.customer_radiobox_padding);
        setPadding(padding, padding, padding, padding);
        setBackground(generateBackground(uiParams));
        mTextView.setGBSettingsFont(uiParams.textFont);
        mTextView.setTextColor(generateTextColors(uiParams));
        // The radio view is looked up on each call rather than kept in a field.
        findViewById(R.id.selector_radio_view).setBackground(generateRadio(uiParams));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    private StateListDrawable generateBackground(UIParams uiParams){
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, in the order added. Selected
        // comes first, so a pressed row that is already selected keeps its selected look. A
        // pressed row that is not selected gets the selected colour passed through addOpacity with
        // 0.3.
        drawable.addState(new int[] {android.R.attr.state_selected}, UiUtils.createRectangleBackground(uiParams.selectedBackgroundColor, uiParams.shape.getRadiusBasedOnType(true), uiParams.borderColor));
        drawable.addState(new int[] {android.R.attr.state_pressed, -android.R.attr.state_selected}, UiUtils.createRectangleBackground(UiUtils.addOpacity(uiParams.selectedBackgroundColor, 0.3f), uiParams.shape.getRadiusBasedOnType(true), uiParams.borderColor));
        // The empty state set matches everything, so it must stay last or it would hide the two
        // states above.
        drawable.addState(new int[] {}, UiUtils.createRectangleBackground(uiParams.backgroundColor, uiParams.shape.getRadiusBasedOnType(true), uiParams.borderColor));

        // When the row leaves a state, the old drawable fades out over 100 ms.
        drawable.setExitFadeDuration(100);
        return drawable;
    }

    private ColorStateList generateTextColors(UIParams uiParams){
        // Selected and not-selected together cover every state, so the colour list always
        // resolves.
        int[][] states = new int[][] {
                new int[]{ android.R.attr.state_selected},
                new int[]{-android.R.attr.state_selected}
        };

        int[] colors = new int[] {
                uiParams.selectedTextColor,
                uiParams.normalTextColor
        };

        return new ColorStateList(states, colors);
    }

    private StateListDrawable generateRadio(UIParams uiParams){
        return UiUtils.generateRadioButtonStyle(uiParams.radioColor, uiParams.selectedRadioColor, RADIO_BORDER_COLOR);
    }
}
