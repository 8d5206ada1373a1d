/*
 * Binds the app's provider interfaces to existing singleton objects in Koin and starts Koin with
 * the Android context. init must run before anything resolves these providers. Koin refuses to
 * start a second time, so init should be called only once.
 */
package com.zebra.flowinfinite

import android.app.Application
import com.zebra.flowinfinite.wechat.WeChatUtil
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import unnamed.LogManager
import unnamed.NetProvider
import unnamed.ServerConfig
import unnamed.UserSessionProvider
import unnamed.WeChatProvider
import unnamed.WebAppHelper
import unnamed.WebAppProvider

object KoinHelper {

    val weChatModule = module {
        // Each single binds the interface to one shared instance for the whole Koin application.
        single<WeChatProvider> { WeChatUtil }
    }

    val webAppModule = module {
        single<WebAppProvider> { WebAppHelper }
    }

    val accountModule = module {
        single<UserSessionProvider> { LogManager }
    }

    val netModule = module {
        single<NetProvider> { ServerConfig }
    }

    fun init(app: Application) {
        startKoin {
            // Lets definitions reach the Application through androidContext().
            androidContext(app)
            modules(weChatModule, webAppModule, accountModule, netModule)
        }
    }
}
