/*
 * Checks the app's HTTP stack against a StandInServer. It covers ServerConfig choosing the base
 * URL, the shared OkHttp client's headers, token and cookies, and Retrofit services whose Flow
 * results become ApiResult variants. It also covers the FlowExtension operators and CommonApi's
 * generic service. The companion starts one server for all tests, installs a token interceptor and
 * points the offline base URL at that server before any service is built, and reset clears the
 * server's state between tests.
 */
package com.zebra.flowinfinite.net

import com.google.gson.JsonParser
import com.zebra.android.network.retrofit.flow.FlowExtension.autoRetry
import com.zebra.android.network.retrofit.flow.FlowExtension.onError
import com.zebra.android.network.retrofit.flow.FlowExtension.onHttpError
import com.zebra.android.network.retrofit.flow.FlowExtension.onNetworkError
import com.zebra.android.network.retrofit.flow.FlowExtension.onResultError
import com.zebra.android.network.retrofit.flow.FlowExtension.onSuccess
import com.zebra.flowinfinite.ApeApi
import com.zebra.flowinfinite.PushDevice
import com.zebra.flowinfinite.net.okhttp.GlobalOkHttpManager
import com.zebra.flowinfinite.net.retrofit.ServiceGenerator
import java.net.URI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.GET
import standin.StandInServer
import standin.httpRoutes
import unnamed.ApiResponse
import unnamed.ApiResult
import unnamed.AppContextHolder
import unnamed.CookieManagerHolder
import unnamed.HostConfig
import unnamed.NetProvider
import unnamed.PersistentCookieStore
import unnamed.ServerConfig
import unnamed.TokenInterceptorHolder

@RunWith(RobolectricTestRunner::class)
class HttpStackTest {
    /**
     * A Retrofit interface for GET poem, whose result arrives as a Flow of ApiResult.
     */
    interface PoemService {
        @GET("poem")
        fun poem(): Flow<ApiResult<ApiResponse<String>>>
    }

    companion object {
        /**
         * One server is shared by every test; reset clears what it recorded.
         */
        private val server = StandInServer().apply { httpRoutes() }

        /**
         * Runs once, when the companion loads, before any test builds a client. This way every
         * request carries the token header and goes to the shared server while offline.
         */
        init {
            TokenInterceptorHolder.set {
                Interceptor { it.proceed(it.request().newBuilder().header("token", "t1").build()) }
            }
            ServerConfig.setOnline(false)
            ServerConfig.setBaseUrl(false, server.baseUrl)
        }

        private fun poems(baseUrl: String = server.baseUrl) =
            ServiceGenerator.DEFAULT.buildRetrofit(baseUrl).create(PoemService::class.java)

        /**
         * Registers a device through ApeApi and returns the id from the response. The !! make a
         * missing call or body fail the test.
         */
        private fun registeredId(deviceId: String) = ApeApi.registerDevice(PushDevice.create(deviceId))!!.execute().body()!!.id
    }

    @Before
    fun reset() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // 0 turns off the forced failure status that some tests set.
        server.failWith = 0
        server.received.clear()
        server.held.clear()
    }

    @Test
    fun serverConfigSwitchesTheBaseUrlAndTheServicesFollow() {
        val online = StandInServer().apply { httpRoutes() }
        var heard = 0
        // Counts the notifications of base-URL changes.
        ServerConfig.observeBaseUrl { heard++ }
        ServerConfig.setBaseUrl(true, online.baseUrl)
        assertEquals(0, heard) // not the URL in use
        // The offline server answers this first registration with id 1.
        assertEquals(1, registeredId("a"))

        // Only NetProvider, bound to ServerConfig, is registered. The HostConfig injected below
        // changes ServerConfig, as the following asserts show.
        startKoin { modules(module { single<NetProvider> { ServerConfig } }) }
        try {
            val hostConfig by KoinJavaComponent.inject<HostConfig>(HostConfig::class.java)
            hostConfig.isOnline = true
            // Setting the same value twice notifies only once, so heard is 1.
            hostConfig.isOnline = true
            assertEquals(1, heard)
            assertTrue(ServerConfig.isOnline())
            assertEquals(online.baseUrl, ServerConfig.getBaseUrl())
            // Each server numbers its own registrations from 1, so the online server's first
            // registration is also 1.
            assertEquals(1, registeredId("b"))
            assertEquals("b", JsonParser.parseString(online.receivedAt("/devices").single().text).asJsonObject["deviceId"].asString)
            // Going back offline is the second change heard.
            hostConfig.isOnline = false
        } finally {
            stopKoin()
            online.close()
        }
        assertEquals(2, heard)
        // The offline server's second registration gets id 2.
        assertEquals(2, registeredId("c"))
    }

    @Test
    fun clientSendsHeadersTokenAndKeptCookies() {
        // what the cookie jar does with a response's Set-Cookie
        CookieManagerHolder.get().put(URI(server.baseUrl), mapOf("Set-Cookie" to listOf("sid=abc; Path=/")))
        // The call goes through defaultOkHttpClient, so the headers checked come from its
        // interceptors and its cookie jar.
        GlobalOkHttpManager.defaultOkHttpClient.newCall(Request.Builder().url(server.baseUrl + "echo/a").build()).execute().close()
        val headers = server.received.single().headers
        assertEquals("0", headers["productid"])
        assertEquals("t1", headers["token"])
        assertEquals("sid=abc", headers["cookie"])
        // and so does the next process's
        val kept = PersistentCookieStore(RuntimeEnvironment.getApplication()).get(URI(server.baseUrl)).single()
        assertEquals("sid=abc", "${kept.name}=${kept.value}")
    }

    @Test
    fun serviceFlowsYieldTypedResults() = runBlocking {
        // held sets the body that the server returns for /poem.
        server.held["/poem"] = """{"code":0,"data":"静夜思"}"""
        assertEquals("静夜思", (poems().poem().first() as ApiResult.Success).body.data)

        server.held["/poem"] = """{"code":3,"message":"no such poem"}"""
        // A code other than 0 gives ServerFailure, whose toString lists the code and the message.
        val serverFailure = poems().poem().first() as ApiResult.ServerFailure<*>
        assertEquals(3, serverFailure.result.code)
        assertTrue(serverFailure.toString().contains("\nserver result error:\n  code: 3\n  message: no such poem\n"))

        // A code that cannot be read as a number fails conversion, and ConvertFailure keeps the
        // raw body.
        server.held["/poem"] = """{"code":"three"}"""
        assertEquals(server.held["/poem"], (poems().poem().first() as ApiResult.ConvertFailure).stringBody)

        server.failWith = 500
        assertEquals(500, (poems().poem().first() as ApiResult.HttpFailure).httpCode)

        // Nothing answers on a closed server's port, so the call is a NetworkFailure whose text
        // names the full URL.
        val closed = StandInServer().apply { close() }
        val networkFailure = poems(closed.baseUrl).poem().first()
        assertTrue(networkFailure.toString().contains("\nerrorType: NetworkFailure\n==》 url: \n${closed.baseUrl}poem\n"))
    }

    @Test
    fun flowOperatorsActOnTheirResults() = runBlocking {
        val seen = mutableListOf<String>()
        // Each operator adds to seen only for its own kind of result, and onError fires for every
        // failure.
        fun Flow<ApiResult<ApiResponse<String>>>.watched() = this
            .onError { seen += "error" }
            .onHttpError(404) { seen += "404" }
            .onHttpError(null) { seen += "http $httpCode" }
            .onResultError(3) { seen += "result 3" }
            .onNetworkError { seen += "network" }
            .onSuccess { seen += "success ${(this as ApiResponse<*>).data}" }

        server.held["/poem"] = """{"code":0,"data":"春晓"}"""
        poems().poem().watched().first()
        server.held["/poem"] = """{"code":3}"""
        poems().poem().watched().first()
        server.failWith = 500
        poems().poem().watched().first()
        poems(StandInServer().apply { close() }.baseUrl).poem().watched().first()
        // Traced: success runs only onSuccess. Code 3 runs onError and then onResultError(3). HTTP
        // 500 runs onError, skips onHttpError(404), and matches onHttpError(null). The closed
        // server runs onError and then onNetworkError.
        assertEquals(listOf("success 春晓", "error", "result 3", "error", "http 500", "error", "network"), seen)

        // retried while the predicate holds, up to the given number of collections
        server.received.clear()
        // Every attempt fails, so the flow is collected 3 times, the server sees 3 requests, and
        // the last failure is emitted.
        assertTrue(poems().poem().autoRetry(3, { it is ApiResult.HttpFailure }, 0).first() is ApiResult.HttpFailure)
        assertEquals(3, server.receivedAt("/poem").size)
        server.failWith = 0
        var calls = 0
        // The route answers 503 first and 200 after that, so the retry stops at the first success
        // and calls ends at 2.
        server.route("/flaky/poem") { StandInServer.Reply(if (++calls == 1) 503 else 200, """{"code":0}""") }
        val flaky = ServiceGenerator.DEFAULT.buildRetrofit(server.baseUrl + "flaky/").create(PoemService::class.java)
        assertTrue(flaky.poem().autoRetry(3, { it is ApiResult.HttpFailure }, 0).first() is ApiResult.Success)
        assertEquals(2, calls)
    }

    @Test
    fun autoRetryEndsWhenTheUpstreamEndsEmpty() = runBlocking {
        var collections = 0
        // The upstream emits nothing. check throws on a fifth collection, which bounds the
        // retrying.
        val empty = flow<ApiResult<ApiResponse<String>>> { check(++collections < 5) }
        assertEquals(0, empty.autoRetry(3, delayMilliSecond = 0).toList().size)
        // A single collection shows that autoRetry does not collect an empty upstream again.
        assertEquals(1, collections)
    }

    @Test
    fun commonServiceSendsAnyMethodToAnyUrl() {
        val echo = CommonApi.commonService
        // The echo routes answer with JSON describing the request; field reads one string member
        // of it.
        fun String.field(name: String) = JsonParser.parseString(this).asJsonObject[name].asString
        val got = echo.get(server.baseUrl + "echo/get", mapOf("q" to "1")).execute().body()!!.string()
        assertEquals("GET /echo/get q=1", "${got.field("method")} ${got.field("path")} ${got.field("query")}")
        val json = RequestBody.create(MediaType.parse("application/json"), """{"a":1}""")
        assertEquals("""{"a":1}""", echo.post(server.baseUrl + "echo/post", json).execute().body()!!.string().field("body"))
        // A map body passed to put is sent as JSON, and "2" stays a string.
        assertEquals("""{"b":"2"}""", echo.put(server.baseUrl + "echo/put", mapOf("b" to "2") as Any).execute().body()!!.string().field("body"))
        assertEquals("PUT", server.received.last().method)
    }
}
