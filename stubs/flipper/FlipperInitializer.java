// Stand-in for the Flipper desktop debugger's initializer: there is no debugger to connect to.
package flipper;

import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;

public final class FlipperInitializer {
  public static void initialize(Context context, ReactInstanceManager reactInstanceManager) {
    Log.i("Flipper", "initialized (stand-in: no desktop debugger here)");
  }
}
