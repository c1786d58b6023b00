/*
 * Keeps one shared instance that obtains a Firebase messaging token, stores it in app-private
 * files and reports device details to a server through PushHttpClient. init must run first: it
 * stores the sender id, creates the HTTP client used by handleOpen and sendRegistration, and asks
 * Firebase for a token, which is written to regId.dat and passed to onPushEvent. register and
 * sendRegistration check the token, the device UUID and a member number read from push_Info.dat.
 * Each failed check is reported to the listener through onRegistered with a code, and when all
 * pass they post to /device/android. logout empties push_Info.dat, so later registrations stop at
 * the member-number check.
 */
package app.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import messaging.AppUtils;
import messaging.CryptoUtils;
import messaging.OpenNotifier;

public class PushManager implements PushListener {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static PushManager instance;
    private static final String TAG = "PushManager";
    private PushListener listener;
    /**
     * Created by init; handleOpen and sendRegistration call it without a null check, so using them
     * before init can throw NullPointerException.
     */
    private PushHttpClient pushApi;
    private Context context;
    /**
     * Set by init; handleOpen passes it to OpenNotifier on the CCS path, so it is empty until init
     * runs.
     */
    private String senderId = "";
    /**
     * Fixed at 60000 ms, one minute; it is only read back through getTimeout.
     */
    private int timeoutMillis = 60000;

    /**
     * ResultListener, RegistrationListener, MessageListener and TokenListener each take a string
     * code or token plus a JSONObject payload; none of them is called inside this class.
     */
    public interface ResultListener {
        void onResult(String errorCode, JSONObject jsonData);
    }

    public PushListener getListener() {
        return this.listener;
    }

    public interface RegistrationListener {
        void onRegistration(String errorCode, JSONObject jsonData);
    }

    public interface MessageListener {
        void onMessage(String type, JSONObject jsonData);
    }

    public interface TokenListener {
        void onToken(String token, JSONObject jsonData);
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private PushManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's Context is kept, and contexts passed on later calls are ignored once the
     * instance exists; synchronizing on the class keeps two threads from creating two instances.
     */
    public static PushManager getInstance(Context context) {
        synchronized(PushManager.class) {
            if (instance == null) {
                instance = new PushManager(context);
            }

            return instance;
        }
    }

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    /**
     * Reads push_Info.dat, decrypts it with a key built from the device UUID when the content
     * looks like Base64, and expects three comma-separated fields: member number, registration id,
     * app key. This is the same order isSaveDataChanged builds. The member number is returned only
     * when the third field is 15 digits, 16 letters or digits, or 36 characters grouped
     * 8-4-4-4-12; otherwise, and on any exception, the result is an empty string.
     */
    private String loadMemberNo() {
        String memberNo = "";
        byte[] buffer = new byte[5120];

        try {
            FileInputStream saveStream = context.openFileInput("push_Info.dat");
            int readCount;
            try {
                // Only one read call is made, so at most 5120 bytes of the file are used.
                readCount = saveStream.read(buffer);
            } finally {
                saveStream.close();
            }

            String encryptedData = "";
            String decryptedData = "";
            // A missing or empty file leaves decryptedData empty, which splits into one field and
            // fails the three-field check; after logout the file is empty, read returns -1 and the
            // result is an empty member number.
            if (readCount > 0) {
                encryptedData = new String(buffer, 0, readCount);
                AppLog.debug(TAG, "Read save data (ORG): " + encryptedData);

                CryptoUtils crypto = new CryptoUtils(AppUtils.getDeviceUuid(context));

                // Content that is not Base64 is taken as plain text, so both stored forms parse.
                if (crypto.isBase64(encryptedData)) {
                    decryptedData = crypto.decrypt(encryptedData);
                } else {
                    decryptedData = encryptedData;
                }
            }

            String[] splitData = decryptedData.split(",");

            // Example: "M1,tok,123456789012345" splits into three fields and the 15-digit third
            // field passes, giving "M1"; a two-field or four-field string yields an empty member
            // number.
            if (splitData.length > 0 && splitData.length == 3) {
                String tempAppKey = splitData[2];

                if ((Pattern.matches("^[0-9]*$", tempAppKey) && tempAppKey.length() == 15)
                        || (Pattern.matches("^[a-zA-Z0-9]*$", tempAppKey) && tempAppKey.length() == 16)
                        || (Pattern.matches("\\w{8}-\\w{4}-\\w{4}-\\w{4}-\\w{12}", tempAppKey) && tempAppKey.length() == 36)) {
                    memberNo = splitData[0];
                }
            }
        } catch (Exception e) {
        }
        return memberNo;
    }


    /**
     * These PushListener callbacks have empty bodies, so such events have no effect here; only
     * onPushEvent is forwarded to the listener.
     */
    @Override
    public void onNotification(String status, JSONObject jsonData) {
    }

    @Override
    public void onNotificationAgree(String status, String type, JSONObject jsonData) {
    }

    @Override
    public void onNotificationLimitTime(String status, String type, JSONObject jsonData) {
    }

    @Override
    public void onOtherResponse(String status, String type, JSONObject jsonData) {
    }

    @Override
    public void onRegistered(String status, JSONObject jsonData) {
    }

    @Override
    public void onTopicAgree(String status, String from, String topicId, String type, String message, JSONObject jsonData) {
    }

    @Override
    public void onTopicList(String status, JSONObject jsonData) {
    }

    /**
     * Reports that a message was opened: the first two characters of messageId become tableKey and
     * the rest the message id, so the id needs at least two characters or substring throws.
     * Example: "AB123" gives tableKey "AB" and messageId "123".
     */
    public void handleOpen(String messageId) {
        AppLog.debug(TAG, "regOpen-------------------");

        String pushType = "";
        byte[] buffer = new byte[5120];

        // A missing kind.dat is swallowed and leaves pushType empty, which selects the HTTP path
        // below.
        try {
            FileInputStream typeStream = context.openFileInput("kind.dat");
            int readCount = typeStream.read(buffer);
            typeStream.close();

            if (readCount > 0) {
                pushType = new String(buffer, 0, readCount);
            }

            AppLog.debug(TAG, "Read save data : " + pushType);
        } catch (Exception e) {
        }

        // "CCS" or "CCS-US" in kind.dat sends through OpenNotifier with the sender id; any other
        // value posts to /mrc/open/android through pushApi.
        if ("CCS".equals(pushType) || "CCS-US".equals(pushType)) {
            AppLog.debug(TAG, "CCS : " + pushType);

            Bundle extras = new Bundle();
            extras.putString("tableKey", messageId.substring(0, 2));
            extras.putString("messageId", messageId.substring(2));
            extras.putString("pnsType", "open");

            OpenNotifier.send(context, senderId, extras);
        } else {

            Map<String, String> data = new HashMap<>();
            data.put("tableKey", messageId.substring(0, 2));
            data.put("messageId", messageId.substring(2));

            pushApi.request("/mrc/open/android", data);
        }
    }


    /**
     * doInBackground only passes the token through, so the real work runs in onPostExecute on the
     * main thread. An empty token sends nothing. The request uses its own new PushHttpClient
     * rather than pushApi, so it does not depend on init having run.
     */
    private void registerPushService(final String memberNo, final String appKey, String pushToken) {
        AppLog.debug(TAG, "registerInBackgroundAndRegPushService");
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... tokens) {
                return tokens[0];
            }

            @Override
            protected void onPostExecute(String token) {
                if (!TextUtils.isEmpty(token)) {
                    PushHttpClient httpClient = new PushHttpClient(context);
                    String model = Build.MODEL;
                    String pkgName = AppUtils.getAppPackageName(context);
                    String versionName = "";
                    // If the package lookup fails, applicationVer is posted as an empty string
                    // rather than aborting the request.
                    try {
                        versionName = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        AppLog.error(TAG, "registerInBackgroundAndRegPushService:" + e.getMessage(), e);
                    }
                    String osVer = AppUtils.getOsVersion();
                    AppLog.debug(TAG, "regPushService-------------------");

                    Map<String, String> postData = new HashMap<>();
                    postData.put("memberNo", memberNo);
                    postData.put("pushToken", token);
                    postData.put("osVer", osVer);
                    postData.put("applicationVer", versionName);
                    postData.put("model", model);

                    httpClient.request("/device/android", postData);
                }
            }
        };

        task.execute(pushToken);
    }


    @Override
    public void onPushEvent(String status, String value) {

        // Reading the field once into a local keeps a concurrent setListener(null) from causing a
        // null call between the check and the call.
        PushListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onPushEvent(status, value);
        }
    }

    /**
     * Must run before handleOpen or sendRegistration, which use pushApi; the token arrives later
     * and asynchronously through requestFirebaseToken.
     */
    public void init(String sender) {
        this.senderId = sender;
        pushApi = new PushHttpClient(context);
        requestFirebaseToken();
    }


    /**
     * Checks run in a fixed order, and each failure reports one code to the listener and stops:
     * empty token C901, token write failure C903, empty device UUID C104, empty member number
     * C105. The token is saved before the later checks, so regId.dat is updated even when
     * registration then stops.
     */
    public void register(String tokenStr) {

        if (tokenStr == null || tokenStr.isEmpty()) {
            if (listener != null) {
                listener.onRegistered("C901", null);
            }
            return;
        }

        try {
            saveToken(tokenStr);
        } catch (Exception e) {
            if (listener != null) {
                listener.onRegistered("C903", null);
            }
            AppLog.error(TAG, e.getMessage(), e);
            return;
        }

        String appKey = AppUtils.getDeviceUuid(this.context);

        if (appKey == null || appKey.isEmpty()) {
            if (listener != null) {
                listener.onRegistered("C104", null);
            }
            return;
        }

        String memberNo = loadMemberNo();
        if (memberNo == null || memberNo.isEmpty()) {
            if (listener != null) {
                listener.onRegistered("C105", null);
            }
            return;
        }


        registerPushService(memberNo, appKey, tokenStr);
    }

    /**
     * Overwrites regId.dat with the token's bytes in the platform default charset;
     * getRegistrationId reads the same file back.
     */
    private void saveToken(String token) throws IOException {
        AppLog.debug(TAG, "saveToken=" + token);
        FileOutputStream outputStream = context.openFileOutput("regId.dat", Context.MODE_PRIVATE);
        try {
            outputStream.write(token.getBytes());
        } finally {
            outputStream.close();
        }
    }


    /**
     * Returns the stored token, or an empty string when the file is missing or empty or holds the
     * "NOT REGISTED" marker; at most 4000 bytes come from a single read.
     */
    public String getRegistrationId() {
        String token = "";
        byte[] buffer = new byte[4000];

        try {
            FileInputStream tokenStream = this.context.openFileInput("regId.dat");
            int readCount = tokenStream.read(buffer);
            tokenStream.close();

            if (readCount > 0) {
                token = new String(buffer, 0, readCount);
            }

            if (token.equals("NOT REGISTED")) {
                token = "";
            }
        } catch (Exception e) {
        }

        return token;
    }


    /**
     * Returns 1 when the stored data differs from memberNo,registrationId,appKey and 0 when it is
     * equal; for example "M1", "tok" and "K" compare against "M1,tok,K". A missing or unreadable
     * file leaves saveData empty, which never equals sendData because sendData always holds two
     * commas, so it counts as changed.
     */
    private int isSaveDataChanged(String memberNo, String registrationId, String appKey) {
        byte[] buffer = new byte[5120];
        String saveData = "";
        String encToken = "";
        FileInputStream saveStream = null;

        String sendData = memberNo + "," + registrationId + "," + appKey;

        try {
            saveStream = context.openFileInput("push_Info.dat");

            int readCount;
            try {
                readCount = saveStream.read(buffer);
            } finally {
                saveStream.close();
            }

            if (readCount > 0) {
                saveData = new String(buffer, 0, readCount);
                AppLog.debug(TAG, "Read save data (ORG): " + saveData);

                // The decrypted text is what gets compared, so encrypted and plain stored forms of
                // the same data compare alike.
                CryptoUtils crypto = new CryptoUtils(AppUtils.getDeviceUuid(context));

                if (crypto.isBase64(saveData)) {
                    saveData = crypto.decrypt(saveData);
                } else {
                    if (AppUtils.isEncryptEnabled(context)) {
                        // stored in plain text: rewrite it encrypted
                        encToken = crypto.encrypt(saveData);
                        if (encToken != null) {
                            // MODE_PRIVATE overwrites the file. The comparison
                            // below still uses the plain text.
                            FileOutputStream outputStream = context.openFileOutput("push_Info.dat", Context.MODE_PRIVATE);
                            outputStream.write(encToken.getBytes());
                            outputStream.close();
                        }
                        AppLog.debug(TAG, "cmpPushInfo saveData (ENC):" + encToken);
                    }
                }
            }
            AppLog.debug(TAG, "Read save data : " + saveData);

        } catch (Exception e) {
        }

        AppLog.debug(TAG, "Compare data : " + sendData);

        if (!saveData.equals(sendData)) {
            return 1;
        }

        return 0;
    }


    /**
     * Same comparison for osVersion,appVersion against version_Info.dat, read without decryption;
     * a missing file counts as changed and returns 1.
     */
    private int isVersionInfoChanged(String osVersion, String appVersion) {
        byte[] buffer = new byte[5120];
        String saveData = "";

        FileInputStream saveStream = null;

        String sendData = osVersion + "," + appVersion;

        try {
            saveStream = context.openFileInput("version_Info.dat");

            int readCount = saveStream.read(buffer);
            saveStream.close();

            if (readCount > 0) {
                saveData = new String(buffer, 0, readCount);
            }

            AppLog.debug(TAG, "setVersionInfo data : " + saveData);

        } catch (Exception e) {
        }

        AppLog.debug(TAG, "setVersionInfo sendData : " + sendData);

        if (!saveData.equals(sendData)) {
            return 1;
        }

        return 0;
    }


    /**
     * With checkOnly true, it stops with C902 when neither the push info nor the version info
     * differs; the version check runs only when the push info is unchanged, because &&
     * short-circuits. With checkOnly false the post is attempted whatever the change checks
     * return. Then token, member number and app key are checked in that order, reporting C901,
     * C105 or C104.
     */
    public void sendRegistration(String memberNo, String appKey, final boolean checkOnly) {
        String regId = getRegistrationId();
        String osVer = AppUtils.getOsVersion();
        String versionName = AppUtils.getAppVersion(context);
        String model = Build.MODEL;

        int isChanged = isSaveDataChanged(memberNo, regId, appKey);

        if (checkOnly && isChanged <= 0 && isVersionInfoChanged(osVer, versionName) <= 0) {
            if (this.listener != null) {
                listener.onRegistered("C902", null);
            }
            return;
        }

        if (getRegistrationId().equals("") || getRegistrationId().equals("NOT REGISTED")) {
            if (listener != null) {
                listener.onRegistered("C901", null);
            }
            return;
        }

        if (memberNo.equals("") || memberNo.isEmpty()) {
            if (listener != null) {
                listener.onRegistered("C105", null);
            }
            return;
        }

        if (appKey.equals("") || appKey.isEmpty()) {
            if (listener != null) {
                listener.onRegistered("C104", null);
            }
            return;
        }

        AppLog.debug(TAG, "regPushService-------------------");

        Map<String, String> postData = new HashMap<>();
        postData.put("memberNo", memberNo);
        postData.put("pushToken", getRegistrationId());
        postData.put("osVer", osVer);
        postData.put("applicationVer", versionName);
        postData.put("model", model);

        // Posts the same fields to the same endpoint as registerPushService, but through the
        // shared pushApi created by init.
        pushApi.request("/device/android", postData);
    }


    /**
     * Truncates push_Info.dat to empty rather than deleting it, so loadMemberNo then returns an
     * empty string and register stops with C105; failures are only logged.
     */
    public void logout() {

        try {
            FileOutputStream saveStream = context.openFileOutput("push_Info.dat", Context.MODE_PRIVATE);
            saveStream.write("".getBytes());
            saveStream.close();
            AppLog.debug(TAG, "logout success");
        } catch (Exception e) {
            AppLog.error(TAG, "logout fail:" + e.getMessage(), e);
        }

    }


    public int getTimeout() {
        return this.timeoutMillis;
    }

    /**
     * Asynchronous, because the listener runs when Firebase completes. A failed task only logs and
     * sends no event, and an empty token sends onPushEvent("999", ""). A non-empty token
     * overwrites regId.dat and is then sent as onPushEvent("000", token); if the write fails, no
     * event is sent.
     */
    private void requestFirebaseToken() {

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                if (!task.isSuccessful()) {
                    AppLog.warn(TAG, "getInstanceId failed", task.getException());
                    return;
                }
                String token = task.getResult();
                AppLog.debug(TAG, "getInstanceId :" + token);
                if (token == null || token.isEmpty()) {
                    onPushEvent("999", "");
                } else {
                    try {
                        AppLog.debug(TAG, "setPushToken:" + token);
                        FileOutputStream saveStream = context.openFileOutput("regId.dat", Context.MODE_PRIVATE);
                        try {
                            saveStream.write(token.getBytes());
                        } finally {
                            saveStream.close();
                        }
                        onPushEvent("000", token);
                    } catch (IOException e) {
                        AppLog.error(TAG, "getFirebaseInstanceToken:" + e.getMessage(), e);
                    }

                }
            }
        });
    }
}
