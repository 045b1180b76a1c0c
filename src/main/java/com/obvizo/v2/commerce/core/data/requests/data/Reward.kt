/*
 * Holds one reward's name, promo code, type, value, expiry text and condition, and writes them to
 * and reads them from a Parcel.
 */
package com.obvizo.v2.commerce.core.data.requests.data

import android.os.Parcel
import android.os.Parcelable

import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel

data class Reward(
        val name: String,
        val promoCode: String,
        val promoType: RewardPromoType,
        val promoValue: String,
        val expireDate: String,
        val conditionType: RewardConditionType
    ) : AbsCommerceBaseModel(), Parcelable {
    override fun describeContents() = 0
    /**
     * Fields are written in constructor order, and createFromParcel must read them back in that
     * same order; promoType is stored as its enum name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(promoCode)
        parcel.writeString(promoType.name)
        parcel.writeString(promoValue)
        parcel.writeString(expireDate)
        parcel.writeParcelable(conditionType, flags)
    }

    companion object CREATOR : Parcelable.Creator<Reward> {
        /**
         * Each !! throws if a string read back is null, and valueOf throws if the stored type name
         * matches no RewardPromoType entry.
         */
        override fun createFromParcel(parcel: Parcel) = Reward(
            parcel.readString()!!,
            parcel.readString()!!,
            RewardPromoType.valueOf(parcel.readString()!!),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readParcelable<RewardConditionType>(Reward::class.java.classLoader)!!
        )

        override fun newArray(size: Int): Array<Reward?> = arrayOfNulls(size)
    }
}
