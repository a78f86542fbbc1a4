// Stand-in for androidx.core's ViewCompat: hands the insets listener on to the framework's View.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
  public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
  }

  public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
    // A null listener throws on dispatch, unlike androidx's.
    view.setOnApplyWindowInsetsListener((v, insets) ->
        listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).toWindowInsets());
  }
}
