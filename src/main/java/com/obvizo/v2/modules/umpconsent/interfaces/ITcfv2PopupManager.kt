/*
 * Declares how callers start the Tcfv2 popup from an Activity, with a force-load flag and an
 * optional dismiss listener.
 */
package com.obvizo.v2.modules.umpconsent.interfaces

import android.app.Activity

interface ITcfv2PopupManager {
  fun initTcfv2Popup(activity: Activity, forceLoadPopup: Boolean)
  fun initTcfv2Popup(activity: Activity, forceLoadPopup: Boolean, listener: TcfPopupDismissListener)

  interface TcfPopupDismissListener
}
