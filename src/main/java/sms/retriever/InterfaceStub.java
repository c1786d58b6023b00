/*
 * Server-side base for Binder interfaces. It registers itself under a descriptor so that
 * queryLocalInterface in the same process returns this object. It routes incoming transactions to
 * dispatchTransaction after the interface token has been checked.
 */
package sms.retriever;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base stub implementation for binder interfaces.
 */
public class InterfaceStub extends Binder implements IInterface {
  /**
   * attachInterface ties this object to the descriptor, which queryLocalInterface and
   * getInterfaceDescriptor then use.
   */
  protected InterfaceStub(String interfaceDescriptor) {
    attachInterface(this, interfaceDescriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int xact, Parcel data, Parcel out, int flags)
      throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION are system transactions, which Binder gets to handle
    // first. User codes must carry this interface's token, and enforceInterface throws
    // SecurityException on a mismatch.
    if (xact > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(xact, data, out, flags)) {
        return true;
      }
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }

    if (dispatchTransaction(xact, data, out, flags)) {
      return true;
    }
    return false;
  }

  /**
   * Handles an incoming transaction; subclasses implement this instead of overriding
   * {@link #onTransact}.
   */
  protected boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
    throw null;
  }
}
