/*
 * Unlike Flutter's FlutterFragment, no Dart runs and onCreateView shows only a TextView of the
 * route; every message goes on the one "flutter/platform" channel, where Flutter uses separate
 * navigation, lifecycle and system channels.
 */
package io.flutter.embedding.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall

/**
 * The fragment that shows a Flutter page: it makes its engine when attached and hands it to
 * [configureFlutterEngine]. The page itself is a plain view naming its route.
 */
open class FlutterFragment : Fragment() {
    lateinit var flutterEngine: FlutterEngine
        private set

    val initialRoute: String get() = arguments?.getString(ARG_INITIAL_ROUTE) ?: "/"

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        flutterEngine = FlutterEngine(context)
        configureFlutterEngine(flutterEngine)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = initialRoute }

    override fun onDetach() {
        flutterEngine.plugins.removeAll()
        super.onDetach()
    }

    fun onBackPressed() = toDart("popRoute", null)

    fun onNewIntent(intent: Intent) = toDart("pushRoute", intent.data?.toString())

    fun onPostResume() = toDart("AppLifecycleState.resumed", null)

    fun onTrimMemory(level: Int) = toDart("memoryPressure", level)

    fun onUserLeaveHint() = toDart("userLeaveHint", null)

    private fun toDart(method: String, arguments: Any?) =
        flutterEngine.dartExecutor.binaryMessenger.send("flutter/platform", MethodCall(method, arguments))

    /** Makes a fragment of [fragmentClass] that starts its own engine at [initialRoute]. */
    class NewEngineFragmentBuilder(private val fragmentClass: Class<out FlutterFragment>) {
        private var route = "/"

        fun initialRoute(initialRoute: String) = apply { route = initialRoute }

        @Suppress("UNCHECKED_CAST")
        fun <T : FlutterFragment> build(): T = fragmentClass.getDeclaredConstructor().newInstance().apply {
            arguments = Bundle().apply { putString(FlutterFragment.ARG_INITIAL_ROUTE, route) }
        } as T
    }

    companion object {
        const val ARG_INITIAL_ROUTE = "initial_route"
    }
}
