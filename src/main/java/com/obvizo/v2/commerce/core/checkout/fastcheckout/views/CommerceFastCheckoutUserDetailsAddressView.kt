/*
 * Builds a checkout panel that combines a shipping address block, a billing address block, a
 * toggle for a separate invoice address and two mandatory-form views, all inflated from one
 * layout. Each constructor inflates and binds the same children. initUI then styles them from a
 * section's design settings and hands the modify listener to both address views. updateContent
 * pushes an order into all four child views. Set onModifyClickListener before calling initUI,
 * because the listener is copied into the address views only at that point.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserDetailsAddressView : CommerceCheckoutBaseView {
    lateinit var infosContainer: LinearLayout
    lateinit var differentInvoiceToggle: CommerceCheckoutToggleLineView
    lateinit var shippingAddressContainer : CommerceCheckoutUserAddressView
    lateinit var billingAddress : CommerceCheckoutUserAddressView
    lateinit var shippingMandatoryForm : CommerceFastCheckoutMandatoryFormView
    lateinit var billingMandatoryForm : CommerceFastCheckoutMandatoryFormView
    var fragmentManager: FragmentManager? = null
    /**
     * Copied by reference into both address views during initUI, so assigning a new listener after
     * initUI does not reach them.
     */
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null


    constructor(context : Context?) : super (context) {
        // Passing true as attachToRoot adds the inflated children to this view, which is what lets
        // the findViewById calls below resolve them.
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
    }
    constructor(context : Context?, attrs : AttributeSet?) : super (context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
    }
    /**
     * All three constructors repeat the same inflate-and-bind sequence, so a change to the layout
     * or its ids must be made in each of them.
     */
    constructor(context : Context?, attrs : AttributeSet?, defStyleAttr : Int) : super (context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)

    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        // Every design lookup in this method combines this fixed type with sectionId.
        val type = DesignSettings.DesignType.COMMERCE_BAG
        // The background is the infos list colour with the configured opacity applied through
        // UiUtils.addOpacity.
        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, type)
            )
        )

        // Configures the toggle with a localized label, a font whose line height is reset, normal
        // and selected colours, and the section's right-to-left flag.
        differentInvoiceToggle.initUI(
            Languages.getCommerceCheckoutBillDifferent(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type).resetLineHeight(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, type),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, type),
            Settings.getGbsettingsSectionsIsrtl(sectionId)
        )


        shippingMandatoryForm.initUI(sectionId)
        billingMandatoryForm.initUI(sectionId)

        // The !! throws a NullPointerException when sectionId is null, although the calls above
        // accept null. Apart from the title, the two address views differ only in the boolean,
        // which is true here and false for billing.
        shippingAddressContainer.initUI(sectionId!!, Languages.getCommerceOrderShippinggAdress(), true)
        shippingAddressContainer.onModifyClickListener = onModifyClickListener
        billingAddress.initUI(sectionId, Languages.getCommerceOrderBillingAdress(), false)
        billingAddress.onModifyClickListener = onModifyClickListener

        // Send the order to the server whenever it is flagged as modified
        mViewModel?.mOrderLiveData?.observe(context as LifecycleOwner, Observer {
            it?.let {
                // A null emission is ignored, and a non-null order triggers updateOrder only while
                // its toUpdateOnServer flag is true.
                if (it.toUpdateOnServer) {
                    mViewModel?.updateOrder()
                }
            }
        })
    }

    fun updateContent(order: GBOrder?){
        // An address is shown only when the current customer has an address and the order is
        // non-null. The VAT number is passed either way. For example, a customer without an
        // address gets null addresses but still receives the order's vatNumber.
        shippingAddressContainer.updateContent(if (GBAppUser.instance().customer.hasAddress() && order != null) order.shippingAddress else null, order?.vatNumber)
        billingAddress.updateContent(if (GBAppUser.instance().customer.hasAddress() && order != null) order.billingAddress else null, order?.vatNumber)
        // The mandatory forms receive the order even when it is null.
        shippingMandatoryForm.updateOrder(order)
        billingMandatoryForm.updateOrder(order)
    }
}
