/*
 * Client-side base for Binder proxies that holds the remote binder and its interface descriptor.
 * Subclasses call obtainRequestParcel, write their arguments, then pass the parcel to
 * transactAndRead. The descriptor written first lets the receiving stub check that the call
 * targets its interface.
 */
package sms.retriever;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Base implementation for interface proxies.
 */
public class InterfaceProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected InterfaceProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  /**
   * The caller owns the returned parcel until it hands it to transactAndRead, which recycles it.
   */
  protected final Parcel obtainRequestParcel() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  /**
   * Flags 0 makes the call synchronous, and readException rethrows any exception the remote side
   * wrote into the reply. Both parcels are recycled in finally, so data must not be touched after
   * this call. Every Throwable, including the checked RemoteException, escapes unwrapped through
   * sneakyThrow.
   */
  protected final void transactAndRead(int xact, Parcel data) {
    try {
      Parcel reply = Parcel.obtain();
      try {
        remote.transact(xact, data, reply, 0);
        reply.readException();
      } finally {
        data.recycle();
        reply.recycle();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original exception is thrown unchanged. The
    // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
    // never returns normally.
    throw (T) thrown;
  }
}
