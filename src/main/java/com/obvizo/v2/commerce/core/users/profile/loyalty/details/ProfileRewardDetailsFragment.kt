/*
 * Shows the details of one loyalty reward. newInstance stores the section id, the reward and the
 * reward's id in the arguments. onCreateView hands the reward to the screen's view model when it
 * was passed, or otherwise asks the view model to load it by id. It then collects the view model's
 * state and binds the views each time that state holds a reward. bind fills in the title, name,
 * code, copy button and conditions text.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.details

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.commerce.core.data.requests.data.RewardConditionType
import com.obvizo.v2.commerce.core.data.requests.data.RewardPromoType
import com.obvizo.v2.commerce.core.data.requests.data.formatedPromoValue
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import kotlinx.coroutines.launch

/**
 * Detail of a loyalty reward: its discount, its code (with a button that copies it) and its
 * conditions. The reward is given, or loaded from its id.
 */
class ProfileRewardDetailsFragment : Fragment() {

    private lateinit var mViewModel: ProfileRewardDetailsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.profile_my_rewards_details_fragment, container, false)
        // The view model is scoped to the fragment, so it outlives the view across configuration
        // changes.
        mViewModel = ViewModelProvider(this)[ProfileRewardDetailsViewModel::class.java]

        val reward: Reward? = arguments?.getParcelable(ARG_REWARD)
        if (reward != null) {
            mViewModel.setReward(reward)
        } else {
            // A missing id is passed on as an empty string.
            mViewModel.getRewardForId(arguments?.getString(ARG_REWARD_ID) ?: "")
        }

        // The collection runs in the view's lifecycle scope, so it is cancelled when the view is
        // destroyed; states whose reward is null leave the views unchanged.
        viewLifecycleOwner.lifecycleScope.launch {
            mViewModel.uiState.collect { state -> state.reward?.let { bind(root, it) } }
        }
        return root
    }

    private fun bind(root: View, reward: Reward) {
        val value = reward.formatedPromoValue()
        // Percentage promotions use the percentage string and every other type uses the amount
        // string; both are filled with the value from formatedPromoValue.
        root.findViewById<GBTextView>(R.id.rewards_detail_title).text =
            if (reward.promoType == RewardPromoType.PERCENTAGE) Languages.getCommerceProfileRewardDiscountPercentage(value)
            else Languages.getCommerceProfileRewardDiscountAmount(value)
        root.findViewById<GBTextView>(R.id.rewards_detail_description).text = reward.name
        root.findViewById<GBTextView>(R.id.rewards_detail_code_title).text =
            Languages.getLanguageByKey("commerce_profile_reward_code", "Code")
        root.findViewById<GBTextView>(R.id.rewards_detail_code).text = reward.promoCode
        root.findViewById<GBButtonIcon>(R.id.rewards_detail_code_button).apply {
            setText(Languages.getLanguageByKey("commerce_profile_reward_copy_code", "Copy the code"))
            setOnClickListener {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip is labelled with the reward's name and holds only the promo code, which
                // is also shown in a short toast.
                clipboard.setPrimaryClip(ClipData.newPlainText(reward.name, reward.promoCode))
                Toast.makeText(context, reward.promoCode, Toast.LENGTH_SHORT).show()
            }
        }
        root.findViewById<GBTextView>(R.id.rewards_detail_terms_title).text =
            Languages.getLanguageByKey("commerce_profile_reward_terms", "Terms of use")
        // A price range whose max is 0 or more is shown as "min - max"; for example, min 20 and
        // max 50 give the two formatted prices joined by " - ". A negative max means no upper
        // bound and gives "≥ min". A product-count condition gives "≥" followed by its
        // pointsNumber, and any other condition leaves the text empty.
        root.findViewById<GBTextView>(R.id.rewards_detail_terms_use).text = when (val condition = reward.conditionType) {
            is RewardConditionType.PriceRange ->
                if (condition.max >= 0) "${CommerceUtils.getFormattedPrice(condition.min.toDouble())} - ${CommerceUtils.getFormattedPrice(condition.max.toDouble())}"
                else "≥ ${CommerceUtils.getFormattedPrice(condition.min.toDouble())}"
            is RewardConditionType.NumberOfProducts -> "≥ ${condition.pointsNumber}"
            else -> ""
        }
    }

    companion object {
        private const val ARG_SECTION_ID = "sectionId"
        private const val ARG_REWARD = "reward"
        private const val ARG_REWARD_ID = "rewardId"

        /**
         * JvmStatic lets Java callers call ProfileRewardDetailsFragment.newInstance without going
         * through Companion. The reward may be null, in which case the fragment loads it from
         * rewardId.
         */
        @JvmStatic
        fun newInstance(sectionId: String, reward: Reward?, rewardId: String): ProfileRewardDetailsFragment =
            ProfileRewardDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SECTION_ID, sectionId)
                    putParcelable(ARG_REWARD, reward)
                    putString(ARG_REWARD_ID, rewardId)
                }
            }
    }
}
