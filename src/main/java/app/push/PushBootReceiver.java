/*
 * Re-registers the device's FCM token with the push server after boot or an app update.
 * handleIntent reads the member number from push_Info.dat and stops if it is empty. On boot it
 * goes on only when the OS release differs from the first field of version_Info.dat;
 * replaced-package broadcasts for this app always go on. fetchFcmToken asks Firebase for the
 * token, stores it in regId.dat and passes it to registerDevice, which posts it with device
 * details to "/device/android". handleIntent sets the appContext and memberNo fields that the
 * later asynchronous callbacks read, so it must run before them.
 */
package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import messaging.AppUtils;
import messaging.CryptoUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * onReceive hands each broadcast to handleIntent.
 */
public class PushBootReceiver extends BroadcastReceiver {
    public static final String logTag = PushBootReceiver.class.getSimpleName();
    Context appContext;
    PushHttpClient pushClient;
    String memberNo = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent, null);
    }

    private void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure nothing is written or registered; the error is only logged.
                if (!task.isSuccessful()) {
                    AppLog.error(logTag, "getInstanceId failed", task.getException());
                    return;
                }
                String token = task.getResult();
                AppLog.info(logTag, "getInstanceId :" + token);
                if (token != null && !token.isEmpty()) {
                    try{
                        AppLog.info(logTag, "setPushToken:" + token);

                        // MODE_PRIVATE replaces any earlier token in regId.dat.
                        FileOutputStream outputStream = appContext.openFileOutput("regId.dat",
                                Context.MODE_PRIVATE);
                        try {
                            outputStream.write(token.getBytes());
                        } finally {
                            outputStream.close();
                        }
                    }catch (IOException e) {
                        AppLog.error(logTag, "getFirebaseInstanceToken:" + e.getMessage(), e);
                    }
                    // Registration still runs when writing regId.dat failed, because the
                    // IOException is caught above.
                    registerDevice(token);
                }
            }
        });

    }


    /**
     * Takes whatever a single read returns, up to 5120 bytes. When CryptoUtils sees Base64, it
     * decrypts that text with a key built from the device UUID, then returns the part before the
     * first comma; for example, a plain "1001,extra" gives "1001". A missing file or any other
     * exception gives "", which makes handleIntent stop.
     */
    private String readMemberNo() {
        int DEFAULT_BUF_SIZE = 1024 * 5;
        byte[] readBytes = new byte[DEFAULT_BUF_SIZE];
        String readMsg = "";
        int size = 0;
        try {
            FileInputStream fileInStream = appContext.openFileInput("push_Info.dat");
            try {
                size = fileInStream.read(readBytes);
            } finally {
                fileInStream.close();
            }

            if (size > 0) {
                readMsg = new String(readBytes, 0, size);
                AppLog.info(logTag, "Read save data (ORG): " + readMsg);

                CryptoUtils crypto = new CryptoUtils(
                        AppUtils.getDeviceUuid(appContext));
                if (crypto.isBase64(readMsg)) {
                    readMsg = crypto.decrypt(readMsg);
                }
            }
            String[] splitData = readMsg.split(",");
            if (splitData.length > 0) {
                return splitData[0];
            }
            return "";
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Uses the same single read and first-comma split as readMemberNo but does not decrypt, so
     * "13,x" yields "13". Any failure yields "", which differs from a non-empty release and so
     * leads to a token fetch on boot.
     */
    private String readOsVersion() {
        // OS version check
        int DEFAULT_BUF_SIZE = 1024 * 5;
        byte[] readBytes = new byte[DEFAULT_BUF_SIZE];
        String readMsg = "";
        int size = 0;
        try {
            FileInputStream fileInStream = appContext.openFileInput(
                    "version_Info.dat");
            size = fileInStream.read(readBytes);
            fileInStream.close();

            if (size > 0) {
                readMsg = new String(readBytes, 0, size);
            }
            String[] splitData = readMsg.split(",");
            if (splitData.length > 0) {
                return splitData[0];
            }
            return "";
        } catch (Exception e) {
        }
        return "";
    }

    private void registerDevice(final String regId) {
        AppLog.info(logTag, "registerInBackgroundAndRegPushService");

        // doInBackground does nothing, so all the work runs in onPostExecute on the main thread
        // once execute finishes.
        AsyncTask<Void, Void, Void> pushTask = new AsyncTask<Void, Void, Void>() {
            String appVersion = "";
            String osVersion = "";
            String deviceType = "";
            @Override
            protected Void doInBackground(Void... params) {

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                pushClient = new PushHttpClient(appContext);
                deviceType = android.os.Build.MODEL;

                try {
                    // If the package lookup fails, applicationVer is sent as an empty string.
                    appVersion = appContext.getPackageManager()
                            .getPackageInfo(appContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    AppLog.error(logTag, "registerInBackgroundAndRegPushService:" + e.getMessage(), e);
                }
                osVersion = AppUtils.getOsVersion();

                // 서비스 등록
                AppLog.info(logTag, "regPushService-------------------");

                // 파라메터 추가
                Map<String, String> params = new HashMap<String, String>();
                // This is the field value that handleIntent read from push_Info.dat, as it stands
                // when onPostExecute runs.
                params.put("memberNo", memberNo);
                params.put("pushToken", regId);
                params.put("osVer", osVersion);
                params.put("applicationVer", appVersion);
                params.put("model", deviceType);
                pushClient.request("/device/android",
                        params);

            }
        };

        pushTask.execute();
    }

    public void handleIntent(Context context, Intent intent, String memberNo) {
        AppLog.info(logTag, "action:" + intent.getAction());
        appContext = context;

        this.memberNo = this.readMemberNo();

        // Without a stored member number, no broadcast leads to registration.
        if (TextUtils.isEmpty(this.memberNo)) {
            return;
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // OS version get
            String currentOsVersion = Build.VERSION.RELEASE;

            String savedOsVersion = readOsVersion();

            // Example: a saved "12" and a current "13" fetch a new token; equal values do nothing.
            if (!currentOsVersion.equals(savedOsVersion)) {
                AppLog.info(logTag, "OsVersionUpgraded : " + savedOsVersion
                        + "->" + currentOsVersion);

               fetchFcmToken();
            }

        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            try {
                Uri packageUri = intent.getData();
                // For package broadcasts the data URI has the form package:<name>, so the
                // scheme-specific part is the package name; a null URI throws and is caught below.
                String packageName = packageUri.getSchemeSpecificPart();

                if (AppUtils.getAppPackageName(context).equals(packageName)) {
                    fetchFcmToken();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            try {
               fetchFcmToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
    }

}
