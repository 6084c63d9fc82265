/*
 * Serves method calls from Dart on the main channel, mapping each method name to a hot-fix,
 * restart, CPU-check or backgrounding action and replying through result.
 */
package com.example.flutter

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.util.HotFixUtil

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MyHandler(private val activity: Activity) :
    MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "updateSoWithPath" ->  {
               // The arguments must be a map; a missing or null path entry is passed on as null.
               val path = (call.arguments as Map<String, Any?>)["path"] as String?
                HotFixUtil.fixByFlutter(activity, path)
                result.success(true)
            }
            "restartApp" -> {
                val intent: Intent? = activity.packageManager
                    .getLaunchIntentForPackage(activity.packageName)
                // These flags start the launch activity in a cleared task; System.exit then ends
                // the current process, so no reply is sent.
                intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                System.exit(0)
            }
            "isCpuV8a" -> {
                result.success(HotFixUtil.isCpuV8a(activity));
            }
            "getHotfixFileFullPathAndName" ->  {
                val version = call.arguments
                // The argument must be an Int, otherwise the cast throws ClassCastException.
                result.success(HotFixUtil.getHotfixSoPath(activity, version as Int));
            }
            "initAnalytics" -> {
                result.success(true)
            }
            "moveToBackground" -> {
                Log.d("jkk", "moveToBackground")
                activity.moveTaskToBack(true)
                result.success(true)
            }

        }
    }
}
