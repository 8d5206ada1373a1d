/*
 * Shows the splash drawable as the window background, launches MainActivity, and hands a non-empty
 * push.url extra to PushManager. It then always finishes itself.
 */
package com.zebra.flowinfinite.flowinfinite

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import com.zebra.flowinfinite.classicalpoetry.R
import com.zebra.flowinfinite.common.utils.intentStringExtra
import unnamed.PushManager
import unnamed.StatusBarUtil

class WelcomeActivity : AppCompatActivity() {

    private val pushUrl by intentStringExtra("push.url")

    /**
     * Always resolves to the default splash drawable.
     */
    private val splashScreenRes: Int
        @DrawableRes get() {
            return R.drawable.splash_default_screen
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setBackgroundDrawableResource(splashScreenRes)
        super.onCreate(savedInstanceState)

        StatusBarUtil.setTranslucent(this, false)
        StatusBarUtil.setup(this)
        StatusBarUtil.setDarkText(this, true)
        setContentView(R.layout.activity_welcome)

        // 仅当作为任务栈根时才启动主页并处理推送链接
        if (isTaskRoot) {
            startActivity(Intent(this, MainActivity::class.java))
            // A missing or empty push.url skips PushManager. MainActivity is started before the
            // link is handled.
            pushUrl?.takeIf { it.isNotEmpty() }?.let {
                PushManager.handlePushUrl(it)
                Log.d("WelcomeActivity", "handle pushUrl: $it")
            }
        }
        // Runs in both branches, so this activity never stays open.
        finish()
    }
}
