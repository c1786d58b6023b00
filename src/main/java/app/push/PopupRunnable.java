/*
 * Finishes a push after the server reply arrives. The reply JSON, if any, is stored as text under
 * "detail" in the callback's PushData, and then the service's shouldShowNotification gate decides
 * whether anything appears. Inside that gate a popup activity may start first, and the system
 * notification is posted whether or not the popup started.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import messaging.AppUtils;

import com.veltania.pushlib.SafeOnPopupPushActivity;

import org.json.JSONObject;

class PopupRunnable implements Runnable {
    final PushResponseCallback callback;
    final JSONObject detail;

    PopupRunnable(PushResponseCallback callback, JSONObject detail) {
        this.callback = callback;
        this.detail = detail;
    }

    @Override
    public void run() {
        PushData pushData = callback.data;

        if (this.detail != null) {
            pushData.putValue("detail", this.detail.toString());
        }

        if (callback.pushService.shouldShowNotification(
                callback.context, callback.message, pushData)) {
            // The popup needs all three: POPUP_YN exactly "Y", shouldShowPopup returning true, and
            // a non-negative index from AppUtils.findTaskIndex.
            if ("Y".equals(pushData.getValue("POPUP_YN"))) {
                if (callback.pushService.shouldShowPopup(callback.context, callback.message, pushData)) {
                    Context context = callback.context;
                    if (AppUtils.findTaskIndex(context, AppUtils.getAppPackageName(context), 1) >= 0) {
                        callback.pushService.startActivity(new Intent(callback.context, SafeOnPopupPushActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("pushInfo", pushData));
                    }
                }
            }
            PushService.showNotification(
                    callback.context, pushData, System.currentTimeMillis());
        }
    }
}
