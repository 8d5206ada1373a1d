package unnamed

/**
 * Frog's collectors, production and test. They are settings, so that a build or a test points Frog at its
 * own server.
 */
class FrogUrls {
    var host = "https://frog.example"
    var testHost = "https://frog-test.example"

    /** The test collector's endpoint that checks each event at once (debug mode). */
    fun fastTestUrl() = "$testHost/frog/v3/fast-test"

    companion object {
        @JvmField
        val instance = FrogUrls()
    }
}
