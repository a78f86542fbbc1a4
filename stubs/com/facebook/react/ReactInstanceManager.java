// Stand-in for React Native's ReactInstanceManager: builds the one React context and registers the
// native modules of every package of its host by name. There is no JS engine behind it.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {
  private final Application application;
  private final ReactNativeHost host;
  private ReactApplicationContext currentReactContext;

  ReactInstanceManager(Application application, ReactNativeHost host) {
    this.application = application;
    this.host = host;
  }

  /** Builds the React context on the first call; every call makes the activity the current one. */
  public void createReactContext(Activity activity) {
    // Built at once on the calling thread, unlike React Native, which loads the JS bundle and
    // builds it in the background.
    if (currentReactContext == null) {
      ReactApplicationContext context = new ReactApplicationContext(application);
      for (ReactPackage reactPackage : host.getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
          context.addNativeModule(module);
        }
      }
      currentReactContext = context;
    }
    currentReactContext.setCurrentActivity(activity);
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }
}
