/*
 * A BaseDialog with exactly one button, built through SingleButtonDialogBuilder. The builder's
 * values go through the constructor into the inherited fields. BaseDialog.onCreate then calls
 * setupButtons, which makes an OK button of type BUTTON_POSITIVE when none was given. A click
 * reports the button's type and then always dismisses.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cj.twosome.R;

public class SingleButtonDialog extends BaseDialog {
    private ButtonInfo button;
    private Context context;

    public static class SingleButtonDialogBuilder {

        private ButtonInfo buttonInfo;
        private String title;
        private String message;
        private View contentView;
        private OnClickListener listener;
        private Context context;

        public SingleButtonDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Unset builder fields reach the dialog as null, so no title shows and the default button
         * is used.
         */
        public SingleButtonDialog build() {
            return new SingleButtonDialog(this.context, this.buttonInfo, this.title, this.message, this.contentView, this.listener);
        }


        public SingleButtonDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SingleButtonDialogBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }


        public SingleButtonDialogBuilder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public SingleButtonDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Must only store values, because the views do not exist until onCreate runs.
     */
    public SingleButtonDialog(Context context, ButtonInfo button, String title, String message, View view, OnClickListener listener) {
        super(context);
        this.context = context;
        this.button = button;
        this.title = title;
        this.message = message;
        this.contentView = view;
        this.listener = listener;
    }

    /**
     * Needs context, which is saved in the constructor, to read the OK string.
     */
    private void initDefaultButton() {
        button = new ButtonInfo(BUTTON_POSITIVE, context.getResources().getString(R.string.ok));
    }

    @Override
    protected void setupButtons() {
        if (this.button == null) {
            initDefaultButton();
        }

        LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.buttons_container);
        // Gets the shared sizing and colouring, so a positive button without its own colour is
        // drawn in #cd1d28.
        Button btn = createButton(button);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the field at click time, after setupButtons has replaced a null button
                    // with the default.
                    listener.onClick(SingleButtonDialog.this, button.buttonType);
                }
                dismiss();
            }

        });
        buttonsContainer.addView(btn);
    }


}
