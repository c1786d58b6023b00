// Stand-in for the SMS retriever service of Google Play services (ISmsRetrieverApiService), which is
// not on these machines. Plain binder: transaction 1 (start the retriever) answers at once through
// the caller's ISmsRetrieverResultCallback binder with the Status it was made with.
package stubs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import sms.retriever.InterfaceStub;

public class SmsRetrieverServiceBinder extends InterfaceStub {
    private final Status answer;

    public SmsRetrieverServiceBinder(Status answer) {
        super("com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService");
        this.answer = answer;
    }

    @Override
    protected boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
        if (code != 1) {
            return false;
        }
        IBinder callback = in.readStrongBinder();
        Parcel result = Parcel.obtain();
        try {
            result.writeInterfaceToken("com.google.android.gms.auth.api.phone.internal.ISmsRetrieverResultCallback");
            result.writeInt(1);
            answer.writeToParcel(result, 0);
            callback.transact(1, result, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            result.recycle();
        }
        out.writeNoException();
        return true;
    }
}
