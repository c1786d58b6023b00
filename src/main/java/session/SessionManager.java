package session;

import app.util.AppUtils;

/**
 * The login session. The access token and member number are kept in the app's preferences under
 * KEY_LOGIN_TOKEN and KEY_MEMBER_NUMBER, so they outlive the process; the advertising ID is only
 * held in memory.
 */
public class SessionManager {

    /**
     * These strings are the preference names, so renaming them loses sessions already saved.
     */
    private static final String KEY_LOGIN_TOKEN = "KEY_LOGIN_TOKEN";
    private static final String KEY_MEMBER_NUMBER = "KEY_MEMBER_NUMBER";

    private static SessionManager instance;

    // Set from a background thread by the intro, read on the main thread.
    private volatile String advertisingId;

    private SessionManager() {
    }

    /**
     * Synchronized so two threads asking at first use still share one instance.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Null when no one is logged in.
     */
    public String getAccessToken() {
        return AppUtils.getString(KEY_LOGIN_TOKEN);
    }

    /**
     * Null when no one is logged in.
     */
    public String getMemberNumber() {
        return AppUtils.getString(KEY_MEMBER_NUMBER);
    }

    /**
     * The token is written before the member number; a null value is stored the same way
     * clearSession stores it.
     */
    public void saveSession(String accessToken, String memberNumber) {
        AppUtils.putString(KEY_LOGIN_TOKEN, accessToken);
        AppUtils.putString(KEY_MEMBER_NUMBER, memberNumber);
    }

    /**
     * Removes the token and member number. The advertising ID is not part of the login and stays.
     */
    public void clearSession() {
        AppUtils.putString(KEY_LOGIN_TOKEN, null);
        AppUtils.putString(KEY_MEMBER_NUMBER, null);
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * Null until setAdvertisingId has run in this process, because the value is never written to
     * preferences.
     */
    public String getAdId() {
        return advertisingId;
    }
}
