// Stand-in for androidx.core's WindowInsetsControllerCompat, with its member under the shortened
// name c: whether the navigation bar has the light appearance.
package androidx.core.view;

import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
  private final WindowInsetsController controller;

  WindowInsetsControllerCompat(WindowInsetsController controller) {
    this.controller = controller;
  }

  public void c(boolean isAppearanceLightNavigationBars) {
    int light = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
    controller.setSystemBarsAppearance(isAppearanceLightNavigationBars ? light : 0, light);
  }
}
