/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging). An intent
 * delivered to the service (action com.google.firebase.MESSAGING_EVENT or
 * com.google.android.c2dm.intent.RECEIVE, FCM's keys as extras; or
 * com.google.firebase.messaging.NEW_TOKEN with extra "token") is handled on a background thread and
 * turned into the callbacks the app overrides: onMessageReceived, onMessageSent, onSendError,
 * onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Started only, never bound.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleIntent(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /** Turns one delivered intent into its callback, on the calling thread. */
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_NEW_TOKEN.equals(action)) {
            onNewToken(intent.getStringExtra("token"));
        } else if (ACTION_MESSAGING_EVENT.equals(action) || ACTION_RECEIVE.equals(action)) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String messageType = extras.getString(RemoteMessage.KEY_MESSAGE_TYPE);
            String messageId = extras.getString(RemoteMessage.KEY_MESSAGE_ID);
            if (messageType == null || "gcm".equals(messageType)) {
                onMessageReceived(new RemoteMessage(extras));
            } else if ("send_event".equals(messageType)) {
                onMessageSent(messageId);
            } else if ("send_error".equals(messageType)) {
                onSendError(messageId, new Exception(extras.getString("error")));
            } else {
                Log.w(TAG, "Unknown message type: " + messageType);
            }
        } else {
            Log.w(TAG, "Unknown intent action: " + action);
        }
    }

    // The callbacks below are the library's hooks: its own versions do nothing, and the app's
    // subclass overrides them.
    public void onMessageReceived(RemoteMessage message) {
        // hook: the delivered message is the subclass's to handle
    }

    public void onMessageSent(String msgId) {
        // hook: nothing to do here for an acknowledged upstream message
    }

    public void onSendError(String msgId, Exception exception) {
        // hook: nothing to do here for a failed upstream message
    }

    public void onNewToken(String token) {
        // hook: nothing to do here for a new token
    }
}
