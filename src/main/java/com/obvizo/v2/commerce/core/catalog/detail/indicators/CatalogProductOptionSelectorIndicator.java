/*
 * A recycler cell indicator that shows one product option as a dropdown. Each refresh prefers the
 * option state the view model holds for this option id over the data the indicator was built with.
 * It then refills the spinner, pads it by grid column and sends a changed choice back to the view
 * model. Cells start at half width, two to a row, and setFullLine combined with centred alignment
 * widens one cell to the full row.
 */
package com.obvizo.v2.commerce.core.catalog.detail.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductOptionsSelectorView;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData.DropdownOptionDisplay;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.SettingsConstants;

public class CatalogProductOptionSelectorIndicator extends GBRecyclerViewIndicator<CatalogProductOptionsSelectorView, DropdownOptionDisplay, CatalogProductOptionsSelectorView.CatalogOptionsUIParams> {

    private boolean isFullLine;

    private ProductDetailsViewModel mViewModel;

    public CatalogProductOptionSelectorIndicator(DropdownOptionDisplay option, ProductDetailsViewModel viewModel) {
        super(option);
        mViewModel = viewModel;
        // A width of 0.5 puts two selectors side by side. refreshCell may raise it to 1.
        setViewWidth(0.5f);
        isFullLine = false;
    }

    @Override
    public CatalogProductOptionsSelectorView getViewCell(Context pContext, ViewGroup pRecyclerView) {
        return new CatalogProductOptionsSelectorView(pContext);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CatalogProductOptionsSelectorView> pNewView, CatalogProductOptionsSelectorView.CatalogOptionsUIParams pParams) {

        pNewView.getView().initUI(pParams);

    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CatalogProductOptionsSelectorView> pViewHolder, GBBaseRecyclerAdapter pAdapter, CatalogProductOptionsSelectorView.CatalogOptionsUIParams pParams, int rowIndex, int colIndex) {

        // The view model's copy carries the latest selection. When it has none for this id, the
        // option passed to the constructor is used.
        DropdownOptionDisplay option = mViewModel.getDropdownOptionValue(getObjectData().getId());
        if (option == null) {
            option = getObjectData();
        }
        final String currentSelection = option.getSelectedValue();

        // The listener is cleared before the adapter is refilled, so setting the items and the
        // selection cannot fire the previous cell's listener and push a change.
        pViewHolder.getView().getOptionSpinner().setOnItemSelectedListener(null);

        pViewHolder.getView().refreshAdapter(option);

        int padding = pViewHolder.getView().getContext().getResources().getDimensionPixelSize(R.dimen.commerce_details_big_padding);

        // Half the padding goes on the inner side between the two columns. In LTR, column 0 gets
        // right padding and column 1 gets left padding, and RTL mirrors this. Top padding applies
        // only when rowIndex > 1. For example, with 20px padding, column 0 in LTR gets (0, top,
        // 10, 0).
        if (!pParams.mIsRtl) {
            pViewHolder.getView().setPadding(colIndex == 1 ? padding / 2 : 0, rowIndex > 1 ? padding : 0, colIndex == 0 ? padding / 2 : 0, 0);
        } else {
            pViewHolder.getView().setPadding(colIndex == 0 ? padding / 2 : 0, rowIndex > 1 ? padding : 0, colIndex == 1 ? padding / 2 : 0, 0);
        }

        pViewHolder.getView().getOptionSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                String optionId = getObjectData().getId();
                // The position indexes the values of the option passed to the constructor, not
                // those of the view model's copy.
                String newSelection = getObjectData().getValues().get(position);

                // The new value is compared case-insensitively with the selection captured at
                // refresh. The spinner's first callback, which reports the current value,
                // therefore changes nothing, and a null on either side is skipped.
                if (newSelection != null && currentSelection != null && !newSelection.equalsIgnoreCase(currentSelection)) {
                    mViewModel.changeOptionSelection(optionId, newSelection);
                    ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.SELECTDROPDOWN, pViewHolder.getView().getOptionSpinner());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The getViewWidth() != 1 test makes this run once, because later refreshes see a width of
        // 1. The spinner takes half of the screen width minus both margins and is centred. For
        // example, a 1080px screen with a 16px margin gives (1080 - 32) * 0.5 = 524px.
        if (pParams.horizontalAlign == SettingsConstants.HorizontalAlign.CENTER && isFullLine && getViewWidth() != 1) {
            setViewWidth(1);

            int marginPixel = pViewHolder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_details_padding);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pViewHolder.getView().getOptionSpinner().getLayoutParams();
            layoutParams.width = (int) ((UiUtils.getScreenWidth(pViewHolder.getView().getContext()) - marginPixel * 2) * 0.5);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pViewHolder.getView().getOptionSpinner().setLayoutParams(layoutParams);
        }

    }

    @Override
    public CatalogProductOptionsSelectorView.CatalogOptionsUIParams getUIParameters(String pSectionId) {
        return new CatalogProductOptionsSelectorView.CatalogOptionsUIParams().generateParameters(pSectionId);
    }

    public void setFullLine(boolean fullLine) {
        isFullLine = fullLine;
    }
}
