// Stand-in for a helper under a shortened name: sets a window's display cutout mode.
package com.brentvatne.exoplayer;

import android.view.WindowManager;

public final class n_2 {
  public static void a(WindowManager.LayoutParams params, int mode) {
    params.layoutInDisplayCutoutMode = mode;
  }
}
