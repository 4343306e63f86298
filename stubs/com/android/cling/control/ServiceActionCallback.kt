// Stand-in for the com.android.cling DLNA library (not served): the answer to a control action,
// delivered on the main thread.
package com.android.cling.control

interface ServiceActionCallback<T> {
    fun onSuccess(result: T)

    fun onFailure(msg: String)
}
