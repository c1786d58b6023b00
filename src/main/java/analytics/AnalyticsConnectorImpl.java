package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.w2_2;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import v3.MeasurementSdk;
import v5.Subscriber;
import w4.DataCollectionDefaultChange;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    private static volatile AnalyticsConnector instance;
    final MeasurementSdk measurement;
    final Map<String, Object> listeners;

    AnalyticsConnectorImpl(MeasurementSdk measurementSdk) {
        Preconditions.checkNotNull(measurementSdk);
        measurement = measurementSdk;
        listeners = new ConcurrentHashMap<>();
    }

    public static AnalyticsConnector getInstance(com.google.firebase.a_2 app, Context context, Subscriber publisher) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(publisher);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (app.t()) {
                        // Follow later changes of the data collection default
                        publisher.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance)).measurement.setMeasurementEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.s());
                    }
                    instance = new AnalyticsConnectorImpl(w2_2.s(context, null, null, null, bundle).p());
                }
            }
        }
        return instance;
    }

    @Override
    public AnalyticsConnector.Listener registerListener(String str, AnalyticsConnector.AnalyticsConnectorListener analyticsConnectorListener) {
        Preconditions.checkNotNull(analyticsConnectorListener);
        if (!b_2.f(str) || hasListener(str)) {
            return null;
        }
        MeasurementSdk measurement2 = this.measurement;
        Object obj = null;
        if ("fiam".equals(str)) {
            obj = new d_2(measurement2, analyticsConnectorListener);
        } else if ("crash".equals(str) || "clx".equals(str)) {
            obj = new f_2(measurement2, analyticsConnectorListener);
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
        if (!b_2.f(str) || !b_2.g(str, str2)) {
            return;
        }
        this.measurement.setUserProperty(str, str2, obj);
    }

    @Override
    public void logEvent(String str, String str2, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!b_2.f(str) || !b_2.d(str2, bundle) || !b_2.c(str, str2, bundle)) {
            return;
        }
        b_2.b(str, str2, bundle);
        this.measurement.logEvent(str, str2, bundle);
    }
}
