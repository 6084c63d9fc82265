/*
 * Logs messages at info level under one fixed tag; null logs as "null".
 */
package com.util

import android.util.Log

object FlutterLogger {
    fun i(message: String?) {
        Log.i("FlutterLogger", message.toString())
    }
}
