/*
 * A catalog widget cell holding one icon button labelled with the localized see-all-products text.
 * Each constructor inflates the button layout into the inherited mContent container, findViews
 * caches the button, and initUI styles it from CatalogButtonUIparams, whose
 * generateWidgetParameters must have run first so moreButtonSettings is filled. Callers get the
 * styled button through getButton.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

public class WCatalogButton extends WidgetCommonCell {

    private static final int LAYOUT_ID = R.layout.widget_catalog_button;

    private GBButtonIcon button;

    public WCatalogButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot true makes the inflated views children of mContent instead of a detached
        // tree, which is what lets findViewById find catalog_button.
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogButton(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    @Override
    protected void findViews() {
        button = (GBButtonIcon) findViewById(R.id.catalog_button);
    }

    public void initUI(CatalogButtonUIparams aUIparams) {
        super.initUI(aUIparams);

        button.setText(Languages.getCommerceWidgetSeeAllProducts());

        button.setBackgroundResource(com.obvizo.v2.R.drawable.edit_text_rounded_border);
        // The rounded border drawable is set before styling, so the style call gets a button that
        // already has it; moreButtonSettings is still null if generateWidgetParameters was never
        // called.
        button.styleButtonWithLevel(2, aUIparams.moreButtonSettings);

        // Clears the container background so only the button's own drawable shows over what lies
        // behind the cell.
        mContent.setBackgroundColor(Color.TRANSPARENT);
    }

    public GBButtonIcon getButton()
    {
        return button;
    }

    /**
     * Settings for this cell, read per widget id; generateWidgetParameters returns this so it can
     * be chained right after construction.
     */
    public static class CatalogButtonUIparams extends WidgetCommonBaseUIParameters {
        public GBSettingsButton moreButtonSettings;

        public float mWidgetBackgroundOpacity;

        @Override
        public CatalogButtonUIparams generateWidgetParameters(String sectionId, String widgetId) {
            super.generateWidgetParameters(sectionId, widgetId);

            moreButtonSettings = WidgetsSettings.getGbsettingsWidgetsMorebutton(widgetId);

            mWidgetBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId);
            return this;
        }
    }

}
