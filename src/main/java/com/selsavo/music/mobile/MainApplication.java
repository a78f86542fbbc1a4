/*
 * Supplies the app's React Native host and sets up process-wide handling at startup. The host
 * built on the navigation library's host class starts from the autolinked package list and appends
 * the app's own native packages. It loads the "index" JS module with Hermes, developer support off
 * and the new architecture off. onCreate loads native code, wraps the default uncaught-exception
 * handler so crashes are logged first, and starts Flipper unless NO_FLIPPER is set.
 */
package com.selsavo.music.mobile;

import common.NativeLoader;

import file.ReactFilePackage;

import extra.ReactExtraPackage;

import base.ReactBaseApplication;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.selsavo.music.mobile.audiofx.AudioFxPackage;
import com.selsavo.music.mobile.blur.BlurReactPackage;
import com.selsavo.music.mobile.cache.CacheReactPackage;
import com.selsavo.music.mobile.crypto.CryptoReactPackage;
import com.selsavo.music.mobile.lyric.LyricReactPackage;
import com.selsavo.music.mobile.soda.SodaPackage;
import com.selsavo.music.mobile.userApi.UserApiReactPackage;
import com.selsavo.music.mobile.utils.UtilsReactPackage;
import com.selsavo.music.mobile.widget.WidgetReactPackage;
import com.reactnativenavigation.react.NavigationReactNativeHost;

import java.util.List;

import addon.ReactAddonPackage;
import flipper.FlipperInitializer;
import lib.ReactLibPackage;
import modules.ReactModulePackage;

public class MainApplication extends ReactBaseApplication {
  private final ReactNativeHost reactNativeHost = new NavigationReactNativeHost(MainApplication.this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // Autolinked packages come first, then the app's hand-registered packages are appended.
      List<ReactPackage> packages = new PackageList(this).getPackages();
      packages.add(new CacheReactPackage());
      packages.add(new LyricReactPackage());
      packages.add(new UtilsReactPackage());
      packages.add(new CryptoReactPackage());
      packages.add(new UserApiReactPackage());
      packages.add(new WidgetReactPackage());
      packages.add(new ReactFilePackage());
      packages.add(new ReactExtraPackage());
      packages.add(new ReactLibPackage());
      packages.add(new AudioFxPackage());
      packages.add(new ReactModulePackage());
      packages.add(new ReactAddonPackage());
      packages.add(new BlurReactPackage());
      packages.add(new SodaPackage());
      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    public boolean getUseDeveloperSupport() {
    return false;
    }

    @Override
    protected boolean isNewArchEnabled() {
      return false;
    }

    @Override
    protected Boolean isHermesEnabled() {
      return true;
    }
  };

  /**
   * Logs the crash, then hands it to the handler that was in place before; if there was none,
   * kills the process and exits with status 10.
   */
  private static void handleUncaughtException(Thread.UncaughtExceptionHandler originalHandler, Thread t, Throwable e) {
    android.util.Log.e("LX_CRASH", "Uncaught exception thread=" + t.getName(), e);
    android.util.Log.e("LX_CRASH", "Process will terminate after uncaught exception");
    if (originalHandler != null) {
      originalHandler.uncaughtException(t, e);
    } else {
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(10);
    }
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    android.util.Log.i("LX_LIFECYCLE", "MainApplication onCreate pid=" + android.os.Process.myPid());
    NativeLoader.load();
    // The previous handler is captured before replacement so the system's normal crash handling
    // still runs after logging.
    Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> handleUncaughtException(originalHandler, t, e));
    // Any value of NO_FLIPPER, even an empty one, skips Flipper; only an unset variable enables
    // it.
    if (System.getenv("NO_FLIPPER") == null) {
      FlipperInitializer.initialize(this, getReactNativeHost().getReactInstanceManager());
    }
  }
}
