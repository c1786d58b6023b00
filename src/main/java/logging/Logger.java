/*
 * Decides whether a log level passes a minimum threshold and optionally prefixes a message with
 * the source location of the code that called the logger. Instances are filled in by
 * Builder.build. formatMessage with withCaller set captures the current stack, drops the logger's
 * own frames, frames of ignored classes and, when a package prefix is set, frames outside it, and
 * prepends the first remaining frame as [file:method():line]. Nothing is written to output here;
 * callers combine getTag, isLoggable and formatMessage.
 */
package logging;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 로깅 유틸리티
 */
public class Logger {
    private LogTag tag;
    private int minLevel;
    private String packagePrefix;
    private Set<String> ignoredClasses;

    public static class Builder {

        /**
         * Defaults: minimum level 0, so every non-negative level passes; tag DEFAULT; no package
         * filter; an empty ignore set.
         */
        private int minLevel = 0;
        private LogTag tag = LogTag.DEFAULT;
        private String packagePrefix;
        private Set<String> ignoredClasses = new HashSet<>();

        public Builder() {
        }

        public Builder setTag(LogTag tag) {
            this.tag = tag;
            return this;
        }

        public Builder setIgnoredClasses(Set<String> ignoredClasses) {
            // A null set keeps the current one, so findCaller can always call contains; a non-null
            // set is stored as given, so the caller's later changes to it reach the logger.
            if (ignoredClasses == null) {
                return this;
            }
            this.ignoredClasses = ignoredClasses;
            return this;
        }

        public Builder setMinLevel(int minLevel) {
            this.minLevel = minLevel;
            return this;
        }

        public Builder setPackagePrefix(String packagePrefix) {
            this.packagePrefix = packagePrefix;
            return this;
        }

        /**
         * The ignored set is handed over by reference, so loggers built from the same builder
         * share one set.
         */
        public Logger build() {
            Logger logger = new Logger();
            logger.tag = this.tag;
            logger.minLevel = this.minLevel;
            logger.packagePrefix = this.packagePrefix;
            logger.ignoredClasses = this.ignoredClasses;
            return logger;
        }
    }

    /**
     * Example: with a caller found, "hello" becomes "[Main.java:run():42] hello"; with none, it
     * becomes " hello", with a leading space from the empty first %s.
     */
    private String withCaller(String msg) {
        String caller = currentCaller();
        return String.format("%s %s", caller == null ? "" : caller, msg);
    }

    private String currentCaller() {
        // A new Throwable records the stack at this point, so its first frames are Logger's own
        // methods, which findCaller skips.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        return findCaller(stackTrace);
    }

    private String findCaller(StackTraceElement[] stackTrace) {
        String loggerClassName = Logger.class.getCanonicalName();
        StackTraceElement caller = null;
        // Per frame, the checks run in order (ignore set, logger frames, package prefix), and the
        // first frame passing all three is taken as the caller.
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            if (ignoredClasses.contains(className)) {
                continue;
            }
            // A prefix match on the canonical name also skips nested classes such as
            // Logger$Builder, whose runtime names start with the same text.
            if (className.startsWith(loggerClassName)) {
                continue;
            }
            // A null prefix turns this filter off, so the first frame outside the logger and the
            // ignore set wins.
            if (packagePrefix != null && !className.startsWith(packagePrefix)) {
                continue;
            }
            caller = element;
            break;
        }
        // Null when every frame was filtered out; withCaller then uses an empty prefix.
        if (caller == null) {
            return null;
        }
        String callerFileName = caller.getFileName();
        String callerMethodName = caller.getMethodName();
        // StackTraceElement gives a negative line number when it is unknown, and a null file name,
        // printed as "null", when that is unknown.
        int callerLine = caller.getLineNumber();
        return String.format(Locale.getDefault(), "[%s:%s():%d]", callerFileName, callerMethodName, callerLine);
    }

    public LogTag getTag() {
        return tag;
    }

    public String formatMessage(boolean withCaller, String message) {
        if (withCaller) {
            return this.withCaller(message);
        }
        return message;
    }

    public boolean isLoggable(int logLevel) {
        // Levels at or above minLevel pass: with minLevel 3, level 3 passes and level 2 does not.
        return logLevel >= minLevel;
    }
}
