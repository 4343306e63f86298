// A stand-in for the XPopup library (com.lxj.xpopup), which is not served: only what the app calls.
package com.lxj.xpopup.core

import android.content.Context

/** A popup in the middle of the screen, as wide as its layout. */
abstract class CenterPopupView(context: Context) : BasePopupView(context)
