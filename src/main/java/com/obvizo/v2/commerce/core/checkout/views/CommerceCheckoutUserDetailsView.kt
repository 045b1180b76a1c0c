/*
 * Shows the shipping and billing details step of checkout: it inflates its layout, binds the child
 * views, styles them from the section's design settings, and fills them from an order. The view
 * becomes usable in two steps. initUI styles the children, hands them the modify listener and
 * starts observing the view model's order. updateContent pushes one order's addresses, VAT number
 * and order data into the address views and mandatory forms. Set onModifyClickListener before
 * calling initUI, because initUI copies it into the address views only once.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutMandatoryFormView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserDetailsView : CommerceCheckoutBaseView {

    constructor(context: Context?) : super(context) {
        // Inflating with attachToRoot true adds the layout under this view, so the lookups below
        // search the new hierarchy. All three constructors do the same binding, so every lateinit
        // field is set whichever constructor runs.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userdetails_layout, this, true);

        infosContainer = view.findViewById(R.id.view_infos_container)
        shippingAddressView = view.findViewById(R.id.view_shipping_address_container)
        shippingMandatoryForm = view.findViewById(R.id.view_shipping_mandatory_form)
        differentInvoiceToggle =  view.findViewById(R.id.view_toggle_different_invoice)
        billingAddressContainer = view.findViewById(R.id.view_billing_address_container)
        billingAddressView = view.findViewById(R.id.view_billing_address)
        billingMandatoryForm = view.findViewById(R.id.view_billing_mandatory_form)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
        infosContainer = view.findViewById(R.id.view_infos_container)
        shippingAddressView = view.findViewById(R.id.view_shipping_address_container)
        shippingMandatoryForm = view.findViewById(R.id.view_shipping_mandatory_form)
        differentInvoiceToggle =  view.findViewById(R.id.view_toggle_different_invoice)
        billingAddressContainer = view.findViewById(R.id.view_billing_address_container)
        billingAddressView = view.findViewById(R.id.view_billing_address)
        billingMandatoryForm = view.findViewById(R.id.view_billing_mandatory_form)
    }

    constructor(context: Context, attr: AttributeSet, defStyle: Int) : super(context, attr, defStyle) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
        infosContainer = view.findViewById(R.id.view_infos_container)
        shippingAddressView = view.findViewById(R.id.view_shipping_address_container)
        shippingMandatoryForm = view.findViewById(R.id.view_shipping_mandatory_form)
        differentInvoiceToggle =  view.findViewById(R.id.view_toggle_different_invoice)
        billingAddressContainer = view.findViewById(R.id.view_billing_address_container)
        billingAddressView = view.findViewById(R.id.view_billing_address)
        billingMandatoryForm = view.findViewById(R.id.view_billing_mandatory_form)
    }


    /**
     * Reading any of these lateinit fields before a constructor has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var infosContainer: LinearLayout

    lateinit var shippingAddressView: CommerceCheckoutUserAddressView
    lateinit var shippingMandatoryForm: CommerceCheckoutMandatoryFormView
    lateinit var differentInvoiceToggle: CommerceCheckoutToggleLineView
    lateinit var billingAddressContainer: LinearLayout
    lateinit var billingAddressView: CommerceCheckoutUserAddressView
    lateinit var billingMandatoryForm: CommerceCheckoutMandatoryFormView

    var fragmentManager: FragmentManager? = null
    /**
     * Only the value held when initUI runs reaches the two address views; assigning a new listener
     * later does not update them.
     */
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null

    override fun initUI(sectionId : String?) {
        super.initUI(sectionId)
        // Every design lookup in this method uses the COMMERCE_BAG design type together with the
        // given sectionId.
        val type = DesignSettings.DesignType.COMMERCE_BAG
        // The background is the list background color with the configured opacity applied by
        // UiUtils.addOpacity.
        setBackgroundColor(
                UiUtils.addOpacity(
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, type),
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, type)
                )
        )


        // The toggle gets its localized label, the text font with its line height reset, an
        // unselected and a selected color, and the section's RTL flag.
        differentInvoiceToggle.initUI(
                Languages.getCommerceCheckoutBillDifferent(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type).resetLineHeight(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, type),
                Settings.getGbsettingsSectionsIsrtl(sectionId)
        )


        // The !! here throws if sectionId is null. Because sectionId is a parameter, Kotlin
        // smart-casts it to non-null after this check, so the later calls pass it unchecked. Only
        // the third argument differs between the shipping and billing views.
        shippingAddressView.initUI(sectionId!!, Languages.getCommerceOrderShippinggAdress(), true)
        shippingAddressView.onModifyClickListener = onModifyClickListener
        billingAddressView.initUI(sectionId, Languages.getCommerceOrderBillingAdress(), false)
        billingAddressView.onModifyClickListener = onModifyClickListener

        shippingMandatoryForm.initUI(sectionId)
        billingMandatoryForm.initUI(sectionId)

        // ViewModel specific
        mViewModel?.mOrderLiveData?.observe(context as LifecycleOwner, Observer {
            if (it != null && it.toUpdateOnServer)
                mViewModel?.updateOrder()
        })
    }

    /**
     * When order is null, each child receives nulls. Both address views receive the same
     * vatNumber.
     */
    fun updateContent(order: GBOrder?) {
        shippingAddressView.updateContent(order?.shippingAddress, order?.vatNumber)
        billingAddressView.updateContent(order?.billingAddress, order?.vatNumber)

        // The mandatory forms receive the whole order, not just its address fields.
        shippingMandatoryForm.updateOrder(order)
        billingMandatoryForm.updateOrder(order)
    }
}
