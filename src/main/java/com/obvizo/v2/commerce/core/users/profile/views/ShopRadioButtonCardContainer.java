package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.commerce.core.data.formatters.CreditCardFormatter;
import com.obvizo.v2.core.users.data.GBCustomerCard;

/**
 * A selectable saved card (brand icon, brand, masked number, expiry) that can be swiped to
 * delete.
 */
public class ShopRadioButtonCardContainer extends AbsShopRadioButtonContainer<ShopRadioView> {

    private boolean mAllowCoBrandedCardsChange = true;

    public ShopRadioButtonCardContainer(Context context) {
        super(context);
    }

    @Override
    ShopRadioView getRadioView() {
        return new ShopRadioView(getContext());
    }

    /**
     * @param sourceId the id of the saved payment method shown (the row's id is given to its
     *                 radio group by the caller)
     */
    public void setContent(GBCustomerCard card, String sourceId) {
        // The text comes from the formatter even for a null card; only the icon step checks for
        // null.
        mShopRadioView.setText(CreditCardFormatter.getFormattedCardInfo(card));
        // The card's display brand is the key into the read-only brand table. A null card, or no
        // icon for the brand, leaves brandIcon null.
        Drawable brandIcon = card != null ? StripeUtils.INSTANCE.getSvgBrandIcon(StripeUtils.INSTANCE.getSTRIPE_CARDS_READ_ONLY().get(card.getDisplayBrand())) : null;
        if (brandIcon != null) {
            mShopRadioView.setIconDrawable(brandIcon);
            mShopRadioView.getIconImageView().setVisibility(View.VISIBLE);
        } else {
            // Hiding the view on null also clears an icon set by an earlier call.
            mShopRadioView.getIconImageView().setVisibility(View.GONE);
        }
    }

    /**
     * Whether the network of a card with two networks may be changed from this row; saved cards
     * here carry one brand, so only the flag is kept.
     */
    public void setAllowCoBrandedCardsChange(boolean allow) {
        mAllowCoBrandedCardsChange = allow;
    }
}
