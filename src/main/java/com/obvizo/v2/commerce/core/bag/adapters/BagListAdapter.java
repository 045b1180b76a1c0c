/*
 * Turns a list of bag variants into recycler rows and binds each row to the bag. addListData keeps
 * the variants with a positive quantity and adds one subtotal row after them. Each item row shows
 * the image, texts, stock state, price and quantity controls. The + and - buttons and the delete
 * area all send a PATCH request through CommerceRepository with the new quantity. The two LiveData
 * fields are read with getValue only when a row is bound, so a row shows a new value only after it
 * is bound again.
 */
package com.obvizo.v2.commerce.core.bag.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.bag.views.BagListItemView;
import com.obvizo.v2.commerce.core.bag.views.BagListItemView.BagListItemUIParams;
import com.obvizo.v2.commerce.core.bag.views.BagSubtotalView;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the bag: one BagListItemView per item with a quantity above 0, then the bag's
 * subtotal (BagSubtotalView) while there is an item. A row's + and -
 * change the item's quantity in the bag; its delete area (revealed by a swipe, or by the left
 * button shown in "Modify" mode) removes it.
 */
public class BagListAdapter extends GBBaseRecyclerAdapter<GBBagVariant> {

    /**
     * Read when rows are bound, both for the + stock check and for the subtotal; a null value
     * neither blocks + nor fails, and the subtotal text is then empty.
     */
    private final LiveData<GBBag> mBagLive;
    /**
     * A null value counts as off, because isModifyActivated compares it with Boolean.TRUE.
     */
    private final LiveData<Boolean> mIsModifyActivatedLive;

    public BagListAdapter(Context context, String sectionId, LiveData<GBBag> bagLive, LiveData<Boolean> isModifyActivatedLive) {
        super(context, sectionId);
        mBagLive = bagLive;
        mIsModifyActivatedLive = isModifyActivatedLive;
    }

    @Override
    public void addListData(List<GBBagVariant> listData, boolean shouldClearExistingData) {
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        if (listData != null) {
            for (GBBagVariant bagVariant : listData) {
                if (bagVariant.quantity > 0) {
                    indicators.add(new BagListItemIndicator(bagVariant));
                }
            }
        }
        // A bag with no shown items gets no subtotal row, so an empty bag shows no rows.
        if (!indicators.isEmpty()) {
            indicators.add(new BagSubtotalIndicator());
        }
        addGBListIndicators(indicators, shouldClearExistingData);
    }

    /**
     * Takes the row at that index away (an item removed from the bag); the rows after it move up.
     * The adapter always tells the list of the change, whatever shouldNotify says.
     */
    public void removeListIndicatorsAtIndex(Integer index, boolean shouldNotify) {
        List<GBRecyclerViewIndicator> indicators = getGBListRecycleViewIndicatores();
        // A null or out-of-range index does nothing, and the list is left as it was.
        if (index == null || index < 0 || index >= indicators.size()) {
            return;
        }
        // The unboxing cast picks List.remove(int), which removes by position; an Integer argument
        // would call remove(Object) and remove by equality instead.
        indicators.remove((int) index);
        // The list is shown again without that row (the adapter is told of the change).
        addGBListIndicators(indicators, true);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }

    private boolean isModifyActivated() {
        return Boolean.TRUE.equals(mIsModifyActivatedLive.getValue());
    }

    /**
     * Changes the quantity of an item in the bag: its new quantity, 0 removing it.
     */
    private void changeQuantity(GBBagVariant bagVariant, int quantity, int position) {
        CommerceRepository.getInstance().addToCartRequest(bagVariant.variant, quantity, quantity == 0 ? position : -1,
                BagRequestType.PATCH, true, quantity > bagVariant.quantity ? BagActionType.ADD : null, null);
    }

    private class BagListItemIndicator extends GBRecyclerViewIndicator<BagListItemView, GBBagVariant, BagListItemUIParams> {

        BagListItemIndicator(GBBagVariant bagVariant) {
            super(bagVariant);
        }

        @Override
        public BagListItemView getViewCell(Context context, ViewGroup parent) {
            BagListItemView view = new BagListItemView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        public void initCell(GBRecyclerViewHolder<BagListItemView> holder, BagListItemUIParams uiParameters) {
            holder.getView().initUI(uiParameters);
        }

        @Override
        public void refreshCell(GBRecyclerViewHolder<BagListItemView> holder, GBBaseRecyclerAdapter adapter, BagListItemUIParams uiParameters, int position, int column) {
            final BagListItemView view = holder.getView();
            final GBBagVariant bagVariant = getObjectData();
            final GBVariant variant = bagVariant.variant;

            // IMAGE
            view.mIvImage.setImageBitmap(null);
            if (variant.media != null) {
                String url = variant.media.getMediaUrl(uiParameters.thumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH);
                DataManager.instance().loadItemFocalImage(url, view.mIvImage, uiParameters.mDefaultBitmap);
            }

            // TEXTS
            view.mTvTitle.setText(variant.product != null ? variant.product.title : "");
            // In RTL layouts the subtitle uses the RTL form of the selected options; an invalid
            // string hides the subtitle.
            String optionsText = uiParameters.mIsRtl ? variant.selectedOptionsTextInRTL : variant.optionsText;
            if (Utils.isStringValid(optionsText)) {
                view.mTvSubtitle.setVisibility(View.VISIBLE);
                view.mTvSubtitle.setText(optionsText);
            } else {
                view.mTvSubtitle.setVisibility(View.GONE);
            }
            view.mTvQuantity.setText(String.valueOf(bagVariant.quantity));

            // STOCK AND PRICE
            if (!variant.hasStock()) {
                view.mTvOutOfStock.setVisibility(View.VISIBLE);
                view.mTvOutOfStock.setText(Languages.getCommerceBagOutOfStock());
                view.mContainerQuantity.setVisibility(View.GONE);
                view.mPriceContainer.setVisibility(View.GONE);
                view.mForegroundContainer.setAlpha(0.6f);
            } else {
                view.mTvOutOfStock.setVisibility(View.GONE);
                view.mContainerQuantity.setVisibility(View.VISIBLE);
                view.setPrice(bagVariant.getTotalPrice(), bagVariant.getTotalStrikePrice());
                // An offline item in stock is dimmed the same way, but it keeps its controls.
                view.mForegroundContainer.setAlpha(bagVariant.isOffline ? 0.6f : 1f);
            }

            // QUANTITY BUTTONS: + while the stock allows one more, - down to 1 (delete removes)
            GBBag bag = mBagLive.getValue();
            // Example: stock left and the bag reports more of this variant, so + is on; no stock,
            // so + is off whatever the bag says; no bag value, so stock alone decides.
            final boolean canAdd = variant.hasStock() && (bag == null || bag.hasVariantMoreStock(variant.id));
            // At quantity 1 the minus is off, so the item can only leave the bag through delete.
            final boolean canRemoveOne = bagVariant.quantity > 1;
            view.mBtnPlusView.switchEnabledUI(canAdd);
            view.mBtnMinusView.switchEnabledUI(canRemoveOne);
            // The flags are fixed when the row is bound and the view's enabled state is checked
            // again at click time; the position is read at click time, because rows may move after
            // removals.
            view.mBtnPlusView.setOnClickListener(v -> {
                if (canAdd && v.isEnabled()) {
                    changeQuantity(bagVariant, bagVariant.quantity + 1, holder.getAdapterPosition());
                }
            });
            view.mBtnMinusView.setOnClickListener(v -> {
                if (canRemoveOne && v.isEnabled()) {
                    changeQuantity(bagVariant, bagVariant.quantity - 1, holder.getAdapterPosition());
                }
            });

            // DELETE
            view.mDeleteContainer.setOnClickListener(v -> {
                // The swipe layout closes without animation before the request, so a recycled view
                // does not stay open.
                view.mSwipeRevealLayout.close(false);
                changeQuantity(bagVariant, 0, holder.getAdapterPosition());
            });
            // In modify mode the left button opens the swipe layout with animation to reveal the
            // delete area; out of that mode any open row is closed.
            if (isModifyActivated()) {
                view.mLeftDeleteContainer.setVisibility(View.VISIBLE);
                view.mLeftDeleteContainer.setOnClickListener(v -> view.mSwipeRevealLayout.open(true));
            } else {
                view.mLeftDeleteContainer.setVisibility(View.GONE);
                view.mSwipeRevealLayout.close(false);
            }

            // Only the last row loses its separator; while the subtotal row follows the items,
            // every item row keeps its separator.
            view.mBottomSeparatorView.setVisibility(position == adapter.getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public BagListItemUIParams getUIParameters(String sectionId) {
            return new BagListItemUIParams().generateParameters(sectionId);
        }
    }

    /**
     * The bag's subtotal under the items, read from the bag each time the row is shown.
     */
    private class BagSubtotalIndicator extends GBRecyclerViewIndicator<BagSubtotalView, Void, BagSubtotalView.UIParams> {

        @Override
        public BagSubtotalView getViewCell(Context context, ViewGroup parent) {
            BagSubtotalView view = new BagSubtotalView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        public void initCell(GBRecyclerViewHolder<BagSubtotalView> holder, BagSubtotalView.UIParams uiParameters) {
            holder.getView().initUI(uiParameters);
            holder.getView().mTVSubtotalLabel.setText(Languages.getCommerceBagSubtotal());
            holder.getView().mTVSubtotalBottomInfos.setVisibility(View.GONE);
        }

        @Override
        public void refreshCell(GBRecyclerViewHolder<BagSubtotalView> holder, GBBaseRecyclerAdapter adapter, BagSubtotalView.UIParams uiParameters, int position, int column) {
            // With no bag or no subtotal value the text is empty rather than a formatted zero.
            GBBag bag = mBagLive.getValue();
            holder.getView().setSubtotalValue(bag != null && bag.subtotalValue != null ? CommerceUtils.getFormattedPrice(bag.subtotalValue) : "");
        }

        @Override
        public BagSubtotalView.UIParams getUIParameters(String sectionId) {
            return new BagSubtotalView.UIParams().generateParameters(sectionId);
        }
    }
}
