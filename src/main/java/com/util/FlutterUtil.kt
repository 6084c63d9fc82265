/*
 * Reads app-wide values: the SharedPreferences file that the Dart side also uses, and the
 * installed package's versionName, which may be null.
 */
package com.util

import android.content.Context
import android.content.SharedPreferences

object FlutterUtil {
    /**
     * The preferences that the Dart side's shared_preferences uses; its keys start with "flutter.".
     */
    fun getFlutterSp(context: Context): SharedPreferences =
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    fun getAppVersion(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
