package com.obmefen.pingfree.utils

import android.content.Context
import android.widget.RadioButton
import androidx.core.content.ContextCompat

object ElseUtil {

    /** Puts the drawable above the button's text, widthDp by heightDp in size. */
    fun setDrawableForRadioButton(button: RadioButton, context: Context, drawableId: Int, widthDp: Int, heightDp: Int) {
        val drawable = ContextCompat.getDrawable(context, drawableId)!!
        drawable.setBounds(0, 0, ScreenUtils.dip2px(widthDp, context), ScreenUtils.dip2px(heightDp, context))
        button.setCompoundDrawables(null, drawable, null, null)
    }
}
