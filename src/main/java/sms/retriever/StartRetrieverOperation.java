package sms.retriever;

import com.google.android.gms.common.api.internal.l_2;

import tasks.TaskCompletionSource;

final class StartRetrieverOperation implements l_2 {
  private final SmsRetrieverClient client;

  StartRetrieverOperation(SmsRetrieverClient client) {
    this.client = client;
  }

  /**
   * api must be a SmsRetrieverClientImpl and completionSource a TaskCompletionSource; anything
   * else fails the casts. The callback completes the task when the service responds.
   */
  @Override public final void a(Object api, Object completionSource) {
    SmsRetrieverClient client = this.client;
    SmsRetrieverClientImpl service = (SmsRetrieverClientImpl) api;
    TaskCompletionSource source = (TaskCompletionSource) completionSource;
    ((SmsRetrieverService) service.r())
        .startRetriever(new StatusResultCallback(client, source));
  }
}
