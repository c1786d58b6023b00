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
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (app.isDefaultApp()) {
                        // Follow later changes of the data collection default
                        publisher.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance)).measurement.setMeasurementEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(AppMeasurementSdk.getInstance(context, null, null, null, bundle));
                }
            }
        }
        return instance;
    }

    @Override
    public AnalyticsConnector.Listener registerListener(String str, AnalyticsConnector.AnalyticsConnectorListener analyticsConnectorListener) {
        Preconditions.checkNotNull(analyticsConnectorListener);
        if (!zzd.zzf(str) || hasListener(str)) {
            return null;
        }
        AppMeasurementSdk measurement2 = this.measurement;
        Object obj = null;
        if ("fiam".equals(str)) {
            obj = new zzc(measurement2, analyticsConnectorListener);
        } else if ("crash".equals(str) || "clx".equals(str)) {
            obj = new zze(measurement2, analyticsConnectorListener);
        }
        if (obj == null) {
            return null;
        }
        this.listeners.put(str, obj);
        return new AnalyticsConnector.Listener() {
        };
    }

    private final boolean hasListener(String string) {
        return (string.isEmpty() || !this.listeners.containsKey(string) || this.listeners.get(string) == null) ? false : true;
    }

    @Override
    public void setUserProperty(String str, String str2, Object obj) {
        if (!zzd.zzf(str) || !zzd.zza(str, str2)) {
            return;
        }
        this.measurement.setUserProperty(str, str2, obj);
    }

    @Override
    public void logEvent(String str, String str2, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!zzd.zzf(str) || !zzd.zza(str2, bundle) || !zzd.zzb(str, str2, bundle)) {
            return;
        }
        zzd.zza(str, str2, bundle);
        this.measurement.logEvent(str, str2, bundle);
    }
}
