/*
 * Connection-level client for the Play services SMS retriever service. It gives GmsClient the bind
 * action, interface descriptor, minimum service version and supported features. It also turns the
 * bound IBinder into a SmsRetrieverService. StartRetrieverOperation receives an instance of this
 * class and calls getService to reach the interface built here.
 */
package sms.retriever;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class SmsRetrieverClientImpl extends GmsClient<IInterface> {
  public SmsRetrieverClientImpl(Context context, Looper looper,
      ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks,
      OnConnectionFailedListener connectionFailedListener) {
    super(context, looper, 126, clientSettings, connectionCallbacks, connectionFailedListener);
  }

  @Override
  protected final String getStartServiceAction() {
    // Intent action that GmsClient uses to start and bind the remote service.
    return "com.google.android.gms.auth.api.phone.service.SmsRetrieverApiService.START";
  }

  @Override
  protected final String getServiceDescriptor() {
    // Descriptor used both for binding and for the local interface lookup in createServiceInterface().
    return "com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService";
  }

  @Override
  public final int getMinApkVersion() {
    return 12451000;
  }

  @Override
  public final Feature[] getApiFeatures() {
    return SmsFeatures.FEATURES;
  }

  /**
   * A binder in the same process returns its local implementation through queryLocalInterface, so
   * calls skip marshalling. A remote binder, or a local object of another type, is wrapped in
   * SmsRetrieverServiceProxy. A null binder yields null.
   */
  @Override
  protected final IInterface createServiceInterface(IBinder service) {
    if (service == null) {
      return null;
    }
    IInterface ret = service
        .queryLocalInterface("com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService");
    if (ret instanceof SmsRetrieverService) {
      return ret;
    } else {
      return new SmsRetrieverServiceProxy(service);
    }
  }
}
