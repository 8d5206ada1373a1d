package unnamed

/**
 * The api of the Hollywood actor module, handed to the interceptors of its processor.
 */
interface HollywoodApi
