/*
 * Registers native code with React Native by giving the bridge a single UtilsModule built on the
 * given context, and no view managers.
 */
package com.selsavo.music.mobile.utils;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UtilsReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        // Each call builds a new module instance for the context passed in.
        return Arrays.asList(new NativeModule[]{new UtilsModule(reactContext)});
    }

    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
