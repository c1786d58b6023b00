/*
 * Remote call run once the service is connected. It casts its arguments to the client
 * implementation and the task source, then asks the service to start retrieval with a callback
 * tied to that task.
 */
package sms.retriever;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

final class StartRetrieverOperation implements RemoteCall {
  private final SmsRetrieverClient client;

  StartRetrieverOperation(SmsRetrieverClient client) {
    this.client = client;
  }

  /**
   * The casts assume the task call passes a SmsRetrieverClientImpl and a TaskCompletionSource.
   * getService returns the interface built by createServiceInterface.
   */
  @Override public final void accept(Object api, Object completionSource) throws RemoteException {
    SmsRetrieverClientImpl service = (SmsRetrieverClientImpl) api;
    TaskCompletionSource source = (TaskCompletionSource) completionSource;
    ((SmsRetrieverService) service.getService())
        .startRetriever(new StatusResultCallback(this.client, source));
  }
}
