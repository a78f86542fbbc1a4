/*
 * Holds string resource ids, not text; each has to be resolved through a Context, for example with
 * getString, before it is shown.
 */
package common;

import com.selsavo.music.mobile.R;

/**
 * The strings of the XiaoAi keep-alive notification and its channel.
 */
public final class NotificationStrings {
    public static final int CHANNEL_NAME = R.string.xiaoai_channel_name;
    public static final int CHANNEL_DESCRIPTION = R.string.xiaoai_channel_description;
    public static final int TITLE = R.string.xiaoai_notification_title;
    public static final int TEXT = R.string.xiaoai_notification_text;
}
