/*
 * Public entry point for starting SMS retrieval. startSmsRetriever wraps a StartRetrieverOperation
 * in a task call, submits it through ApiClient, and returns a Task that completes when the service
 * reports a status.
 */
package sms.retriever;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

import api.ApiClient;

public final class SmsRetrieverClient extends ApiClient {
  public SmsRetrieverClient(Context context) {
    super(context);
  }

  @Override
  public final Task<Void> startSmsRetriever() {
    // setFeatures declares SMS_RETRIEVE as the feature this call needs from the connected service.
    return submit(TaskApiCall.<SmsRetrieverClientImpl, Void>builder()
        .run(new StartRetrieverOperation(this))
        .setFeatures(SmsFeatures.SMS_RETRIEVE)
        .build());
  }
}
