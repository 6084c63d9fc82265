/*
 * Launches the app under Robolectric and replays a script of Dart-side calls on the main channel's
 * handler, printing each answer. A script line is a method and an optional argument; "push"
 * instead delivers a push-click intent with the argument as its data.
 */
package com.example.flutter

import android.content.Intent
import android.net.Uri
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The start of the README: launches the app, then plays the Dart side from the file named by -Dcalls. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<FlutterActivity>, launch).setup()
        val handler = controller.get().flutterEngine!!.dartExecutor.binaryMessenger.handlers["com.kj.kj2022/mainChannel"]!!
        for (line in File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }) {
            // Padding with "" lets a line without a space destructure, so "isCpuV8a" gives the
            // argument "".
            val (method, argument) = line.trim().split(" ", limit = 2).plus("").take(2)
            if (method == "push") {
                controller.newIntent(Intent().putExtra("fromOpenClickActivity", true).setData(Uri.parse(argument)))
                continue
            }
            // path=/x becomes the map {path: /x}; any other argument must be an Int, or toInt
            // throws.
            val arguments = when {
                argument.isEmpty() -> null
                "=" in argument -> argument.split("=", limit = 2).let { mapOf(it[0] to it[1]) }
                else -> argument.toInt()
            }
            // Printed as is when the handler does not answer before returning.
            var answer = "no answer"
            handler.onMethodCall(MethodCall(method, arguments)) { answer = it.toString() }
            println("$method -> $answer")
        }
    }
}
