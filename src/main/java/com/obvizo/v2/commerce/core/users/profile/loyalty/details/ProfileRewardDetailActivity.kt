/*
 * Opens a screen with the details of one reward, hosted in a fragment under a collapsed navbar.
 * startActivity packs the section id, the optional reward and a reward id into the intent.
 * onCreate inflates the layout into the base content view, sets up a back button and title, adds
 * the details fragment, and recolors the navigation bar whenever the insets screen state changes.
 * finish and startActivity play matching lateral animations.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.R.anim
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.common.utils.NavigationBarManager
import com.obvizo.v2.core.data.languages.Languages

class ProfileRewardDetailActivity : GBNavbarActivity() {
    private val LAYOUT_ID = R.layout.profile_my_rewards_activity

    private var sectionId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(this.baseContext).inflate(LAYOUT_ID, mContent, true)

        // A missing extra leaves the section id empty.
        sectionId = intent.getStringExtra(EXTRA_SECTION_ID) ?: ""

        val backButton = CommonNavbarButton.createBackButton(this, mSectionId)
        mNavBar.addLeftButton(backButton) { onBackPressed() }
        mNavBar.removeClickOnNavbarLogo()
        mNavBar.setTitle(Languages.getCommerceProfileLoyaltyMyRewards(), true)

        if (savedInstanceState == null) initDetailsFragment()

        InsetsManager.getScreenState(mSectionId).observe(this) { screenState ->
            NavigationBarManager.manageNavigationBarColor(this, screenState)
        }
    }

    private fun initDetailsFragment() {
        val ft = supportFragmentManager.beginTransaction()
        // The reward extra may be absent, so the fragment can receive a null reward and only the
        // id. The id is empty when none was passed.
        val detailsFragment = ProfileRewardDetailsFragment.newInstance(
            sectionId,
            intent.getParcelableExtra(EXTRA_REWARD),
            intent.getStringExtra(EXTRA_REWARD_ID) ?: ""
        )
        // The fragment is added on first creation only; after recreation the restored one is kept.
        ft.add(R.id.fragment_container, detailsFragment)
        ft.commit()
    }

    override fun finish() {
        super.finish()
        // Runs right after super.finish so the backward animation replaces the default exit
        // transition.
        overridePendingTransition(
            anim.activity_back_enter_lateral_animation,
            anim.activity_back_exit_lateral_animation
        )
    }

    override fun isNavbarCollapsed() = true

    companion object {

        val EXTRA_SECTION_ID = "EXTRA_SECTION_ID"
        val EXTRA_REWARD = "EXTRA_REWARD"
        val EXTRA_REWARD_ID = "EXTRA_REWARD_ID"

        /**
         * rewardId defaults to the reward's own id, or empty when there is no reward. Callers can
         * also pass only an id and leave the reward null.
         */
        fun startActivity(context: Context, sectionId: String, reward: Reward? = null, rewardId: String = reward?.id ?: "") {
            val intent = Intent(context, ProfileRewardDetailActivity::class.java).apply {
                putExtra(EXTRA_SECTION_ID, sectionId)
                // The cast picks the Parcelable putExtra overload. With no reward the extra is
                // left out entirely.
                reward?.let { putExtra(EXTRA_REWARD, reward as android.os.Parcelable) }
                putExtra(EXTRA_REWARD_ID, rewardId)
                // A context that is not an Activity has no task to start into, so a new task flag
                // is required.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

            // The forward animation applies only when launched from an Activity.
            if (context is Activity)
                context.overridePendingTransition(anim.activity_forward_enter_lateral_animation, anim.activity_forward_exit_lateral_animation)
        }
    }
}
