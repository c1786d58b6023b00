/*
 * Reads a cached Google sign-in account from a private shared-preferences file. A single instance,
 * created from the application context under a static lock, serves all callers, and reads go
 * through a per-instance lock. The default account ID stored under one key names a second,
 * prefixed key that holds the account JSON.
 */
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
    @GuardedBy("prefsLock")
    private final SharedPreferences prefs;
    private final Lock prefsLock = new ReentrantLock();
    @GuardedBy("instanceLock")
    private static GoogleSignInCache instance;

    GoogleSignInCache(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // The application context is kept, so the singleton does not hold whichever
                // context first asked for it.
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

    private static final String makeKey(String prefix, String id) {
        // Joins the parts as prefix:id; String.valueOf turns a null id into the text null instead
        // of failing.
        return new StringBuilder(prefix.length() + 1 + String.valueOf(id).length()).append(prefix).append(":").append(id).toString();
    }

    protected final String getString(String key) {
        this.prefsLock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.prefsLock.unlock();
        }
    }

    public GoogleSignInAccount getSignInAccount() {
        GoogleSignInAccount googleSignInAccount = null;
        String accountId = getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(accountId)) {
            String accountJson = getString(makeKey("googleSignInAccount", accountId));
            if (accountJson != null) {
                try {
                    // Malformed JSON is swallowed, so the method returns null, just as when no
                    // account ID or JSON is stored.
                    googleSignInAccount = GoogleSignInAccount.zab(accountJson);
                } catch (JSONException e) {
                }
            }
        }
        return googleSignInAccount;
    }
}
