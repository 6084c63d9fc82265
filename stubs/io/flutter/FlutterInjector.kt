// Stand-in for Flutter's FlutterInjector and io.flutter.Log (the engine isn't served here): only what the app calls.
package io.flutter

import io.flutter.embedding.engine.loader.FlutterLoader

class FlutterInjector private constructor(private val loader: FlutterLoader) {
    fun flutterLoader() = loader

    class Builder {
        private var loader: FlutterLoader? = null
        fun setFlutterLoader(loader: FlutterLoader) = apply { this.loader = loader }
        fun build() = FlutterInjector(loader ?: FlutterLoader())
    }

    companion object {
        private var current: FlutterInjector? = null
        fun instance() = current ?: Builder().build().also { current = it }
        /**
         * Allowed any time here; Flutter's setInstance throws once instance() has been read.
         */
        fun setInstance(injector: FlutterInjector) { current = injector }
        fun reset() { current = null }
    }
}

object Log {
    fun i(tag: String, message: String) = android.util.Log.i(tag, message)
    fun e(tag: String, message: String) = android.util.Log.e(tag, message)
}
