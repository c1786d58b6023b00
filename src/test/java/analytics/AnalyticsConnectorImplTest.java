/*
 * Robolectric tests of AnalyticsConnectorImpl over a RecordingMeasurementSdk, whose calls list
 * records as a string each call that reaches the SDK. They check that getInstance builds one
 * connector and subscribes once to data-collection changes. They also check which origins and
 * names let events and user properties through, and how many listeners each origin may register.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import stubs.RecordingMeasurementSdk;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {
    private final RecordingMeasurementSdk sdk = new RecordingMeasurementSdk();
    private final AnalyticsConnectorImpl connector = new AnalyticsConnectorImpl(sdk);

    /**
     * An empty Bundle for null, otherwise one long parameter of 1 under the given name, so a test
     * can try a chosen parameter name.
     */
    private static Bundle bundle(String key) {
        Bundle b = new Bundle();
        if (key != null) b.putLong(key, 1);
        return b;
    }

    @Test
    public void getInstanceBuildsOneConnectorThatFollowsDataCollection() {
        List<EventHandler<DataCollectionDefaultChange>> handlers = new ArrayList<>();
        // Records each handler subscribed with an executor and fails unless its type is
        // DataCollectionDefaultChange; the other two methods do nothing.
        Subscriber subscriber = new Subscriber() {
            @SuppressWarnings("unchecked")
            public <T> void subscribe(Class<T> type, Executor e, EventHandler<? super T> h) {
                assertSame(DataCollectionDefaultChange.class, type);
                handlers.add((EventHandler<DataCollectionDefaultChange>) h);
            }
            public <T> void subscribe(Class<T> type, EventHandler<? super T> h) {}
            public <T> void unsubscribe(Class<T> type, EventHandler<? super T> h) {}
        };
        Context ctx = AppHost.prepare();
        AnalyticsConnector first = AnalyticsConnectorImpl.getInstance(FirebaseApp.getInstance(), ctx, subscriber);
        // A second call yields the same object and adds no handler, so only one subscription
        // exists.
        assertSame(first, AnalyticsConnectorImpl.getInstance(FirebaseApp.getInstance(), ctx, subscriber));
        assertEquals(1, handlers.size());
    }

    @Test
    public void eventsAndUserPropertiesPassTheOriginAndNameRules() {
        connector.logEvent("app", "order", null); // the app's own origins are refused
        connector.logEvent("fcm", "_e", null); // reserved event
        connector.logEvent("fcm", "order", bundle("_dbg"));
        connector.logEvent("frc", "_cmp", null); // campaign events only from fcm, fdl, fiam
        connector.logEvent("fcm", "order", null);
        connector.logEvent("fiam", "_cmp", null);
        connector.logEvent("clx", "_ae", null);
        connector.setUserProperty("am", "level", 1);
        connector.setUserProperty("fiam", "_ce1", 1);
        connector.setUserProperty("fcm", "_ce1", 1);
        // Only four calls arrive: the plain fcm event with an empty Bundle, the fiam campaign
        // event with _cis added, the clx _ae event with _r added, and the fcm user property; the
        // am and fiam properties and the _dbg event are dropped.
        assertEquals(Arrays.asList("event fcm order Bundle[{}]", "event fiam _cmp Bundle[{_cis=fiam_integration}]",
                "event clx _ae Bundle[{_r=1}]", "property fcm _ce1 1"), sdk.calls);
    }

    @Test
    public void oneListenerForEachOfFiamCrashAndClx() {
        // One no-op listener serves every call. fiam, crash and clx each get a handle once, while
        // a second clx and the fcm and app origins get null, and only the three accepted
        // registrations reach the SDK.
        AnalyticsConnector.AnalyticsConnectorListener l = (id, extras) -> { };
        assertNotNull(connector.registerListener("fiam", l));
        assertNotNull(connector.registerListener("crash", l));
        assertNotNull(connector.registerListener("clx", l));
        assertNull(connector.registerListener("clx", l));
        assertNull(connector.registerListener("fcm", l));
        assertNull(connector.registerListener("app", l));
        assertEquals(Arrays.asList("listener", "listener", "listener"), sdk.calls);
    }
}
