// Stand-in for a notification builder under shortened names: each member hands on to
// android.app.Notification.Builder.
package r;

import android.app.Notification;
import android.content.Context;

public final class k_2 {
  public static final class c_2 {
    private final Notification.Builder builder;

    public c_2(Context context, String channelId) {
      builder = new Notification.Builder(context, channelId);
    }

    /** Title. */
    public c_2 h(CharSequence title) {
      builder.setContentTitle(title);
      return this;
    }

    /** Text. */
    public c_2 g(CharSequence text) {
      builder.setContentText(text);
      return this;
    }

    /** Small icon. */
    public c_2 o(int icon) {
      builder.setSmallIcon(icon);
      return this;
    }

    /** Ongoing. */
    public c_2 l(boolean ongoing) {
      builder.setOngoing(ongoing);
      return this;
    }

    /** Category. */
    public c_2 d(String category) {
      builder.setCategory(category);
      return this;
    }

    /** Whether the time is shown. */
    public c_2 n(boolean showWhen) {
      builder.setShowWhen(showWhen);
      return this;
    }

    /** Priority. */
    @SuppressWarnings("deprecation")
    public c_2 m(int priority) {
      builder.setPriority(priority);
      return this;
    }

    /** Build. */
    public Notification a() {
      return builder.build();
    }
  }
}
