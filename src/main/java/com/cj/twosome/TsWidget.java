package com.cj.twosome;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.cj.twosome.Activity.Common.TsIntroActivity;

/**
 * Home-screen widget: the app's emblem and name; a tap starts the app through the intro. The
 * intro and the main screen send APPWIDGET_UPDATE after login and logout, and every placed widget
 * is bound again here.
 */
public class TsWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Intent intent = new Intent(context, TsIntroActivity.class);
        // NEW_TASK is needed because the widget starts the activity from outside any activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent for all widgets.
        // FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent open = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Each widget id gets its own RemoteViews, but they all share the same tap intent.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setOnClickPendingIntent(R.id.widget_root, open);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
