/*
 * Carries the service, PushData, context and message of one push until sendMrcReport's server
 * reply arrives. onResult then runs PopupRunnable on a new thread with the reply JSON, so display
 * happens off the calling thread.
 */
package app.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

class PushResponseCallback implements PushService.ResponseListener {
    final Context context;
    final RemoteMessage message;
    final PushData data;

    PushService pushService;

    PushResponseCallback(PushService pushService, PushData data, Context context, RemoteMessage message) {
        this.pushService = pushService;
        this.data = data;
        this.context = context;
        this.message = message;
    }

    @Override
    public void onResult(String sender, JSONObject object) {
        new Thread(new PopupRunnable(this, object)).start();
    }
}
