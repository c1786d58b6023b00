/*
 * A base full-screen dialog that fills a shared layout with an optional title, a scrollable
 * message, custom content and a row of buttons. Subclasses store their data in the protected
 * fields before the dialog is shown, and onCreate reads them once. Buttons come from the
 * setupButtons hook, which is empty here and overridden by subclasses. Those subclasses call
 * createButton, and createButton uses the colour and background helpers for per-button overrides
 * or defaults.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.twosome.R;

import app.util.AppUtils;
import app.util.Logger;

public class BaseDialog extends Dialog {
    private final static String TAG = BaseDialog.class.getSimpleName();
    /**
     * An empty or null title hides the whole title container in onCreate.
     */
    protected String title;
    protected CharSequence message;
    protected OnClickListener listener;
    protected OnKeyListener keyListener;
    protected View contentView;
    /**
     * -1 means no layout resource; updateContent then skips inflation.
     */
    protected int layoutRes = -1;

    /**
     * Describes one button; buttonType is the value passed to the click listener, and -1 in
     * textColor or backgroundRes selects the default.
     */
    public static class ButtonInfo {
        protected String text;
        protected int buttonType;
        protected int textColor = -1;
        protected int backgroundRes = -1;

        public ButtonInfo() {
        }

        public ButtonInfo(int buttonType, String text) {
            this.buttonType = buttonType;
            this.text = text;
        }

        public ButtonInfo setText(String title) {
            this.text = title;
            return this;
        }

        public ButtonInfo setButtonType(int buttonType) {
            this.buttonType = buttonType;
            return this;
        }
    }

    public BaseDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Does nothing when neither a layout resource nor a content view is set, so the container
     * keeps what the dialog layout defines. Otherwise it clears the container and adds the
     * inflated layout first, with contentView below it.
     */
    private void updateContent() {
        if (layoutRes == -1 && contentView == null) {
            return;
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.content_container);
        container.removeAllViews();
        if (layoutRes != -1)
            container.addView(getLayoutInflater().inflate(layoutRes, null));
        if (contentView != null)
            container.addView(contentView);
        container.requestLayout();
        container.invalidate();
    }

    protected void setupButtons() {
    }

    protected Button createButton(final ButtonInfo ci) {
        Button btn = new Button(getContext());
        btn.setGravity(Gravity.CENTER);
        btn.setText(ci.text);

        // Width 0 with weight 1 makes buttons share the row equally, so two buttons each get half;
        // the height is 41.25dp converted to pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(41.25F));
        lp.weight = 1.0f;
        btn.setLayoutParams(lp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        btn.setTextColor(getButtonTextColor(ci));
        btn.setBackgroundResource(getButtonBackground(ci));

        return btn;
    }

    /**
     * Returns a resource id, not a colour value, because the caller passes it to
     * setBackgroundResource.
     */
    protected int getButtonBackground(ButtonInfo ci) {
        if (ci.backgroundRes == -1) {
            return R.color.twosome_color_white;
        }
        return ci.backgroundRes;
    }

    /**
     * The positive button defaults to #cd1d28 and every other type defaults to black; any
     * textColor other than -1 is used as given.
     */
    protected int getButtonTextColor(ButtonInfo ci) {
        if (ci.buttonType == BUTTON_POSITIVE) {
            if (ci.textColor == -1) {
                return Color.parseColor("#cd1d28");
            }
            return ci.textColor;
        } else {
            if (ci.textColor == -1) {
                return Color.parseColor("#000000");
            }
            return ci.textColor;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first because each findViewById below searches this inflated layout.
        setContentView(R.layout.dialog_layout);

        if (TextUtils.isEmpty(title))
            findViewById(R.id.title_container).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.title_text)).setText(title);

        if (message != null) {
            TextView text = (TextView) findViewById(R.id.content);
            text.setText(message);
            text.setMovementMethod(new ScrollingMovementMethod());
        }

        Logger.debug(TAG, "Test");
        findViewById(R.id.buttons_view_h).setVisibility(View.VISIBLE);
        // Buttons are added before the custom content is placed, and both need the layout set
        // above.
        setupButtons();
        updateContent();
        if (keyListener != null) {
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Always returns false so the key event is not consumed and default handling,
                    // such as the back key, still runs after the caller's listener.
                    keyListener.onKey(dialog, keyCode, event);
                    return false;
                }
            });
        }
    }
}
