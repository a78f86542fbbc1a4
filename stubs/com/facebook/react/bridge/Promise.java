// Stand-in for React Native's Promise: what JS passes to a @ReactMethod to get its answer.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, String message, Throwable throwable);
}
