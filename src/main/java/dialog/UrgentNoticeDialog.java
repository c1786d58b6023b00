/*
 * Shows a full-screen notice with a title, an HTML message and a row of buttons that close the
 * dialog. Buttons and listener are stored through chained setters and read in onCreate, where the
 * layout is inflated and the buttons are created. setTitle and setMessage write straight into
 * views of that layout, so they work only after onCreate has run. A button click passes its id to
 * the listener and then dismisses.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.twosome.R;

import app.util.AppUtils;

public class UrgentNoticeDialog extends Dialog {

    public static class UrgentNoticeButton {
        private String text;
        private int buttonId;

        public UrgentNoticeButton setText(String text) {
            this.text = text;
            return this;
        }

        public UrgentNoticeButton setButtonId(int id) {
            this.buttonId = id;
            return this;
        }
    }

    /**
     * Null from the one-argument constructor, which gives no buttons unless setButtons is called
     * before showing.
     */
    private UrgentNoticeButton[] buttons;

    public UrgentNoticeDialog(Context context) {
        this(context, "", null);
    }

    /**
     * Only buttons is stored; the url argument is not read.
     */
    public UrgentNoticeDialog(Context context, String url, UrgentNoticeButton[] buttons) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.buttons = buttons;
    }

    private OnClickListener listener;

    private void createButtons() {
        if (buttons == null)
            return;

        LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.btn_full_screen_dialog);
        for (final UrgentNoticeButton ci : buttons) {
            Button btn = new Button(getContext());
            btn.setGravity(Gravity.CENTER);
            btn.setText(ci.text);

            // Each button gets an equal share of the row's width, a 48dp height and a 16dp margin
            // on all sides.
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
                        // The which argument is the button's id, or 0 when setButtonId was never
                        // called.
                        listener.onClick(UrgentNoticeDialog.this, ci.buttonId);
                    }
                    dismiss();
                }
            });
            buttonsContainer.addView(btn);
        }
    }

    public UrgentNoticeDialog setButtons(UrgentNoticeButton... buttons) {
        this.buttons = buttons;
        return this;
    }

    /**
     * Renders the text through Html.fromHtml so markup in it becomes styled text. Before onCreate
     * the view lookup returns null and this throws.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(R.id.noti_content)).setText(Html.fromHtml(message));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public UrgentNoticeDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Like setMessage, it needs the inflated layout, so it must be called after onCreate.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.noti_title)).setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_urgent_noti);
        // Buttons are created only when an array was provided before showing; later calls to
        // setButtons add nothing.
        if (buttons != null)
            createButtons();
    }
}
