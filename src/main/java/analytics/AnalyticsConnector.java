package analytics;

import android.os.Bundle;

/**
 * Connection to the measurement service for the app's own analytics: logs events, sets user
 * properties and registers one listener per origin.
 */
public interface AnalyticsConnector {
    /**
     * Registers the listener for the origin; returns null when the origin is not allowed or
     * already has a listener.
     */
    Listener registerListener(String origin, AnalyticsConnectorListener listener);

    /**
     * The property is set for the given origin, in the same way logEvent attributes an event to
     * its origin.
     */
    void setUserProperty(String origin, String name, Object value);

    /**
     * Logs the named event with its params, attributed to the given origin.
     */
    void logEvent(String origin, String name, Bundle params);

    /** Handle returned for a registered listener. */
    interface Listener {
    }

    /** Receives the measurement events triggered for the registered origin. */
    interface AnalyticsConnectorListener
            extends com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener {
    }
}
