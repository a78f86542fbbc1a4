// Stand-in for React Native's ViewManager: no package here adds a native view.
package com.facebook.react.uimanager;

/**
 * Empty and non-generic, unlike React Native.
 */
public abstract class ViewManager {
}
