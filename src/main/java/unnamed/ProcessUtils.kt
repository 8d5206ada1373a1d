package unnamed

import android.app.ActivityManager
import android.app.Application
import android.os.Process

object ProcessUtils {
    /**
     * Whether this process is the app's main one (its name is the package name); null when it can't be told.
     */
    fun isMainProcess(application: Application): Boolean? {
        val pid = Process.myPid()
        val processes = application.getSystemService(ActivityManager::class.java)?.runningAppProcesses
        val name = processes?.firstOrNull { it.pid == pid }?.processName ?: return null
        return name == application.packageName
    }
}
