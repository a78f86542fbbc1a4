/*
 * Keeps the process in the foreground while it runs, showing an ongoing low-priority notification
 * and holding a partial wake lock. On creation it builds the notification, creating its channel on
 * API 26 and up, then promotes itself with startForeground and acquires the lock. The lock is held
 * until onDestroy, which releases it and removes the notification. The service is started rather
 * than bound, and asks the system to restart it after being killed.
 */
package com.selsavo.music.mobile;

import notification.NotificationChannelFactory;

import common.AppDrawables;
import common.NotificationStrings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class XiaoAiForegroundService extends Service {
  /**
   * Held from onCreate to onDestroy; null before acquisition, after release, or if acquisition
   * failed.
   */
  private PowerManager.WakeLock wakeLock;

  @Override
  public void onCreate() {
    super.onCreate();
    // The notification, and with it the channel, is built before startForeground so the channel
    // exists when the notification is posted.
    startForeground(9012, buildNotification());
    acquireWakeLock();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service after it is killed; the start intent
    // carries nothing used here.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    releaseWakeLock();
    // Passing true also removes the notification.
    stopForeground(true);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind to this service.
    return null;
  }

  private Notification buildNotification() {
    Context context = getApplicationContext();
    String channelName = context.getString(NotificationStrings.CHANNEL_NAME);
    String channelDescription = context.getString(NotificationStrings.CHANNEL_DESCRIPTION);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel channel = NotificationChannelFactory.create(
        "xiaoai_sync_channel",
        channelName,
        NotificationManager.IMPORTANCE_LOW
      );
      channel.setDescription(channelDescription);
      channel.setShowBadge(false);
      if (manager != null) manager.createNotificationChannel(channel);
    }
    return new Notification.Builder(context, "xiaoai_sync_channel")
      .setContentTitle(context.getString(NotificationStrings.TITLE))
      .setContentText(context.getString(NotificationStrings.TEXT))
      .setSmallIcon(AppDrawables.NOTIFICATION_ICON)
      .setOngoing(true)
      .setCategory(Notification.CATEGORY_SERVICE)
      .setShowWhen(false)
      .setPriority(Notification.PRIORITY_LOW)
      .build();
  }

  private void acquireWakeLock() {
    try {
      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      if (powerManager == null) return;
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "selsavo:XiaoAiFGS");
      // Without reference counting, one release frees the lock however many times it was acquired.
      wakeLock.setReferenceCounted(false);
      // No timeout is given, so the lock stays held until releaseWakeLock runs.
      wakeLock.acquire();
    } catch (Exception e) {
      Log.e("XiaoAiFGS", "acquireWakeLock failed: " + e.getMessage());
    }
  }

  private void releaseWakeLock() {
    try {
      if (wakeLock != null && wakeLock.isHeld()) {
        wakeLock.release();
      }
    } catch (Exception e) {
      Log.e("XiaoAiFGS", "releaseWakeLock failed: " + e.getMessage());
    }
    // Cleared even if release threw, so a second call does nothing.
    wakeLock = null;
  }
}
