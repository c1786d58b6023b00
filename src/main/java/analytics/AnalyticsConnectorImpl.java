/*
 * Forwards user properties and events to a single process-wide AppMeasurementSdk after checks by
 * zzd, and keeps one wrapped listener per accepted origin. The connector is built once from a
 * FirebaseApp. For the default app it also passes the current data-collection default to the SDK
 * and follows later changes to that default.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.zzc;
import com.google.firebase.analytics.connector.internal.zzd;
import com.google.firebase.analytics.connector.internal.zze;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built connector
     * published by another thread.
     */
    private static volatile AnalyticsConnector instance;
    final AppMeasurementSdk measurement;
    final Map<String, Object> listeners;

    AnalyticsConnectorImpl(AppMeasurementSdk measurementSdk) {
        Preconditions.checkNotNull(measurementSdk);
        measurement = measurementSdk;
        listeners = new ConcurrentHashMap<>();
    }

    public static AnalyticsConnector getInstance(FirebaseApp app, Context context, Subscriber publisher) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(publisher);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the inner test keeps two threads that both saw null from each
        // creating a connector.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (app.isDefaultApp()) {
                        // Follow later changes of the data collection default
                        publisher.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
                            // While getInstance holds the class lock, a handler on another thread
                            // waits here until building ends; checkNotNull fails fast if instance
                            // is still unset.
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance)).measurement.setMeasurementEnabled(enabled);
                            }
                        });
                        // Only the default app sets this key; other apps pass an empty bundle to
                        // the SDK.
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(AppMeasurementSdk.getInstance(context, null, null, null, bundle));
                }
            }
        }
        return instance;
    }

    @Override
    public AnalyticsConnector.Listener registerListener(String origin, AnalyticsConnector.AnalyticsConnectorListener listener) {
        Preconditions.checkNotNull(listener);
        // Returns null and registers nothing when the origin fails zzd.zzf or already has a
        // listener, so a second call for the same origin never replaces the first.
        if (!zzd.zzf(origin) || hasListener(origin)) {
            return null;
        }
        Object wrappedListener = null;
        if ("fiam".equals(origin)) {
            wrappedListener = new zzc(this.measurement, listener);
        } else if ("crash".equals(origin) || "clx".equals(origin)) {
            wrappedListener = new zze(this.measurement, listener);
        }
        // Origins other than fiam, crash and clx get no wrapper here and are refused.
        if (wrappedListener == null) {
            return null;
        }
        this.listeners.put(origin, wrappedListener);
        return new AnalyticsConnector.Listener() {
        };
    }

    private final boolean hasListener(String origin) {
        // True only for a non-empty origin whose map entry exists and is non-null.
        return !(origin.isEmpty() || !this.listeners.containsKey(origin) || this.listeners.get(origin) == null);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!zzd.zzf(origin) || !zzd.zza(origin, name)) {
            return;
        }
        this.measurement.setUserProperty(origin, name, value);
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // A null bundle becomes an empty one, so the zzd checks and the SDK never see null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!zzd.zzf(origin) || !zzd.zza(name, bundle) || !zzd.zzb(origin, name, bundle)) {
            return;
        }
        // Runs only after all three checks pass, and before the SDK call, on the same bundle that
        // is then logged.
        zzd.zza(origin, name, bundle);
        this.measurement.logEvent(origin, name, bundle);
    }
}
