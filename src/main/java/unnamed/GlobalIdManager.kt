package unnamed

/**
 * Where the global id is read from and written to, as the app hands them in at start.
 */
object GlobalIdManager {
    var getter: ((Long) -> Long)? = null
        private set
    var setter: ((Long) -> Unit)? = null
        private set

    fun setGlobalIdGetter(getter: (Long) -> Long) {
        this.getter = getter
    }

    fun setGlobalIdSetter(setter: (Long) -> Unit) {
        this.setter = setter
    }
}
