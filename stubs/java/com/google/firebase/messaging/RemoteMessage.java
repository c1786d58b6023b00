/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): a message held in
 * a Bundle of the keys FCM uses. Only the members the app calls: RemoteMessage(Bundle), getData,
 * getFrom, getNotification().getBody(), and Builder(to).setMessageId/addData/build.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    static final String KEY_FROM = "from";
    static final String KEY_TO = "google.to";
    static final String KEY_MESSAGE_ID = "google.message_id";
    static final String KEY_MESSAGE_TYPE = "message_type";
    static final String KEY_COLLAPSE_KEY = "collapse_key";

    final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The string entries that are not FCM's own keys (google.*, gcm.*, from, message_type, collapse_key). */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals(KEY_FROM) && !key.equals(KEY_MESSAGE_TYPE) && !key.equals(KEY_COLLAPSE_KEY)) {
                    map.put(key, (String) value);
                }
            }
            data = map;
        }
        return data;
    }

    /** The sender of the message (for FCM messages, the sender id). */
    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    /** Present only for notification messages, which FCM marks with gcm.n.e = "1". */
    public Notification getNotification() {
        if (notification == null && "1".equals(bundle.getString("gcm.n.e"))) {
            notification = new Notification(bundle);
        }
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(Bundle bundle) {
            this.body = bundle.getString("gcm.n.body");
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new HashMap<>();

        /**
         * An empty or null to is kept here, unlike the library's Builder, which throws
         * IllegalArgumentException.
         */
        public Builder(String to) {
            bundle.putString(KEY_TO, to);
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setMessageId(String messageId) {
            bundle.putString(KEY_MESSAGE_ID, messageId);
            return this;
        }

        public RemoteMessage build() {
            Bundle message = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                message.putString(entry.getKey(), entry.getValue());
            }
            message.putAll(bundle);
            return new RemoteMessage(message);
        }
    }
}
