package unnamed

object RomUtils {
    /**
     * MIUI sets its version in a system property.
     */
    fun isMiui(): Boolean = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, "ro.miui.ui.version.name") as String?
    }.getOrNull().isNullOrEmpty().not()
}
