// Stand-in for androidx.core's WindowCompat (served only as an AAR): hands on to the framework.
package androidx.core.view;

import android.view.View;
import android.view.Window;

public final class WindowCompat {
  public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
    window.setDecorFitsSystemWindows(decorFitsSystemWindows);
  }

  public static WindowInsetsControllerCompat getInsetsController(Window window, View view) {
    // Ignores view, which androidx uses below API 30.
    return new WindowInsetsControllerCompat(window.getInsetsController());
  }
}
