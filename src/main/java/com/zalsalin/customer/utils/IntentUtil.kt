package com.zalsalin.customer.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

object IntentUtil {

    /** Starts [clazz] with [bundle] as its extras; with [finish], an Activity [context] is closed after. */
    fun redirect(context: Context?, clazz: Class<*>, finish: Boolean, bundle: Bundle?) {
        if (context == null) return
        val intent = Intent(context, clazz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        context.startActivity(intent)
        if (finish && context is Activity) {
            context.finish()
        }
    }
}
