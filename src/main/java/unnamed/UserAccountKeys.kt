/*
 * Builds a per-account, debug-aware key; assign the getter before calling.
 */
package unnamed

object UserAccountKeys {
    lateinit var currentUserAccountGetter: Labeled

    fun userAccountKey() = "userAccount_${currentUserAccountGetter.label}_isDebug_${AppConfig.isDebug()}_switchConfigKey"
}
