/*
 * Runs the app under Robolectric as a manual driver that prints what it sees instead of asserting.
 * System properties choose the startup theme, the launch intent (the launcher, a VIEW URI or a
 * shared stream) and an optional new intent. After the activity is set up, each
 * semicolon-separated call is made by reflection on the module registered under its name in the
 * current React context. After each call the main looper is advanced one second, and the services
 * the app asked to start or stop are created, started or destroyed through a shared map. At the
 * end it prints the window background, the dynamic shortcuts and the notifications of services
 * still in the foreground.
 */
package com.selsavo.music.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the app as Android would (README): MainApplication from the manifest, then the activity
 * that the launch intent resolves to, then the native-module calls given in -Dcalls, made the way
 * JS makes them. Not one of the tests: run it alone with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  /**
   * Keyed by service class name, in the order the services were first started; each service is
   * created once and kept until the app stops it, so later start commands reach the same instance.
   */
  private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String theme = System.getProperty("theme");
    // commit stores the mode synchronously, before the activity that reads it is built.
    if (theme != null) app.getSharedPreferences("lx_startup_theme", 0).edit().putString("mode", theme).commit();

    // The default is the manifest's launcher intent; "intent" overrides it, and "share" is applied
    // last, so it wins when both properties are given.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    if (System.getProperty("intent") != null) {
      launch = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("intent")));
    }
    if (System.getProperty("share") != null) {
      launch = new Intent(Intent.ACTION_SEND).setType("*/*")
          .putExtra(Intent.EXTRA_STREAM, Uri.parse(System.getProperty("share")));
    }
    ActivityController<? extends Activity> controller = launch(app, launch);
    // If nothing resolved, launch has already printed why, and there is no activity left for the
    // rest of the run.
    if (controller == null) return;
    if (System.getProperty("newIntent") != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("newIntent")));
      System.out.println("newIntent " + intent.getData());
      controller.newIntent(intent);
    }

    // This is read only after the activity is set up, because the context is built when an
    // activity is created.
    ReactContext reactContext = ((MainApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    // An empty or absent calls property splits into one blank entry, which is skipped, but the
    // looper and the services still advance once.
    for (String call : System.getProperty("calls", "").split(";")) {
      // Words are split on runs of whitespace: the first word is Module.method and the rest are
      // the arguments.
      if (!call.isBlank()) System.out.println(call(reactContext, call.trim().split("\\s+")));
      // JS calls come one after another in time: what the app posted meanwhile runs.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      // Services started or stopped during the call or the idle period are played out before the
      // next call.
      runServices(app);
    }

    ColorDrawable background = (ColorDrawable) controller.get().getWindow().getDecorView().getBackground();
    // The mask drops the alpha byte, so 0xFF000000 prints as #000000.
    System.out.printf("background #%06X%n", background.getColor() & 0xFFFFFF);
    for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
      System.out.println("shortcut " + s.getId() + " " + s.getShortLabel() + " / " + s.getLongLabel() + " " + s.getIntent().getData());
    }
    for (ServiceController<? extends Service> service : services.values()) {
      Notification n = shadowOf(service.get()).getLastForegroundNotification();
      // This skips services that never went into the foreground or have since left it.
      if (n == null || shadowOf(service.get()).isForegroundStopped()) continue;
      System.out.println("notification " + n.getChannelId() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
          + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
  }

  /** Starts the activity that Android resolves the intent to, from the manifest's filters. */
  private static ActivityController<? extends Activity> launch(Application app, Intent intent) throws ClassNotFoundException {
    // Pinning the package limits resolution to the app's own activities.
    intent.setPackage(app.getPackageName());
    ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
    if (info == null) {
      System.out.println("no activity of the app takes " + intent);
      return null;
    }
    Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    // setup runs create, start, postCreate, resume and visible in order, as a real launch would.
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
    System.out.println("started " + type.getSimpleName() + " with " + controller.get().getIntent());
    return controller;
  }

  /** Plays the system's part for the services that the app started or stopped. */
  private void runServices(Application app) throws ClassNotFoundException {
    ShadowApplication system = shadowOf(app);
    // This drains the queue of start requests, so each startService the app made since the last
    // drain comes out exactly once.
    for (Intent intent; (intent = system.getNextStartedService()) != null; ) {
      String name = intent.getComponent().getClassName();
      if (!services.containsKey(name)) {
        Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
        // Only the first start of a class creates the service; later starts reuse the controller.
        services.put(name, Robolectric.buildService(type, intent).create());
      }
      // Every start command is delivered with flags 0 and start id 1.
      services.get(name).startCommand(0, 1);
    }
    for (Intent intent; (intent = system.getNextStoppedService()) != null; ) {
      ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
      // A stop for a service that was never started here is ignored.
      if (controller == null) continue;
      controller.destroy();
      System.out.println("service " + intent.getComponent().getShortClassName() + " destroyed");
    }
  }

  /** One call as JS makes it: the module by its name, its @ReactMethod by name, words as arguments. */
  static String call(ReactContext reactContext, String[] words) {
    String line = "call " + String.join(" ", words) + " -> ";
    // The word is split at the first dot only, so "UtilsModule.listenBottomInset" gives the module
    // UtilsModule and the method listenBottomInset. A word with no dot yields one part and is
    // reported as no such module.
    String[] target = words[0].split("\\.", 2);
    NativeModule module = reactContext.getNativeModule(target[0]);
    if (module == null || target.length < 2) return line + "no such module: " + words[0];
    List<String> args = Arrays.asList(words).subList(1, words.length);
    // Methods are matched by name, @ReactMethod and argument count only; the first match in
    // getMethods order is called.
    for (Method method : module.getClass().getMethods()) {
      if (!method.getName().equals(target[1]) || !method.isAnnotationPresent(ReactMethod.class)) continue;
      Class<?>[] types = method.getParameterTypes();
      // A trailing Promise is filled in here, so it does not count against the words the caller
      // supplies.
      boolean takesPromise = types.length > 0 && types[types.length - 1] == Promise.class;
      if (types.length - (takesPromise ? 1 : 0) != args.size()) continue;
      List<Object> values = new ArrayList<>();
      for (int i = 0; i < args.size(); i++) {
        String word = args.get(i);
        // int and boolean parameters are parsed from the word, and every other type gets the word
        // as a String. Boolean.valueOf gives false for anything but "true" in any case, so "yes"
        // becomes false; a non-numeric word for an int throws NumberFormatException out of this
        // method.
        values.add(types[i] == int.class ? Integer.valueOf(word) : types[i] == boolean.class ? Boolean.valueOf(word) : word);
      }
      PrintingPromise promise = new PrintingPromise();
      if (takesPromise) values.add(promise);
      try {
        // An exception thrown inside the module arrives wrapped in InvocationTargetException, a
        // ReflectiveOperationException, so its cause is what gets printed.
        method.invoke(module, values.toArray());
      } catch (ReflectiveOperationException e) {
        return line + "threw " + e.getCause();
      }
      // A method that settles its promise later, for example from a posted task, prints
      // "returned", because result is still null at this point.
      return line + (promise.result == null ? "returned" : promise.result);
    }
    // This is reached when the module exists but no @ReactMethod matches both the name and the
    // argument count.
    return line + "no such method with " + args.size() + " arguments: " + words[0];
  }

  /** What JS would get back from a method that takes a Promise. */
  static final class PrintingPromise implements Promise {
    /**
     * It stays null until the module settles the promise, and a later resolve or reject overwrites
     * an earlier one.
     */
    String result;

    @Override
    public void resolve(Object value) {
      result = "resolved " + value;
    }

    @Override
    public void reject(String code, String message) {
      result = "rejected " + code + ": " + message;
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
      // The throwable is dropped; only the code and message are kept.
      reject(code, message);
    }
  }
}
