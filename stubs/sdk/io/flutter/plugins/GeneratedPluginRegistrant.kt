/*
 * Stand-in for the registrant that the Flutter tool generates for an app: it registers the app's plugins
 * with an engine. The app's one plugin is ClogPlugin (channel `zebra_clog`).
 */
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine
import unnamed.ClogPlugin

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(ClogPlugin())
    }
}
