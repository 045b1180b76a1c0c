package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A selectable row of text (an address), with an optional icon, that can be swiped to delete.
 */
public class ShopRadioButtonContainer extends AbsShopRadioButtonContainer<ShopRadioView> {

    public ShopRadioButtonContainer(Context context) {
        super(context);
    }

    @Override
    ShopRadioView getRadioView() {
        return new ShopRadioView(getContext());
    }

    /**
     * @param icon shown before the text, none when null
     */
    public void setContent(String text, Drawable icon) {
        mShopRadioView.setText(text);
        // A null icon hides the icon view, so an icon from an earlier call does not stay shown.
        if (icon != null) {
            mShopRadioView.setIconDrawable(icon);
            mShopRadioView.getIconImageView().setVisibility(View.VISIBLE);
        } else {
            mShopRadioView.getIconImageView().setVisibility(View.GONE);
        }
    }
}
