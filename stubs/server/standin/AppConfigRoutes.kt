/*
 * Stand-in for the app config server: GET /tutor-app-version/android/app-config answers the list of configs
 * (BaseConfig: key, needAnalysis, gray, valueType, value) that the server holds.
 */
package standin

const val APP_CONFIG = "/tutor-app-version/android/app-config"

/** Serves [configs], a JSON list of configs, as the app config. */
fun StandInServer.appConfigRoutes(configs: String) {
    held[APP_CONFIG] = configs
}
