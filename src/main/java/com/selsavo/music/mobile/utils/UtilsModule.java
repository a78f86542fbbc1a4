/*
 * Gives JS a set of helpers under the name UtilsModule. Battery-optimisation queries are answered
 * through Promises. A bottom-inset listener pushes events through the AppEventSender built in the
 * constructor, and the XiaoAi foreground service can be started and stopped. React methods run off
 * the UI thread, which is why the inset work is posted to it.
 */
package com.selsavo.music.mobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selsavo.music.mobile.XiaoAiForegroundService;

public class UtilsModule extends ReactContextBaseJavaModule {
    /**
     * Created once per module and reused by every inset listener this module installs.
     */
    private final AppEventSender eventSender;

    public UtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        eventSender = new AppEventSender(reactContext);
    }

    @Override
    public String getName() {
        // JS and AppStartTest look the module up by this exact name, so changing it breaks both.
        return "UtilsModule";
    }

    @ReactMethod
    public void requestIgnoreBatteryOptimizations(Promise promise) {
        ReactApplicationContext reactContext = getReactApplicationContext();
        // Resolves with whatever BatteryOptimization returns for this app's own package; nothing
        // here rejects the promise.
        promise.resolve(BatteryOptimization.requestIgnoreBatteryOptimizations(reactContext, reactContext.getPackageName()));
    }

    @ReactMethod
    public void isIgnoringBatteryOptimizations(Promise promise) {
        ReactApplicationContext reactContext = getReactApplicationContext();
        promise.resolve(BatteryOptimization.isIgnoringBatteryOptimizations(reactContext, reactContext.getPackageName()));
    }

    /**
     * Sends the bottom system-bar inset in px as "bottom-inset-changed" each time the decor view
     * gets insets, and once at once for the current value.
     */
    @ReactMethod
    public void listenBottomInset() {
        final Activity activity = getCurrentActivity();
        // Without a foreground Activity there is no window, so no listener is installed and no
        // event is sent.
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            View decorView = activity.getWindow().getDecorView();
            // A View keeps one such listener, so calling this again replaces the earlier one
            // instead of doubling the events.
            decorView.setOnApplyWindowInsetsListener((v, insets) -> {
                // From Android R the typed insets API is used; older versions fall back to the
                // system-window bottom inset.
                int bottom = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? insets.getInsets(WindowInsets.Type.systemBars()).bottom
                        : insets.getSystemWindowInsetBottom();
                eventSender.sendBottomInset(bottom);
                // The decor view still applies the insets as it did without the listener.
                return v.onApplyWindowInsets(insets);
            });
            // Asks for a fresh inset pass so that the listener fires once with the current value.
            decorView.requestApplyInsets();
        });
    }

    /**
     * Keeps the process alive during XiaoAi sync.
     */
    @ReactMethod
    public void startXiaoAiForegroundService() {
        ReactApplicationContext reactContext = getReactApplicationContext();
        Intent intent = new Intent(reactContext, XiaoAiForegroundService.class);
        // From Android O a background start needs startForegroundService, and the started service
        // then has to call startForeground soon or the system ends it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            reactContext.startForegroundService(intent);
        } else {
            reactContext.startService(intent);
        }
    }

    @ReactMethod
    public void stopXiaoAiForegroundService() {
        ReactApplicationContext reactContext = getReactApplicationContext();
        // Stops the service through the same component the start used; stopping one that isn't
        // running does nothing.
        reactContext.stopService(new Intent(reactContext, XiaoAiForegroundService.class));
    }
}
