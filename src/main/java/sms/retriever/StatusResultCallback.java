/*
 * Completes the pending task from the status the service delivers. It bridges the Binder callback
 * back to the Task that startSmsRetriever returned.
 */
package sms.retriever;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class StatusResultCallback extends StatusCallbackStub {
  private final TaskCompletionSource taskSource;

  StatusResultCallback(SmsRetrieverClient mySmsRetrieverClient,
      TaskCompletionSource source) {
    this.taskSource = source;
  }

  @Override public final void onResult(Status result) {
    // A successful status sets the task result to null; any other status fails the task with an
    // ApiException built from that status.
    TaskUtil.setResultOrApiException(result, taskSource);
  }
}
