/*
 * Base layout for checkout address forms that loads countries and states and guesses the state
 * from a typed zip code. generateCountriesElements and requestStatesForSelectedDropdown ask
 * GeoAPIManager for data, and onRequestResponse posts the results into the countries and states
 * LiveData. The countries list must be loaded first, because the state request and the zip-code
 * guess both turn the country dropdown's text into a code by searching that list. A TextWatcher
 * from onTextWatchForAutocompletion sends each keystroke to autoDetectState. That method debounces
 * on a main-looper Handler and posts any detected state into mAutoDetectedStateLiveData.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.requests.AddressStateGuesser
import com.obvizo.v2.commerce.core.data.requests.GeoAPIManager
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.users.data.GBCustomerAddress

/**
 * Class to group different field and data used by user form views
 * Manages auto-completion for states fields
 */
open class CommerceCheckoutBaseUserFormView: RelativeLayout, GeoAPIManager.GeoAPIManagerListener {
    /**
     * Holds states sorted by name, or an empty list when a request returned nothing.
     */
    var mStatesLiveData: MutableLiveData<List<GBGeoRegion>> = MutableLiveData()
    var mCountriesLiveData: MutableLiveData<List<GBGeoRegion>> = MutableLiveData()
    /**
     * Receives the state guessed from the zip code, either from the local guesser or from the
     * remote callback.
     */
    var mAutoDetectedStateLiveData: MutableLiveData<String> = MutableLiveData()
    lateinit var mUserFormDataLiveData: MutableLiveData<GBCustomerAddress>
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>
    lateinit var mViewModel: CommerceCheckoutViewModel

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val mUpdateDelayHandler = Handler()
    /**
     * Created lazily on the main looper by autoDetectState. It holds only the pending debounced
     * state lookup.
     */
    private var mHandler : Handler? = null

    /**
     * Callback for both the country and the state requests, told apart by isCountries. postValue
     * lets it run off the main thread. A null result still posts an empty list so that observers
     * are notified.
     */
    override fun onRequestResponse(geoRegions: List<GBGeoRegion>?, isCountries: Boolean) {
        if(geoRegions != null) {
            if(isCountries) {
                mCountriesLiveData.postValue(geoRegions)
            } else {
                // Sorts a copy so the list received from GeoAPIManager is left unchanged.
                val list : ArrayList<GBGeoRegion> = ArrayList(geoRegions)
                list.sortWith(GBGeoRegion.RegionNameComparator())
                mStatesLiveData.postValue(list)
            }
        } else {
            if(isCountries) {
                mCountriesLiveData.postValue(ArrayList())
            } else {
                mStatesLiveData.postValue(ArrayList())
            }
        }
    }

    fun generateCountriesElements() {
        GeoAPIManager.instance().getShippingCountries(this)
    }

    fun requestStatesForSelectedDropdown() {
        GeoAPIManager.instance().getStates(this, getCountryCodeFromSelectedDropdown())
    }

    /**
     * Matches the country dropdown's current text against the loaded countries. The result depends
     * on mCountriesLiveData already holding data.
     */
    fun getCountryCodeFromSelectedDropdown(): String {
        return ShippingUtils.getCountryCodeByName(
            mCountriesLiveData.value,
            findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).fieldData
        )
    }

    companion object {
        val TIME_TO_UPDATE_MULTIPLE: Long = 1000
        /**
         * Debounce window for zip-code state detection.
         */
        private val TIME_BETWEEN_STATE_UPDATES: Long = 500
    }

    fun onTextWatchForAutocompletion(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every text change, and autoDetectState collapses a burst of keystrokes
                // into one lookup.
                autoDetectState(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }

    fun autoDetectState(zipcode: String) {
        if ( mHandler == null) {
            mHandler =  Handler(Looper.getMainLooper())
        }

        // Cancels any lookup still pending, so only the last zip code typed within 500 ms is used.
        // Typing "9", "90" and "902" quickly queues three lookups, and only "902" runs.
        mHandler!!.removeCallbacksAndMessages(null)

        val runnable = Runnable {
            // The country is read when the delay ends, not when the key is pressed, so a country
            // change made meanwhile is picked up.
            val countryCode = getCountryCodeFromSelectedDropdown()
            // Countries the guesser can resolve locally are answered at once, and others go
            // through the asynchronous shipping lookup.
            if(AddressStateGuesser.isLocallyDetected(countryCode)) {
                val state = AddressStateGuesser.getState(countryCode, zipcode)
                mAutoDetectedStateLiveData.postValue(state)
            } else {
                val region = ShippingUtils.getGeoRegionFromCountryCode(mCountriesLiveData.value, countryCode)

                // The remote lookup is skipped for countries missing from the loaded list or
                // having no sub-regions.
                if (region != null && region.nbRegions > 0) {
                    AddressStateGuesser.getShippingStateFromCountryZipcode(countryCode, zipcode) { value ->
                        mAutoDetectedStateLiveData.postValue(value)
                    }
                }
            }
        }

        mHandler!!.postDelayed(runnable, TIME_BETWEEN_STATE_UPDATES)
    }
}
