/*
 * Checks that AppConfig.init fills the shared AppConfig object from the bundled config: mode
 * ONLINE, product id 661 and app key classicalpoetry, with isOnline true and both debug checks
 * false. It then forces config back to a DEBUG UniConfig by reflection and shows that an init
 * whose asset access throws keeps that DEBUG state instead of failing.
 */
package unnamed

import android.app.Application
import android.content.res.AssetManager
import com.zebra.flowinfinite.common.UniConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    @Test
    fun initReadsConfigJsonAndKeepsDebugWhenItCannot() {
        AppConfig.init(RuntimeEnvironment.getApplication())
        assertEquals(UniConfig.PackageMode.ONLINE, AppConfig.config.mode)
        assertEquals(661, AppConfig.productId)
        assertEquals("classicalpoetry", AppConfig.config.appKey)
        assertTrue(AppConfig.isOnline())
        assertFalse(AppConfig.isDebug())
        assertFalse(AppConfig.isNotOnline())

        // The app has loaded its config already: put back the state before any init.
        AppConfig::class.java.getDeclaredField("config").apply { isAccessible = true }
            .set(AppConfig, UniConfig(UniConfig.PackageMode.DEBUG))
        val missing = object : Application() {
            override fun getAssets(): AssetManager = throw FileNotFoundException("config.json")
        }
        AppConfig.init(missing)
        assertEquals(UniConfig.PackageMode.DEBUG, AppConfig.config.mode)
        assertTrue(AppConfig.isDebug())
        // Loads the real config again so AppConfig is left ONLINE for whatever runs after.
        AppConfig.init(RuntimeEnvironment.getApplication())
    }
}
