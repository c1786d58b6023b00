package sms.retriever;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

/**
 * Receiving side of the result callback: the service calls transaction 1 with the result status,
 * which is handed to {@link #onResult}.
 */
public abstract class StatusCallbackStub extends InterfaceStub implements StatusCallback {
  public StatusCallbackStub() {
    // The descriptor must equal the one the service writes when it calls back.
    super("com.google.android.gms.auth.api.phone.internal.ISmsRetrieverResultCallback");
  }

  @Override
  protected boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
    // Other codes return false so the base class can handle or refuse them.
    if (code != 1) {
      return false;
    }
    // The status is written as a presence flag followed by the parcelable itself.
    Status status = in.readInt() != 0 ? Status.CREATOR.createFromParcel(in) : null;
    // onResult receives null when the presence flag is zero.
    onResult(status);
    return true;
  }
}
