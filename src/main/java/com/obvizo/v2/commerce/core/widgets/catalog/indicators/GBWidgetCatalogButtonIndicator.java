/*
 * Shows a catalog "more" button cell in a widget list, and on tap opens HomeRootActivity for the
 * section tied to the widget's group, with a lateral slide animation. getViewCell creates the
 * WCatalogButton. initCell styles it, wires the click, picks margins from the group's template and
 * hides the cell when the more-button setting is off. getUIParameters builds the
 * CatalogButtonUIparams that initCell later casts and reads, so the parameters passed to initCell
 * must come from it.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogButton;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetCatalogButtonIndicator extends WidgetBaseIndicator {


    public GBWidgetCatalogButtonIndicator(GBWidgetItem widgetData) {
        super(widgetData);
    }


    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WCatalogButton(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiparams) {

        final WCatalogButton cell = (WCatalogButton) holder.itemView;
        final WCatalogButton.CatalogButtonUIparams catalogUiparams = (WCatalogButton.CatalogButtonUIparams) uiparams;

        cell.initUI(catalogUiparams);
        cell.showBorders(false, false, false, true);

        cell.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent nextIntent = new Intent(v.getContext(), HomeRootActivity.class);
                // The section id is looked up from the group id when the button is tapped, so it
                // reflects the settings at that moment rather than when the cell was set up.
                nextIntent.putExtra("sectionId", WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.getGroupId()));

                startActivityWithAnim(v.getContext(), nextIntent,
                        R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
            }
        });

        // Templates 11 and 4 get false as the last manageMargins argument, and every other
        // template gets true. The template setting is read twice here.
        if (WidgetsSettings.getGbsettingsWidgetsTemplate(widgetItem.getGroupId()) == 11
                || WidgetsSettings.getGbsettingsWidgetsTemplate(widgetItem.getGroupId()) == 4)
            manageMargins(cell, uiparams, 0, 1, false);
        else
            manageMargins(cell, uiparams, 0, 1, true);

        // GONE rather than INVISIBLE, so a disabled more button takes no space in the list.
        cell.setVisibility(!catalogUiparams.moreButtonSettings.isDisplay() ? View.GONE : View.VISIBLE);

    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        return new WCatalogButton.CatalogButtonUIparams().generateWidgetParameters(sectionId, widgetItem.getGroupId());
    }

    /**
     * Returns without doing anything for a null context. overridePendingTransition exists only on
     * Activity and must follow startActivity, so a non-Activity context starts the screen with the
     * default transition.
     */
    private static void startActivityWithAnim(Context ctx, Intent intent, int anim_forward_in, int anim_forward_out) {

        if (ctx == null)
            return;

        ctx.startActivity(intent);

        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(anim_forward_in, anim_forward_out);
        }
    }
}
