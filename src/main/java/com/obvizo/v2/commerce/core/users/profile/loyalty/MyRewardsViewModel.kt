/*
 * Exposes the rewards screen state as a read-only StateFlow that starts at Loading. loadRewards
 * fills it for the current user from the loyalty repository's flow.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvizo.v2.commerce.core.data.repository.LoyaltyRepository
import com.obvizo.v2.core.users.data.GBAppUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MyRewardsViewModel : ViewModel() {

    private val _myRewardsState = MutableStateFlow<MyRewardsUiState>(MyRewardsUiState.Loading)
    val myRewardsUiState: StateFlow<MyRewardsUiState> = _myRewardsState

    fun loadRewards(page: Int = 1) {
        viewModelScope.launch {
            // A missing user id is sent as an empty string.
            val userId: String = GBAppUser.instance().userId ?: ""
            LoyaltyRepository.getRewardsList(userId, page)
                .collect { response ->
                    if (response.isCache || response.isSuccess || _myRewardsState.value !is MyRewardsUiState.Success) {
                        _myRewardsState.emit(MyRewardsUiState.Success(response.listDataResponse))
                    }
                }
        }
    }
}
