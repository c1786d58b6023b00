/*
 * Static helpers for the push code: device identifiers, the app package, its version and the OS
 * release, manifest meta-data flags, the push icon resource, a bitmap download and a running-task
 * lookup. Several resolve the package through getAppPackageName, so a non-empty
 * PushService.appName redirects their package-manager queries; getBaseUrl likewise prefers
 * PushService.serverUrl. Most failures are caught and turned into an empty string, null, false, 0
 * or -1 rather than thrown.
 */
package messaging;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import app.push.AppLog;
import app.push.PushService;

public class AppUtils {
    public static String getDeviceUuid(Context context) {
        try {
            // From Android Q on, the Android ID is returned as is. Earlier versions build a UUID
            // from hashes of the Android ID, device ID and SIM serial; the last two become empty
            // when they are unavailable or reading them throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return Settings.Secure.getString(context.getContentResolver(), "android_id");
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            String deviceId;
            try {
                deviceId = !TextUtils.isEmpty(telephonyManager.getDeviceId()) ? telephonyManager.getDeviceId() : "";
            } catch (Exception e) {
                deviceId = "";
            }
            String simSerialNumber;
            try {
                simSerialNumber = !TextUtils.isEmpty(telephonyManager.getSimSerialNumber()) ? telephonyManager.getSimSerialNumber() : "";
            } catch (Exception e) {
                simSerialNumber = "";
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return new UUID(androidId.hashCode(), deviceId.hashCode() << 32 | simSerialNumber.hashCode()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static Bitmap downloadBitmap(String str) {
        IOException e;
        StringBuilder sb;
        Bitmap bitmap = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 10240);
            // decodeStream gives null for data it cannot decode; malformed URLs and I/O errors are
            // logged and also return null.
            Bitmap decodeStream = BitmapFactory.decodeStream(bufferedInputStream);
            bufferedInputStream.close();
            bitmap = decodeStream;
        } catch (MalformedURLException ex) {
            e = ex;
            sb = new StringBuilder();
            AppLog.error("SystemUtil", sb.append("downloadBitmapImage:").append(e.getMessage()).toString(), e);
            return bitmap;
        } catch (IOException ex) {
            e = ex;
            sb = new StringBuilder();
            AppLog.error("SystemUtil", sb.append("downloadBitmapImage:").append(e.getMessage()).toString(), e);
            return bitmap;
        }
        return bitmap;
    }

    // Value of the Spns-Authorization header that PushHttpClient sends; the same value
    // OpenNotifier and PushService send: the app's package name.
    private static String authToken = "";

    /**
     * Must run before getAuthToken, which otherwise returns the empty initial value.
     */
    public static void loadConfig(Context context) {
        authToken = context.getPackageName();
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static String getConstantString() {
        return PushService.iconName;
    }

    /**
     * Scans at most maxNum running tasks and returns the index of the first whose top activity
     * class name contains packageName, or -1 if none does.
     */
    public static int findTaskIndex(Context context, String packageName, int maxNum) {
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(maxNum);
        for (int i = 0; i < runningTasks.size(); i++) {
            if (runningTasks.get(i).topActivity.getClassName().contains(packageName)) {
                return i;
            }
        }
        return -1;
    }

    public static String getAppVersion(Context context) {
        String str;
        try {
            // Reads the version name of the package chosen by getAppPackageName; an unknown
            // package gives an empty string.
            str = context.getPackageManager().getPackageInfo(getAppPackageName(context), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }

    public static String getDeviceIdentifier(Context context) {
        try {
            // Before Q this reads the telephony device ID directly, with no UUID fallback; any
            // exception yields an empty string.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Settings.Secure.getString(context.getContentResolver(), "android_id") : ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppPackageName(Context context) {
        String str = "";
        // A non-empty PushService.appName wins over the context's own package name.
        if (PushService.appName != null && PushService.appName.length() > 0) {
            return PushService.appName;
        }
        try {
            str = context.getApplicationContext().getPackageName();
        } catch (Exception e) {
            AppLog.error("SystemUtil", "getPakageName:" + e.getMessage(), e);
        }
        return str;
    }

    public static String getBaseUrl(Context context) {
        String str = "";
        if (PushService.serverUrl != null && PushService.serverUrl.length() > 0) {
            return PushService.serverUrl;
        }
        try {
            // Otherwise reads the baseURL meta-data entry. A missing entry gives null, and a
            // failed lookup leaves the empty string.
            str = context.getApplicationContext().getPackageManager().getApplicationInfo(getAppPackageName(context), PackageManager.GET_META_DATA).metaData.getString("baseURL");
        } catch (Exception e) {
            AppLog.error("SystemUtil", "getBaseURL:" + e.getMessage(), e);
        }
        return str;
    }

    public static String getBigTextFlag(Context context) {
        String str = "";
        try {
            str = context.getApplicationContext().getPackageManager().getApplicationInfo(getAppPackageName(context), PackageManager.GET_META_DATA).metaData.getString("BigTextYn");
        } catch (Exception e) {
            AppLog.error("SystemUtil", "getBigTextYn:" + e.getMessage(), e);
        }
        return str;
    }

    public static boolean isEncryptEnabled(Context context) {
        try {
            // Only the exact value Y enables encryption; a missing entry, any other value or a
            // lookup failure gives false.
            return "Y".equals(context.getApplicationContext().getPackageManager().getApplicationInfo(getAppPackageName(context), PackageManager.GET_META_DATA).metaData.getString("EnableEncryptYn"));
        } catch (Exception e) {
            AppLog.error("SystemUtil", "EnableEncryptYn:" + e.getMessage(), e);
            return false;
        }
    }

    public static int getPushIconId(Context context) {
        int i = 0;
        try {
            // Takes the last path segment of the pushIcon meta-data and drops everything from its
            // first dot, so res/drawable/icon.png becomes icon, then resolves that as a drawable.
            // getIdentifier gives 0 when no such resource exists, as does any failure.
            String[] split = ((String) context.getApplicationContext().getPackageManager().getApplicationInfo(getAppPackageName(context), PackageManager.GET_META_DATA).metaData.get("pushIcon")).split("/");
            String str = split[split.length - 1].split("\\.")[0];
            i = context.getResources().getIdentifier(str, "drawable", getAppPackageName(context));
            return i;
        } catch (Exception e) {
            AppLog.error("SystemUtil", "getPushIconId:" + e.getMessage(), e);
            return i;
        }
    }
}
