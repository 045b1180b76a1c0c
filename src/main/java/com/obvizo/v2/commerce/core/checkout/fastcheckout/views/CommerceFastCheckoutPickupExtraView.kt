/*
 * Builds the pickup option's expandable panel, which holds a description and a map that marks the
 * commerce location, and keeps it hidden until its radio option is selected. The map is created
 * with no saved state and then asked for its GoogleMap asynchronously. When the map arrives, the
 * callback reads the commerce info that CommerceRepository holds at that moment. initUI applies
 * RTL and the subtitle font. setRadioSelected shows or hides this panel together with its parent
 * container.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonBaseExtraView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.views.GBMapView
import com.obvizo.v2.core.common.views.GBTextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class CommerceFastCheckoutPickupExtraView : CommerceCheckoutRadioButtonBaseExtraView {

    /**
     * Both views are assigned in init from the inflated layout, so they are ready before initUI or
     * setRadioSelected can run.
     */
    lateinit var pickupDescription: GBTextView
    lateinit var pickupMap: GBMapView

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?) : this(context, null)

    init {
        val layoutId = R.layout.commerce_fastcheckout_shippingtype_pickup
        val view = LayoutInflater.from(context).inflate(layoutId, this, true)

        pickupDescription = view.findViewById(R.id.view_pickup_description)
        pickupMap = view.findViewById(R.id.view_pickup_map)

        // onCreate runs with a null bundle before getMapAsync, because the map keeps no saved
        // state between creations.
        pickupMap.onCreate(null)

        // -------------- Assign map params
        pickupMap.getMapAsync { googleMap ->
            val commerceInfos = CommerceRepository.getInstance().commerceInfos.value

            // If commerce infos are still null when the map becomes ready, no marker is placed and
            // the camera is not moved, and nothing shown here retries.
            if(commerceInfos != null) {
                val coordinates = LatLng(commerceInfos.geo_code.lat, commerceInfos.geo_code.lng)
                val commerceAddress = commerceInfos.commerce_address.toString()
                // addMarker can return null, which is why the info window call uses a safe call.
                val marker = googleMap.addMarker(
                    MarkerOptions()
                        .position(coordinates)
                        .title(commerceInfos.legal_name)
                        .snippet(commerceAddress)
                        .flat(true)
                )

                marker?.showInfoWindow()
                // Zoom level 16 centres the camera on the marker at street level.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 16f))
            }
        }

        // The panel starts hidden so that only a selected option shows its pickup details.
        visibility = View.GONE
    }

    /** ---------------------------------------------------------------------------------------
     * Public methods
     * ---------------------------------------------------------------------------------------*/
    override fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        super.initUI(uiParams)
        // Direction is taken from the same UI params that the base view receives.
        setIsRtl(uiParams.isRtl)

        pickupDescription.setGBSettingsFont(uiParams.subtitleFont)
    }

    override fun setRadioSelected(selected: Boolean) {
        // The parent must already be a ViewGroup, because the unchecked cast throws otherwise. The
        // parent then copies this view's visibility, so an unselected option leaves no empty
        // container behind.
        visibility = if(selected) VISIBLE else GONE
        (parent as ViewGroup).visibility = this.visibility
        pickupDescription.useSelectedColor(selected)
    }
}
