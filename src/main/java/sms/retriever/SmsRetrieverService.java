/*
 * Binder interface of the retriever service; startRetriever hands it a callback that later
 * receives the outcome.
 */
package sms.retriever;

import android.os.IInterface;

public interface SmsRetrieverService extends IInterface {
  public void startRetriever(StatusCallback callback);
}
