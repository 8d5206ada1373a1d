package unnamed

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution vendor (the store the package was made for), from the manifest's meta-data `VENDOR`.
 */
object VendorReader {
    fun getVendor(context: Context): String? = runCatching {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("VENDOR")
    }.getOrNull()
}
