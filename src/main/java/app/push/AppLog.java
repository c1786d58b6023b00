package app.push;

import android.util.Log;

import app.log.DebugLog;

/**
 * The push code's call forms on the app's one logger, app.log.DebugLog, which decides level and
 * target (logcat and/or file). The forms taking a Throwable append its stack trace to the message.
 */
public class AppLog {
    public static void debug(String tag, String msg) {
        DebugLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        DebugLog.info(tag, msg);
    }

    // Level 4, as DebugLog's other forms without a level argument.
    public static void warn(String tag, String msg) {
        DebugLog.warnAt(4, tag, msg);
    }

    /**
     * Uses the same level 4 as the form without a Throwable.
     */
    public static void warn(String tag, String msg, Throwable throwable) {
        DebugLog.warnAt(4, tag, withStackTrace(msg, throwable));
    }

    public static void error(String tag, String msg, Throwable throwable) {
        // Errors use DebugLog.error's own default level.
        DebugLog.error(tag, withStackTrace(msg, throwable));
    }

    private static String withStackTrace(String msg, Throwable throwable) {
        // A null throwable leaves the message unchanged.
        if (throwable == null) {
            return msg;
        }
        // The stack trace goes on the lines after the message.
        return msg + "\n" + Log.getStackTraceString(throwable);
    }
}
