/*
 * Builds the section's navbar action buttons from its settings. Ids added with addWhitelistElement
 * decide which elements may appear, and the section's elementsOrder decides their order.
 * setSectionId must be called before createActionButtons, which reads both through NavbarSettings
 * and rebuilds the row from scratch.
 */
package com.obvizo.v2.core.common.navbar.toolbar;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The action buttons of a section's navbar, made from its navbar elements; only the whitelisted
 * elements get a button.
 */
public class GBNavigationToolbar extends LinearLayout {

    /**
     * Element ids allowed to get a button; an id added twice behaves like one, and a whitelisted
     * id absent from elementsOrder never appears.
     */
    private final List<String> whitelist = new ArrayList<>();
    private String sectionId;

    public GBNavigationToolbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void addWhitelistElement(String elementId) {
        whitelist.add(elementId);
    }

    /** Makes one button per whitelisted element, in the section's navbar order. */
    public void createActionButtons() {
        // Clearing first lets createActionButtons be called again without duplicating buttons.
        removeAllViews();
        String[] order = NavbarSettings.getGbsettingsSectionsNavbarElementsOrder(sectionId);
        // A section without an elementsOrder array leaves the toolbar empty.
        if (order == null) {
            return;
        }
        for (String elementId : order) {
            if (!whitelist.contains(elementId)) {
                continue;
            }
            GBNavbarElement element = new GBNavbarElement(NavbarSettings.getGbsettingsSectionNavbarElements(sectionId, elementId), sectionId, GBNavbarElement.ElementType.ACTION_SHEET);
            // Only bag elements become buttons; an unknown "type" gives a null type and is
            // skipped. For example, order ["bag","share"] with whitelist ["bag","share"] yields
            // one button if only "bag" has type "bag".
            if (element.getType() == GBNavbarElement.NavbarElementType.NAVBAR_ELEMENT_BAG) {
                CommonNavbarButton button = new CommonNavbarButton(getContext());
                button.getTitleTextView().setText(element.getTitle());
                button.setOnClickListener(v -> {
                    Intent intent = new Intent(getContext(), HomeRootActivity.class);
                    // Opens the section holding the commerce bag module, not this toolbar's own
                    // section.
                    intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
                    getContext().startActivity(intent);
                });
                addView(button);
            }
        }
    }
}
