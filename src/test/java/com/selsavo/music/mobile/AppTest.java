/*
 * Subclasses call start first: reactContext, module, js and jsEvents all read the running app's
 * React context, which exists only after start. idle advances the paused main looper so that
 * delayed retries in the modules run.
 */
package com.selsavo.music.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as StartApp does and talks to its native modules the way JS does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected ActivityController<MainActivity> controller;

  protected MainActivity start(Intent intent) {
    // unavailable is static and outlives a test, so it is reset to -1, a value no session has.
    AudioSessions.unavailable = -1;
    // setup takes the activity through create, start and resume, so it is visible and current when
    // this returns.
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    return controller.get();
  }

  protected static ReactContext reactContext() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
  }

  protected static NativeModule module(String name) {
    return reactContext().getNativeModule(name);
  }

  /** What JS gets back from one call: "resolved VALUE", "rejected CODE: MESSAGE" or "returned". */
  protected static String js(String call) {
    // Splits on runs of whitespace, so "AudioFxModule.setSessionId 7" gives the method and one
    // argument; the added 4 skips the " -> " separator in StartApp's line.
    String line = StartApp.call(reactContext(), call.trim().split("\\s+"));
    return line.substring(line.indexOf(" -> ") + 4);
  }

  /** The events that reached JS, as "emit NAME DATA". */
  protected static List<String> jsEvents() {
    return ShadowLog.getLogsForTag("ReactNativeJS").stream().map(log -> log.msg).collect(Collectors.toList());
  }

  protected static void idle(long millis) {
    // Moves the main looper's clock forward, running every task posted to it that falls due within
    // that span.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }
}
