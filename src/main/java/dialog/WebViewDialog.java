/*
 * Hosts a TsWebView in a full-screen dialog with an optional row of buttons. onCreate turns on
 * whole-document drawing, inflates the layout, builds the buttons from the array given to the
 * constructor, and only then looks up the web view. Callers reach the web view through getWebView,
 * which returns null until onCreate has run. A button click passes its id to the listener and
 * dismisses.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cj.twosome.Component.WebView.TsWebView;
import com.cj.twosome.R;

import app.util.AppUtils;

public class WebViewDialog extends Dialog {

    /**
     * Assigned only in onCreate, so load content after the dialog is shown.
     */
    private TsWebView webView;
    private WebViewDialogButton[] buttons;

    public WebViewDialog(Context context) {
        this(context, "", null);
    }

    public static class WebViewDialogButton {
        private String text;
        private int buttonId;
    }

    /**
     * Only buttons is stored; the url argument is not read.
     */
    public WebViewDialog(Context context, String url, WebViewDialogButton[] buttons) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.buttons = buttons;
    }

    private OnClickListener listener;

    private void createButtons() {
        if (buttons == null)
            return;

        LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.btn_full_screen_dialog);
        for (final WebViewDialogButton ci : buttons) {
            Button btn = new Button(getContext());
            btn.setGravity(Gravity.CENTER);
            btn.setText(ci.text);

            // Width 0 with weight 1 shares the row equally; the height is 48dp and the margins are
            // 16dp on each side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(48.0F));
            lp.weight = 1.0f;
            int margin = AppUtils.dpToPx(16.0F);
            lp.setMargins(margin, margin, margin, margin);
            btn.setLayoutParams(lp);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            btn.setTypeface(btn.getTypeface(), Typeface.BOLD);
            btn.setTextColor(getContext().getResources().getColor(R.color.twosome_color_white));
            btn.setBackgroundColor(getContext().getResources().getColor(R.color.twosome_color_black));

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Skipped when no listener is set, so the click only dismisses.
                        listener.onClick(WebViewDialog.this, ci.buttonId);
                    }
                    dismiss();
                }
            });
            buttonsContainer.addView(btn);
        }
    }

    public TsWebView getWebView() {
        return webView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the WebView draw the full document rather than only its visible part. It must run
        // before any WebView is created, so it comes before the layout is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.layout_webview);

        if (buttons != null)
            createButtons();

        // Looked up after the buttons are added; the cast requires the layout's webview element to
        // be a TsWebView.
        webView = (TsWebView) findViewById(R.id.webview);
    }
}
