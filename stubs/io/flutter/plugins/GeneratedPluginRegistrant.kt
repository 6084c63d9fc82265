// Stand-in for the GeneratedPluginRegistrant that Flutter's tool writes from the Dart app's plugins: none here.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    fun registerWith(flutterEngine: FlutterEngine) {}
}
