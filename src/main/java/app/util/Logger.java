/*
 * Static logging gate over android.util.Log. Each method has a fixed priority from 1 for verbose
 * to 5 for error and logs only when that number is at least level; every method except error also
 * needs enabled. Each message is prefixed with the caller's file, line and method, taken from a
 * fresh stack trace.
 */
package app.util;

import android.util.Log;

import java.util.Locale;

public final class Logger {
	/**
	 * With 1, all five priorities pass; raising it to 3 would silence verbose and debug.
	 */
	private static int level = 1;
	/**
	 * Off by default, so only error logs until it is set to true.
	 */
	public static boolean enabled = false;

	public static void debug(final String logTag, final String msg) {
		if (2 >= level && enabled) {
			// Built only to capture the stack: element 0 is this method and element 1 is its
			// caller.
			final Throwable throwable = new Throwable();
			Log.d(logTag, buildMessage(msg, throwable.getStackTrace()));
		}
	}

	public static void error(final String logTag, final String msg) {
		if (5 >= level) {
			final Throwable throwable = new Throwable();
			Log.e(logTag, buildMessage(msg, throwable.getStackTrace()));
		}
	}

	public static void info(final String logTag, final String msg) {
		if (3 >= level && enabled) {
			final Throwable throwable = new Throwable();
			Log.i(logTag, buildMessage(msg, throwable.getStackTrace()));
		}
	}

	public static void verbose(final String logTag, final String msg) {
		if (1 >= level && enabled) {
			final Throwable throwable = new Throwable();
			Log.v(logTag, buildMessage(msg, throwable.getStackTrace()));
		}
	}

	public static void warn(final String logTag, final String msg) {
		if (4 >= level && enabled) {
			final Throwable throwable = new Throwable();
			Log.w(logTag, buildMessage(msg, throwable.getStackTrace()));
		}
	}

	public static void warnWithThrowable(final String logTag, final String msg, final Throwable throwable) {
		if (4 >= level && enabled) {
			// The local throwable supplies the caller's location, and the throwable passed in is
			// attached so its own trace is logged.
			final Throwable localThrowable = new Throwable();
			Log.w(logTag, buildMessage(msg, localThrowable.getStackTrace()), throwable);
		}
	}

	private static String buildMessage(final String msg, final StackTraceElement[] callers) {
		final StringBuilder builder = new StringBuilder();

		builder.append(
						String.format(Locale.getDefault(), "      [%s:%d][%s()] #[%s]#", callers[1].getFileName(), callers[1].getLineNumber(), callers[1].getMethodName(), msg));
		return builder.toString();
	}
}
