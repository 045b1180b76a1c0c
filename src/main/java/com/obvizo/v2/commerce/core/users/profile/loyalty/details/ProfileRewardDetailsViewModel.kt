/*
 * Holds the reward shown on a loyalty reward details screen as observable state. A caller can set
 * the reward directly, or the reward can be fetched for the current user from the loyalty
 * repository.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvizo.v2.commerce.core.data.repository.LoyaltyRepository
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.core.users.data.GBAppUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProfileRewardDetailsViewModel : ViewModel() {

    /**
     * The state starts with no reward, so observers see an empty state until setReward or a
     * successful fetch replaces it.
     */
    private val _uiState = MutableStateFlow(RewardDetailsUiState(null))
    val uiState: StateFlow<RewardDetailsUiState> = _uiState

    fun setReward(reward: Reward?) {
        _uiState.value = RewardDetailsUiState(reward)
    }

    fun getRewardForId(rewardId: String) {
        viewModelScope.launch {
            val userId = GBAppUser.instance().userId ?: ""
            val response = LoyaltyRepository.getRewardForId(userId, rewardId)
            // On a failed response the previous state is kept unchanged.
            if (response.isSuccess) {
                _uiState.value = RewardDetailsUiState(response.dataResponse as Reward?)
            }
        }
    }
}
