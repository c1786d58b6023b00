/*
 * A BaseDialog with any number of buttons, built through MultiButtonDialogBuilder. The builder
 * collects buttons, message and listener, and build passes them to the constructor, which copies
 * them into the inherited fields. When BaseDialog.onCreate calls setupButtons, missing buttons
 * become a Cancel/OK pair. A click reports the button's type to the listener.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cj.twosome.R;

import app.util.Logger;

public class MultiButtonDialog extends BaseDialog {
    private static final String TAG = MultiButtonDialog.class.getSimpleName();
    /**
     * Initially false, which makes each click dismiss the dialog after the listener runs.
     */
    private boolean keepOpen = false;
    private Context context;
    private ButtonInfo[] buttons;

    public static class MultiButtonDialogBuilder {
        private String title;
        private CharSequence message;
        private View contentView;

        private ButtonInfo[] buttons;

        private OnClickListener listener;
        private Context context;

        public MultiButtonDialogBuilder(Context context) {
            this.context = context;
        }


        /**
         * Title and contentView are passed as the builder holds them, null unless assigned.
         */
        public MultiButtonDialog build() {
            return new MultiButtonDialog(
                    this.context,
                    this.buttons,
                    this.title,
                    this.message,
                    this.contentView,
                    this.listener);
        }

        public MultiButtonDialogBuilder setButtons(ButtonInfo... buttons) {
            this.buttons = buttons;
            return this;
        }


        public MultiButtonDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MultiButtonDialogBuilder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public MultiButtonDialog(Context context, ButtonInfo[] btn, String title, CharSequence message, View contentView, OnClickListener listener) {
        super(context);
        this.context = context;
        this.buttons = btn;
        this.title = title;
        this.message = message;
        this.contentView = contentView;
        this.listener = listener;
    }

    /**
     * The negative button is created first, so Cancel comes before OK in the container.
     */
    private void initDefaultButtons() {
        buttons = new ButtonInfo[2];
        buttons[0] = new ButtonInfo(BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel));
        buttons[1] = new ButtonInfo(BUTTON_POSITIVE, context.getResources().getString(R.string.ok));
    }

    @Override
    protected void setupButtons() {
        // A null array gets the defaults; an empty array is kept and gives no buttons.
        if (this.buttons == null) {
            initDefaultButtons();
        }
        Logger.debug(TAG, "attr_btn : " + buttons);

        LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.buttons_container);
        for (final ButtonInfo ci : buttons) {
            Button btn = createButton(ci);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports buttonType, so with the defaults the listener sees
                        // BUTTON_NEGATIVE for Cancel and BUTTON_POSITIVE for OK.
                        listener.onClick(MultiButtonDialog.this, ci.buttonType);
                    }
                    if (!keepOpen)
                        dismiss();
                }
            });
            buttonsContainer.addView(btn);
        }
    }


}
