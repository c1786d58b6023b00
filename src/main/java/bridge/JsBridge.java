package bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Sends replies to page script: calls the named script function with the JSON data as its
 * argument.
 */
public class JsBridge {
    private static JsBridge instance;

    /**
     * Created on first use under the class lock; the instance keeps no per-view state, so one
     * serves every web view.
     */
    public static synchronized JsBridge getInstance() {
        if (instance == null) {
            instance = new JsBridge();
        }
        return instance;
    }

    /**
     * Runs callbackName(data) in the web view; no argument when data is null. Nothing is sent when
     * the web view or the function name is missing.
     */
    public void send(final WebView webView, String callbackName, JSONObject data) {
        if (webView == null || TextUtils.isEmpty(callbackName)) {
            return;
        }

        // With callbackName "cb" and data {"a":1} the script is cb({"a":1}). The name goes in as
        // is, so it has to be a callable expression.
        final String script = callbackName + "(" + (data == null ? "" : data.toString()) + ")";

        // evaluateJavascript leaves the page's URL as it is, which loadUrl("javascript:") would not.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            // WebView methods must run on the main thread, so calls from any other thread are
            // posted there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }
}
