/*
 * Follows the keep-alive service from UtilsModule.startXiaoAiForegroundService through to its
 * destruction. The start request is taken from the shadow application and the service is built by
 * hand from that intent. The test then checks its foreground notification, its low-importance
 * channel and the wake lock it holds. Finally, stopXiaoAiForegroundService must issue a matching
 * stop, and destroying the service must release the lock and leave the foreground.
 */
package com.selsavo.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

public class XiaoAiForegroundServiceTest extends AppTest {
  @Test
  public void utilsModuleRunsTheKeepAliveServiceInTheForeground() {
    start(null);
    Application app = RuntimeEnvironment.getApplication();
    // The answer is "returned", not "resolved": starting the service gives JS no value.
    assertEquals("returned", js("UtilsModule.startXiaoAiForegroundService"));
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(XiaoAiForegroundService.class.getName(), started.getComponent().getClassName());

    // Only create runs and no start command is sent, so the notification, the channel and the wake
    // lock checked below must all be in place after onCreate.
    ServiceController<XiaoAiForegroundService> service = Robolectric.buildService(XiaoAiForegroundService.class, started).create();
    // 9012 is the id the foreground notification must be posted under.
    assertEquals(9012, shadowOf(service.get()).getLastForegroundNotificationId());
    Notification notification = shadowOf(service.get()).getLastForegroundNotification();
    assertEquals("xiaoai_sync_channel", notification.getChannelId());
    assertEquals(app.getString(R.string.xiaoai_notification_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(app.getString(R.string.xiaoai_notification_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
    assertEquals(Notification.CATEGORY_SERVICE, notification.category);
    assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("xiaoai_sync_channel");
    assertEquals(app.getString(R.string.xiaoai_channel_name), channel.getName().toString());
    assertEquals(app.getString(R.string.xiaoai_channel_description), channel.getDescription());
    assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    assertFalse(channel.canShowBadge());
    // This is the most recently created wake lock in the whole process, and it is taken to be the
    // service's.
    PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(wakeLock.isHeld());

    js("UtilsModule.stopXiaoAiForegroundService");
    assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    // The test destroys the service itself, playing the system's part after the stop request.
    service.destroy();
    assertFalse(wakeLock.isHeld());
    assertTrue(shadowOf(service.get()).isForegroundStopped());
  }
}
