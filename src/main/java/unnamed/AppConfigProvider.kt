package unnamed

import retrofit2.Retrofit

/** Builds the app config API's Retrofit and the callback that runs after each fetch. */
interface AppConfigProvider {
    fun createCompletionListener(): CompletionCallback

    fun getRetrofit(): Retrofit
}

interface CompletionCallback {
    fun onComplete()
}
