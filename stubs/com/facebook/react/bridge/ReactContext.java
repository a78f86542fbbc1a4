// Stand-in for React Native's ReactContext. JS is not here: events emitted to it are written to
// the log under the tag ReactNativeJS.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
        (eventName, data) -> Log.i("ReactNativeJS", "emit " + eventName + " " + data);
    return jsInterface.cast(emitter);
  }

  public void runOnNativeModulesQueueThread(Runnable runnable) {
    // Runs on the caller's thread; React Native posts it to the native-modules queue thread.
    runnable.run();
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public NativeModule getNativeModule(String moduleName) {
    return nativeModules.get(moduleName);
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }
}
