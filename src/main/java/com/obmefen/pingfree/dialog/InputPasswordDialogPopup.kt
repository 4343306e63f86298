/*
 * A centre popup with a text field and two buttons. The typed text goes to
 * OnInputPasswordListener.ok, and cancel dismisses the popup before calling the listener.
 */
package com.obmefen.pingfree.dialog

import android.content.Context
import android.widget.Button
import android.widget.EditText
import com.lxj.xpopup.core.CenterPopupView
import com.obmefen.pingfree.R

/** The whitelist password dialog: ok hands the text to the listener, cancel closes it. */
class InputPasswordDialogPopup(context: Context) : CenterPopupView(context) {

    interface OnInputPasswordListener {
        fun ok(password: String)
        fun cancel()
    }

    private var mListener: OnInputPasswordListener? = null

    fun setListener(listener: OnInputPasswordListener) {
        mListener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_input_password
    }

    override fun onCreate() {
        super.onCreate()
        val passwordEditText = findViewById<EditText>(R.id.password_et)
        // Ok does not dismiss the popup, so the listener decides whether to close it, for example
        // after checking the password; the text is passed exactly as typed, untrimmed.
        findViewById<Button>(R.id.password_btn_ok).setOnClickListener {
            mListener?.ok(passwordEditText.text.toString())
        }
        findViewById<Button>(R.id.password_btn_cancel).setOnClickListener {
            dismiss()
            mListener?.cancel()
        }
    }
}
