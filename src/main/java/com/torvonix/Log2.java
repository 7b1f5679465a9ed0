/*
 * Formats a message with String.format and sends it to the Android log under one fixed tag at
 * error, info or warning level. A null format logs the word null, and any Throwable from
 * formatting or logging is caught and printed, so these calls never throw.
 */
package com.torvonix;

import android.util.Log;

/**
 * 向控制台打印信息.
 * 
 */
final public class Log2 {

	public static void logError(String format, Object... args) {

		try {
			if (format == null) {
				Log.e("ultra-voice-changer", "null");
			} else {
				Log.e("ultra-voice-changer", String.format(format, args));
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void logInfo(String format, Object... args) {

		try {
			if (format == null) {
				Log.i("ultra-voice-changer", "null");
			} else {
				Log.i("ultra-voice-changer", String.format(format, args));
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void logWarn(String format, Object... args) {

		try {
			if (format == null) {
				Log.w("ultra-voice-changer", "null");
			} else {

				Log.w("ultra-voice-changer", String.format(format, args));
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
