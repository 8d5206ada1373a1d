package unnamed

import java.io.File

object AppInfo {
    fun getPackageName(): String = AppContextHolder.getAppContext().packageName

    fun getVersionName(): String {
        val context = AppContextHolder.getAppContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * The app's own folder on shared storage, or its internal one when that isn't mounted.
     */
    fun getStoreDir(): File {
        val context = AppContextHolder.getAppContext()
        return context.getExternalFilesDir(null) ?: context.filesDir
    }
}
