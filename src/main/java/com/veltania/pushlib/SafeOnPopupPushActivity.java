/*
 * Shows a push message as a full-screen popup image that the user can tap or close. onCreate reads
 * a serialized PushData from the launching intent's "pushInfo" extra and downloads its "IMG_URL"
 * image in the background. Once the image arrives, the layout is built and the imageView and
 * closeButton fields are set. onClick compares the clicked view against those fields. Tapping the
 * image opens "WEB_URL" when it is present, and either view then ends the activity.
 */
package com.veltania.pushlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.push.PushData;

import messaging.AppUtils;

public class SafeOnPopupPushActivity extends Activity implements View.OnClickListener {

    /**
     * Both views are null until the download succeeds, so clicks can only be matched after the
     * layout exists.
     */
    ImageView imageView;
    Button closeButton;

    PushData pushInfo;

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // the close button only dismisses the popup
        } else if (v == imageView) {
            // An empty or absent WEB_URL skips the VIEW intent, but the popup still finishes
            // below.
            if (!TextUtils.isEmpty(pushInfo.getValue("WEB_URL"))) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(pushInfo.getValue("WEB_URL")));
                startActivity(intent);
            }
        } else {
            // Clicks from any other view leave the popup open.
            return;
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // A missing intent, extras bundle or pushInfo ends the activity before any download
        // starts, so pushInfo is non-null inside the task.
        Intent prevIntent = getIntent();
        if (prevIntent == null) {
            finish();
            return;
        }

        Bundle bundle = prevIntent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        pushInfo = (PushData)bundle.getSerializable("pushInfo");
        if(pushInfo == null) {
            finish();
            return;
        }

        // doInBackground runs off the main thread for the network fetch, and onPostExecute runs on
        // the UI thread, where the views are built.
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                return AppUtils.downloadBitmap(pushInfo.getValue("IMG_URL"));
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                // A failed download finishes the activity without ever showing a layout.
                if(result == null) {
                    finish();
                    return;
                }

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Keeps a 50dp margin inside the screen on each axis.
                double maxWidth = dm.widthPixels - (50 * dm.density);
                double maxHeight = dm.heightPixels - (50 * dm.density);

                double imageWidth = 400, imageHeight = 600, nextWidth, nextHeight;
                // Grows a 400x600 box by 10% steps while both next sizes stay under the limits,
                // keeping a 2:3 ratio whatever the bitmap's shape. For example, at 1080x1920 with
                // density 3 the limits are 930x1770, eight steps reach about 857x1286, and the
                // ninth width of about 943 stops the loop.
                while(imageWidth < maxWidth || imageHeight < maxHeight) {
                    nextWidth = imageWidth * 1.1;
                    nextHeight = imageHeight * 1.1;
                    if((nextWidth < maxWidth && nextHeight < maxHeight)) {
                        imageWidth = nextWidth;
                        imageHeight = nextHeight;
                    } else {
                        break;
                    }
                }

                // Shrinks by 10% steps only while both next sizes still exceed the limits, and
                // stops as soon as either would fit.
                while(imageWidth > maxWidth || imageHeight > maxHeight) {
                    nextWidth = imageWidth * 0.9;
                    nextHeight = imageHeight * 0.9;
                    if(nextWidth > maxWidth && nextHeight > maxHeight) {
                        imageWidth = nextWidth;
                        imageHeight = nextHeight;
                    } else {
                        break;
                    }
                }

                RelativeLayout mainLayout = new RelativeLayout(SafeOnPopupPushActivity.this);
                mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // An alpha of 125 out of 255 gives a half-transparent black scrim around the
                // image.
                mainLayout.setBackgroundColor(Color.argb(125, 0, 0, 0));
                mainLayout.setGravity(Gravity.CENTER);

                imageView = new ImageView(SafeOnPopupPushActivity.this);
                RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams((int) imageWidth, (int) imageHeight);
                imageView.setLayoutParams(imageViewLayoutParams);
                imageView.setImageBitmap(result);
                imageView.setId(12); // anchor for the close button's layout rules
                // FIT_XY stretches the bitmap to the computed 2:3 box.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setOnClickListener(SafeOnPopupPushActivity.this);
                mainLayout.addView(imageView);

                RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams((int) (30 * dm.density), (int) (30 * dm.density));
                // Pins the 30dp square button to the image's top-right corner.
                closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 12);
                closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 12);
                // These margins are raw pixels, not density-scaled.
                closeButtonLayoutParams.setMargins(0, 20, 20, 0);

                closeButton = new Button(SafeOnPopupPushActivity.this);
                closeButton.setLayoutParams(closeButtonLayoutParams);
                closeButton.setOnClickListener(SafeOnPopupPushActivity.this);
                closeButton.setPadding(0, 0, 0, 0);
                closeButton.setGravity(Gravity.CENTER);
                closeButton.setBackgroundColor(Color.argb(125, 0, 0, 0));
                closeButton.setTextColor(Color.WHITE);
                closeButton.setText("X");
                mainLayout.addView(closeButton);

                setContentView(mainLayout);
            }
        }.execute();
    }
}
