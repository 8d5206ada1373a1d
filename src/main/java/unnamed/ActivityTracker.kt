package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's live activities. StartupInitializer registers this at the app's start and SDKInitHelper again at the
 * privacy init, so an activity is held once.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private val activities = CopyOnWriteArrayList<Activity>()

    fun getActivities(): List<Activity> = activities

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.addIfAbsent(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
