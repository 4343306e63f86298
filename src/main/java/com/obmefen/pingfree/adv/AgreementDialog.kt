/*
 * Builds a modal agreement dialog whose two buttons each dismiss it and then report the choice
 * through DialogCallBack. The caller decides what agreeing or refusing leads to.
 */
package com.obmefen.pingfree.adv

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** The first-launch agreement: it cannot be cancelled, only agreed to or refused. */
object AgreementDialog {
    fun showDialog(activity: Activity, callBack: DialogCallBack) {
        AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setMessage(
                "欢迎使用本应用！在使用前，请您仔细阅读《用户协议》和《隐私政策》。" +
                        "我们会按照《隐私政策》收集和使用必要的设备信息，用于激活应用、投屏和保障安全。" +
                        "点击“同意”即表示您已阅读并同意上述协议。"
            )
            .setCancelable(false)
            .setPositiveButton("同意") { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed first, so the callback runs with it already gone.
                callBack.buAgree()
            }
            .setNegativeButton("不同意") { dialog, _ ->
                dialog.dismiss()
                callBack.disagree()
            }
            .show()
    }
}
