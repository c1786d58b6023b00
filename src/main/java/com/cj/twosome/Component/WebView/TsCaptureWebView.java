package com.cj.twosome.Component.WebView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Web view of the test screen whose page is saved as an image; it is set up like TsWebView.
 */
public class TsCaptureWebView extends TsWebView {

    /**
     * Inflated from layouts only; TsWebView's constructor applies the shared settings to it too.
     */
    public TsCaptureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
