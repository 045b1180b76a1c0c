/*
 * Shows a checkout section where the shopper picks a delivery slot with two dropdowns, a day and
 * then a time, or sees a bordered placeholder when no slot can be chosen. initUI binds the
 * CommerceCheckoutViewModel shared through the hosting activity, styles both fields, wires their
 * listeners and then calls initObservers, which subscribes to the view model's LiveData. Each
 * incoming slot list is regrouped into the day-to-slots map in mDeliverySlotsMap, and the
 * dropdowns, the disabled indexes and the current selection are all worked out from that map.
 * Picking a day rebuilds the time list, and picking a time writes the slot back to the view model.
 * Because mViewModel is assigned inside initUI, observers tied to it are registered only when
 * initUI has received a section id.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * mViewModel and mSectionID are not declared here; they are read from CommerceCheckoutBaseView.
 */
class CommerceCheckoutDeliverySlotsView : CommerceCheckoutBaseView {
    // View items

    lateinit var slotsContainer: GBLinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var dropdownsContainer: LinearLayout
    lateinit var dayDropdownField: GBDeliverySlotDropdown
    lateinit var timeDropdownField: GBDeliverySlotDropdown
    lateinit var emptySlotsContainer: FrameLayout
    lateinit var emptySlotsMessage: GBTextView

    /**
     * Groups the slots by day key, built by DeliverySlotsUtils.getDeliverySlotsMap. Day dropdown
     * positions and disabled day indexes both follow this map's key iteration order, so the map is
     * rebuilt as a whole rather than edited in place.
     */
    var mDeliverySlotsMap: HashMap<String, List<GBDeliverySlots>>? = null
    /**
     * The day whose time slots are currently listed. updateSelectedSlot turns a time-dropdown
     * position into a slot through this key.
     */
    var mSelectedDay: String? = null
    var mIsRtl: Boolean = false

    /**
     * Each of the three constructors inflates the same layout into this view and binds the same
     * children. None of them sets up data, which is left to initUI.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_delivery_slots_layout, this, true)

        slotsContainer = findViewById(R.id.view_delivery_slots_container)
        titleTextView = findViewById(R.id.view_tv_title)
        dropdownsContainer = findViewById(R.id.view_delivery_slots_dropdowns_container)
        dayDropdownField = findViewById(R.id.view_dropdown_day_field)
        timeDropdownField = findViewById(R.id.view_dropdown_time_field)
        emptySlotsContainer = findViewById(R.id.view_slots_empty_container)
        emptySlotsMessage = findViewById(R.id.view_slots_tv_empty_message)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_delivery_slots_layout, this, true)

        slotsContainer = findViewById(R.id.view_delivery_slots_container)
        titleTextView = findViewById(R.id.view_tv_title)
        dropdownsContainer = findViewById(R.id.view_delivery_slots_dropdowns_container)
        dayDropdownField = findViewById(R.id.view_dropdown_day_field)
        timeDropdownField = findViewById(R.id.view_dropdown_time_field)
        emptySlotsContainer = findViewById(R.id.view_slots_empty_container)
        emptySlotsMessage = findViewById(R.id.view_slots_tv_empty_message)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_delivery_slots_layout, this, true)

        slotsContainer = findViewById(R.id.view_delivery_slots_container)
        titleTextView = findViewById(R.id.view_tv_title)
        dropdownsContainer = findViewById(R.id.view_delivery_slots_dropdowns_container)
        dayDropdownField = findViewById(R.id.view_dropdown_day_field)
        timeDropdownField = findViewById(R.id.view_dropdown_time_field)
        emptySlotsContainer = findViewById(R.id.view_slots_empty_container)
        emptySlotsMessage = findViewById(R.id.view_slots_tv_empty_message)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        sectionId?.let {
            // Scopes the view model to the hosting activity under the section id as key, so views
            // asking with the same key get the same instance. The context must be a
            // FragmentActivity. With a null sectionId this step is skipped and mViewModel keeps
            // the base class's value.
            mViewModel = ViewModelProviders.of((context as FragmentActivity)).get(it, CommerceCheckoutViewModel::class.java)
        }
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        slotsContainer.setIsRtl(mIsRtl)

        // Both dropdowns share these field parameters: a transparent background, a font from the
        // checkout-infos design settings, and label and border colours taken from one font's
        // colour.
        val fieldParams = GBAbsField.UIParams()
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        fieldParams.mFieldBackgroundColor = Color.TRANSPARENT
        fieldParams.mFieldTextFont = textFont
        fieldParams.mLabelColor = subtitleFont.color
        fieldParams.mFieldBorderColor = subtitleFont.color
        fieldParams.mIsRtl = mIsRtl

        titleTextView.text = Languages.getCommerceCheckoutDeliverySlotsSubtitle()

        setupEmptyView()

        dayDropdownField.run {
            initFieldMaterialStyle(fieldParams, false)
            setLabel(Languages.getCommerceCheckoutDeliverySlotsSelectDay())
            setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // A day position is turned into a key by its index in the map's key list. For
                    // keys [today, tomorrow], position 1 picks tomorrow, and the time dropdown is
                    // rebuilt for it. The event is ignored while the map is null or empty.
                    mDeliverySlotsMap?.let { deliverySlotsMap ->
                        if(!deliverySlotsMap.isEmpty()) {
                            mSelectedDay = deliverySlotsMap.keys.toList()[position]
                            mSelectedDay?.let {
                                updateTimeDeliverySlots(it)
                            }
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                 }
            })
        }

        timeDropdownField.run {
            initFieldMaterialStyle(fieldParams, false)
            setLabel(Languages.getCommerceCheckoutDeliverySlotsSelectTimeSlot())
            setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The position is read against mSelectedDay's slot list, not against the whole
                    // map.
                    updateSelectedSlot(position)
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
        }

        initObservers()
    }

    fun initObservers() {
        // User event
        GBApiUserManager.instance().userEventLiveData.observe(context as LifecycleOwner, Observer { userEventType ->
            if (userEventType == GBApiUserHelper.UserEventType.LOGGEDIN) {
                // A LOGGEDIN event switches the title to the title font; any other user event uses
                // the block-title font.
                titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))
            } else titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))
        })

        // Each new slot list replaces the whole map before anything is shown, so the dropdown
        // indexes always match the latest data.
        mViewModel?.getOrderDeliverySlotsLiveData()?.observe(context as LifecycleOwner, Observer<List<GBDeliverySlots>> { slots ->
            mDeliverySlotsMap = DeliverySlotsUtils.getDeliverySlotsMap(slots, false)

            // The section shows for any shipping type except TRANSPORT and UNKNOWN. If the order
            // value is null, shippingType is null too, so it passes both checks and the section is
            // shown.
            if (mViewModel?.mOrderLiveData?.value?.shippingType != GBShippingMethod.ShippingType.TRANSPORT && mViewModel?.mOrderLiveData?.value?.shippingType != GBShippingMethod.ShippingType.UNKNOWN) {
                slotsContainer.visibility = View.VISIBLE

                // If the view model has no slot selected yet and some slot is available, the first
                // available slot is pushed to the view model, and the dropdowns are not rebuilt in
                // this branch.
                if(shouldUpdateDefaultSelection()) {
                    getFirstAvailableSlot()?.let {
                        mViewModel?.updateDeliverySlotSelection(it)
                    }
                } else {
                    updateDeliverySlotsDropdowns()
                }
            } else {
                slotsContainer.visibility = View.GONE
            }
        })

        // On a shipping method change, this only switches to the empty placeholder when the map is
        // null or empty. It never hides the placeholder and never rebuilds the dropdowns.
        mViewModel?.getOrderShippingMethodIdLiveData()?.observe(context as LifecycleOwner, Observer {
            if (mViewModel?.mOrderLiveData?.value?.shippingType != GBShippingMethod.ShippingType.TRANSPORT && mViewModel?.mOrderLiveData?.value?.shippingType != GBShippingMethod.ShippingType.UNKNOWN) {
                if(mDeliverySlotsMap == null || mDeliverySlotsMap!!.isEmpty()) {
                    displayEmptyContainer()
                }
            }
        })
    }

    /**
     * Draws a 1dp stroke border, coloured from the option-border setting, behind the placeholder.
     * It reads mSectionID, so it runs after super.initUI.
     */
    fun setupEmptyView() {
        emptySlotsMessage.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))
        emptySlotsMessage.text = Languages.getCommerceCheckoutDeliverySlotsUnavailablePlaceholder()

        val backgroundShape = ShapeDrawable()
        backgroundShape.paint.style = Paint.Style.STROKE
        backgroundShape.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        backgroundShape.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        emptySlotsContainer.background = backgroundShape
    }

    /**
     * True only when the view model holds no selected slot and at least one day has an available
     * slot.
     */
    fun shouldUpdateDefaultSelection() : Boolean {
        return mViewModel?.mSelectedDeliverySlot?.value == null && hasDeliverySlotsAvailable()
    }

    fun updateDeliverySlotsDropdowns() {
        if (hasDeliverySlotsAvailable()) {
            val days = ArrayList<String>()
            val selectedSlot = mViewModel?.mOrderLiveData?.value?.shippingMethod?.selectedDeliverySlot
            mDeliverySlotsMap!!.keys.forEach { day ->
                days.add(day)
            }

            // With only the TODAY key, the day dropdown is hidden and times are listed for today
            // directly. With keys [TODAY, another day], the dropdown is shown.
            if(days.size == 1 && days.contains(DeliverySlotsUtils.DayOfWeek.TODAY.value)) {
                dayDropdownField.visibility = View.GONE
                updateTimeDeliverySlots(DeliverySlotsUtils.DayOfWeek.TODAY.value!!)
            } else {
                dayDropdownField.visibility = View.VISIBLE

                // The day preselected is the one matching the date of the order's selected slot.
                // It falls back to index 0 when there is no selection or its day is not a key.
                val selectedDay = selectedSlot?.let {
                    DeliverySlotsUtils.getDayOfWeekFromDate(it.date)
                }

                var selectedDayIndex = 0
                if(selectedDay != null && days.contains(selectedDay))
                    selectedDayIndex = days.indexOf(selectedDay)

                // Days without any available slot are marked disabled before the list is
                // refreshed.
                dayDropdownField.setDisabledIndexList(getNotAvailableDayIndexes())
                    .refreshSpinnerElements(days, selectedDayIndex)
            }

            hideEmptyContainer()
        } else {
            // The banner and placeholder are shown only on the change into the empty state, so a
            // repeat refresh with no slots posts no new banner.
            if(emptySlotsContainer.visibility != View.VISIBLE)
                displayEmptyContainer()
        }
    }

    /**
     * Posts an orange warning banner to the checkout banner id and replaces the dropdowns with the
     * placeholder.
     */
    fun displayEmptyContainer() {
        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId,
            BannerMessageManager.BannerMessageData(Languages.getShopErrorNoDeliverySlotsAvailable(), BannerMessageManager.InfoBannerType.ORANGE_WARNING))
        dropdownsContainer.visibility = View.GONE
        emptySlotsContainer.visibility = View.VISIBLE
    }

    fun hideEmptyContainer() {
        dropdownsContainer.visibility = View.VISIBLE
        emptySlotsContainer.visibility = View.GONE
    }

    /**
     * Records the day first, even when the map has no list for it, so later time picks resolve
     * against this day.
     */
    fun updateTimeDeliverySlots(selectedDay: String) {
        mSelectedDay = selectedDay
        if(mDeliverySlotsMap != null && !mDeliverySlotsMap!!.isEmpty() && mDeliverySlotsMap!![selectedDay] != null) {
            val slotsOfTheDay = ArrayList<String>()
            val selectedSlot = mViewModel?.mOrderLiveData?.value?.shippingMethod?.selectedDeliverySlot

            // Starts at 0 and moves to the slot matching the order's current selection. For slots
            // [9-10, 10-11, 11-12] with 10-11 selected, the index becomes 1.
            var selectedSlotIndex = 0
            mDeliverySlotsMap!![selectedDay]!!.forEach { slot ->
                slotsOfTheDay.add(DeliverySlotsUtils.getTimeSlotString(slot))
                if(selectedSlot != null && DeliverySlotsUtils.compareDeliverySlots(slot, selectedSlot)) {
                    selectedSlotIndex = mDeliverySlotsMap!![selectedDay]?.indexOf(slot)!!
                }
            }

            // Unavailable slots keep their position in the list but are marked disabled by index.
            timeDropdownField.setDisabledIndexList(getNotAvailableSlotsIndexes(selectedDay))
                             .refreshSpinnerElements(slotsOfTheDay, selectedSlotIndex)
        }
    }

    fun updateSelectedSlot(selectedSlotIndex: Int) {
        // The size check drops positions beyond the day's list, for example a stale event after
        // the list shrank.
        if(mDeliverySlotsMap != null && !mDeliverySlotsMap!!.isEmpty() && mSelectedDay != null && mDeliverySlotsMap!![mSelectedDay] != null && mDeliverySlotsMap!![mSelectedDay]!!.size > selectedSlotIndex) {
            val slot = mDeliverySlotsMap!![mSelectedDay]!![selectedSlotIndex]
            val selectedSlot = mViewModel?.mOrderLiveData?.value?.shippingMethod?.selectedDeliverySlot

            // Re-picking the slot already on the order does nothing, which avoids writing the same
            // selection back to the view model.
            if(!DeliverySlotsUtils.compareDeliverySlots(slot, selectedSlot)) {
                if(mDeliverySlotsMap!![mSelectedDay]!![selectedSlotIndex].available!!) {
                    mViewModel?.updateDeliverySlotSelection(mDeliverySlotsMap!![mSelectedDay]!![selectedSlotIndex])
                } else {
                    // When an unavailable slot is picked, the dropdown is moved to the day's first
                    // available slot instead of writing the selection. If the day has no available
                    // slot, the pick is left as it is.
                    val defaultSlot = getFirstAvailableSlotOfDay()
                    if (defaultSlot != null) {
                        val index = mDeliverySlotsMap!![mSelectedDay]!!.indexOf(defaultSlot)
                        timeDropdownField.setSelection(index)
                    }
                }
            }
        }
    }

    /**
     * Returns the key-order positions of days missing from the available set. For keys [Mon, Tue,
     * Wed] with {Mon, Wed} available, it returns [1]. When no day is available, the list stays
     * empty and nothing is disabled.
     */
    private fun getNotAvailableDayIndexes() : ArrayList<Int> {
        val indexes = ArrayList<Int>()
        val availableDays = DeliverySlotsUtils.getDeliverySlotsDaysAvailable(mDeliverySlotsMap)
        if(availableDays.isNotEmpty()) {
            mDeliverySlotsMap?.let {
                for (index in it.keys.withIndex()) {
                    if (!availableDays.contains(index.value))
                        indexes.add(index.index)
                }
            }
        }
        return indexes
    }

    /**
     * Returns the positions of the day's slots whose available flag is false. Each flag is
     * asserted non-null, and an invalid day or a missing list gives an empty result.
     */
    private fun getNotAvailableSlotsIndexes(day: String) : ArrayList<Int> {
        val indexes = ArrayList<Int>()
        if(Utils.isStringValid(day) && mDeliverySlotsMap != null && mDeliverySlotsMap!![day] != null) {
            mDeliverySlotsMap!![day]!!.forEachIndexed { index, slot ->
                if(slot.available!! == false)
                    indexes.add(index)
            }
        }
        return indexes
    }

    /**
     * Takes the first day, in map iteration order, that has any available slot, then the first
     * available slot of that day. It returns null when the map is null or nothing is available.
     */
    private fun getFirstAvailableSlot() : GBDeliverySlots? {
        mDeliverySlotsMap?.let {
            return it.entries.firstOrNull { entry ->

                entry.value.any { slot ->
                    slot.available!!
                }
            }?.value?.firstOrNull { slot -> slot.available!! }
        }

        return null
    }

    /**
     * Looks only inside mSelectedDay. It returns null when the day is unset or has no list.
     */
    private fun getFirstAvailableSlotOfDay() : GBDeliverySlots? {
        if(mDeliverySlotsMap != null && mSelectedDay != null && mDeliverySlotsMap!![mSelectedDay] != null) {
            return mDeliverySlotsMap!![mSelectedDay]!!.firstOrNull { slot -> slot.available!! == true }
        }

        return null
    }

    /**
     * Stops at the first day that DeliverySlotsUtils reports as having slots. A null or empty map
     * gives false.
     */
    private fun hasDeliverySlotsAvailable() : Boolean {
        if(mDeliverySlotsMap != null && !mDeliverySlotsMap!!.isEmpty()) {
            mDeliverySlotsMap!!.keys.forEach { day ->
                if (DeliverySlotsUtils.hasDeliverySlotsAvailable(mDeliverySlotsMap!![day]))
                    return true
            }
        }

        return false
    }
}
