/*
 * Sends form-encoded POST requests to push server paths and routes each parsed JSON reply to a
 * listener chosen by path. request starts a RequestTask, an AsyncTask that builds the URL in
 * onPreExecute, does the network exchange in doInBackground and dispatches the reply in
 * onPostExecute on the main thread. The device id, base URL and auth token are read once in the
 * constructor and sent as headers with every request. A successful registration writes device and
 * version info to private files; a failed one is resent later by TokenRetryTask with a fresh push
 * token.
 */
package app.push;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

import messaging.AppUtils;
import messaging.CryptoUtils;

public class PushHttpClient
{
	String baseUrl = "";
	String authToken = "";
	String udid = "";
	Context context;
	PushService.ResponseListener mrcListener;
	PushManager.ResultListener badgeListener;
	PushManager.RegistrationListener boxListener;
	PushManager.TokenListener detailListener;
	PushManager.MessageListener mrcOpenAllListener;

	public PushHttpClient(Context context) {
		this.context = context;

		// The device identifier is preferred; when it is null or empty the device UUID is used
		// instead, and the chosen value goes out as the Spns-Udid header.
		udid = AppUtils.getDeviceIdentifier(context);
		if (TextUtils.isEmpty(udid))
			udid = AppUtils.getDeviceUuid(context);

		// These values are read only once here, so this client does not see later config changes;
		// the auth token is read only after loadConfig has run.
		baseUrl = AppUtils.getBaseUrl(context);
		AppUtils.loadConfig(context);
		authToken = AppUtils.getAuthToken();
	}

	/**
	 * Each call creates a new task, because an AsyncTask instance can execute only once;
	 * TokenRetryTask relies on this to resend a request.
	 */
	public void request(String url, Map<String, String> params) {
		new RequestTask(url, params).execute();
	}

	public void setMrcListener(PushService.ResponseListener listener) {
		mrcListener = listener;
	}

	/**
	 * Delegates to the platform's default verifier, so host names are checked the same way as for
	 * any HttpsURLConnection.
	 */
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier()
	{
		@Override
		public boolean verify(String host, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
		}
	};

	// Installs a TLS socket factory that uses the platform's default trust store.
	static void initDefaultTrust()
	{
		try
		{
			// Passing null key and trust managers makes init use the defaults; the factory is set
			// for the whole process, and a failure is only logged, which leaves the previous
			// factory in place.
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		catch (Exception e)
		{
			AppLog.error("PushCoreHttp", "trustAllHosts:" + e.getMessage(), e);
		}
	}

	/**
	 * Holds one request: path and params are fixed at creation, and requestUrl and pushToken are
	 * filled in onPreExecute before doInBackground reads them.
	 */
	class RequestTask extends AsyncTask<Void, Void, JSONObject> {
		final String path;
		final Map params;
		String requestUrl;
		String pushToken;

		RequestTask(String path, Map params) {
			this.path = path;
			this.params = params;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			requestUrl = PushHttpClient.this.baseUrl + this.path;
			this.pushToken = ((String)this.params.get("pushToken"));

			AppLog.debug("PushCoreHttp", "requestUrl:" + requestUrl);
		}

		@Override
		protected JSONObject doInBackground(Void[] params)
		{
			// A registration whose token is still NOT REGISTED is not sent; the null result
			// becomes status 9999 in onPostExecute, which schedules a retry with a fresh token.
			if (("/device/android".equals(this.path)) && ("NOT REGISTED".equals(this.pushToken))) {
				return null;
			}

			JSONObject json = null;
			try
			{
				StringBuffer buffer = new StringBuffer();
				String response = null;
				URL url = new URL(this.requestUrl);
				HttpURLConnection conn;
				// Only the https scheme takes the TLS branch, which installs the default socket
				// factory again on every such request before the connection opens.
				if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
					PushHttpClient.initDefaultTrust();
					HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
					https.setHostnameVerifier(PushHttpClient.DEFAULT_HOSTNAME_VERIFIER);
					conn = https;
				} else {
					conn = (HttpURLConnection)url.openConnection();
				}

				// Connecting and reading each wait at most 10 seconds; a timeout throws, the catch
				// logs it, and the task returns null.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(10000);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");

				// The auth token and device id from the constructor go in custom headers on every
				// request, while the body carries the params.
				conn.setRequestProperty("Spns-Authorization", PushHttpClient.this.authToken);
				conn.setRequestProperty("Spns-Udid", PushHttpClient.this.udid);
				conn.setRequestProperty("Connection", "close");

				// Values are URL-encoded as UTF-8 form values. A null value is sent as the text "null".
				Iterator iter = this.params.keySet().iterator();
				// Example: params {a=1, b=x y} give a=1&b=x+y; keys are not encoded, and the pairs
				// follow the map's iteration order.
				boolean firstValue = true;
				StringBuilder mPostData = new StringBuilder();

				while (iter.hasNext()) {
					String key = (String)iter.next();
					String value = String.valueOf(this.params.get(key));
					if (firstValue) {
						firstValue = false;
					} else {
						mPostData.append("&");
					}
					mPostData.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
				}
				AppLog.debug("PushCoreHttp", "mPostData : " + mPostData);

				OutputStream os = conn.getOutputStream();
				os.write(mPostData.toString().getBytes("UTF-8"));
				os.close();

				// For a status of 400 or above, getInputStream throws here, so the catch logs it
				// and the task returns null without reaching the status check.
				conn.getInputStream();
				int resCode = conn.getResponseCode();

				AppLog.debug("PushCoreHttp", "=============== TRANSACTION PUSH ====================");
				AppLog.debug("PushCoreHttp", "HTTP Response Code =[" + resCode + "]");
				AppLog.debug("PushCoreHttp", "=====================================================");

				// The body is read only on status 200. Lines are joined without their line breaks
				// and then trimmed, so any other success code yields no JSON.
				if (resCode == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					for (String line = null; (line = br.readLine()) != null; ) {
						buffer.append(line);
					}
					if (buffer.length() > 0) {
						response = buffer.toString().trim();
						AppLog.debug("PushCoreHttp", "=============== TRANSACTION PUSH ===================");
						AppLog.debug("PushCoreHttp", "HTTP Response Data =[" + response + "]");
						AppLog.debug("PushCoreHttp", "=====================================================");
					}

				}

				conn.disconnect();
				// JSON is parsed only from a non-empty 200 body; a malformed body throws in the
				// JSONObject constructor and also ends as a null result.
				if ((resCode == HttpURLConnection.HTTP_OK) && (response != null) && (0 < response.length()))
					json = new JSONObject(response);
			}
			catch (Exception e)
			{
				AppLog.error("PushCoreHttp", "request:" + e.getMessage(), e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);

			// 9999 is the status used when no JSON came back; a reply without a status field gives
			// an empty string from optString, which is also not 000.
			String status = "9999";
			if (result != null) {
				status = result.optString("status");
			}

			PushListener listener = PushManager.getInstance(PushHttpClient.this.context).getListener();
			// Both registration paths share this branch. Status 000 stores the data and calls
			// onRegistered; any other status schedules a TokenRetryTask after PushManager's
			// timeout, in milliseconds.
			if ((this.path.equals("/device/android")) || (this.path.equals("/device/version/android"))) {
				if ((status != null) && (status.equals("000"))) {
					try {
						if ("/device/android".equals(this.path)) {
							// Example: memberNo 42, token abc and udid dev1 give 42,abc,dev1; an
							// absent param appears as the text null.
							String saveData = this.params.get("memberNo") + "," + this.params.get("pushToken") + "," + udid;
							if (AppUtils.isEncryptEnabled(PushHttpClient.this.context)) {
								// When encryption is enabled, the text is encrypted with a
								// CryptoUtils built from the device UUID, and a null result skips
								// the write.
								CryptoUtils aes = new CryptoUtils(AppUtils.getDeviceUuid(PushHttpClient.this.context));
								saveData = aes.encrypt(saveData);
							}

							if (saveData != null) {
								// MODE_PRIVATE: each successful registration overwrites
								// the file.
								FileOutputStream fos = PushHttpClient.this.context.openFileOutput("push_Info.dat", Context.MODE_PRIVATE);
								fos.write(saveData.getBytes());
								fos.close();
								AppLog.debug("PushCoreHttp", "regPushService saveData:" + saveData);
							}

						}

						// Written for both registration paths as osVer,applicationVer, replacing
						// any earlier file. A failure writing either file is only logged and does
						// not stop the onRegistered call below.
						String versionData = this.params.get("osVer") + "," + this.params.get("applicationVer");
						if (versionData != null) {
							FileOutputStream versionStream = PushHttpClient.this.context.openFileOutput("version_Info.dat", Context.MODE_PRIVATE);
							versionStream.write(versionData.getBytes());
							versionStream.close();
							AppLog.debug("PushCoreHttp", "regPushServiceVersion saveData:" + versionData);
						}
					}
					catch (Exception e)
					{
						AppLog.error("PushCoreHttp", "request:" + e.getMessage(), e);
					}

					if ((listener != null) && ((this.path.equals("/device/android")) || (this.path.equals("/device/version/android"))) && (status.equals("000")))
						listener.onRegistered(status, result);
				}
				else
				{
					// onPostExecute runs on the main thread, so this Handler posts there; each
					// further reply that is not 000 schedules another retry the same way.
					int retryTime = PushManager.getInstance(PushHttpClient.this.context).getTimeout();
					Handler handler = new Handler();
					handler.postDelayed(new PushHttpClient.TokenRetryTask(this), retryTime);
				}
			}
			else if (this.path.equals("/device/notification/android")) {
				if (listener != null)
					listener.onNotification(status, result);
			}
			else if (this.path.equals("/device/notification/agree")) {
				// msgType is taken from the request params and passed with the reply.
				if (listener != null)
					listener.onNotificationAgree((String)this.params.get("msgType"), status, result);
			}
			else if (this.path.equals("/mrc/android")) {
				if (PushHttpClient.this.mrcListener != null)
					PushHttpClient.this.mrcListener.onResult(status, result);
			}
			else if (this.path.equals("/detail/badge/android")) {
				if (PushHttpClient.this.badgeListener != null)
					PushHttpClient.this.badgeListener.onResult(status, result);
			}
			else if (this.path.equals("/mrc/openAll/android")) {
				if (PushHttpClient.this.boxListener != null)
					PushHttpClient.this.boxListener.onRegistration(status, result);
			}
			else if (this.path.equals("/device/topicList")) {
				if (listener != null)
					listener.onTopicList(status, result);
			}
			else if (this.path.equals("/device/notification/agree/topic")) {
				if (listener != null)
					listener.onTopicAgree((String)this.params.get("msgType"), (String)this.params.get("topicCd"), (String)this.params.get("topicUrl"), (String)this.params.get("notificationYn"), status, result);
			}
			else if (this.path.equals("/detail/box/android")) {
				if (PushHttpClient.this.detailListener != null)
					PushHttpClient.this.detailListener.onToken(status, result);
			}
			else if (this.path.equals("/detail/android")) {
				if (PushHttpClient.this.mrcOpenAllListener != null)
					PushHttpClient.this.mrcOpenAllListener.onMessage(status, result);
			}
			else if (this.path.equals("/device/notification/limitTime")) {
				if (listener != null)
					listener.onNotificationLimitTime((String)this.params.get("msgType"), status, result);
			}
			else if (listener != null)
				listener.onOtherResponse(status, this.path, result);
		}
	}

	// Repeats a failed registration request with the current push token.
	class TokenRetryTask implements Runnable
	{
		final PushHttpClient.RequestTask requestTask;

		TokenRetryTask(PushHttpClient.RequestTask requestTask)
		{
			this.requestTask = requestTask;
		}

		@Override
		public void run() {
			// Edits the original params map in place, so the caller's map also holds the new
			// token; the same path and other params are resent through a new task.
			this.requestTask.params.remove("pushToken");
			this.requestTask.params.put("pushToken", PushManager.getInstance(PushHttpClient.this.context).getRegistrationId());

			PushHttpClient.this.request(this.requestTask.path, this.requestTask.params);
		}
	}
}
