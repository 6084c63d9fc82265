// Stand-in for Flutter's FlutterLoader and FlutterApplicationInfo: logs the AOT library the engine would load.
package io.flutter.embedding.engine.loader

import android.content.Context
import android.util.Log

class FlutterApplicationInfo(var aotSharedLibraryName: String, var nativeLibraryDir: String?)

open class FlutterLoader {
    private var flutterApplicationInfo: FlutterApplicationInfo? = null

    fun startInitialization(applicationContext: Context) {
        flutterApplicationInfo = FlutterApplicationInfo("libapp.so", applicationContext.applicationInfo.nativeLibraryDir)
    }

    open fun ensureInitializationComplete(applicationContext: Context, args: Array<out String>?) {
        // Only logs; Flutter's passes this name to the native engine it starts.
        Log.i("FlutterLoader", "AOT library: " + flutterApplicationInfo!!.aotSharedLibraryName)
    }
}
