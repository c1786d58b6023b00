/*
 * Checks Logger.formatMessage on loggers made by Logger.Builder. With the flag true it prefixes
 * the caller's file, method and line, found from the stack. With the flag false it returns the
 * message unchanged.
 */
package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Set;

public class LoggingTest {

    @Test
    public void builderSettingsAndCallerInMessage() {
        Logger logger = new Logger.Builder().setTag(LogTag.DEFAULT).setMinLevel(3).setPackagePrefix("logging").build();
        // The expected line is the next one, where formatMessage is called, so these two
        // statements must stay next to each other.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        assertEquals("[LoggingTest.java:builderSettingsAndCallerInMessage():" + line + "] m", logger.formatMessage(true, "m"));
        assertEquals("m", logger.formatMessage(false, "m"));
        Logger ignoring = new Logger.Builder().setPackagePrefix("logging")
                .setIgnoredClasses(Set.of(LoggingTest.class.getName())).build();
        // When the test class is ignored, the caller part comes out empty and only the separating
        // space comes before the message.
        assertEquals(" m", ignoring.formatMessage(true, "m"));
    }

    @Test
    public void defaultBuilderNamesTheCaller() {
        Logger logger = new Logger.Builder().build();
        assertTrue(logger.formatMessage(true, "m"), logger.formatMessage(true, "m").startsWith("[LoggingTest.java:defaultBuilderNamesTheCaller():"));
    }
}
