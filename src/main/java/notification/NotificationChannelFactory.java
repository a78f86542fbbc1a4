/*
 * Constructs a NotificationChannel from id, name and importance; the NotificationChannel class
 * exists only from Android O.
 */
package notification;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
