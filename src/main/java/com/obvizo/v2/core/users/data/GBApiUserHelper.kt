package com.obvizo.v2.core.users.data

/**
 * Helpers about the user's session.
 */
object GBApiUserHelper {

    /**
     * What happened to the session, as GBApiUserManager.getUserEventLiveData publishes it.
     */
    enum class UserEventType {
        LOGGEDIN,
        LOGGEDOUT
    }

    /**
     * Reads the stored user only; no server is asked.
     */
    fun isLoggedIn(): Boolean = GBApiUserManager.instance().isLoggedIn()
}
