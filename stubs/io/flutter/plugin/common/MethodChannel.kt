// Stand-in for Flutter's MethodChannel, MethodCall and BinaryMessenger. The messenger is the Dart side's end:
// it holds each channel's handler, so a caller can send a call as Dart would, and logs what the app sends to Dart.
package io.flutter.plugin.common

import android.util.Log

class MethodCall(val method: String, val arguments: Any?)

class BinaryMessenger {
    val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler?>()
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Flutter's Result also has error and notImplemented.
     */
    fun interface Result {
        fun success(result: Any?)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.handlers[name] = handler
    }

    /**
     * Only logs; Flutter's sends it to Dart.
     */
    fun invokeMethod(method: String, arguments: Any?) {
        Log.i("BinaryMessenger", "$name: $method($arguments)")
    }
}
