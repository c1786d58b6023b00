package com.cj.twosome.Service;

import com.cj.twosome.R;
import com.google.firebase.FirebaseApp;

import app.push.PushService;

/**
 * The app's push messaging service (declared for com.google.firebase.MESSAGING_EVENT). All message
 * handling is PushService's; this class only names the notification channel before the first
 * message and gives the sender id that PushManager.init needs for CCS upstream messages.
 */
public class TsFirebaseListenerService extends PushService {

    @Override
    public void onCreate() {
        // The channel name is set after super.onCreate() and before any message can reach
        // showNotification.
        super.onCreate();
        // showNotification creates its channel with channelId as both id and name, so it must not
        // be empty on Android O and later.
        if (PushService.channelId == null || PushService.channelId.isEmpty()) {
            // Only a missing or empty name is replaced, so a channelId set elsewhere is kept.
            PushService.channelId = getString(R.string.push_channel_name);
        }
    }

    /**
     * The FCM sender id (project number) of the default FirebaseApp, used as
     * "&lt;senderId&gt;@fcm.googleapis.com" for upstream messages.
     */
    public static String getSenderId() {
        // FirebaseApp.getInstance() throws IllegalStateException if the default app has not been
        // initialised.
        return FirebaseApp.getInstance().getOptions().getGcmSenderId();
    }
}
