// Stand-in for Flutter's FlutterLoader and FlutterApplicationInfo: logs the AOT library the engine would load.
package io.flutter.embedding.engine.loader

import android.content.Context
import android.util.Log
import java.io.File

class FlutterApplicationInfo(var aotSharedLibraryName: String, var nativeLibraryDir: String?)

open class FlutterLoader {
    private var flutterApplicationInfo: FlutterApplicationInfo? = null

    fun startInitialization(applicationContext: Context) {
        flutterApplicationInfo = FlutterApplicationInfo("libapp.so", applicationContext.applicationInfo.nativeLibraryDir)
    }

    open fun ensureInitializationComplete(applicationContext: Context, args: Array<out String>?) {
        val info = flutterApplicationInfo!!
        Log.i("FlutterLoader", "AOT library: " + File(info.nativeLibraryDir, info.aotSharedLibraryName).path)
    }
}
