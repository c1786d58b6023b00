package bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Object added to the web view under "TsJSInterface". Page script calls callNative with a JSON
 * string and getViewHeight with the page height; both are handed to the callback on the UI thread.
 * It also remembers, per command name, the script function that receives the command's reply.
 */
public class JsInterface {
    private final Activity activity;
    /**
     * A concurrent map, since registration and lookup may happen on different threads.
     */
    private final Map<String, String> callbackNames = new ConcurrentHashMap<String, String>();
    private Callback callback;

    public interface Callback {
        void onViewHeight(float viewHeight);

        void onNativeCall(String params);
    }

    /**
     * webView is the view this object is added to; replies go out through JsBridge, which is given
     * the view at each call, so only the activity is kept.
     */
    public JsInterface(Activity activity, WebView webView) {
        this.activity = activity;
    }

    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    /**
     * Script calls arrive on the bridge thread; the callback shows dialogs and starts screens, so it
     * runs on the UI thread.
     */
    @JavascriptInterface
    public void callNative(final String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so that a setCallback(null) between the check and the
                // call cannot cause a null dereference.
                Callback cb = callback;
                if (cb != null) {
                    cb.onNativeCall(params);
                }
            }
        });
    }

    @JavascriptInterface
    public void getViewHeight(final float height) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Callback cb = callback;
                if (cb != null) {
                    cb.onViewHeight(height);
                }
            }
        });
    }

    public void registerCallback(String name, String callbackName) {
        // ConcurrentHashMap rejects null keys and values, so those calls are ignored rather than
        // allowed to throw.
        if (name == null || callbackName == null) {
            return;
        }
        // A second registration for the same command replaces the first.
        callbackNames.put(name, callbackName);
    }

    /**
     * Returns the script function registered for the command, or null if none was.
     */
    public String getCallbackName(String name) {
        if (name == null) {
            return null;
        }
        return callbackNames.get(name);
    }
}
