package com.obvizo.v2.core.common.music

/** The state of the sound player. */
enum class PlayerStatus {
    /**
     * Declaration order fixes ordinal(), so reordering changes any ordinal-based comparison.
     */
    STOPPED,
    LOADING,
    PLAYING,
    PAUSED
}
