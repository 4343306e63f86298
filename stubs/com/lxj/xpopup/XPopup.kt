// A stand-in for the XPopup library (com.lxj.xpopup), which is not served: only what the app calls.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.enums.PopupPosition

object XPopup {

    /** Collects the popup's settings; asCustom hands them to the popup, which show() then applies. */
    class Builder(context: Context) {
        private val popupInfo = PopupInfo()

        fun autoOpenSoftInput(autoOpenSoftInput: Boolean): Builder {
            popupInfo.autoOpenSoftInput = autoOpenSoftInput
            return this
        }

        fun autoDismiss(autoDismiss: Boolean): Builder {
            popupInfo.autoDismiss = autoDismiss
            return this
        }

        fun dismissOnBackPressed(dismissOnBackPressed: Boolean): Builder {
            popupInfo.dismissOnBackPressed = dismissOnBackPressed
            return this
        }

        fun dismissOnTouchOutside(dismissOnTouchOutside: Boolean): Builder {
            popupInfo.dismissOnTouchOutside = dismissOnTouchOutside
            return this
        }

        fun enableDrag(enableDrag: Boolean): Builder {
            popupInfo.enableDrag = enableDrag
            return this
        }

        fun popupPosition(popupPosition: PopupPosition): Builder {
            popupInfo.popupPosition = popupPosition
            return this
        }

        fun asCustom(popupView: BasePopupView): BasePopupView {
            popupView.popupInfo = popupInfo
            return popupView
        }
    }
}
