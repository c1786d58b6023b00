/*
 * Checks the home-screen widget end to end under Robolectric. A TsWidget is placed through
 * ShadowAppWidgetManager and sent the standard update broadcast for its ids; tapping its view must
 * then start TsIntroActivity.
 */
package com.cj.twosome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cj.twosome.Activity.Common.TsIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class TsWidgetTest {

    @Test
    public void updatedWidgetTapOpensIntro() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        // Placed by the home screen, which binds it through onUpdate.
        int id = shadow.createWidget(TsWidget.class, R.layout.widget_layout);
        // The update broadcast the intro sends after login.
        Intent update = new Intent(app, TsWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ids are read back from the manager, so the broadcast names the widget just created.
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(new ComponentName(app, TsWidget.class)));
        app.sendBroadcast(update);
        // The broadcast is delivered on the main looper, and idling runs it so the receiver sets
        // the click action before performClick.
        shadowOf(Looper.getMainLooper()).idle();
        shadow.getViewFor(id).performClick();
        // getNextStartedActivity returns the intent that the tap launched.
        assertEquals(TsIntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
