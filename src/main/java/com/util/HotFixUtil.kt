/*
 * Keeps the Dart code patch under the app's files directory: a downloaded file per version, and an
 * active copy that fixByFlutter overwrites with one.
 */
package com.util

import android.app.Activity
import android.content.Context
import android.os.Build

import java.io.File

object HotFixUtil {
    /**
     * Where the active patch lies; MyFlutterLoader points the engine at it.
     */
    fun getHotfixSoPath(context: Context): String = File(context.filesDir, "hotfix/libapp.so").path

    /**
     * Where the Dart side downloads the patch of that version, before updateSoWithPath installs it.
     */
    fun getHotfixSoPath(context: Context, version: Int): String = File(context.filesDir, "libapp_$version.so").path

    fun fixByFlutter(activity: Activity, path: String?) {
        // A null path or a non-file leaves the active copy as it is.
        val file = File(path ?: return)
        if (file.isFile) {
            file.copyTo(File(getHotfixSoPath(activity)), true)
        }
    }

    /**
     * Only the first ABI counts.
     */
    fun isCpuV8a(activity: Activity): Boolean = Build.SUPPORTED_ABIS.firstOrNull() == "arm64-v8a"
}
