package com.cj.twosome;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.cj.twosome.Activity.Common.TsIntroActivity;

import app.util.AppUtils;
import app.util.Logger;
import session.SessionManager;

/**
 * Home-screen widget: shows whether a member is logged in and offers an order shortcut. The
 * shortcut starts the app through the intro with the "target_from_widget" extra, which the main
 * screen turns into its start page. The app sends APPWIDGET_UPDATE after login state changes, so
 * every placed widget is redrawn here.
 */
public class TsWidget extends AppWidgetProvider {

    private static final String TAG = "TsWidget";

    private static final String TARGET_ORDER = "order";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The widget may be updated while no screen of the app has run, and the session is read
        // through AppUtils.
        AppUtils.init(context.getApplicationContext());

        boolean loggedIn = SessionManager.getInstance().getAccessToken() != null
                && SessionManager.getInstance().getMemberNumber() != null;
        Logger.debug(TAG, "onUpdate() widgets: " + appWidgetIds.length + ", loggedIn: " + loggedIn);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setTextViewText(R.id.widget_status,
                    context.getString(loggedIn ? R.string.widget_status_login : R.string.widget_status_logout));
            views.setOnClickPendingIntent(R.id.widget_btn_order, createTargetIntent(context, appWidgetId, TARGET_ORDER));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    private PendingIntent createTargetIntent(Context context, int appWidgetId, String target) {
        Intent intent = new Intent(context, TsIntroActivity.class);
        intent.putExtra("target_from_widget", target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
