/*
 * Hosts the Flutter UI and links it to native code over one method channel: calls from Dart go to
 * MyHandler, and push-click intents that arrive later are forwarded to Dart on the same channel.
 */
package com.example.flutter

import android.content.Intent
import android.os.Bundle
import android.util.Log

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {

    lateinit var channel: MethodChannel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the engine built there gets its loader from the reset
        // injector.
        MyFlutterLoader.activation()
        super.onCreate(savedInstanceState)
        createChannel()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    }

    private fun createChannel() {
        // The engine exists only after super.onCreate; if it is null here, the !! throws.
        channel = flutterEngine?.dartExecutor?.binaryMessenger?.let {
            MethodChannel(
                it,
                "com.kj.kj2022/mainChannel"
            )
        }!!
        channel.setMethodCallHandler(MyHandler(this))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("TAG", "MainActivity onNewIntent" + intent)
        val isFromOpenClickActivity = intent.getBooleanExtra("fromOpenClickActivity", false);
        Log.d("TAG", "MainActivity onNewIntent isFromOpenClickActivity:" + isFromOpenClickActivity)
        if (isFromOpenClickActivity){
            // The intent URI comes first; the JMessageExtra string is read only when the intent
            // has no data, and null can still be passed to Dart.
            var data = intent.data?.toString()
            if (data == null){
                data = intent.getExtras()?.getString("JMessageExtra")
            }
            Log.d("TAG", "MainActivity onNewIntent data" + data)
            channel.invokeMethod("jumpToPageByPushClick", data)
        }
    }

}
