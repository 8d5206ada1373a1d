/*
 * Tracks whether the app has any started activity and notifies registered observers when that
 * foreground state flips. Construction registers an inner lifecycle tracker that counts starts
 * minus stops, ignores the stop and start pair of a configuration change, and routes every count
 * change through setForeground. The starting count comes from reading the framework's activity
 * records by reflection. Observers are held weakly and get the current state as soon as they are
 * added. getInstance creates one shared instance lazily.
 */
package com.bramenia.android.app.state.observable

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import unnamed.AppStateObserver

class AppStateObservable private constructor(
    private val application: Application
) {
    private inner class LifecycleTracker : Application.ActivityLifecycleCallbacks {
        /**
         * Seeds the count with activities that already exist and are not stopped, or 0 if reflection
         * fails; foreground stays false until the first start or stop.
         */
        private var activityCount = getActivities().size
        /**
         * Set by a stop during a configuration change so that the recreated activity's next start
         * is not counted; that start clears it.
         */
        private var changingConfigs = false

        /**
         * Foreground is derived only from the count, so a count of 1 dropping to 0 reports
         * background.
         */
        fun updateActivityCount(newCount: Int) {
            activityCount = newCount
            setForeground(newCount > 0)
        }

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) = Unit

        /**
         * Rotation example: stop with isChangingConfigurations true leaves the count at 1, then
         * the new instance's start clears the flag and the count stays 1.
         */
        override fun onActivityStarted(activity: Activity?) {
            if (changingConfigs) {
                changingConfigs = false
            } else {
                activityCount += 1
                updateActivityCount(activityCount)
            }
        }

        override fun onActivityResumed(activity: Activity?) = Unit

        override fun onActivityPaused(activity: Activity?) = Unit

        override fun onActivityStopped(activity: Activity?) {
            // A null activity is ignored, leaving both the count and the flag unchanged.
            if (activity != null) {
                changingConfigs = activity.isChangingConfigurations

                if (!changingConfigs) {
                    activityCount -= 1
                    updateActivityCount(activityCount)
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) = Unit

        override fun onActivityDestroyed(activity: Activity?) = Unit
    }

    /**
     * Weak references do not keep observers alive; a collected observer's entry returns null from
     * get and is skipped.
     */
    private val observers = ArrayList<WeakReference<AppStateObserver>>()
    private var foreground = false

    /**
     * The fields above are initialized first, because initializers run in declaration order, so
     * the tracker's seeding call and any early notification see a ready list and a false
     * foreground.
     */
    init {
        application.registerActivityLifecycleCallbacks(LifecycleTracker())
    }

    @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
    private fun getActivities(): List<Activity> {
        // Android 没有提供获取所有 Activity 实例的 API
        // 只能通过反射从 ActivityThread 去获取
        return try {
            // Reads the ActivityThread singleton, then its mActivities map, whose values are
            // records holding each Activity in an activity field.
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val getActivityThreadMethod =
                activityThreadClass.getDeclaredMethod("currentActivityThread")
            getActivityThreadMethod.isAccessible = true
            val activityThread = getActivityThreadMethod.invoke(null)

            val mActivitiesField = activityThreadClass.getDeclaredField("mActivities")
            mActivitiesField.isAccessible = true
            val activities = mActivitiesField.get(activityThread) as Map<*, *>

            val stoppedField = Activity::class.java.getDeclaredField("mStopped")
            stoppedField.isAccessible = true
            activities.entries.mapNotNull {
                val activityClientRecord = it.value!!
                val activityClientRecordClass: Class<*> = activityClientRecord::class.java
                val activityField = activityClientRecordClass.getDeclaredField("activity")
                activityField.isAccessible = true
                val activity = activityField.get(activityClientRecord) as Activity
                // A stopped activity in the back stack is not started, so it is not counted.
                activity.takeUnless { stoppedField.getBoolean(it) }
            }
        } catch (e: Exception) {
            // Any failure here, such as a missing member, a failed cast or a null record, yields
            // an empty list, so the count starts at 0.
            emptyList()
        }
    }

    private fun setForeground(value: Boolean) {
        // Observers are called only on a real change, and the field is written after they run.
        val foregroundChanged = foreground != value

        if (foregroundChanged) {
            synchronized(observers) {
                for (observer in observers) {
                    observer.get()?.onForegroundChanged(value)
                }
            }
        }

        foreground = value
    }

    fun addObserver(observer: AppStateObserver) {
        synchronized(observers) {
            observers.add(WeakReference(observer))
        }

        // The current state is delivered outside the lock, right after registration.
        observer.onForegroundChanged(foreground)
    }

    fun removeObserver(observer: AppStateObserver) {
        synchronized(observers) {
            // Matches by referent equality, so every duplicate registration of the same observer
            // is removed.
            observers.removeAll { it.get() == observer }
        }
    }

    companion object {
        private lateinit var instance: AppStateObservable

        /**
         * The application argument is used only by the first call; later calls return the existing
         * instance.
         */
        fun getInstance(application: Application): AppStateObservable {
            if (!::instance.isInitialized) {
                synchronized(this) {
                    if (!::instance.isInitialized) {
                        instance = AppStateObservable(application)
                    }
                }
            }
            return instance
        }
    }
}
