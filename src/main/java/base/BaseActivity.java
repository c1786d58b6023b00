package base;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.cj.twosome.R;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;
import app.util.Logger;
import dialog.BaseDialog;
import dialog.MultiButtonDialog;
import dialog.SingleButtonDialog;
import helper.PermissionHelper;

/**
 * Base of the app's screens. It readies AppUtils for the dialogs and preferences, reads the
 * transition chosen by the starting screen, keeps the runtime permissions a screen needs and shows
 * the shared permission and network error dialogs.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /**
     * Request code of requestMissingPermissions; onRequestPermissionsResult of a screen checks it.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Assigned, registered and unregistered by the subclass itself.
     */
    protected BroadcastReceiver broadcastReceiver;

    /**
     * Permission name to its last known state (PackageManager.PERMISSION_GRANTED or _DENIED).
     */
    protected Map<String, Integer> requiredPermissions = new HashMap<>();

    /**
     * True when the screen was opened again from the recent apps list. Its intent then is the old
     * one, so widget or push extras in it were handled before and must not be handled again.
     */
    protected boolean skipIntentHandling = false;

    /**
     * Null keeps the system transition; ANIMATION_FADE fades the screen out on finish.
     */
    protected StartActivityParam.AnimationType transitionType;

    private Dialog permissionSettingDialog;
    private Dialog networkErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialogs and preferences go through AppUtils, which needs the application context.
        AppUtils.init(getApplicationContext());

        Intent intent = getIntent();
        // hasExtra is checked first. An extra of another type under this name makes the cast throw
        // ClassCastException.
        if (intent != null && intent.hasExtra("START_ACTIVITY_ANIMATION")) {
            //noinspection deprecation
            transitionType = (StartActivityParam.AnimationType) intent.getSerializableExtra("START_ACTIVITY_ANIMATION");
        }
        // Set from the intent that created the screen, before any subclass reads it.
        skipIntentHandling = isLaunchedFromHistory(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent still returns the first intent, while this flag
        // follows the new one.
        skipIntentHandling = isLaunchedFromHistory(intent);
    }

    @Override
    protected void onDestroy() {
        // The shared dialogs are closed so their windows do not outlive the screen.
        dismissDialog(permissionSettingDialog);
        dismissDialog(networkErrorDialog);
        // The dialogs are closed before super.onDestroy, while the window still exists.
        super.onDestroy();
    }

    @Override
    public void finish() {
        // overridePendingTransition right after finish sets the animation for this closing
        // transition.
        super.finish();
        if (transitionType == StartActivityParam.AnimationType.ANIMATION_FADE) {
            overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
        }
    }

    private boolean isLaunchedFromHistory(Intent intent) {
        // The system sets this flag when the task is brought back from the recent apps list.
        return intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    /**
     * Fills requiredPermissions with the permissions the app needs from its start and their current
     * state; it does not ask for them. The device ID is read through the telephony service below
     * Android 10, and notifications need the user's consent from Android 13.
     */
    protected void checkStartPermission() {
        // Q is Android 10 (API 29), so READ_PHONE_STATE is tracked only below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requiredPermissions.put(Manifest.permission.READ_PHONE_STATE,
                    PermissionHelper.check(this, Manifest.permission.READ_PHONE_STATE));
        }
        // TIRAMISU is Android 13 (API 33), the first version where POST_NOTIFICATIONS is a runtime
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions.put(Manifest.permission.POST_NOTIFICATIONS,
                    PermissionHelper.check(this, Manifest.permission.POST_NOTIFICATIONS));
        }
        Logger.debug(TAG, "checkStartPermission : " + requiredPermissions);
    }

    /**
     * True when every permission in requiredPermissions is granted now.
     */
    protected boolean hasAllPermissions() {
        return PermissionHelper.areAllGranted(this, requiredPermissions);
    }

    /**
     * Asks the system for the permissions in requiredPermissions that are not granted yet.
     */
    protected void requestMissingPermissions() {
        PermissionHelper.request(this, requiredPermissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * Tells the user that permissions are missing and offers the app's system settings page. Only
     * one such dialog is open at a time.
     */
    protected void showPermissionSettingDialog() {
        // A dialog that was closed is rebuilt, while one still showing is kept, so repeated calls
        // never stack dialogs.
        if (permissionSettingDialog != null && permissionSettingDialog.isShowing()) {
            return;
        }

        permissionSettingDialog = new MultiButtonDialog.MultiButtonDialogBuilder(this)
                .setMessage(getString(R.string.base_permission_setting_msg))
                .setButtons(new BaseDialog.ButtonInfo().setText(getString(R.string.base_btn_close)).setButtonType(DialogInterface.BUTTON_NEGATIVE),
                        new BaseDialog.ButtonInfo().setText(getString(R.string.base_btn_setting)).setButtonType(DialogInterface.BUTTON_POSITIVE))
                .setListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package:" URI opens this app's own details page in the system
                            // settings.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).build();

        // The dialog is still built and stored when the screen is finishing; it is just not shown.
        if (!isFinishing()) {
            permissionSettingDialog.show();
        }
    }

    /**
     * Tells the user that the network failed. Only one such dialog is open at a time, however many
     * failures are reported. With finishActivity the screen closes when the dialog is confirmed.
     */
    protected void showNetworkErrorDialog(final boolean finishActivity) {
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            return;
        }

        networkErrorDialog = new SingleButtonDialog.SingleButtonDialogBuilder(this)
                .setMessage(getString(R.string.base_network_error_msg))
                .setListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any other button, or a confirm without finishActivity, only closes the
                        // dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE && finishActivity) {
                            finish();
                        }
                    }
                }).build();

        if (!isFinishing()) {
            networkErrorDialog.show();
        }
    }

    /**
     * Static, so it takes any dialog. Null or hidden dialogs are left alone.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
