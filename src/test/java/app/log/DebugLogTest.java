/*
 * Robolectric tests of DebugLog's level filter and its logcat and file targets. Logcat is read
 * through ShadowLog and the file target through a temp file, and LogConfig's level switches are
 * checked too. The After hook puts back level 4, target 1 and LogConfig level 1, because these
 * settings are static and outlive each test.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @After
    public void restoreDefaults() {
        DebugLog.setConfig(4, 1, null);
        LogConfig.setLevel(1);
    }

    /**
     * Each entry reads as priority then message, using android.util.Log priorities: 3 is DEBUG and
     * 6 is ERROR.
     */
    private static List<String> logcat(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.type + " " + item.msg);
        }
        return messages;
    }

    @Test
    public void levelFilterAndLogcatAndFileTargets() throws Exception {
        // At level 2 only the level-2 message shows; the level-3 and level-4 messages are filtered
        // out.
        DebugLog.setConfig(2, 1, null);
        DebugLog.debugAt(2, "T", "pass");
        DebugLog.warnAt(3, "T", "dropped");
        DebugLog.info("T", "dropped at 4");
        assertEquals(List.of("3 pass"), logcat("T"));
        File file = File.createTempFile("debuglog", ".txt");
        file.deleteOnExit();
        // Target 2 writes to the file only. Nothing reaches logcat, and each line ends with
        // LEVEL/tag(pid) and the message, with a null message written as null.
        DebugLog.setConfig(4, 2, file.getPath());
        DebugLog.error("F", "to file");
        DebugLog.infoAt(0, "F", null);
        assertEquals(List.of(), logcat("F"));
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith(": ERROR/F(" + Process.myPid() + "): to file"));
        assertTrue(lines.get(1), lines.get(1).endsWith(": INFO/F(" + Process.myPid() + "): null"));
    }

    @Test
    public void levelZeroRefusedAndApplyLevelSwitches() throws Exception {
        File file = File.createTempFile("debuglog", ".txt");
        file.deleteOnExit();
        String path = file.getPath();
        DebugLog.setConfig(3, 3, path);
        // Level 0 is refused: level 3 and target 3 stay, and an error is logged under uLog.
        DebugLog.setConfig(0, 1, null);
        assertEquals(3, DebugLog.getLevel());
        assertEquals(3, DebugLog.getTarget());
        assertEquals(List.of("6 Can't Setting LOG_LEVEL_0"), logcat("uLog"));
        // applyLevel(2) sets level 1 and target 1, which silences debug; applyLevel(1) brings
        // level 4 back.
        LogConfig.applyLevel(2);
        assertEquals(1, DebugLog.getLevel());
        assertEquals(1, DebugLog.getTarget());
        DebugLog.debug("T", "suppressed");
        assertEquals(List.of(), logcat("T"));
        LogConfig.applyLevel(1);
        assertEquals(4, DebugLog.getLevel());
        DebugLog.debug("T", "passes");
        assertEquals(List.of("3 passes"), logcat("T"));
        assertEquals(1, Files.readAllLines(file.toPath()).size());
    }
}
