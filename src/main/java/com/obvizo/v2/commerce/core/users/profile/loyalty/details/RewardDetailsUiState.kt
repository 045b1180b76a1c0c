/*
 * Wraps the optional reward for the details screen. Equality is by reward value, so the state flow
 * skips re-emitting a state whose reward equals the current one.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.details

import com.obvizo.v2.commerce.core.data.requests.data.Reward

class RewardDetailsUiState(val reward: Reward?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RewardDetailsUiState) {
            return false
        }
        return reward == other.reward
    }

    override fun hashCode(): Int {
        // A null reward hashes to 0, which matches equals treating two empty states as equal.
        return reward?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "RewardDetailsUiState(reward=$reward)"
    }
}
