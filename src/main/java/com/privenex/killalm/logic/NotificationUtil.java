/*
 * Builds and manages the one ongoing notification for the app's service, and has helpers that
 * cancel or replace notifications by id. buildNotification and buildEmptyNotification both go
 * through createNotificationBuilder. It makes sure the low-importance channel exists on API 26+
 * and sets a tap intent that opens MainActivity. When listeners are requested, setupListeners adds
 * service actions chosen by the current closing state of AppService. Each build is tried with the
 * app-name title first and retried once without it if building throws. Callers post the result
 * with updateNotification and remove it with cancelNotification, both keyed by an id.
 */
package com.privenex.killalm.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.privenex.killalm.MainActivity;
import com.privenex.killalm.R;
import com.privenex.taflib.helpers.MiuiDetector;

public class NotificationUtil {

    private static final String CHANNEL_ID = "my_channel_01";
    public static String TAG = "NotificationUtil";

    /**
     * Fixed once when the class loads. The clock in milliseconds modulo 10000 lies in 0..9999, so
     * the id falls in 100..10099; for example, a clock ending in 4321 gives 4421. It stays the
     * same for the life of the process but can differ after a restart.
     */
    public static final int NOTIFICATION_ID =  (int)(System.currentTimeMillis() % 10000)+100;

    static int REQUEST_CODE_BASE = 1000;

    /**
     * Cancels only the notification posted under NOTIFICATION_ID; one posted under any other id
     * needs the overload below.
     */
    public static void cancelNotification(Context c) {
        NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }


    public static void cancelNotification(Context c, int notificationid) {
        NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationid);
    }


    public static void cancelAll(Context c) {
        NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Posting under an id that is already shown replaces that notification in place instead of
     * adding a second one.
     */
    public static void updateNotification(Context c, int id, Notification notification) {
        NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }


    /**
     * Full notification with action buttons. If the first build throws, a second build without the
     * title is made, and an exception from that one reaches the caller.
     */
    public static Notification buildNotification(Context context) {
        try {
            return createNotificationBuilder(context, true, true).build();
        } catch (Exception e) {
            // retry without a title
        }

        return createNotificationBuilder(context, true, false).build();
    }

    /**
     * Same title fallback as buildNotification, but with no action buttons, only the tap intent.
     */
    public static Notification buildEmptyNotification(Context context) {
        try {
            return createNotificationBuilder(context, false, true).build();
        } catch (Exception e) {
            // retry without a title
        }

        return createNotificationBuilder(context, false, false).build();
    }


    private static NotificationCompat.Builder createNotificationBuilder(Context context, boolean addListeners, boolean useTitle) {
        try {
            // FLAG_IMMUTABLE is added from API 31, where a PendingIntent must declare its
            // mutability; older releases get only FLAG_UPDATE_CURRENT.
            int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :PendingIntent.FLAG_UPDATE_CURRENT  ;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(context);
            }

            Intent openIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front rather than
            // stacking a new copy.
            openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_BASE+2, openIntent, pendingIntentFlags);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.ic_notif_app_icon)
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(context, R.color.lightTheme_accent))
                    .setAutoCancel(false);

            if (useTitle){
                builder.setContentTitle(context.getResources().getString(R.string.app_name));
            }



            // The action buttons read AppService.i().isClosingApps(), so the instance returned by
            // AppService.i() must be available whenever listeners are requested.
            if (addListeners){
                setupListeners(context, builder, AppService.class);
            }
            return builder;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Adds up to two buttons, each sending an action Intent marked with ARG_FROM_NOTIFICATION. The
     * exit button targets the given class and is left out when MiuiDetector.isMiui() is true. The
     * second button targets AppService and depends on the closing state: while apps are being
     * closed it sends ACTION_STOP_ACTIONS with the cancel label, otherwise ACTION_START_CLOSING.
     * All use request code 0, but their Intents differ by action, so each gets its own
     * PendingIntent, and FLAG_CANCEL_CURRENT replaces an earlier one with the same action.
     */
    private static void setupListeners(Context context, NotificationCompat.Builder builder, Class clazz) {
        int appServiceFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            appServiceFlag =  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
        }
        else{
            appServiceFlag = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        Intent i = null;
        PendingIntent pi = null;
        i = new Intent(context, clazz);
        i.putExtra(AppService.ARG_FROM_NOTIFICATION, "");
        i.setAction(AppService.ACTION_DEACTIVATE);

        pi = PendingIntent.getService(context, 0, i, appServiceFlag);
        // From API 26 the foreground-service form replaces the plain one, so the service can be
        // started while the app is in the background, where a plain service start can be refused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pi = PendingIntent.getForegroundService(context, 0, i, appServiceFlag);
        }

        if (!MiuiDetector.isMiui()){
            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_notif_exit
                    , context.getResources().getString(R.string.notif_exit)
                    , pi).build());
        }

        if  (  AppService.i().isClosingApps()){
            i = new Intent(context, AppService.class);
            i.putExtra(AppService.ARG_FROM_NOTIFICATION, "");
            i.setAction(AppService.ACTION_STOP_ACTIONS);

            pi = PendingIntent.getService(context, 0, i, appServiceFlag);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pi = PendingIntent.getForegroundService(context, 0, i, appServiceFlag);
            }
            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_notif_deactivate
                    , context.getResources().getString(R.string.cancel)
                    , pi).build());
        }
        else{
            i = new Intent(context, AppService.class);
            i.putExtra(AppService.ARG_FROM_NOTIFICATION, "");
            i.setAction(AppService.ACTION_START_CLOSING);

            pi = PendingIntent.getService(context, 0, i, appServiceFlag);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pi = PendingIntent.getForegroundService(context, 0, i, appServiceFlag);
            }
            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_notif_activate
                    , context.getResources().getString(R.string.notif_closeApps)
                    , pi).build());
        }
    }



    /**
     * Returns early when a channel with CHANNEL_ID already exists, so changing the values below
     * does not reach devices that created the channel before.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createChannel(Context context) {

        // Notification channels exist only on API 26+

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
        if (channel != null) {
            return;
        }

        CharSequence name = context.getResources().getString(R.string.app_name);
        // Minimum importance, with badge, lights and vibration off, keeps the persistent
        // notification silent and out of the status bar.
        int importance = NotificationManager.IMPORTANCE_MIN;
        channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setShowBadge(false);
        channel.enableLights(false);
        channel.enableVibration(false);

        notificationManager.createNotificationChannel(channel);
    }


}
