/*
 * Binds the activity_testwebview layout and exposes its two web views, while still requiring the
 * address bar, copy button, test button and URL field to be present. inflate and bind follow the
 * same pattern as the activity binding: inflate without attaching, optionally add the root to the
 * parent, then look up each child by id and throw on the first one that is absent. The root is
 * cast to RelativeLayout before any lookup, so a root of another type fails immediately.
 */
package app.test;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cj.twosome.Component.WebView.TsCaptureWebView;
import com.cj.twosome.Component.WebView.TsWebView;
import com.cj.twosome.R;

import viewbinding.ViewLookup;

/** Viewbinding */
public final class WebViewTestBinding {
  /**
   * The same object as the view passed to bind, typed as RelativeLayout.
   */
  private final RelativeLayout rootView;

  public final TsCaptureWebView captureWebView;

  public final TsWebView webView;

  private WebViewTestBinding(RelativeLayout rootView, RelativeLayout rootLayout,
      RelativeLayout addressBar, TsCaptureWebView captureWebView,
      ImageButton copyUrl, Button test, EditText urlAddress,
      TsWebView webView) {
    this.rootView = rootView;
    this.captureWebView = captureWebView;
    this.webView = webView;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static WebViewTestBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WebViewTestBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_testwebview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebViewTestBinding bind(View rootView) {
    RelativeLayout rootLayout = (RelativeLayout) rootView;
    int id;
    // Each id is set before its lookup, so the first null leaves id naming the absent view. For
    // example, if copyUrl is missing, id is R.id.copyUrl and test, url_address and webview are
    // never searched.
    missingId: {
      id = R.id.addressBar;
      RelativeLayout addressBar = (RelativeLayout) ViewLookup.findChildViewById(rootView, id);
      if (addressBar == null) {
        break missingId;
      }

      id = R.id.capture_webview;
      TsCaptureWebView captureWebView = (TsCaptureWebView) ViewLookup.findChildViewById(rootView, id);
      if (captureWebView == null) {
        break missingId;
      }

      id = R.id.copyUrl;
      ImageButton copyUrl = (ImageButton) ViewLookup.findChildViewById(rootView, id);
      if (copyUrl == null) {
        break missingId;
      }

      id = R.id.test;
      Button test = (Button) ViewLookup.findChildViewById(rootView, id);
      if (test == null) {
        break missingId;
      }

      id = R.id.url_address;
      EditText urlAddress = (EditText) ViewLookup.findChildViewById(rootView, id);
      if (urlAddress == null) {
        break missingId;
      }

      id = R.id.webview;
      TsWebView webView = (TsWebView) ViewLookup.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast root is passed twice, once as the binding root and once as the root layout.
      return new WebViewTestBinding(rootLayout, rootLayout, addressBar, captureWebView, copyUrl,
          test, urlAddress, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
