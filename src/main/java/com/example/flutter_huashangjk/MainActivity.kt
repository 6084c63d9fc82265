/*
 * Hosts the Flutter UI and passes push-click data to Dart. onCreate opens a method channel and
 * attaches MyHandler to it for calls from Dart. onNewIntent later sends Dart the intent's URI, or
 * else its JMessageExtra string, through that same channel.
 */
package com.example.flutter_huashangjk

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.example.flutter.MyHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {
    /**
     * Set only in setupChannel; reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var channel:MethodChannel

    private fun setupChannel(){
        // Fails when the engine or its messenger is not available yet
        channel = flutterEngine?.dartExecutor?.binaryMessenger?.let { MethodChannel(it, "com.kj.kj2022/mainChannel") }!!
        channel.setMethodCallHandler(MyHandler(this))
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine){
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must follow super.onCreate, which sets up the Flutter engine this channel needs.
        setupChannel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("TAG", "MainActivity onNewIntent$intent")
        val isFromOpenClickActivity = intent.getBooleanExtra("fromOpenClickActivity", false)
        Log.d("TAG", "MainActivity onNewIntent isFromOpenClickActivity:${isFromOpenClickActivity}")
        // Intents without this flag are logged and otherwise ignored.
        if(isFromOpenClickActivity) {
            var data: String? = intent.data?.toString()
            // The data URI wins; the extra is the fallback, and if both are absent null is sent to
            // Dart.
            if(data == null){
                data = intent.extras?.getString("JMessageExtra")
            }
            Log.d("TAG", "MainActivity onNewIntent data$data")

            channel.invokeMethod("jumpToPageByPushClick", data)
        }
    }
}
