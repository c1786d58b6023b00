package sms.retriever;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Calling side of the remote retriever service, used when the service lives in another process.
 */
final class SmsRetrieverServiceProxy extends InterfaceProxy implements SmsRetrieverService {
  SmsRetrieverServiceProxy(IBinder remote) {
    // The descriptor must equal the service's interface name, or the remote side refuses the call.
    super(remote, "com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService");
  }

  /**
   * Transaction 1 carries the callback binder; the service answers through it.
   */
  @Override
  public void startRetriever(StatusCallback callback) {
    // A fresh request parcel is taken for every call.
    Parcel data = obtainRequestParcel();
    data.writeStrongInterface(callback);
    transactAndRead(1, data);
  }
}
