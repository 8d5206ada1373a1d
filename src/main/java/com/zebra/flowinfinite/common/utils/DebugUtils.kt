/*
 * Switches the app between online and test hosts and keeps that choice across restarts.
 * switchEnvironment updates the injected HostConfig, saves the flag to the host_config preferences
 * and exits the process after a toast. restoreEnvironment reads that flag back at start.
 */
package com.zebra.flowinfinite.common.utils

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import unnamed.AppContextHolder
import unnamed.HostConfig
import unnamed.ToastUtils
import kotlin.system.exitProcess

fun switchEnvironment(online: Boolean) {
    // Koin resolves HostConfig lazily, on its first use inside the coroutine.
    val hostConfig by KoinJavaComponent.inject<HostConfig>(HostConfig::class.java)
    GlobalScope.launch(Dispatchers.Main) {
        // When the requested environment is already active, only a toast is shown and nothing is
        // saved or exited.
        if (online && hostConfig.isOnline) {
            ToastUtils.show("已经是线上环境了哦~")
            return@launch
        }

        if (!online && !hostConfig.isOnline) {
            ToastUtils.show("已经是测试环境了哦~")
            return@launch
        }

        hostConfig.isOnline = online
        // commit() writes synchronously, so the flag is stored before exitProcess ends the app.
        switchStore(AppContextHolder.getAppContext()).edit().putBoolean("isOnline", online).commit()

        ToastUtils.show( "环境切换成功，3s 后自动退出 App")

        // This delay suspends without blocking the main thread, so the toast stays visible before
        // the exit.
        delay(3000)

        exitProcess(0)
    }
}

private fun switchStore(context: Context) = context.getSharedPreferences("host_config", Context.MODE_PRIVATE)

/**
 * Run at start after the base init: an environment switched to before stays in force over the build's mode.
 */
fun restoreEnvironment(context: Context) {
    val store = switchStore(context)
    // The stored flag is applied only when a switch was saved, so the false default of getBoolean
    // never takes effect here.
    if (store.contains("isOnline")) {
        KoinJavaComponent.get<HostConfig>(HostConfig::class.java).isOnline = store.getBoolean("isOnline", false)
    }
}
