// A stand-in for the XPopup library (com.lxj.xpopup), which is not served: only what the app calls.
// The popup is a FrameLayout holding its layout, shown in a plain android.app.Dialog.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.lxj.xpopup.enums.PopupPosition

/**
 * The settings of XPopup.Builder. enableDrag and autoDismiss are kept but change nothing here:
 * the stand-in has no drag gesture, and autoDismiss concerns the library's own ready-made popups.
 */
class PopupInfo {
    var autoOpenSoftInput = false
    var autoDismiss = true
    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true
    var enableDrag = true
    var popupPosition: PopupPosition? = null
}

abstract class BasePopupView(context: Context) : FrameLayout(context) {

    var popupInfo = PopupInfo()

    private var dialog: Dialog? = null

    val isShow: Boolean
        get() = dialog?.isShowing == true

    /** The popup's own layout, inflated into this view on the first show(). */
    protected abstract fun getImplLayoutId(): Int

    /** Called once the layout is inflated, before the popup first shows. */
    protected open fun onCreate() {}

    protected open fun getPopupGravity(): Int = Gravity.CENTER

    protected open fun getPopupWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun show(): BasePopupView {
        val shown = dialog ?: createDialog().also { dialog = it }
        shown.show()
        return this
    }

    open fun dismiss() {
        dialog?.dismiss()
    }

    private fun createDialog(): Dialog {
        LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
        onCreate()
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(this)
        // setCanceledOnTouchOutside(true) also makes the dialog cancelable, so the back setting
        // is applied after it.
        dialog.setCanceledOnTouchOutside(popupInfo.dismissOnTouchOutside)
        dialog.setCancelable(popupInfo.dismissOnBackPressed)
        val window = dialog.window!!
        // The popup's layout draws its own background.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setGravity(
            when (popupInfo.popupPosition) {
                PopupPosition.Left -> Gravity.START
                PopupPosition.Right -> Gravity.END
                PopupPosition.Top -> Gravity.TOP
                PopupPosition.Bottom -> Gravity.BOTTOM
                null -> getPopupGravity()
            }
        )
        window.setLayout(getPopupWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        if (popupInfo.autoOpenSoftInput) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        return dialog
    }
}
