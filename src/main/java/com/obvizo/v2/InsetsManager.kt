package com.obvizo.v2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * What covers the bottom of each screen (the system bar, the bottom tab bar, the mini player, the
 * keyboard), per screen id (a section id), so that screens keep their content above it. The root
 * screen sets each screen's state; screens observe it and read the bottom inset to keep free.
 */
object InsetsManager {

    /**
     * Heights in pixels of what covers the bottom of a screen.
     */
    data class OnScreenState(
        val systemBarBottom: Int = 0,
        val tabBarHeight: Int = 0,
        val playerHeight: Int = 0,
        val keyboardHeight: Int = 0
    )

    /**
     * Entries are created on first use and never removed. The value setter must run on the main
     * thread, and this plain map is only touched from it.
     */
    private val screenStates = HashMap<String, MutableLiveData<OnScreenState>>()

    /**
     * A null id shares the entry of the empty id.
     */
    private fun stateOf(id: String?): MutableLiveData<OnScreenState> =
        screenStates.getOrPut(id ?: "") { MutableLiveData(OnScreenState()) }

    fun getScreenState(id: String?): LiveData<OnScreenState> = stateOf(id)

    /**
     * Called by the root screen when what covers the bottom of a screen changes.
     */
    fun setScreenState(id: String?, state: OnScreenState) {
        stateOf(id).value = state
    }

    /**
     * The height in pixels at the bottom of the screen that its content must keep free: the
     * keyboard when it is shown and counted, else the sum of the counted bars.
     */
    @JvmOverloads
    fun getInsetValue(
        id: String?,
        withSystemBar: Boolean = true,
        withTabBar: Boolean = true,
        withPlayer: Boolean = true,
        withKeyboard: Boolean = true
    ): Int {
        val state = stateOf(id).value ?: OnScreenState()
        // A shown keyboard replaces the bars rather than adding to them. With bars of 48 + 56 + 64
        // and a 700 px keyboard the result is 700; with the keyboard at 0 it is 168.
        if (withKeyboard && state.keyboardHeight > 0) {
            return state.keyboardHeight
        }
        var inset = 0
        if (withSystemBar) inset += state.systemBarBottom
        if (withTabBar) inset += state.tabBarHeight
        if (withPlayer) inset += state.playerHeight
        return inset
    }
}
