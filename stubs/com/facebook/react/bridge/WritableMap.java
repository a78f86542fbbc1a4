// Stand-in for React Native's WritableMap: keeps what is put into it, in order, and prints it.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class here; in React Native, an interface.
 */
public class WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  public void putInt(String key, int value) {
    values.put(key, value);
  }

  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  public void putArray(String key, WritableArray value) {
    values.put(key, value);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
