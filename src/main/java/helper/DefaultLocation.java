package helper;

/**
 * Position used when no location fix is known (central Seoul).
 */
public class DefaultLocation {
    /**
     * In degrees, as android.location.Location uses them.
     */
    public static final double DEFAULT_LATITUDE = 37.566336900;
    public static final double DEFAULT_LONGITUDE = 126.997178900;
}
