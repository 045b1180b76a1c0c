package com.obvizo.v2.commerce.core.users.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvizo.v2.commerce.core.data.repository.LoyaltyRepository
import com.obvizo.v2.commerce.core.data.requests.data.LoyaltyProgramInfo
import com.obvizo.v2.core.users.data.GBAppUser
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The profile hub's loyalty state: the user's points and the shop's loyalty program.
 */
class ProfileViewModel : ViewModel() {

    /**
     * The points the user holds, and the program they count toward.
     */
    data class ProfileUiState(
        val loyaltyPoints: Int,
        val loyaltyInfo: LoyaltyProgramInfo
    )

    /**
     * Holds no value until both the points and the program have been received once.
     */
    private val mProfileUiState = MutableLiveData<ProfileUiState>()

    fun getProfileUiState(): LiveData<ProfileUiState> = mProfileUiState

    /**
     * Loads the points of the logged-in user and the program (cached values first, then the
     * server's).
     */
    fun getUserLoyaltyPoints() {
        // With no logged-in user nothing is loaded, and observers receive no state.
        val userId = GBAppUser.instance().userId ?: return
        viewModelScope.launch {
            // combine emits only after both flows have emitted once, then again on any new value
            // from either, paired with the other's latest. postValue delivers only the latest of
            // several quick posts. Each call starts another collector.
            LoyaltyRepository.getLoyaltyPointsForUser(userId)
                .combine(LoyaltyRepository.getLoyaltyInfo()) { points, info -> ProfileUiState(points, info) }
                .collect { state -> mProfileUiState.postValue(state) }
        }
    }
}
