/*
 * Builds the three native modules, all sharing the ReactApplicationContext it is given, each time
 * React Native asks this package for modules. The fixed-size list from Arrays.asList can't be
 * added to or shortened.
 */
package com.selsavo.music.mobile.audiofx;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdanor.trackplayer.module.EqualizerModule;
import com.selsavo.music.mobile.visualizer.ProxyModule;

import java.util.Arrays;
import java.util.List;

public class AudioFxPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Also the only place that registers the equalizer and the local proxy.
        return Arrays.asList(
                new AudioFxModule(reactContext),
                new EqualizerModule(reactContext),
                new ProxyModule(reactContext));
    }
}
