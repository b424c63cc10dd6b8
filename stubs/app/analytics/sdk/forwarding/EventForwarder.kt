// Stand-in for the analytics SDK, outside code that can't be had: it logs events, not sends them.
package app.analytics.sdk.forwarding

import android.app.Activity
import android.util.Log

object EventForwarder {

    fun forward(key: String, activity: Activity) {
        Log.i("EventForwarder", "$key from ${activity.localClassName}")
    }

    fun forward(appKey: String, key: String, activity: Activity) {
        Log.i("EventForwarder", "$appKey: $key from ${activity.localClassName}")
    }
}
