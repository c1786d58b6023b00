/*
 * Keeps its own level and turns it into DebugLog settings. setLevel only changes the local field;
 * applyLevel also pushes the result, giving DebugLog threshold 4 for level 1 and threshold 1
 * otherwise, logcat only.
 */
package app.log;

public class LogConfig {
    private static int level = 1;

    public static void setLevel(int level) {
        LogConfig.level = level;
    }

    public static void applyLevel(int level) {
        setLevel(level);
        if (isMinimalLevel()) {
            applyLogSettings(4, 1, null);
        } else {
            applyLogSettings(1, 1, null);
        }
    }

    public static void applyLogSettings(int level, int target, String path) {
        DebugLog.setConfig(level, target, path);
    }

    public static boolean isMinimalLevel() {
        return level == 1;
    }
}
