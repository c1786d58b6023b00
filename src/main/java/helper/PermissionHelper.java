package helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission checks and requests.
 */
public class PermissionHelper {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * Requests the permissions of the map (keys) that are not granted now; nothing when all are.
     */
    public static void request(Activity activity, Map<String, Integer> permissions, int requestCode) {
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            return;
        }
        // Only the missing permissions are requested, so the arrays in the permission result hold
        // just those.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * True when a permission result holds at least one permission and all of them were granted.
     */
    public static boolean isGranted(String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted, and this counts as not granted.
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every permission of the map (keys) is granted now; the stored values are not read.
     */
    public static boolean areAllGranted(Context context, Map<String, Integer> permissions) {
        return missing(context, permissions).isEmpty();
    }

    // The permissions of the map (keys) that are not granted now
    private static List<String> missing(Context context, Map<String, Integer> permissions) {
        List<String> missing = new ArrayList<String>();
        // The map's iteration order decides the order in which permissions are requested.
        for (String permission : permissions.keySet()) {
            if (check(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
