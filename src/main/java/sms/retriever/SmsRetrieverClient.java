package sms.retriever;

import android.content.Context;

import com.google.android.gms.common.api.internal.n_2;

import api.ApiClient;
import tasks.Task;

public final class SmsRetrieverClient extends ApiClient {
  public SmsRetrieverClient(Context context) {
    super(context);
  }

  @Override
  public final Task<Void> startSmsRetriever() {
    return submit(n_2.a()
        .b(new StartRetrieverOperation(this))
        .d(SmsFeatures.SMS_RETRIEVE)
        .a());
  }
}
