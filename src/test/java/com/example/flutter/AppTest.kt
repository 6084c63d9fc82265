/*
 * Robolectric tests of the app's Android side. Each test starts MainActivity from the launcher
 * intent, which builds a Flutter engine. It then plays Dart by calling the main channel's handler
 * directly and keeping what the handler passes to success. Which AOT library loaded, and what the
 * app sent to Dart, are read back from the log.
 */
package com.example.flutter

import android.content.Intent
import android.net.Uri
import com.util.FlutterUtil
import com.util.HotFixUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val patch = File(HotFixUtil.getHotfixSoPath(app))

    /**
     * setup runs the activity from onCreate to resume, so configureFlutterEngine has registered
     * the handler before any call.
     */
    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun handler(activity: FlutterActivity) =
        activity.flutterEngine!!.dartExecutor.binaryMessenger.handlers["com.kj.kj2022/mainChannel"]!!

    /**
     * Null when the handler gives no answer before returning, as well as for a null result.
     */
    private fun call(activity: FlutterActivity, method: String, arguments: Any? = null): Any? {
        var answer: Any? = null
        handler(activity).onMethodCall(MethodCall(method, arguments)) { answer = it }
        return answer
    }

    /**
     * The newest FlutterLoader line, that is, the library of the latest engine start; throws if
     * none was logged.
     */
    private fun loadedLibrary() = ShadowLog.getLogsForTag("FlutterLoader").last().msg

    @Test
    fun launchOpensChannelAndLoadsOwnLibrary() {
        assertTrue(handler(launch()) is MyHandler)
        assertEquals("AOT library: libapp.so", loadedLibrary())
    }

    /**
     * A saved build number and a present patch make two launches load the patch. The third, with
     * no healthy start recorded in between, deletes the patch, sets the DVMError flag, drops the
     * build number and loads libapp.so.
     */
    @Test
    fun patchLoadsUntilThirdStartWithoutHealthyStart() {
        val sp = FlutterUtil.getFlutterSp(app)
        sp.edit().putString("flutter.hotUpdateBuildNumberKey", "7").commit()
        patch.parentFile!!.mkdirs()
        patch.writeText("patch")
        repeat(2) {
            launch()
            assertEquals("AOT library: " + patch.path, loadedLibrary())
        }
        launch()
        assertFalse(patch.exists())
        assertTrue(sp.getBoolean("flutter.DVMError-1.0", false))
        assertFalse(sp.contains("flutter.hotUpdateBuildNumberKey"))
        assertEquals("AOT library: libapp.so", loadedLibrary())
    }

    @Test
    fun updateSoWithPathInstallsDownloadedVersion() {
        val activity = launch()
        // A null path is still answered true and installs nothing.
        assertEquals(true, call(activity, "updateSoWithPath", mapOf("path" to null)))
        assertFalse(patch.exists())
        // Each version gets its own download path; installing the version 1 file copies its
        // contents into the active patch.
        val downloaded = call(activity, "getHotfixFileFullPathAndName", 1) as String
        assertNotEquals(downloaded, call(activity, "getHotfixFileFullPathAndName", 2))
        File(downloaded).writeText("version 1")
        assertEquals(true, call(activity, "updateSoWithPath", mapOf("path" to downloaded)))
        assertEquals("version 1", patch.readText())
    }

    @Test
    fun isCpuV8aReadsFirstAbi() {
        val activity = launch()
        // Set after launch: isCpuV8a reads the ABI list on each call, and only its first entry
        // counts.
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a", "armeabi-v7a"))
        assertEquals(true, call(activity, "isCpuV8a"))
        ShadowBuild.setSupportedAbis(arrayOf("armeabi-v7a", "arm64-v8a"))
        assertEquals(false, call(activity, "isCpuV8a"))
    }

    @Test
    fun initAnalyticsAndMoveToBackground() {
        val activity = launch()
        assertEquals(true, call(activity, "initAnalytics"))
        assertEquals(true, call(activity, "moveToBackground"))
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun restartAppStartsLaunchIntentAndExits() {
        val activity = launch()
        var status: Int? = null
        // Turns System.exit into a SecurityException that records the status, so the test process
        // keeps running; the empty checkPermission lets the manager be set and removed.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(code: Int) = throw SecurityException().also { status = code }
            override fun checkPermission(perm: Permission) {}
        })
        try {
            call(activity, "restartApp")
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        assertEquals(0, status)
        // Masks to the three flags, so any extra flags on the restart intent are ignored.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        assertEquals(flags, started.flags and flags)
    }

    @Test
    fun pushClickReachesDartOnBothActivities() {
        for (cls in listOf(MainActivity::class.java, com.example.flutter_huashangjk.MainActivity::class.java)) {
            val controller = Robolectric.buildActivity(cls).setup()
            // Drops the logs from setup, so only the newIntent sends are compared.
            ShadowLog.clear()
            // Without fromOpenClickActivity nothing is sent. With it, the data URI goes to Dart,
            // or the JMessageExtra string when there is no data.
            controller.newIntent(Intent().setData(Uri.parse("app://page/1")))
            controller.newIntent(Intent().putExtra("fromOpenClickActivity", true).setData(Uri.parse("app://page/2")))
            controller.newIntent(Intent().putExtra("fromOpenClickActivity", true).putExtra("JMessageExtra", "{\"n\":3}"))
            val sent = "com.kj.kj2022/mainChannel: jumpToPageByPushClick"
            assertEquals(listOf("$sent(app://page/2)", "$sent({\"n\":3})"), ShadowLog.getLogsForTag("BinaryMessenger").map { it.msg })
        }
    }
}
