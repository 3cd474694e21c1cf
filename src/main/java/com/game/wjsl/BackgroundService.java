/*
 * Runs as a foreground service with an ongoing low-importance notification. onCreate creates the
 * notification channel, builds a notification that reopens MainActivity, and promotes the service
 * with startForeground. onStartCommand only logs and returns START_STICKY, and onBind returns
 * null, so the service cannot be bound.
 */
package com.game.wjsl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class BackgroundService extends Service {
    private static final String TAG = "BackgroundService";
    private static final String CHANNEL_ID = "background_service_channel";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "BackgroundService onCreate");
        startAsForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "BackgroundService onStartCommand");
        // START_STICKY asks the system to recreate the service after it kills it, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "BackgroundService onDestroy");
    }

    private void startAsForeground() {
        createNotificationChannel();
        Notification notification = buildNotification();
        // From Android 10 the type passed must be among those declared for this service in the
        // manifest; location is passed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void createNotificationChannel() {
        // The channel must exist before the notification built with CHANNEL_ID is posted. Creating
        // an existing channel again does not reset its importance.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "后台定位服务",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("用于保持后台定位服务运行");
        manager.createNotificationChannel(channel);
    }

    private Notification buildNotification() {
        Intent notifyIntent = new Intent(this, MainActivity.class);
        // These flags bring an existing MainActivity to the top instead of stacking a new copy.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. Request code 0
        // with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, flags);

        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);

        builder.setContentTitle("游戏运行中")
                .setContentText("后台定位服务正在运行")
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        return builder.build();
    }
}
