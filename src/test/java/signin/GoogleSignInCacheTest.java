/*
 * Checks that GoogleSignInCache reads the default account from the sign-in SharedPreferences file.
 * The defaultGoogleSignInAccount key names an id, and the key googleSignInAccount: followed by
 * that id holds the account's stored string.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInCacheTest {
    @Test
    public void readsTheStoredDefaultAccount() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = ctx.getSharedPreferences("com.google.android.gms.signin", 0);
        GoogleSignInCache cache = GoogleSignInCache.getInstance(ctx);
        // With nothing stored yet there is no account, so the cache gives null.
        assertNull(cache.getSignInAccount());
        GoogleSignInAccount saved = GoogleSignInAccount.zaa("id1", null, "a@b.c", "A", null, null, null,
                Long.MAX_VALUE / 1000, "obf1", Collections.emptySet());
        // The stored string is what saved.zad() returns, and commit writes at once, so the next
        // read sees both keys.
        prefs.edit().putString("defaultGoogleSignInAccount", "obf1").putString("googleSignInAccount:obf1", saved.zad()).commit();
        assertEquals("a@b.c", cache.getSignInAccount().getEmail());
        prefs.edit().putString("googleSignInAccount:obf1", "{not json").commit();
        // Stored text that cannot be parsed gives null rather than throwing.
        assertNull(cache.getSignInAccount());
    }
}
