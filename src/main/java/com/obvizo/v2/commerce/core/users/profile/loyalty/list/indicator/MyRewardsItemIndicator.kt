/*
 * Binds one Reward to a MyRewardsItemView row of the rewards list. The base indicator creates the
 * cell with getViewCell and styles it once through initCell, using the section design values that
 * getUIParameters gathers. On each binding, refreshCell fills in the reward's discount badge,
 * title and expiry texts from objectData. Percentage and amount rewards differ only in the badge
 * suffix and in which localized title string is used.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.list.indicator

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.commerce.core.data.requests.data.RewardPromoType
import com.obvizo.v2.commerce.core.data.requests.data.formatedPromoValue
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.views.MyRewardsItemView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class MyRewardsItemIndicator(dataObject: Reward) : GBRecyclerViewIndicator<MyRewardsItemView, Reward, MyRewardsItemView.RewardUIParams>(dataObject) {

    override fun getViewCell(context: Context, parent: ViewGroup?): MyRewardsItemView =
        MyRewardsItemView(context)

    override fun initCell(viewHolder: GBRecyclerViewHolder<MyRewardsItemView>, uiParameters: MyRewardsItemView.RewardUIParams) {
        viewHolder.view.initUI(uiParameters)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<MyRewardsItemView>, adapter: GBBaseRecyclerAdapter<*>, uiParameters: MyRewardsItemView.RewardUIParams, position: Int, columnPosition: Int) {
        with(viewHolder.view) {
            // Both branches put a minus sign in front, and only percentage promos get a percent
            // suffix. A formatted value of 10 shows as -10% for PERCENTAGE and as -10 for any
            // other promo type.
            rewardThumb.text = if (objectData.promoType == RewardPromoType.PERCENTAGE) "-${objectData.formatedPromoValue()}%" else "-${objectData.formatedPromoValue()}"
            rewardTitle.text = if(objectData.promoType == RewardPromoType.PERCENTAGE) Languages.getCommerceProfileRewardDiscountPercentage(objectData.formatedPromoValue())
                                else Languages.getCommerceProfileRewardDiscountAmount(objectData.formatedPromoValue())
            // The expiry line is empty when no expire date is set. Otherwise the date is formatted
            // with the commerce date format, which needs commerceInfos to already hold a value,
            // because the !! throws a NullPointerException on null.
            rewardInfo.text = if (Utils.isStringNonNull(objectData.expireDate)) {
                val currencyFormater = CommerceRepository.getInstance().commerceInfos.value!!.gbCommerceDateTimeFormat.dateFormat
                Languages.getCommerceProfileRewardExpireDate(Utils.getFormattedDate(CommonConstants.CommonFormater(currencyFormater), objectData.expireDate))
            } else ""
        }
    }

    /**
     * The arguments follow the RewardUIParams constructor order. The fonts and shape are
     * force-unwrapped, so a section missing any of them throws instead of falling back to the
     * RewardUIParams defaults.
     */
    override fun getUIParameters(sectionId: String): MyRewardsItemView.RewardUIParams =
        MyRewardsItemView.RewardUIParams(
            DesignSettings.getGbsettingsSectionsRewardThumbBackgroundColor(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
            DesignSettings.getGbsettingsSectionsRewardThumbFont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE)!!,
            DesignSettings.getGbsettingsSectionsRewardThumbBorderColor(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
            DesignSettings.getGbsettingsSectionsRewardTitleFont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE)!!,
            DesignSettings.getGbsettingsSectionsRewardInfosFont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE)!!,
            DesignSettings.getGbsettingsSectionsRewardSeparatorColor(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
            Settings.getGbsettingsSectionsIsrtl(sectionId),
            DesignSettings.getGbsettingsSectionsDesignRewardShape(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE)!! )

}
