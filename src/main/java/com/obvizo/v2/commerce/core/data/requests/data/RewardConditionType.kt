/*
 * Models the condition attached to a reward: none, a product count, or a min and max price range.
 * Each case writes only its own ints to a Parcel and has a CREATOR that reads them back in the
 * same order. When Reward calls writeParcelable, the concrete class is recorded, so readParcelable
 * picks the matching CREATOR.
 */
package com.obvizo.v2.commerce.core.data.requests.data

import android.os.Parcel
import android.os.Parcelable

sealed class RewardConditionType : Parcelable {

    object None : RewardConditionType(), Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The single int written here is read and discarded by createFromParcel, so writing
            // and reading move through the same number of bytes.
            parcel.writeInt(1)
        }

        @JvmField val CREATOR = object : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel): None {
                parcel.readInt()
                return None
            }

            override fun newArray(size: Int): Array<None?> = arrayOfNulls(size)
        }
    }

    data class NumberOfProducts(val pointsNumber: Int = 0) : RewardConditionType(), Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(pointsNumber)
        }

        companion object CREATOR : Parcelable.Creator<NumberOfProducts> {
            override fun createFromParcel(parcel: Parcel): NumberOfProducts {
                return NumberOfProducts(parcel.readInt())
            }

            override fun newArray(size: Int): Array<NumberOfProducts?> = arrayOfNulls(size)
        }
    }

    data class PriceRange(val min: Int, val max: Int) : RewardConditionType(), Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(min)
            parcel.writeInt(max)
        }

        companion object CREATOR : Parcelable.Creator<PriceRange> {
            /**
             * Kotlin evaluates arguments left to right, so the first readInt becomes min and the
             * second becomes max, matching writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel) = PriceRange(parcel.readInt(), parcel.readInt())
            override fun newArray(size: Int): Array<PriceRange?> = arrayOfNulls(size)
        }
    }
}
