/*
 * Shows a full-screen image with an optional row of buttons. The chained setters store the image
 * resource, description, buttons and listener, and onCreate reads them, so they must be called
 * before the dialog is first shown. A button click reports that button's id to the listener and
 * then closes the dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cj.twosome.R;

import app.util.AppUtils;

public class ImageDialog extends Dialog {

    /**
     * Stays 0 until setImageRes is called; onCreate passes it to setImageResource unchanged.
     */
    int imageRes;
    String contentDescription;

    /**
     * Kept as given, so an empty array creates no buttons, and the order of the array is the order
     * in the row.
     */
    ImageDialogButton[] buttons;

    public ImageDialog setButtons(ImageDialogButton... buttons) {
        this.buttons = buttons;
        return this;
    }

    public ImageDialog setImageRes(int res) {
        this.imageRes = res;
        return this;
    }

    public ImageDialog setContentDescription(String text) {
        this.contentDescription = text;
        return this;
    }

    public ImageDialog setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public static class ImageDialogButton {
        private String text;
        /**
         * The value handed to the listener as its which argument; it defaults to 0 when
         * setButtonId is never called.
         */
        private int buttonId;

        public ImageDialogButton setText(String text) {
            this.text = text;
            return this;
        }

        public ImageDialogButton setButtonId(int id) {
            this.buttonId = id;
            return this;
        }
    }


    public ImageDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    private DialogInterface.OnClickListener listener;

    /**
     * Needs the layout from onCreate, since the container is looked up in it.
     */
    private void createButtons() {
        if (buttons == null)
            return;

        LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.btn_full_screen_dialog);
        for (final ImageDialogButton ci : buttons) {
            Button btn = new Button(getContext());
            btn.setGravity(Gravity.CENTER);
            btn.setText(ci.text);

            // Width 0 with weight 1 splits the row evenly, with a 48dp height and a 16dp margin on
            // every side of each button.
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
                        // The listener is optional; without it, a click only dismisses.
                        listener.onClick(ImageDialog.this, ci.buttonId);
                    }
                    dismiss();
                }
            });
            buttonsContainer.addView(btn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_imageview);

        // Buttons are built right after the layout is inflated, before the image is set.
        if (buttons != null)
            createButtons();

        ImageView img = (ImageView) findViewById(R.id.img_full_screen_dialog);
        img.setImageResource(imageRes);

        // A null description leaves the ImageView's own description in place.
        if (contentDescription != null) {
            img.setContentDescription(contentDescription);
        }
    }

}
