// Stand-in for androidx.core's WindowInsetsControllerCompat: whether the navigation bar has the
// light appearance, handed on to the framework's WindowInsetsController.
package androidx.core.view;

import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
  private final WindowInsetsController controller;

  WindowInsetsControllerCompat(WindowInsetsController controller) {
    this.controller = controller;
  }

  public void setAppearanceLightNavigationBars(boolean isAppearanceLightNavigationBars) {
    int light = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
    controller.setSystemBarsAppearance(isAppearanceLightNavigationBars ? light : 0, light);
  }
}
