package sms.retriever;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.d_2;
import com.google.android.gms.common.api.internal.j_2;
import com.google.android.gms.common.internal.c_2;
import com.google.android.gms.common.internal.f_2;

import common.Feature;

public final class SmsRetrieverClientImpl extends f_2 {
  public SmsRetrieverClientImpl(Context context, Looper looper,
      c_2 clientSettings, d_2 connectionCallbacks,
      j_2 connectionFailedListener) {
    // 126 is passed to the base client as a fixed service identifier; its meaning lies in the base
    // class.
    super(context, looper, 126, clientSettings, connectionCallbacks, connectionFailedListener);
  }

  @Override
  protected final String G() {
    // Action used to bind to the remote service; it must match what the service exports.
    return "com.google.android.gms.auth.api.phone.service.SmsRetrieverApiService.START";
  }

  @Override
  protected final String F() {
    // Descriptor used both for binding and for the local interface lookup in t().
    return "com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService";
  }

  @Override
  public final int p() {
    return 12451000;
  }

  @Override
  public final Feature[] w() {
    return SmsFeatures.FEATURES;
  }

  @Override
  protected final IInterface t(IBinder service) {
    if (service == null) {
      return null;
    }
    IInterface ret = service
        .queryLocalInterface("com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService");
    if (ret instanceof SmsRetrieverService) {
      return (SmsRetrieverService) ret;
    } else {
      return new SmsRetrieverServiceProxy(service);
    }
  }
}
