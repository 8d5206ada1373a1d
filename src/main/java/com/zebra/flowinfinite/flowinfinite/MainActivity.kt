/*
 * Hosts one FlowChannelPlugin fragment and forwards activity results, permission results, back
 * presses, new intents, memory trims and lifecycle hints to it. onCreate styles the status bar and
 * sets the layout before setupFragment builds or reuses the fragment. The forwarding overrides use
 * the lateinit field, so they rely on onCreate having run first.
 */
package com.zebra.flowinfinite.flowinfinite

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.zebra.flowinfinite.classicalpoetry.R
import kotlinx.coroutines.delay
import unnamed.FlowChannelPlugin
import unnamed.StatusBarUtil

class MainActivity : FragmentActivity() {

    private lateinit var flutterFragment: FlowChannelPlugin

    private fun setupFragment() {
        // 默认启动/home页面，同时提供参数扩展
        val params = kotlin.run {
            val params = hashMapOf<String, String>()
            var pageUrl: String = "/home"
            intent.extras?.let {
                // Example: extras {page="/detail", id=5} give route "/detail" and params {id="5"}.
                // "page" is removed first, so it never appears among the params.
                pageUrl = it.getString("page", "/home")
                it.remove("page")
                it.keySet()?.forEach { key ->
                    val value = it.get(key)
                    if (key != null && value != null) {
                        params[key] = value.toString()
                    }
                }
            }
            pageUrl to params
        }
        // A recreated activity keeps the fragment that its saved state restored.
        flutterFragment = supportFragmentManager.findFragmentByTag("zebra_flutter_fragment") as? FlowChannelPlugin ?: FlowChannelPlugin.RouteBuilder().apply {
            setRoute(params.first)
            setQueryParams(params.second)
        }.build()

        // The debug flag is true only when the useNewEngine extra is exactly the string "1". An
        // absent or any other value gives false.
        flutterFragment.setDebugFlag("1" == intent.getStringExtra("useNewEngine"))
        // Skips the add when the tag lookup returned a fragment that is already attached, so it is
        // not added twice.
        if (!flutterFragment.isAdded) supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, flutterFragment, "zebra_flutter_fragment")
            .commit()

        // Hides the splash view about one second after the activity starts. If the activity is
        // stopped meanwhile, the hide waits until it is started again.
        lifecycleScope.launchWhenStarted {
            delay(1000)
            findViewById<View>(R.id.ic_splash)?.let {
                if (it.visibility != View.GONE) {
                    it.visibility = View.GONE
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        flutterFragment.onActivityResult(requestCode, resultCode, data)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Does not call super, so back handling is left entirely to the fragment.
        flutterFragment.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTranslucent(this, false)
        StatusBarUtil.setup(this)
        StatusBarUtil.setDarkText(this, true)
        setContentView(R.layout.activity_flutter)
        setupFragment()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { flutterFragment.onNewIntent(it) }
    }

    override fun onPostResume() {
        super.onPostResume()
        flutterFragment.onPostResume()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        flutterFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        flutterFragment.onTrimMemory(level)
    }

    override fun onUserLeaveHint() {
        flutterFragment.onUserLeaveHint()
    }
}
