/*
 * Shows a search bar cell whose layout is inflated into the inherited content container. findViews
 * resolves the text field and the padded content zone. CommerceSearchCellUIparams reads colours,
 * opacities, the placeholder and a section id for one widget id. initUI then applies them and
 * wires the clear button. findViews must have run before initUI, which uses both views.
 * getSectionId returns null until initUI has stored the id.
 */
package com.obvizo.v2.commerce.core.widgets.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.utils.ui.GutterType;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsField;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

public class GBWidgetCommerceSearchClassicCell extends WidgetCommonCell {

    private GBTextField keywordEditText;
    private FrameLayout contentZone;
    /**
     * Layout that every constructor inflates into mContent, so all three construction paths build
     * the same view tree.
     */
    private static final int ID = R.layout.widget_commerce_search_classic;
    /**
     * Copied from the params' id at the end of initUI and read when the search screen is opened.
     */
    private String sectionId;

    public GBWidgetCommerceSearchClassicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public GBWidgetCommerceSearchClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public GBWidgetCommerceSearchClassicCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    @Override
    protected void findViews() {
        keywordEditText = (GBTextField) findViewById(R.id.keyword);
        contentZone = (FrameLayout) findViewById(R.id.content_zone);
    }

    public FrameLayout getContentZone() {
        return contentZone;
    }

    public GBTextField getKeywordEditText() {
        return keywordEditText;
    }

    public String getSectionId() {
        return sectionId;
    }

    public static class CommerceSearchCellUIparams extends WidgetCommonBaseUIParameters {
        public int widgetBackgroundColor;
        public int cellBackgroundColor;
        public float cellBackgroundOpacity;
        public float widgetBackgroundOpacity;
        public String textHolder;
        public int actionButtonColor;
        public String id;


        @Override
        public CommerceSearchCellUIparams generateWidgetParameters(String parentSectionWidgetId, String widgetId) {
            super.generateWidgetParameters(parentSectionWidgetId, widgetId);
            widgetBackgroundColor = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(widgetId);
            widgetBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId);
            cellBackgroundColor = WidgetsSettings.getGbsettingsWidgetsCellbackgroundcolor(widgetId);
            cellBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId);
            // Taken from the language strings rather than from widget settings, so every widget id
            // gets the same placeholder.
            textHolder = Languages.getWidgetSearchPlaceholder();
            actionButtonColor = WidgetsSettings.getGbsettingsWidgetsActionButtonColor(widgetId);
            id = WidgetsSettings.getGbsettingsWidgetsSectionid(widgetId);
            return this;
        }
    }

    public void initUI(CommerceSearchCellUIparams UI) {
        super.initUI(UI);
        GBSettingsField gbSetting = WidgetsSettings.getGbsettingsWidgetsField(UI.mWidgetId);
        // The search and close icon keys are set on the base, focus and complete states, so the
        // same icons show in every field state.
        gbSetting.setIconsKey("search", "close");
        gbSetting.getFocus().setIconsKey("search", "close");
        gbSetting.getComplete().setIconsKey("search", "close");
        keywordEditText.setHideHelperView(true);
        keywordEditText.setGBSettingsField(gbSetting, false, true);
        keywordEditText.setLayoutDirection(UI.mIsRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        keywordEditText.setHint(UI.textHolder);
        // Caps the query at 35 characters.
        keywordEditText.setMaxLength(35);
        keywordEditText.setSingleLine(true);
        keywordEditText.getLeftIndicator().setContentDescription(Languages.getAccessibilityWidgetSearchButton());
        // Turns off automatic indicator visibility so the watcher below alone decides when the
        // right (clear) indicator shows.
        keywordEditText.getEditText().setDisableIndicatorsAutoVisibilitySet(true);
        keywordEditText.getTextWatcherQueue().add(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the indicator's space, so the field does not
                // shift when the first character is typed or the last is deleted.
                keywordEditText.getRightIndicator().setVisibility(s.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        });
        keywordEditText.getRightIndicator().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right indicator acts as a clear button and empties the query.
                keywordEditText.setText( "");
            }
        });
        // The cell colour is combined with its own opacity setting; the widget background values
        // are not applied here.
        contentZone.setBackgroundColor(UiUtils.addOpacity(UI.cellBackgroundColor, UI.cellBackgroundOpacity));
        keywordEditText.getLeftIndicator().setContentDescription(Languages.getAccessibilityWidgetSearchButton());
        // One dynamic gutter value pads all four sides of the content zone equally.
        int gutter = UiUtilsExtKt.getDynamicGutter(UI.mCommonGutter, GutterType.NORMAL, true);
        contentZone.setPadding(gutter, gutter, gutter, gutter);
        // The field ends up unfocused but focusable in touch mode, which on Android also makes it
        // focusable. A tap can still focus it, but binding the cell does not give it focus.
        keywordEditText.clearFocus();
        keywordEditText.setFocusable(false);
        keywordEditText.setFocusableInTouchMode(true);
        sectionId = UI.id;

    }
}
