// Stand-in for Flutter's FlutterEngine and DartExecutor: starting, it has the injector's loader initialise.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.FlutterInjector
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()

    init {
        // Runs every time; Flutter's engine skips an initialised loader.
        val loader = FlutterInjector.instance().flutterLoader()
        loader.startInitialization(context.applicationContext)
        loader.ensureInitializationComplete(context.applicationContext, null)
    }
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
