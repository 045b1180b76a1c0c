/*
 * Turns delivery slots into day-labelled groups and display strings for a slot picker.
 * getDeliverySlotsMap drives the flow: each slot's yyyy-MM-dd date goes through
 * getDayOfWeekFromDate, which checks today and tomorrow via isDateInNextDays before falling back
 * to a weekday name joined with a date from getDateFormatted. Date and hour patterns are read from
 * the commerce infos held by CommerceRepository, so those must be loaded before labels or time
 * ranges are built.
 */
package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.languages.Languages
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DeliverySlotsUtils {
    companion object {
        private const val API_DATE_FORMAT = "yyyy-MM-dd"
        /**
         * Parses slot dates. In isDateInNextDays it reduces both sides to a calendar day, so the
         * time of day does not affect the comparison.
         */
        val simpleDateFormat = SimpleDateFormat(API_DATE_FORMAT)

        /**
         * Groups slots under their day label and keeps the order of first appearance, because the
         * map is a LinkedHashMap. With filterAvailable set, unavailable slots are dropped.
         * Example: slots for today, today and a later Monday give two keys, the today label with
         * two slots and the Monday label with one.
         */
        fun getDeliverySlotsMap(
            deliverySlots: List<GBDeliverySlots>?,
            filterAvailable: Boolean
        ): HashMap<String, List<GBDeliverySlots>> {
            val deliverySlotsMap = LinkedHashMap<String, List<GBDeliverySlots>>()
            if (!deliverySlots.isNullOrEmpty()) {
                for (deliverySlot in deliverySlots) {
                    var isAvailable: Boolean = deliverySlot.available!!
                    if (!isAvailable && filterAvailable) continue
                    val dayOfWeek = getDayOfWeekFromDate(deliverySlot.date)
                    // Slots whose label is UNKNOWN are left out of the map.
                    if (dayOfWeek != DayOfWeek.UNKNOWN.value) {
                        if (!deliverySlotsMap.containsKey(dayOfWeek)) {
                            var deliverySlotsForDay: MutableList<GBDeliverySlots> = ArrayList()
                            deliverySlotsForDay.add(deliverySlot)
                            deliverySlotsMap[dayOfWeek] = deliverySlotsForDay
                        } else {
                            // The cast holds because every list put into this map is an ArrayList
                            // created above. The list is changed in place, so the reassignment
                            // keeps the same entry.
                            var deliverySlotsForDay = deliverySlotsMap[dayOfWeek] as ArrayList<GBDeliverySlots>
                            deliverySlotsForDay.add(deliverySlot)
                            deliverySlotsMap[dayOfWeek] = deliverySlotsForDay
                        }
                    }
                }
            }
            return deliverySlotsMap
        }

        fun hasDeliverySlotsAvailable(deliverySlots: List<GBDeliverySlots>?): Boolean {
            if (deliverySlots.isNullOrEmpty()) return false
            for (deliverySlot in deliverySlots) {
                if (deliverySlot.available!!) return true
            }
            return false
        }

        /**
         * Keeps the map's key order and adds each day once, at its first available slot, because
         * of the break. Days whose slots are all unavailable are omitted.
         */
        fun getDeliverySlotsDaysAvailable(deliverySlotsMap: HashMap<String, List<GBDeliverySlots>>?): List<String> {
            val days = ArrayList<String>()
            if (deliverySlotsMap != null) {
                for (day in deliverySlotsMap.keys) {
                    val deliverySlotsList = deliverySlotsMap[day]
                    if (deliverySlotsList != null) {
                        for (deliverySlots in deliverySlotsList) {
                            if (deliverySlots.available!!) {
                                days.add(day)
                                break
                            }
                        }
                    }
                }
            }
            return days
        }

        /**
         * Compares date with now plus nextDays at day precision by formatting both as yyyy-MM-dd.
         * A nextDays of 0 tests for today and 1 tests for tomorrow.
         */
        fun isDateInNextDays(date: Date, nextDays: Int): Boolean {
            val dateCalendar = Calendar.getInstance()
            dateCalendar.time = date
            val targetCalendar = GregorianCalendar()
            targetCalendar.add(Calendar.DAY_OF_MONTH, nextDays)
            val formattedDate = simpleDateFormat.format(dateCalendar.time)
            val formattedTarget = simpleDateFormat.format(targetCalendar.time)
            return formattedDate == formattedTarget
        }

        fun getDayOfWeekFromDate(date: String?): String {
            var cal = Calendar.getInstance()
            val parsedDate = simpleDateFormat.parse(date)
            cal.time = parsedDate
            // Today and tomorrow are checked before the weekday, so those labels replace the
            // weekday name and carry no date.
            if (isDateInNextDays(parsedDate, 0)) return DayOfWeek.TODAY.value
            if (isDateInNextDays(parsedDate, 1)) return DayOfWeek.TOMORROW.value
            val dayOfWeek = when (cal.get(Calendar.DAY_OF_WEEK)) {
                Calendar.MONDAY -> DayOfWeek.MONDAY.value
                Calendar.TUESDAY -> DayOfWeek.TUESDAY.value
                Calendar.WEDNESDAY -> DayOfWeek.WEDNESDAY.value
                Calendar.THURSDAY -> DayOfWeek.THURSDAY.value
                Calendar.FRIDAY -> DayOfWeek.FRIDAY.value
                Calendar.SATURDAY -> DayOfWeek.SATURDAY.value
                Calendar.SUNDAY -> DayOfWeek.SUNDAY.value
                else -> return DayOfWeek.UNKNOWN.value
            }
            // Other days get the localized weekday combined with the formatted date, with the
            // first letter upper-cased.
            return Utils.upperCaseFirstLetter(getDateFormatted(dayOfWeek, date))
        }

        fun getDateFormatted(dayOfWeek: String, date: String?): String {
            // The date format comes from the currently loaded commerce infos. If none are loaded,
            // dateFormat is null and the check below throws.
            val commerceDateTimeFormat = (CommerceRepository.getInstance().commerceInfos.value as GBCommerceBaseInfos?)?.gbCommerceDateTimeFormat
            var dateFormat = commerceDateTimeFormat?.dateFormat
            val formattedDate = Utils.upperCaseFirstLetter(
                Utils.getFormattedDate(
                    CommonConstants.CommonFormater(dateFormat),
                    date
                )
            )
            // The day name is only prefixed when the format doesn't already contain one
            if (dateFormat!!.contains("c") || dateFormat.contains("C") || dateFormat.contains("e") || dateFormat.contains("E")) {
                return formattedDate
            }
            // When the format has no weekday pattern letter, the result reads like "Monday - "
            // followed by the formatted date.
            return "$dayOfWeek - $formattedDate"
        }

        /**
         * Builds "start - end" from info_start and info_end, both formatted with the commerce
         * hourDateFormat.
         */
        fun getTimeSlotString(deliverySlot: GBDeliverySlots): String {
            val stringBuilder = StringBuilder()
            val commerceDateTimeFormat = (CommerceRepository.getInstance().commerceInfos.value as GBCommerceBaseInfos?)?.gbCommerceDateTimeFormat
            val hourDateFormat = commerceDateTimeFormat?.hourDateFormat
            val deliveryInfoStartStr =
                Utils.getFormattedDate(CommonConstants.CommonFormater(hourDateFormat), deliverySlot.info_start)
            val deliveryInfoEndStr =
                Utils.getFormattedDate(CommonConstants.CommonFormater(hourDateFormat), deliverySlot.info_end)
            stringBuilder.append(deliveryInfoStartStr).append(" - ").append(deliveryInfoEndStr)
            return stringBuilder.toString()
        }

        /**
         * Two slots match when info_start, info_end and date are equal. Availability is ignored,
         * and a null on either side gives false.
         */
        fun compareDeliverySlots(deliverySlots1: GBDeliverySlots?, deliverySlots2: GBDeliverySlots?): Boolean {
            if (deliverySlots1 != null && deliverySlots2 != null) {
                if (deliverySlots1.info_start == deliverySlots2.info_start
                    && deliverySlots1.info_end == deliverySlots2.info_end
                    && deliverySlots1.date == deliverySlots2.date
                ) return true
            }
            return false
        }
    }

    /**
     * Labels are read from Languages when the enum is first initialised, so later language changes
     * do not reach them unless value is reassigned.
     */
    enum class DayOfWeek(var value: String) {
        MONDAY(Languages.getJour1()),
        TUESDAY(Languages.getJour2()),
        WEDNESDAY(Languages.getJour3()),
        THURSDAY(Languages.getJour4()),
        FRIDAY(Languages.getJour5()),
        SATURDAY(Languages.getJour6()),
        SUNDAY(Languages.getJour7()),
        TODAY(Languages.getToday()),
        TOMORROW(Languages.getTomorrow()),
        UNKNOWN("Unknown");
    }
}
