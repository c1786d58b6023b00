package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the screens of the payment pages to analytics.
 */
public final class ScreenTracker {
    /** Screen ids of the payment-done pages, one per payment type. */
    public enum ScreenId {
        SC_MO_TC_106_1,
        SC_MO_TC_106_2,
        SC_MO_TC_106_3,
        SC_MO_TC_201_1,
        SC_MO_TC_201_2,
        SC_MO_GS_106_1
    }

    /**
     * Only the static track method is used, so no instance is ever created.
     */
    private ScreenTracker() {
    }

    /** Logs a screen_view event whose screen name is the screen id. */
    public static void track(Context context, ScreenId id) {
        Bundle params = new Bundle();
        // The reported screen name is the enum constant's name, so renaming a constant changes the
        // name that analytics sees.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, id.name());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
}
