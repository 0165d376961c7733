/*
 * Home-screen widget provider whose single button sends a start-closing command to AppService. For
 * each widget id, onUpdate builds RemoteViews from the widget2 layout. It attaches a PendingIntent
 * carrying the from-widget extra and ACTION_START_CLOSING, then pushes the views through
 * AppWidgetManager. From Android O the click starts the service as a foreground service, and
 * earlier releases use a plain service start.
 */
package com.privenex.killalm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.privenex.killalm.R;
import com.privenex.killalm.logic.AppService;

public class Widget2 extends AppWidgetProvider {

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        int flag;
        // Android 12 requires PendingIntents to declare mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2);

        Intent serviceIntent = new Intent(context, AppService.class);
        serviceIntent.putExtra(AppService.ARG_FROM_WIDGET, "");
        serviceIntent.setAction(AppService.ACTION_START_CLOSING);


        // Request codes 11 and 12 keep the two PendingIntents distinct. This one is built on every
        // level but attached only below O.
        PendingIntent pendingIntent = PendingIntent.getService(context, 11, serviceIntent, flag);

        // From O, background apps can't freely start services, so getForegroundService lets the
        // click start AppService in the foreground.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent  pendingIntentForeground= PendingIntent.getForegroundService(context, 12,
                    serviceIntent,
                    flag);
            views.setOnClickPendingIntent(R.id.close_apps, pendingIntentForeground);
        }
        else
            views.setOnClickPendingIntent(R.id.close_apps, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
