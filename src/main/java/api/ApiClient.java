package api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.tasks.Task;

import sms.retriever.SmsRetrieverClientImpl;

/**
 * Entry point of the SMS retriever API. Calls run on a {@link SmsRetrieverClientImpl} connected to
 * the retriever service of Google Play services.
 */
public abstract class ApiClient extends GoogleApi<Api.ApiOptions.NoOptions> {
  /**
   * This key ties the API below to the SmsRetrieverClientImpl that the builder creates, so
   * GoogleApi can find that client again for each call.
   */
  private static final Api.ClientKey<SmsRetrieverClientImpl> CLIENT_KEY = new Api.ClientKey<>();

  private static final Api.AbstractClientBuilder<SmsRetrieverClientImpl, Api.ApiOptions.NoOptions>
      CLIENT_BUILDER =
          new Api.AbstractClientBuilder<SmsRetrieverClientImpl, Api.ApiOptions.NoOptions>() {
            @Override
            public SmsRetrieverClientImpl buildClient(Context context, Looper looper,
                ClientSettings clientSettings, Api.ApiOptions.NoOptions options,
                ConnectionCallbacks connectionCallbacks,
                OnConnectionFailedListener connectionFailedListener) {
              // The options argument is not passed on, because this API only takes NoOptions.
              return new SmsRetrieverClientImpl(context, looper, clientSettings,
                  connectionCallbacks, connectionFailedListener);
            }
          };

  /**
   * "SmsRetriever.API" is the name that Play services knows this API by; the key and the builder
   * define the client it connects.
   */
  private static final Api<Api.ApiOptions.NoOptions> API =
      new Api<>("SmsRetriever.API", CLIENT_BUILDER, CLIENT_KEY);

  public ApiClient(Context context) {
    // The API takes no options, and default settings are used for the looper and the error
    // handling.
    super(context, API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
  }

  /** Starts listening for one incoming verification SMS; the task ends when the service answers. */
  public abstract Task<Void> startSmsRetriever();

  /** Sends the call to the connected client as a write. */
  protected final <A extends Api.AnyClient, R> Task<R> submit(TaskApiCall<A, R> call) {
    // Every call made through submit is sent with doWrite.
    return doWrite(call);
  }
}
