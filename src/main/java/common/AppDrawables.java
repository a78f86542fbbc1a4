/*
 * Exposes drawable resource ids as int constants, so other code refers to them through this class
 * instead of through R.
 */
package common;

import com.selsavo.music.mobile.R;

/**
 * The placeholder drawables that the activity's shortcuts and the foreground notification use.
 */
public final class AppDrawables {
    public static final int RECOGNITION_ICON = R.drawable.ic_shortcut_recognition;
    public static final int SETTING_ICON = R.drawable.ic_shortcut_setting;
    public static final int NOTIFICATION_ICON = R.drawable.ic_notification;
}
