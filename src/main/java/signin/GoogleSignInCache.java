package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class GoogleSignInCache {
    private static final Lock instanceLock = new ReentrantLock();
    @GuardedBy("mLk")
    private final SharedPreferences prefs;
    private final Lock prefsLock = new ReentrantLock();
    @GuardedBy("sLk")
    private static GoogleSignInCache instance;

    GoogleSignInCache(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            GoogleSignInCache googleSignInCache = instance;
            instanceLock.unlock();
            return googleSignInCache;
        } catch (Throwable th) {
            instanceLock.unlock();
            throw th;
        }
    }

    private static final String makeKey(String str, String str2) {
        return new StringBuilder(str.length() + 1 + String.valueOf(str2).length()).append(str).append(":").append(str2).toString();
    }

    protected final String getString(String str) {
        this.prefsLock.lock();
        try {
            return this.prefs.getString(str, null);
        } finally {
            this.prefsLock.unlock();
        }
    }

    public GoogleSignInAccount getSignInAccount() {
        GoogleSignInAccount googleSignInAccount = null;
        String string = getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(string)) {
            String string2 = getString(makeKey("googleSignInAccount", string));
            if (string2 != null) {
                try {
                    googleSignInAccount = GoogleSignInAccount.zab(string2);
                } catch (JSONException e) {
                }
            }
        }
        return googleSignInAccount;
    }
}
