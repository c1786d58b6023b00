/*
 * Enum of log tags, each carrying a fixed string returned by getValue.
 */
package logging;

public enum LogTag {
    DEFAULT("kakao.sdk");

    private final String value;

    LogTag(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
