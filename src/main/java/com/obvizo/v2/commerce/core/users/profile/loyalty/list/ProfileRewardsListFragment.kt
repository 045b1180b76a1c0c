/*
 * Shows a section's loyalty rewards as a list, with a progress bar while they load and an
 * empty-state view when there are none. onCreateView inflates the layout with a per-section
 * background colour. onViewCreated then builds the adapter, list, empty view and progress bar, and
 * subscribes to the activity-scoped MyRewardsViewModel's UI state, switching which of the three
 * views is visible. It also asks the view model to load rewards and keeps the list's bottom
 * padding in step with screen insets. Tapping a row opens ProfileRewardDetailActivity for that
 * reward.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerDetailBaseFragment
import com.obvizo.v2.commerce.core.users.profile.loyalty.MyRewardsUiState
import com.obvizo.v2.commerce.core.users.profile.loyalty.MyRewardsViewModel
import com.obvizo.v2.commerce.core.users.profile.loyalty.details.ProfileRewardDetailActivity
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.adapter.MyRewardsRecyclerAdapter
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.views.RewardsEmptyListView
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.DesignSettings
import kotlinx.coroutines.launch

/**
 * Customer account's loyalty reward program fragment.
 * It displays user's active rewards
 */
class ProfileRewardsListFragment : ProfileCustomerDetailBaseFragment() {

    companion object {
        /**
         * Get a Fragment instance.
         * @param sectionId section id
         *
         * @return new Fragment instance
         */
        fun newInstance(sectionId: String): ProfileRewardsListFragment {
            // The section id reaches the fragment only through the arguments bundle, under the key
            // "sectionId".
            val fragment = ProfileRewardsListFragment()
            val bundle = Bundle()
            bundle.putString("sectionId", sectionId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val LAYOUT_ID = R.layout.profile_my_rewards_list_fragment

    /**
     * These four fields are assigned in onViewCreated. Reading any of them earlier, or after the
     * early return when context is null, throws UninitializedPropertyAccessException.
     */
    lateinit var recyclerAdapter: MyRewardsRecyclerAdapter
    lateinit var recyclerView: GBRecyclerView
    lateinit var emptyListView: RewardsEmptyListView
    lateinit var progressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(LAYOUT_ID, container, false)
        // The background colour is looked up per section under the COMMERCE_PROFILE design type.
        rootView.setBackgroundColor(DesignSettings.getGbsettingsSectionsRewardListBackgroundColor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context nothing below runs: no views are bound and no rewards are loaded.
        val context = context ?: return
        recyclerAdapter = MyRewardsRecyclerAdapter(context, mSectionId)
        // Assumes every holder's objectData is a Reward; the row position and the other arguments
        // are ignored.
        recyclerAdapter.setOnClickRecyclerAdapterViewListener { _, viewHolder, _ ->
            val reward = viewHolder.objectData as Reward
            navigateToDetails(reward)
        }

        recyclerView = view.findViewById(R.id.rewards_recyclerview)
        recyclerView.setGBAdapter(recyclerAdapter)
        UiUtils.reinitRecyclerView(recyclerView)
        recyclerView.setPadding(0, NavbarUtils.getCollapsedNavbarHeight(mSectionId), 0, 0)

        (activity as? GBNavbarActivity)?.let { navbarActivity ->
            NavbarScrollHelper.Builder(navbarActivity.navbarView)
                    .setAnimThreshold(0)
                    .setRecycler(recyclerView)
                    .build()
        }

        emptyListView = view.findViewById(R.id.empty_list_view)
        emptyListView.init(mSectionId)
        emptyListView.setPadding(0, NavbarUtils.getCollapsedNavbarHeight(mSectionId), 0, 0)

        progressBar = view.findViewById(R.id.progress_bar)

        // Scoping the view model to the activity lets its state outlive this fragment's view and
        // be shared with others in the same activity.
        activity?.let { activity ->
            ViewModelProviders.of(activity).get<MyRewardsViewModel>(MyRewardsViewModel::class.java)?.let { viewModel ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Collection runs only while the view is at least STARTED. It is cancelled on
                    // stop and restarted on the next start, so views are never touched while
                    // stopped.
                    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        viewModel.myRewardsUiState.collect { uiState ->
                            when (uiState) {
                                // Loading hides both the list and the empty view, leaving only the
                                // spinner.
                                MyRewardsUiState.Loading -> {
                                    progressBar.visibility = View.VISIBLE
                                    recyclerView.visibility = View.GONE
                                    emptyListView.visibility = View.GONE
                                }
                                is MyRewardsUiState.Success -> {
                                    progressBar.visibility = View.GONE
                                    // For example, an empty reward list hides the recycler and
                                    // shows the empty view, while three rewards do the opposite.
                                    recyclerView.visibility =
                                        if (uiState.rewards.isNotEmpty()) View.VISIBLE else View.GONE
                                    emptyListView.visibility =
                                        if (uiState.rewards.isNotEmpty()) View.GONE else View.VISIBLE
                                    // The rewards are copied into a new ArrayList before being
                                    // handed to the adapter, so the adapter does not hold the
                                    // state's own list.
                                    recyclerAdapter.addListData(ArrayList<Reward>().apply {
                                        addAll(
                                            uiState.rewards
                                        )
                                    }, true)
                                }
                            }
                        }
                    }
                }
                // Runs on every view creation, so recreating the view requests the rewards again.
                viewModel.loadRewards()
                // Each screen-state emission resets only the bottom padding to the current inset.
                // The left, top and right padding are kept, including the navbar offset set
                // earlier.
                InsetsManager.getScreenState(mSectionId).observe(viewLifecycleOwner) { display ->
                    recyclerView.setPadding(recyclerView.paddingLeft,
                        recyclerView.paddingTop,
                        recyclerView.paddingRight,
                        InsetsManager.getInsetValue(mSectionId))
                }
            }
        }
    }

    /**
     * Navigate to reward detail screen
     *
     * @param reward selected reward
     */
    private fun navigateToDetails(reward: Reward?) {
        // If the fragment is no longer attached, the context is null and the tap is ignored.
        context?.let {
            ProfileRewardDetailActivity.startActivity(it, mSectionId, reward)
        }
    }

}
