package helper;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a build signed with test keys, or an su binary or the
 * Superuser app at one of the usual Android locations.
 */
public final class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    public static boolean isRooted() {
        String buildTags = Build.TAGS;
        // test-keys in Build.TAGS means the build was signed with test keys rather than release
        // keys.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        // Only the fixed Android locations are looked at, not PATH.
        for (String path : SU_PATHS) {
            // The first path that exists ends the check. A path that cannot be reached reads as
            // absent.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
