// Stand-in for loading React Native's native libraries: a JVM host has none to load.
package common;

import android.util.Log;

public final class NativeLoader {
  public static void load() {
    Log.i("NativeLoader", "no native libraries to load on this host (stand-in)");
  }
}
