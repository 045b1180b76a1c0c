/*
 * Models the rewards screen as either still loading or showing a loaded list of rewards.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty

import com.obvizo.v2.commerce.core.data.requests.data.Reward

sealed class MyRewardsUiState {
    object Loading : MyRewardsUiState()
    data class Success(val rewards: List<Reward>) : MyRewardsUiState()
}
