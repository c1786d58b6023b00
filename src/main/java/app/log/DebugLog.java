/*
 * Static logger that drops messages above a numeric level and sends the rest to Android logcat, an
 * appended file, or both. The level, target bits and file path live in static fields shared by
 * every caller and change only through setConfig. Each logging method first checks isSuppressed,
 * then replaces a null message with "null", then tests the target bits. File output needs a
 * non-null path set beforehand; without one, file writes are skipped.
 */
package app.log;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugLog {
    /**
     * Threshold: a message passes only when its level is at most this value, so the default 4 lets
     * levels 1 to 4 through.
     */
    private static int LOG_LEVEL = 4;
    // bit 1: logcat, bit 2: file
    private static int LOG_TARGET = 1;
    private static String LOG_FILE_PATH = null;

    /**
     * Opens the file in append mode on each call and writes one line such as "MM-dd HH:mm:ss.SSS:
     * DEBUG/tag(pid): message"; an IOException is swallowed, so that line is simply lost.
     */
    private static void writeToFile(int level, String tag, String message, String levelName) {
        try {
            if (LOG_FILE_PATH == null) return;
            BufferedWriter writer = new BufferedWriter(new FileWriter(LOG_FILE_PATH, true));
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.KOREA);
            writer.write(sdf.format(new Date()) + ": ");
            writer.write(levelName + "/");
            writer.write(tag + "(");
            writer.write(android.os.Process.myPid() + "): ");
            writer.write(message);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
        }
    }

    public static int getTarget() {
        return LOG_TARGET;
    }

    public static int getLevel() {
        return LOG_LEVEL;
    }

    public static String nullToText(String tag) {
        return tag == null ? "null" : tag;
    }

    /**
     * A level of 0 or below is rejected and all three old settings are kept. The error is logged
     * at level 0, which always passes because LOG_LEVEL stays at least 1.
     */
    public static void setConfig(int level, int target, String filePath) {
        if (level <= 0) {
            DebugLog.errorAt(0, "uLog", "Can't Setting LOG_LEVEL_0");
            return;
        }

        LOG_LEVEL = level;
        LOG_TARGET = target;
        LOG_FILE_PATH = filePath;
    }

    /**
     * Lower numbers are more important: with LOG_LEVEL 1, a level-4 message is suppressed (4 > 1)
     * and a level-1 message passes.
     */
    public static boolean isSuppressed(int level) {
        return level > getLevel();
    }

    public static void debugAt(int logLevel, String tag, String msg) {
        if (isSuppressed(logLevel)) return;
        msg = nullToText(msg);
        // The target bits are tested independently, so a target of 3 writes to both logcat and the
        // file, and 0 writes nowhere.
        if ((getTarget() & 1) == 1) {
            Log.d(tag, msg);
        }
        if ((getTarget() & 2) == 2) {
            writeToFile(logLevel, tag, msg, "DEBUG");
        }
    }

    /**
     * debug, error and info use a fixed level 4, so they appear only while LOG_LEVEL is 4 or
     * higher.
     */
    public static void debug(String tag, String msg) {
        if (isSuppressed(4)) return;
        msg = nullToText(msg);
        if ((getTarget() & 1) == 1) {
            Log.d(tag, msg);
        }
        if ((getTarget() & 2) == 2) {
            writeToFile(4, tag, msg, "DEBUG");
        }
    }

    public static void errorAt(int logLevel, String tag, String msg) {
        if (isSuppressed(logLevel)) return;
        msg = nullToText(msg);
        if ((getTarget() & 1) == 1) {
            Log.e(tag, msg);
        }
        if ((getTarget() & 2) == 2) {
            writeToFile(logLevel, tag, msg, "ERROR");
        }
    }

    public static void error(String tag, String msg) {
        if (isSuppressed(4)) return;
        msg = nullToText(msg);
        if ((getTarget() & 1) == 1) {
            Log.e(tag, msg);
        }
        if ((getTarget() & 2) == 2) {
            writeToFile(4, tag, msg, "ERROR");
        }
    }

    public static void infoAt(int logLevel, String tag, String msg) {
        if (isSuppressed(logLevel)) return;
        msg = nullToText(msg);
        if ((getTarget() & 1) == 1) {
            Log.i(tag, msg);
        }
        if ((getTarget() & 2) == 2) {
            writeToFile(logLevel, tag, msg, "INFO");
        }
    }

    public static void info(String tag, String msg) {
        if (isSuppressed(4)) return;
        msg = nullToText(msg);
        if ((getTarget() & 1) == 1) {
            Log.i(tag, msg);
        }
        if ((getTarget() & 2) == 2) {
            writeToFile(4, tag, msg, "INFO");
        }
    }

    public static void warnAt(int logLevel, String tag, String msg) {
        if (isSuppressed(logLevel)) return;
        msg = nullToText(msg);
        if ((getTarget() & 1) == 1) {
            Log.w(tag, msg);
        }
        if ((getTarget() & 2) == 2) {
            writeToFile(logLevel, tag, msg, "WARN");
        }
    }
}
