// Stand-in for React Native's WritableArray: keeps what is pushed into it and prints it.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Class here; in React Native, an interface.
 */
public class WritableArray {
  private final ArrayList<Object> values = new ArrayList<>();

  public void pushInt(int value) {
    values.add(value);
  }

  public void pushString(String value) {
    values.add(value);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
