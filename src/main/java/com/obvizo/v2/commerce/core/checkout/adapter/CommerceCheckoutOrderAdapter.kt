/*
 * Builds the single-column checkout list as a series of indicator rows that all share one order
 * LiveData. updateOrder chooses the rows once, based on login state and the commerce settings held
 * by the repository singleton. It then hands them to addGBListIndicators and sets
 * isIndicatorsInitialized, so later calls only refresh the existing rows unless forceUpdate is
 * true. onModifyClickListener must be set before the first call for a logged-in user.
 */
package com.obvizo.v2.commerce.core.checkout.adapter

import android.content.Context

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutCustomerNoteIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutDeliverySlotsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemsTotalIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderRecapIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPromoCodeIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupOptionalFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutTitleIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserFormIndicator
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

/*
L'adapter de la confirmation de commande
 */
open class CommerceCheckoutOrderAdapter(c: Context,sectionId:String?,val fragmentManager: FragmentManager) : GBBaseRecyclerAdapter<GBOrder>(c, sectionId) {

    /**
     * A linear layout together with the single column from getGBColumnsCount gives each indicator
     * a full-width row.
     */
    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    /**
     * Set by updateOrder after the first build; while it is true, calls without forceUpdate
     * refresh the existing rows instead of rebuilding them.
     */
    var isIndicatorsInitialized = false
    /**
     * Handed to the user details row with !!, so it must be non-null before updateOrder builds
     * rows for a logged-in user, or a NullPointerException is thrown.
     */
    var onModifyClickListener : CommerceCheckoutUserAddressView.OnModifyClickListener? = null

    /**
     * Row order for a logged-out user with guest orders on is signup form, user form, optional
     * signup, shipping method, then slots and note if enabled, payment, promo code if available,
     * order title, one row per item, and total. A logged-in user gets recap, info title, and user
     * details in place of the forms, and never the promo row.
     */
    open fun updateOrder(order: LiveData<GBOrder>, forceUpdate: Boolean = false) {
        if (!isIndicatorsInitialized || forceUpdate) {
            // Read once per build; when it is null, the guest signup, delivery slots, customer
            // note and promo code rows are all left out.
            val commerceInfos = CommerceRepository.getInstance().commerceInfos.value
            val listIndicators = mutableListOf<GBRecyclerViewIndicator<*, *, *>>()

            // With a null order value, an empty list is still handed over and the flag still set,
            // so rows only appear on a later call with forceUpdate.
            order.value?.let {

                // 1er bloc : création compte/formulaire (si non connecté)
                if (!GBApiUserManager.instance().isLoggedIn) {
                    listIndicators.add(CommerceCheckoutSignupFormIndicator(order))
                    listIndicators.add(CommerceCheckoutUserFormIndicator(order))

                    // Bloc optionnel : inscription facultative (commande en invité)
                    if (commerceInfos != null && commerceInfos.guest_order_enabled) {
                        listIndicators.add(CommerceCheckoutSignupOptionalFormIndicator((order)))
                    }
                }

                // Bloc récapitulatif (si connecté)
                if (GBApiUserManager.instance().isLoggedIn) {
                    listIndicators.add(CommerceCheckoutOrderRecapIndicator(order))
                }

                // 2ème bloc : envoi et paiement
                if (GBApiUserManager.instance().isLoggedIn) {

                    //titre
                    var ui = CommerceCheckoutTitleIndicator.UIParams(
                        backgroundColor = UiUtils.addOpacity(
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)),
                        titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                        title = Languages.getCommerceCheckoutInformations(),
                        0
                    )
                    // The title background combines a colour with a separate opacity from the
                    // COMMERCE_BAG design settings of this section.
                    listIndicators.add(CommerceCheckoutTitleIndicator(ui))

                    //adresse
                    listIndicators.add(CommerceCheckoutUserDetailsIndicator(order,onModifyClickListener!!))
                }

                listIndicators.add(CommerceCheckoutShippingMethodIndicator(order))

                if (commerceInfos != null && commerceInfos.delivery_slots_enabled) {
                    listIndicators.add(CommerceCheckoutDeliverySlotsIndicator(order))
                }

                // A null visibility setting hides the note just as HIDDEN does; any other value
                // shows it.
                if (commerceInfos?.customer_note_visibility != null && commerceInfos.customer_note_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                    listIndicators.add(CommerceCheckoutCustomerNoteIndicator(order))
                }

                listIndicators.add(CommerceCheckoutPaymentMethodIndicator(order))

                //code promo (non connectés)
                if (!GBApiUserManager.instance().isLoggedIn
                    && commerceInfos != null
                    && commerceInfos.discountsCodeAvailable) {
                    // Promo codes are offered only when the user is not logged in and the shop
                    // allows discount codes.
                    listIndicators.add(CommerceCheckoutPromoCodeIndicator(order))
                }

                // Recap
                //titre
                var ui = CommerceCheckoutTitleIndicator.UIParams(
                    backgroundColor = UiUtils.addOpacity(
                        DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                        DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)),
                    titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                    title = if (GBApiUserManager.instance().isLoggedIn) Languages.getCommerceCheckoutOrderDetail() else Languages.getCommerceCheckoutOrder())
                // The title reads as order detail for a logged-in user and as order otherwise.
                listIndicators.add(CommerceCheckoutTitleIndicator(ui))

                // Bloc produits commandés
                order.value?.items?.forEach {
                    // One row per item, in list order; a null item list adds none. The rows get
                    // the items themselves, not the LiveData, so a rebuild with forceUpdate is
                    // needed to pick up a different item list.
                    listIndicators.add(CommerceCheckoutOrderItemIndicator(it,mSectionId))
                }

                // Bloc prix total
                listIndicators.add(CommerceCheckoutOrderItemsTotalIndicator(order))
            }

            addGBListIndicators(listIndicators, true)
            isIndicatorsInitialized = true

        } else {

            // Rows keep their order LiveData and only rebind, so a change in login state or
            // settings does not add or remove rows here.
            notifyDataSetChanged()
        }
    }
    /**
     * Left empty because rows come only from updateOrder, so list data passed here has no effect.
     */
    override fun addListData(list: MutableList<GBOrder>?, cleanBefore: Boolean) {
    }

    /**
     * Ids follow the position, so a row rebuilt at the same place keeps its id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
