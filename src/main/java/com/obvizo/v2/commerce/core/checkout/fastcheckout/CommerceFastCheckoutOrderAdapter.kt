/*
 * Builds the ordered rows (indicators) of the fast-checkout screen from an order LiveData. It
 * reads login state, commerce settings from the repository and section design settings. The order
 * in which indicators are appended is the on-screen order. The full list is built once, or again
 * when forced; later calls only redraw existing rows, which keep reading the same LiveData.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPickupMandatoryFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingTypeIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsAddressIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutCustomerNoteIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutDeliverySlotsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemsTotalIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderRecapIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPromoCodeIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupOptionalFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutTitleIndicator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

class CommerceFastCheckoutOrderAdapter(c: Context, sectionId: String?, fragmentManager: FragmentManager) : CommerceCheckoutOrderAdapter(c, sectionId, fragmentManager) {

    /**
     * Without forceUpdate, an already built list is kept and only redrawn, so changes that add or
     * remove rows (login, new items, settings) need forceUpdate = true.
     */
    override fun updateOrder(order: LiveData<GBOrder>, forceUpdate: Boolean) {
        if (isIndicatorsInitialized && !forceUpdate) {
            notifyDataSetChanged()
            return
        }

        // Every design lookup below uses this design type together with the section id.
        val type = DesignSettings.DesignType.COMMERCE_BAG

        // Background for the information title block: the configured colour combined with its
        // configured opacity.
        val itemsListBgColor = UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, type),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, type)
        )

        // Read once, as the repository's current value; when it is null, the guest-ordering,
        // delivery-slot, customer-note and promo-code rows are all left out.
        val commerceInfos = CommerceRepository.getInstance().getCommerceInfos().value

        val indicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()

        // With no order value, the list stays empty yet is still installed and flagged as built,
        // so a later order value only shows after a forced update.
        if (order.value != null) {
            // Guest flow: sign-up form, details title and form, an optional sign-up row when guest
            // ordering is enabled, then shipping type and user form.
            if (!GBApiUserManager.instance().isLoggedIn) {
                indicators.add(CommerceCheckoutSignupFormIndicator(order))

                val signUpDetailsTitleUiParams = CommerceCheckoutTitleIndicator.UIParams(itemsListBgColor, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, type), Languages.getCommerceCheckoutDetails(), 0)
                indicators.add(CommerceCheckoutTitleIndicator(signUpDetailsTitleUiParams))

                indicators.add(CommerceFastCheckoutUserDetailsFormIndicator(order))

                if (commerceInfos != null && commerceInfos.guest_order_enabled) {
                    indicators.add(CommerceCheckoutSignupOptionalFormIndicator(order))
                }

                indicators.add(CommerceFastCheckoutShippingTypeIndicator(order))
                indicators.add(CommerceFastCheckoutUserFormIndicator(order))
            }

            // Logged-in flow, checked again rather than with else. Example: logged in, delivery
            // slots enabled, note hidden, two items gives 13 rows: recap, title, details, shipping
            // type, address, pickup form, shipping method, slots, payment, order title, two items,
            // total.
            if (GBApiUserManager.instance().isLoggedIn) {
                indicators.add(CommerceCheckoutOrderRecapIndicator(order))

                val informationsTitleUiParams = CommerceCheckoutTitleIndicator.UIParams(itemsListBgColor, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, type), Languages.getCommerceCheckoutInformations(), 0)
                indicators.add(CommerceCheckoutTitleIndicator(informationsTitleUiParams))

                indicators.add(CommerceFastCheckoutUserDetailsIndicator(mSectionId))
                indicators.add(CommerceFastCheckoutShippingTypeIndicator(order))
                // onModifyClickListener must be set before a logged-in update, otherwise !!
                // throws.
                indicators.add(CommerceFastCheckoutUserDetailsAddressIndicator(order, onModifyClickListener!!))
            }

            // The rows from here on are common to both flows.
            indicators.add(CommerceFastCheckoutPickupMandatoryFormIndicator(order))
            indicators.add(CommerceFastCheckoutShippingMethodIndicator(order))

            if (commerceInfos != null && commerceInfos.delivery_slots_enabled) {
                indicators.add(CommerceCheckoutDeliverySlotsIndicator(order))
            }

            // The note row shows for any visibility other than null or HIDDEN.
            if (commerceInfos != null && commerceInfos.customer_note_visibility != null && commerceInfos.customer_note_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                indicators.add(CommerceCheckoutCustomerNoteIndicator(order))
            }

            indicators.add(CommerceFastCheckoutPaymentMethodIndicator(order))

            // Promo codes are offered only to guests, and only when discount codes are available.
            if (!GBApiUserManager.instance().isLoggedIn && commerceInfos != null && commerceInfos.discountsCodeAvailable) {
                indicators.add(CommerceCheckoutPromoCodeIndicator(order))
            }

            val orderListBgColor = UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(mSectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(mSectionId, type)
            )

            // Logged-in users see the order-detail wording; guests see the order wording.
            val orderTitle = if (GBApiUserManager.instance().isLoggedIn)
                Languages.getCommerceCheckoutOrderDetail()
            else
                Languages.getCommerceCheckoutOrder()

            val orderDetailTitleUiParams = CommerceCheckoutTitleIndicator.UIParams(orderListBgColor, DesignSettings.getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(mSectionId, type), orderTitle)
            indicators.add(CommerceCheckoutTitleIndicator(orderDetailTitleUiParams))

            // One row per order item, in list order; a null items list adds none.
            if (order.value?.items != null) {
                for (item in order.value!!.items) {
                    indicators.add(CommerceCheckoutOrderItemIndicator(item, mSectionId))
                }
            }

            // The totals row always closes the list after the items.
            indicators.add(CommerceCheckoutOrderItemsTotalIndicator(order))
        }

        // The complete list is handed over in one call; setting the flag afterwards makes later
        // non-forced updates skip this rebuild.
        addGBListIndicators(indicators, true)
        isIndicatorsInitialized = true
    }
}
