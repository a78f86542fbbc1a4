/*
 * Exposes a local ProxyServer to JavaScript under the module name LocalProxy. The server field is
 * the only state, and all three methods share it. start creates the server once and resolves its
 * port. stop shuts it down and clears the field, so the next start builds a new server.
 */
package com.selsavo.music.mobile.visualizer;

import proxy.ProxyServer;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ProxyModule extends ReactContextBaseJavaModule {
    private ProxyServer server;

    public ProxyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LocalProxy";
    }

    @ReactMethod
    public void start(Promise promise) {
        try {
            // A repeated start reuses the running server and resolves the same port.
            if (server != null) {
                promise.resolve(server.getPort());
                return;
            }
            // The field is set only once the server listens, so a failed start is tried again.
            ProxyServer started = new ProxyServer();
            int port = started.start();
            server = started;

            promise.resolve(port);
        } catch (Exception e) {
            promise.reject("PROXY_START_FAILED", e.getMessage());
        }
    }

    @ReactMethod
    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @ReactMethod
    public void getPort(Promise promise) {
        if (server != null) {
            promise.resolve(server.getPort());
        } else {
            // -1 tells JavaScript that no server is running, either because start never succeeded
            // or because stop cleared it.
            promise.resolve(-1);
        }
    }
}
