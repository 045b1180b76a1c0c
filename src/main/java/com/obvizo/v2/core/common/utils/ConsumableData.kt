package com.obvizo.v2.core.common.utils

import java.util.Calendar

/**
 * Used to wrap a piece of data that can be consumed only once and is only valid during a specified
 * amount of milliseconds.
 */
class ConsumableData<T>(private var data : T?, private var expirationTimeStamp : Long) {

    /**
     * The creation time, against which the validity window is measured.
     */
    private var timeStamp : Long = -1

    init {
        timeStamp = Calendar.getInstance().timeInMillis
    }

    /**
     * Consumes the data if not null and if within expiration delay. Later calls return null.
     */
    fun consumeData() : T? {
        // Data is cleared whether it is valid or expired, so every later call returns null.
        return data?.let { data ->
            if (isDataValidToConsume()){
                val dataToReturn = data
                this.data = null
                dataToReturn
            } else {
                this.data = null
                null
            }
        }
    }

    private fun isDataValidToConsume() : Boolean {
        // Validity is the age in milliseconds, strictly less than expirationTimeStamp; a value of
        // 0 or less means the data can never be consumed.
        return (Calendar.getInstance().timeInMillis - timeStamp) < expirationTimeStamp
    }
}
