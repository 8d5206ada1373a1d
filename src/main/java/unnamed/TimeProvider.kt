package unnamed

/**
 * The same time source as [Clock].
 */
typealias TimeProvider = Clock
