package unnamed

/**
 * An interceptor of the Hollywood actor's processor: it holds the api it was given, which HollywoodApiProvider
 * reaches through its holder.
 */
class HollywoodApiInterceptor(api: HollywoodApi?) {
    private val holder = Holder(api)

    class Holder(private val api: HollywoodApi?) {
        fun api(): HollywoodApi? = api
    }

    companion object {
        fun holder(interceptor: HollywoodApiInterceptor): Holder = interceptor.holder
    }
}
