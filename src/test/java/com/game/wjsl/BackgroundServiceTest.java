/*
 * Robolectric tests for the launcher and the foreground service. The first test checks that the
 * launcher intent opens MainActivity and that creating MainActivity starts BackgroundService. It
 * then checks that the service goes to the foreground with notification 1001 on the low-importance
 * channel "background_service_channel". The second test checks that tapping the notification
 * brings MainActivity back rather than stacking a new copy. It also checks that the service
 * restarts stickily, refuses binding and tears down cleanly.
 */
package com.game.wjsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    @Test
    public void launcherStartsForegroundService() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry has to resolve to MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // This picks up the startForegroundService call that MainActivity.onCreate makes.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

        // Only create runs here, so the foreground notification checked below has to be posted
        // from onCreate.
        BackgroundService service = Robolectric.buildService(BackgroundService.class, started).create().get();
        ShadowService shadow = shadowOf(service);
        assertEquals(1001, shadow.getLastForegroundNotificationId());
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals("background_service_channel", notification.getChannelId());
        assertEquals("游戏运行中", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("后台定位服务正在运行", notification.extras.getString(Notification.EXTRA_TEXT));
        // The ongoing flag keeps the user from swiping the notification away while the service
        // runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The channel has to already exist, with low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                manager.getNotificationChannel("background_service_channel").getImportance());
        // Prints a one-line summary to the test output.
        System.out.println("Launched " + activity.getLocalClassName() + "; foreground service "
                + started.getComponent().getShortClassName() + " shows: "
                + notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void notificationReopensMainActivityAndServiceIsStickyUnbound() {
        // This is built without an intent, so the notification does not depend on how the service
        // was started.
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create();
        BackgroundService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();

        // getSavedIntent returns the intent wrapped in the notification's PendingIntent.
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        // Exactly these two flags, and no others. Together they bring an existing MainActivity to
        // the top instead of creating a second one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, reopen.getFlags());
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());

        // A null intent is what a restarted sticky service receives, and START_STICKY asks the
        // system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        // A null binder means clients cannot bind to the service.
        assertNull(service.onBind(new Intent()));
        // Destroying the service must not throw.
        assertNotNull(controller.destroy());
    }
}
