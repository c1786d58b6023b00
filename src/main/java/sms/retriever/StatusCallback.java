/*
 * Callback interface through which the service reports a Status for a started retrieval.
 */
package sms.retriever;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface StatusCallback extends IInterface {
  public void onResult(Status status);
}
