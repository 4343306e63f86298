// A stand-in for the XPopup library (com.lxj.xpopup), which is not served: only what the app calls.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

/** A popup along the bottom of the screen, as wide as the screen. */
abstract class BottomPopupView(context: Context) : BasePopupView(context) {

    override fun getPopupGravity(): Int = Gravity.BOTTOM

    override fun getPopupWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT
}
