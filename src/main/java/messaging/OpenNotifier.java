/*
 * Sends a notification-open report upstream through Firebase Cloud Messaging on a background
 * AsyncTask. Authorization, device-ID and connection entries are added to the caller's bundle.
 * Each entry then becomes a data field of a RemoteMessage addressed to the sender ID, and the
 * outcome is only logged.
 */
package messaging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import app.push.AppLog;

public class OpenNotifier {
    private static final String TAG = "OpenNotifier";

    /**
     * synchronized covers only starting the task; the send itself runs later on the AsyncTask
     * thread.
     */
    public static synchronized void send(final Context context, final String senderId, Bundle bundle) {
        AppLog.debug(TAG, "###############SENDER ID : " + senderId);
        new AsyncTask<Bundle, Void, Boolean>() {
            String msgId = "";
            String protoType = "";

            @Override
            protected Boolean doInBackground(Bundle... bundles) {
                Bundle bundle = bundles[0];
                this.msgId = bundle.getString("messageId");
                this.protoType = bundle.getString("pnsType");
                bundle.putString("Spns-Authorization", context.getPackageName());
                String deviceIdentifier = AppUtils.getDeviceIdentifier(context);
                // An empty device identifier falls back to the UUID built by getDeviceUuid.
                if (TextUtils.isEmpty(deviceIdentifier)) {
                    deviceIdentifier = AppUtils.getDeviceUuid(context);
                }
                bundle.putString("Spns-Udid", deviceIdentifier);
                bundle.putString("Connection", "close");
                RemoteMessage.Builder builder = new RemoteMessage.Builder(senderId + "@fcm.googleapis.com");
                builder.setMessageId(this.msgId);
                for (String key : bundle.keySet()) {
                    // Entries that are not strings read back as null here.
                    String value = bundle.getString(key);
                    AppLog.debug(OpenNotifier.TAG, "key : " + key + ", value : " + value);
                    builder.addData(key, value);
                }
                try {
                    FirebaseMessaging.getInstance().send(builder.build());
                    return true;
                } catch (Exception e) {
                    AppLog.error(OpenNotifier.TAG, "" + e.getMessage(), e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean bool) {
                // Runs on the main thread after doInBackground has set both fields, so the log
                // names the pnsType and message ID.
                AppLog.debug(OpenNotifier.TAG, "sendUpStream : " + this.protoType + " [" + this.msgId + "] " + (bool.booleanValue() ? "Success" : "Failure"));
            }
        }.execute(bundle);
    }
}
