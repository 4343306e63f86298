// A stand-in for the XPopup library (com.lxj.xpopup), which is not served: only what the app calls.
package com.lxj.xpopup.enums

/** Where a popup sits on the screen. */
enum class PopupPosition {
    Left, Right, Top, Bottom
}
