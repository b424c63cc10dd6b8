// Stand-in for the analytics SDK, outside code that can't be had: one event a call, forwarded.
package app.analytics.sdk.tracking

import android.app.Activity

object EventTracker {

    fun trackEvent(activity: Activity, forward: (String, Activity) -> Unit,
                   forwardWithAppKey: (String, String, Activity) -> Unit) {
        forward(activity.javaClass.simpleName, activity)
    }
}
