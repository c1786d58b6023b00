package com.cj.twosome.Activity.Common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cj.twosome.R;

import app.util.Logger;
import base.BaseActivity;

/**
 * 환경설정 화면. Its rows open the PIN pad to set, change or remove the app lock PIN. Leaving it,
 * by its back button or the back key, asks the main screen to reload and closes the screen.
 */
public class TsSettingActivity extends BaseActivity {

    private static final String TAG = "TsSettingActivity";

    /**
     * The main screen, told to reload when the settings close.
     */
    private static SettingListener reloadListener;

    public interface SettingListener {
        void reload();
    }

    /**
     * The field is static, so the listener stays set across instances until it is replaced.
     * Passing null turns the reload off.
     */
    public static void setReloadListener(SettingListener listener) {
        reloadListener = listener;
    }

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The ids are compared with if/else, which also works where R ids are not compile-time
            // constants.
            if (id == R.id.setting_applock_set) {
                openAppLock(TsAppLockActivity.PinCodeMode.PINCODE_MODE_SET_PASSWORD);
            } else if (id == R.id.setting_applock_change) {
                openAppLock(TsAppLockActivity.PinCodeMode.PINCODE_MODE_CHANGE_PASSWORD);
            } else if (id == R.id.setting_applock_remove) {
                openAppLock(TsAppLockActivity.PinCodeMode.PINCODE_MODE_REMOVE_PASSWORD);
            } else if (id == R.id.btn_setting_back) {
                closeSettings();
            }
        }
    };

    private void openAppLock(TsAppLockActivity.PinCodeMode mode) {
        Logger.debug(TAG, "openAppLock() mode: " + mode);
        Intent intent = new Intent(this, TsAppLockActivity.class);
        // Uses the same "PinCodeMode" extra key as TestActivity.
        intent.putExtra("PinCodeMode", mode);
        startActivity(intent);
    }

    private void closeSettings() {
        // Only the back button and the back key come through here. A screen closed any other way
        // does not ask for a reload.
        if (reloadListener != null) {
            reloadListener.reload();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called because closeSettings finishes the screen itself.
        closeSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.btn_setting_back).setOnClickListener(rowClickListener);
        findViewById(R.id.setting_applock_set).setOnClickListener(rowClickListener);
        findViewById(R.id.setting_applock_change).setOnClickListener(rowClickListener);
        findViewById(R.id.setting_applock_remove).setOnClickListener(rowClickListener);
    }
}
