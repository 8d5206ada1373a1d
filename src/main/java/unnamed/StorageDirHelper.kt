package unnamed

object StorageDirHelper {
    /**
     * Asks getPaths for the root of the app's own folder on each storage volume.
     */
    val STORAGE_ROOTS: String? = null

    /**
     * The app's folders of the given type (an Environment.DIRECTORY_* name, or STORAGE_ROOTS) on each mounted
     * storage volume, the primary one first.
     */
    fun getPaths(type: String?): Sequence<String> =
        AppContextHolder.getAppContext().getExternalFilesDirs(type).asSequence().filterNotNull().map { it.absolutePath }
}
