/*
 * Connects the search widget to the recycler. getViewCell creates a cell sized to its content.
 * initCell passes the loader's params to initUI. refreshCell applies margins, borders and corners
 * and syncs the clear button. Tapping the left indicator or pressing the keyboard search action
 * calls openSearchSection, which opens CommerceSearchActivity with the typed keyword and the
 * cell's section id.
 */
package com.obvizo.v2.commerce.core.widgets.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.search.CommerceSearchActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;

import kotlin.Unit;

public class GBWidgetCommerceSearchClassicIndicator extends WidgetBaseIndicator {

    /**
     * Intent extra keys written by openSearchSection.
     */
    private String KEYWORD = "keyword";
    private String SECTION_ID = "sectionId";
    private String SUBSECTION_ID = "sectionId";


    public GBWidgetCommerceSearchClassicIndicator(GBWidgetItem item) {
        super(item);
    }

    @Override
    public View getViewCell(Context context, ViewGroup viewGroup) {
        GBWidgetCommerceSearchClassicCell cell = new GBWidgetCommerceSearchClassicCell(context);
        // Content height is set to WRAP_CONTENT so the cell takes the height of the search field.
        ViewGroup.LayoutParams lp = cell.getContent().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cell.getContent().setLayoutParams(lp);
        return cell;
    }

    /**
     * Both casts assume the view came from getViewCell and the params from the loader's
     * CommerceSearchCellUIparams; any other type throws ClassCastException.
     */
    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParameters) {
        ((GBWidgetCommerceSearchClassicCell)holder.itemView).initUI((GBWidgetCommerceSearchClassicCell.CommerceSearchCellUIparams) uiParameters);
    }

    @Override
    public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
       // Ignores sectionId and returns the params stored on the widget item when the loader built
       // it.
       return getObjectData().getWidgetUiParameters() ;
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int column) {
        super.refreshCell(holder, adapter, uiParameters, position, column);
        GBWidgetCommerceSearchClassicCell cell = (GBWidgetCommerceSearchClassicCell)holder.itemView;

        manageMargins(cell, uiParameters, 0, 1, false);
        manageBorders(cell, uiParameters);
        manageWidgetCorners(cell, uiParameters);

        // Re-syncs the clear button with the current text, because the watcher only reacts to text
        // changes and a rebound cell may already hold text.
        cell.getKeywordEditText().getRightIndicator().setVisibility(cell.getKeywordEditText().getText().isEmpty() ? View.INVISIBLE : View.VISIBLE);
        cell.getKeywordEditText().getLeftIndicator().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchSection(cell);
            }
        });

        // With the SEARCH input type, the keyboard action opens the search screen, the same as
        // tapping the left indicator. The callback returns Unit.INSTANCE to satisfy a Kotlin
        // function type.
        cell.getKeywordEditText().setInputType(GBTextField.InputType.SEARCH, () -> {
            openSearchSection(cell);
            return Unit.INSTANCE;
        });
    }

    public void openSearchSection(GBWidgetCommerceSearchClassicCell cell) {
        // Drops focus from the field before the new screen opens.
        cell.getKeywordEditText().clearFocus();
        Intent intent = new Intent(cell.getContext(), CommerceSearchActivity.class);
        intent.putExtra(KEYWORD, cell.getKeywordEditText().getText().toString());
        intent.putExtra(SECTION_ID, cell.getSectionId());
        intent.putExtra(SUBSECTION_ID, cell.getSectionId());
        startActivityWithAnim(cell.getContext(), intent, R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
    }

    private static void startActivityWithAnim(Context context, Intent intent, int enterAnimation, int exitAnimation) {
        // With no context nothing is started.
        if (context == null) {
            return;
        }
        context.startActivity(intent);

        // Only an Activity can override the transition; other contexts start the screen with the
        // default animation.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(enterAnimation, exitAnimation);
        }

    }
}
