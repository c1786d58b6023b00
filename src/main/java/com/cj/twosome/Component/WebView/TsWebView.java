package com.cj.twosome.Component.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's web view. Every instance, also the popup's that nobody configures, starts with the
 * settings the pages rely on: script, DOM storage, window.open() popups (without these two
 * onCreateWindow never fires).
 */
public class TsWebView extends WebView {

    /**
     * Made from layouts only.
     */
    public TsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs in the constructor, so even a web view nobody configures afterwards has these
        // settings.
        applyDefaults();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void applyDefaults() {
        // WebSettings belongs to this one web view, so every new instance has to apply the
        // defaults again.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
