/*
 * Starts the app under Robolectric as a manual run rather than a test. A StandInServer answers its
 * HTTP and Clog requests, and WelcomeActivity gets the launch intent. The activities it asks for
 * are gathered and used to build MainActivity and to feed it pushed pages. The named calls then go
 * through the page's Dart bridge, with the main looper idled after each one. Finally the window is
 * drawn into a bitmap and written as a PNG through AWT's ImageIO.
 */
package com.zebra.flowinfinite

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.zebra.flowinfinite.flowinfinite.MainActivity
import com.zebra.flowinfinite.flowinfinite.WelcomeActivity
import com.zebra.flowinfinite.flowinfinite.dart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import standin.clogRoutes
import standin.httpRoutes
import unnamed.ServerConfig
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The start command (README): the app as Android starts it, the launcher with the extras of `start.extras`
 * (a JSON object), then the calls of `start.calls` (`name` or `name=<JSON argument>`, separated by `;`) sent
 * as the Dart side, each reply printed; the screen is saved to `start.png`. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZebraApplication::class)
class StartApp {
    /**
     * Parses any JSON value, then plain turns whole Doubles into Ints throughout maps and lists:
     * 2.0 becomes 2, while 2.5 stays 2.5.
     */
    private fun json(text: String): Any? = plain(Gson().fromJson(text, Any::class.java))

    /** Gson reads every number as a Double; Dart hands integral numbers over as Int. */
    private fun plain(value: Any?): Any? = when (value) {
        is Double -> if (value % 1 == 0.0) value.toInt() else value
        is Map<*, *> -> value.mapValues { plain(it.value) }
        is List<*> -> value.map { plain(it) }
        else -> value
    }

    @Test
    fun start() {
        val server = StandInServer()
        server.httpRoutes()
        server.clogRoutes(listOf(server.baseUrl.trimEnd('/')))
        ServerConfig.setBaseUrl(true, server.baseUrl)
        ServerConfig.setBaseUrl(false, server.baseUrl)
        val app = RuntimeEnvironment.getApplication() as ZebraApplication
        // Every key of start.extras is put on this intent as a String via toString, so {"id":2}
        // becomes "2" rather than "2.0".
        val launcher = Intent(Intent.ACTION_MAIN).setClass(app, WelcomeActivity::class.java)
        (json(System.getProperty("start.extras") ?: "{}") as Map<*, *>).forEach { (k, v) -> launcher.putExtra(k as String, v.toString()) }
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, launcher).setup().get()
        // Drains Robolectric's queue of started activities until it returns null.
        val intents = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        println("launcher started ${intents.map { it.component?.shortClassName }}, finishing: ${welcome.isFinishing}")
        // The intent without a "page" extra opens MainActivity, and first throws if there is none.
        // The others are replayed as new intents, the way a push link would arrive.
        val main = Robolectric.buildActivity(MainActivity::class.java, intents.first { !it.hasExtra("page") }).setup()
        intents.filter { it.hasExtra("page") }.forEach {
            println("push link: ${it.getStringExtra("page")}")
            main.newIntent(it)
        }
        // Gives work on other threads just over a second, then runs whatever it posted to the main
        // looper.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idle()
        println("page: ${main.get().supportFragmentManager.fragments.map { it.javaClass.simpleName }}")
        // e.g. a; b={"x":1} makes a() with no argument and b with the map {x=1}; blank entries are
        // skipped.
        for (call in (System.getProperty("start.calls") ?: "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val name = call.substringBefore('=').trim()
            // The name ends at the first '=', and everything after it is parsed as JSON.
            val argument = if ('=' in call) json(call.substringAfter('=')) else null
            println("$name(${argument ?: ""}) -> ${main.get().dart(name, argument)}")
            shadowOf(Looper.getMainLooper()).idle()
        }
        val decor = main.get().window.decorView
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still yields a 1x1 image.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
        // ARGB_8888 pixels come out as packed ARGB ints, the layout TYPE_INT_ARGB takes, with a
        // row stride equal to the bitmap width.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        val png = File(System.getProperty("start.png") ?: "target/start.png")
        ImageIO.write(image, "png", png)
        println("screen: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
        server.close()
    }
}
