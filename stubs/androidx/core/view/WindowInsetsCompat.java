// Stand-in for androidx.core's WindowInsetsCompat: wraps the framework's WindowInsets.
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
  public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

  private final WindowInsets insets;

  WindowInsetsCompat(WindowInsets insets) {
    this.insets = insets;
  }

  /**
   * This stub keeps toWindowInsets package-private, whereas androidx makes it public.
   */
  WindowInsets toWindowInsets() {
    return insets;
  }
}
