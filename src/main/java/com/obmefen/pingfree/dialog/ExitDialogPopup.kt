/*
 * A centre popup with three buttons, each of which dismisses it first and then calls the matching
 * OnExitClickListener method. With no listener set, any button just closes it.
 */
package com.obmefen.pingfree.dialog

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.CenterPopupView
import com.obmefen.pingfree.R

/** The exit question: cancel() is the exit choice, ok() stays, closeDialog() is the close mark. */
class ExitDialogPopup(context: Context) : CenterPopupView(context) {

    interface OnExitClickListener {
        fun ok()
        fun cancel()
        fun closeDialog()
    }

    /**
     * Stays null until setListener is called; each button still dismisses the popup without one.
     */
    private var listener: OnExitClickListener? = null

    fun setListener(listener: OnExitClickListener) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_exit_popup

    override fun onCreate() {
        super.onCreate()
        // exit_ok maps to ok(), which the class comment calls staying; the exit choice is
        // exit_cancel.
        findViewById<View>(R.id.exit_ok).setOnClickListener {
            dismiss()
            listener?.ok()
        }
        findViewById<View>(R.id.exit_cancel).setOnClickListener {
            dismiss()
            listener?.cancel()
        }
        findViewById<View>(R.id.exit_close).setOnClickListener {
            dismiss()
            listener?.closeDialog()
        }
    }
}
