// Stand-in for the UTS runtime: the uni activity, the app context, and activity-result listeners.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent

object UTSAndroid {
    private var activity: Activity? = null
    var appContext: Context? = null
    private val resultListeners = mutableListOf<(Int, Int, Intent?) -> Unit>()

    /** The host sets its Activity, and the app context with it. */
    fun setUniActivity(activity: Activity?) {
        this.activity = activity
        appContext = activity?.applicationContext
    }

    fun getUniActivity(): Activity? = activity

    fun onAppActivityResult(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultListeners.add(listener)
    }

    /** Removes every activity-result listener. */
    fun offAppActivityResult() {
        resultListeners.clear()
    }

    /** The host's Activity hands each activity result to the listeners registered then. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (listener in resultListeners.toList()) {
            listener(requestCode, resultCode, data)
        }
    }
}
