/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging). The real client
 * fetches its token from Google's servers and needs Google Play services; this one makes the token
 * once on the device and keeps it, and keeps each upstream message on the device instead of sending
 * it. Only the members the app calls: getInstance, getToken, send.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    // Where the token is kept (app-private SharedPreferences) and the kept upstream messages (one
    // JSON object a line, in the no-backup files directory).
    static final String PREFS_NAME = "com.google.firebase.messaging";
    static final String KEY_TOKEN = "token";
    static final String UPSTREAM_FILE = "fcm_upstream_messages.txt";

    private static final Executor tokenExecutor = Executors.newSingleThreadExecutor();
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final Context context;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        this.context = app.getApplicationContext();
    }

    /** As the real one: the instance of the default FirebaseApp, which must be initialised. */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp defaultApp = FirebaseApp.getInstance();
        if (instance == null || instance.app != defaultApp) {
            instance = new FirebaseMessaging(defaultApp);
        }
        return instance;
    }

    /** The device's token, made at the first call and kept; completes on a background thread. */
    public Task<String> getToken() {
        return Tasks.call(tokenExecutor, new Callable<String>() {
            @Override
            public String call() {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String token = prefs.getString(KEY_TOKEN, null);
                if (token == null) {
                    token = randomId(16) + ":" + randomId(105);
                    prefs.edit().putString(KEY_TOKEN, token).commit();
                }
                return token;
            }
        });
    }

    /** Keeps the upstream message: appends {"to","message_id","data"} as one line. */
    public void send(RemoteMessage message) {
        try {
            JSONObject data = new JSONObject();
            for (String key : message.getData().keySet()) {
                data.put(key, message.getData().get(key));
            }
            JSONObject line = new JSONObject();
            line.put("to", message.bundle.getString(RemoteMessage.KEY_TO));
            line.put("message_id", message.bundle.getString(RemoteMessage.KEY_MESSAGE_ID));
            line.put("data", data);
            synchronized (FirebaseMessaging.class) {
                FileOutputStream out = new FileOutputStream(new File(context.getNoBackupFilesDir(), UPSTREAM_FILE), true);
                try {
                    out.write((line.toString() + "\n").getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("upstream message not kept: " + e.getMessage(), e);
        }
    }

    private static String randomId(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
