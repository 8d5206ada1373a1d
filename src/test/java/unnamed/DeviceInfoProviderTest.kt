/*
 * Checks DeviceInfoProvider against a shadowed TelephonyManager, once with READ_PHONE_STATE
 * granted and once with it denied.
 */
package unnamed

import android.Manifest
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceInfoProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sets the telephony values before building the provider; the phone number is passed to the
     * constructor, and the first test expects it back unchanged.
     */
    private fun provider(): DeviceInfo {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply {
            setDeviceId("867530900000001")
            setSubscriberId("460001234567890")
            setSimSerialNumber("89860000000000000001")
            setSimOperatorName("Operator")
        }
        return DeviceInfoProvider(app, "13800000000")
    }

    @Test
    fun readsSimOperatorDeviceIdAndImsiWithThePhonePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val info = provider()
        assertEquals(
            listOf("89860000000000000001", "13800000000", "Operator", "867530900000001", "460001234567890"),
            listOf(info.getSimId(), info.getPhoneNumber(), info.getProvidersName(), info.getDeviceId(), info.getImsi())
        )
        // OAID stays null even with the permission granted.
        assertNull(info.getOaid())
    }

    @Test
    fun failsSoftWithoutThePhonePermission() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        val info = provider()
        // Without the permission the SIM id, device id and IMSI come back as empty strings rather
        // than throwing, while the operator name is still returned.
        assertEquals(listOf("", "Operator", "", ""), listOf(info.getSimId(), info.getProvidersName(), info.getDeviceId(), info.getImsi()))
    }
}
