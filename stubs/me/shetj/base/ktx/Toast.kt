// Stand-in for me.shetj's base library (not served): showToast as the app calls it, handing on to
// android.widget.Toast.
package me.shetj.base.ktx

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.Utils

fun Context.showToast(msg: CharSequence) {
    Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.showToast(msg: CharSequence) {
    (context ?: Utils.getApp()).showToast(msg)
}

fun CharSequence.showToast() {
    Utils.getApp().showToast(this)
}
