/*
 * Sends named events with a map payload from native code to the JavaScript side through React
 * Native's device event emitter. The string fields hold the event names, and sendBottomInset
 * builds its payload and hands it to emit.
 */
package com.selsavo.music.mobile.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class AppEventSender {
    private final ReactApplicationContext reactContext;
    final String screenStateEvent = "screen-state";
    final String screenSizeChangedEvent = "screen-size-changed";
    final String seekLogEvent = "xiaoai-seek-log";
    final String bottomInsetChangedEvent = "bottom-inset-changed";

    AppEventSender(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * The payload has one integer under the key "px", which is where a JavaScript listener must
     * read the inset from.
     */
    public void sendBottomInset(int px){
        WritableMap params = Arguments.createMap();
        params.putInt("px", px);
        emit(bottomInsetChangedEvent, params);
    }

    public void emit(String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
