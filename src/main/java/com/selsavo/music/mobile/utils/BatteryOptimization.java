/*
 * Requests and checks the app's exemption from Android battery optimization. Below API level 23
 * (M) the setting does not exist, so both methods report success without calling the system. From
 * 23 on, the request opens the system dialog for the given package and the check asks
 * PowerManager.
 */
package com.selsavo.music.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public abstract class BatteryOptimization {
    public static boolean requestIgnoreBatteryOptimizations(Context context, String packageName) {
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            try {
                context.startActivity(intent);
                success = true;
            } catch (Exception e) {
                // Retry from a non-activity context
                try {
                    // A context that is not an activity cannot start an activity without
                    // FLAG_ACTIVITY_NEW_TASK, so the same intent is retried with that flag. If the
                    // retry also throws, the method returns false.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    success = true;
                } catch (Exception e2) {
                }
            }
        } else {
            success = true;
        }
        return success;
    }

    public static boolean isIgnoringBatteryOptimizations(Context context, String packageName) {
        boolean ignoring = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            ignoring = powerManager.isIgnoringBatteryOptimizations(packageName);
        }
        return ignoring;
    }
}
