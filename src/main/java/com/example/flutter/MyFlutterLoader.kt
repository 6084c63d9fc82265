/*
 * Replaces Flutter's default loader so that a downloaded AOT library, when present, is loaded
 * instead of the bundled one. activation puts this loader into a fresh FlutterInjector. Later,
 * ensureInitializationComplete first runs a launch counter that may delete the patch. If the patch
 * file still exists after that, it rewrites the private aotSharedLibraryName by reflection before
 * the base class initializes with it.
 */
package com.example.flutter

import android.content.Context

import com.util.FlutterLogger
import com.util.FlutterUtil
import com.util.HotFixUtil

import io.flutter.FlutterInjector
import io.flutter.Log
import io.flutter.embedding.engine.loader.FlutterApplicationInfo
import io.flutter.embedding.engine.loader.FlutterLoader

import java.io.File
import java.lang.reflect.Field

class MyFlutterLoader : FlutterLoader() {

    companion object {
        /**
         * reset clears the existing singleton so that setInstance can install one holding this
         * loader.
         */
        fun activation() {
            FlutterLogger.i("YHFlutterLoader activation")
            val injector = FlutterInjector.Builder().setFlutterLoader(MyFlutterLoader()).build()
            FlutterInjector.reset()
            FlutterInjector.setInstance(injector)
            Log.i("------", "已重置FlutterInjector单例")
            FlutterLogger.i("已重置FlutterInjector单例")
        }
    }

    override fun ensureInitializationComplete(applicationContext: Context, args: Array<out String>?) {
        FlutterLogger.i("ensureInitializationComplete")
        FlutterLogger.i("当前为Release环境")
        FlutterLogger.i("热更新文件存在")

        // Runs before the existence check below so that a patch it deletes is not loaded.
        checkHotPatchFileAvailable(applicationContext)

        val hotFixFile = File(HotFixUtil.getHotfixSoPath(applicationContext))

        // 反射修改 aot so路径
        if (hotFixFile.exists()) {
            try {
                val clazz = FlutterLoader::class.java
                // flutterApplicationInfo is private in FlutterLoader; if the field is missing, the
                // exception is caught and the bundled library name stays as it was.
                val field: Field = clazz.getDeclaredField("flutterApplicationInfo")
                field.isAccessible = true
                val info: FlutterApplicationInfo = field.get(this) as FlutterApplicationInfo
                Log.i("========", "--aot-shared-library-name=" + info.nativeLibraryDir + info.aotSharedLibraryName)
                FlutterLogger.i("修改前--aot-shared-library-name=" + info.nativeLibraryDir + File.separator + info.aotSharedLibraryName)
                val aotField = FlutterApplicationInfo::class.java.getDeclaredField("aotSharedLibraryName")
                aotField.isAccessible = true
                // The value later becomes the --aot-shared-library-name argument, so the absolute
                // path points the engine at the patch file.
                aotField.set(info, hotFixFile.absolutePath)
                Log.i("========", "--aot-shared-library-name=" + info.aotSharedLibraryName)
                FlutterLogger.i("修改后--aot-shared-library-name=" + info.aotSharedLibraryName)
            } catch (e: Exception) {
                FlutterLogger.i("ensureInitializationComplete遇到了异常")
                FlutterLogger.i(e.message)
                FlutterLogger.i(e.toString())
                e.printStackTrace()
                e.message?.let { Log.e("----", it) }
            }
        } else {
            Log.i("----", "补丁不存在，无需热修复")
            FlutterLogger.i("补丁不存在，无需热修复")
        }
        // Called last so that the base initialization reads the library name, which may have been
        // rewritten.
        super.ensureInitializationComplete(applicationContext, args)
    }

    private fun checkHotPatchFileAvailable(context: Context) {
        val hotPatchFileAvailable = File(HotFixUtil.getHotfixSoPath(context)).exists()
        if (!hotPatchFileAvailable) {
            return
        }
        /**
         * 以下代码为检测DVM是否在上一次正常启动了，如果没有正常启动2次，则即为异常。待第三次重启，如果还没有检测到DVM正常启动，则删除热补丁文件。
         */
        val sp = FlutterUtil.getFlutterSp(context)
        sp.edit().putString("android Test", "android Test").commit()
        // The counter moves like this: missing (-1) stores 0, 0 stores 2, and any other n stores
        // n+1. If nothing resets the key between launches, the first launch with a patch stores 0.
        // The second reads 0 and stores 2. The third reads 2, reaches the else branch below and
        // deletes the patch.
        val DVMErrorCount = sp.getLong("flutter.DVMErrorCount", -1)
        if (DVMErrorCount == -1L) {
            sp.edit().putLong("flutter.DVMErrorCount", 0).commit()
        } else {
            val newCount = if (DVMErrorCount == 0L) 2L else DVMErrorCount + 1
            sp.edit().putLong("flutter.DVMErrorCount", newCount).commit()
        }
        FlutterLogger.i("android DVMErrorCount:$DVMErrorCount")
        if (DVMErrorCount < 2) {
            FlutterLogger.i("有热更新文件存在，并且DVM上次正常启动，一切正常")
        } else {
            val appVersion = FlutterUtil.getAppVersion(context)
            FlutterLogger.i("有热更新文件存在，并且DVM已经2次没有正常启动，为了保证第三次正常启动，准备清除热更新文件！！！版本号：$appVersion")

            // Marks this app version as failed and removes the stored hot-update build number
            // before the file is deleted.
            sp.edit().putBoolean("flutter.DVMError-$appVersion", true).commit()
            sp.edit().remove("flutter.hotUpdateBuildNumberKey").commit()
            val file = File(HotFixUtil.getHotfixSoPath(context))
            file.delete()
        }
    }
}
