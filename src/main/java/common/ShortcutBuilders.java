/*
 * Returns a new ShortcutInfo.Builder for the context and id on each call; the caller fills it in
 * and builds it.
 */
package common;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public final class ShortcutBuilders {
    public static ShortcutInfo.Builder create(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
