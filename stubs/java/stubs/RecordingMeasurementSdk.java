// Stand-in for the measurement service behind AppMeasurementSdk (Google Play services' measurement
// module and its backend), which is not on these machines. Plain: it keeps the events, user
// properties and listener registrations it is given, in order, as text.
package stubs;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.ArrayList;
import java.util.List;

public class RecordingMeasurementSdk extends AppMeasurementSdk {
    /** "event origin name params", "property origin name value" or "listener". */
    public final List<String> calls = new ArrayList<>();

    public RecordingMeasurementSdk() {
        super(null);
    }

    /**
     * The real AppMeasurementSdk passes these calls on; these overrides only record them.
     */
    @Override
    public void logEvent(String origin, String name, Bundle params) {
        calls.add("event " + origin + " " + name + " " + params);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        calls.add("property " + origin + " " + name + " " + value);
    }

    @Override
    public void registerOnMeasurementEventListener(OnEventListener listener) {
        calls.add("listener");
    }
}
