/*
 * Stand-in for an unknown SDK singleton (short name b30) that OaidHelper tells once the OAID has arrived;
 * it only counts the calls.
 */
package unnamed

class b30 private constructor() {
    @Volatile
    var refreshes = 0
        private set

    fun l() {
        refreshes++
    }

    companion object {
        private val instance = b30()

        @JvmStatic
        fun d(): b30 = instance
    }
}
