/*
 * Hosts the React Native screen and prepares the window and launch intents around it. Before the
 * base creation step runs, it paints a light or dark window background from a stored preference
 * and rewrites share intents into view intents, so later reads of the intent see a URI. After
 * creation it switches the window to edge-to-edge drawing. Each onStart republishes two launcher
 * shortcuts whose deep links reopen this activity. A later intent is normalized the same way,
 * stored, and its URL is sent to JavaScript as a "url" event.
 */
package com.selsavo.music.mobile;

import common.AppDrawables;
import common.ShortcutBuilders;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Arrays;
import java.util.List;

import base.ReactBaseActivity;

public class MainActivity extends ReactBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so the window already has the themed background when the first
    // frame is drawn.
    applyStartupTheme();
    // Normalizing before super.onCreate means any getIntent() call during creation sees the VIEW
    // form of a shared file; if nothing changed, the same object is set again.
    Intent launchIntent = normalizeSendIntent(getIntent());
    if (launchIntent != null) setIntent(launchIntent);
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate so the window and its content view exist when flags, insets and
    // the listener are applied.
    applyEdgeToEdge();
  }

  @Override
  protected void onDestroy() {
    android.util.Log.e("LX_LIFECYCLE", "MainActivity onDestroy task=" + getTaskId() + " isFinishing=" + isFinishing() + " changingConfig=" + isChangingConfigurations());
    super.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    // The normalized intent is passed to the base class, then stored with setIntent so later
    // getIntent() calls return it rather than the launch intent.
    intent = normalizeSendIntent(intent);
    super.onNewIntent(intent);
    setIntent(intent);
    // Forwards the deep link to JavaScript only after the intent is stored, so both paths see the
    // same data.
    emitIntentUrl(intent);
  }

  @Override
  protected void onPause() {
    android.util.Log.i("LX_LIFECYCLE", "MainActivity onPause task=" + getTaskId());
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    android.util.Log.i("LX_LIFECYCLE", "MainActivity onResume task=" + getTaskId());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Called on every start, so the shortcut set is rebuilt each time the activity becomes
    // visible.
    updateShortcuts();
  }

  @Override
  protected void onStop() {
    android.util.Log.i("LX_LIFECYCLE", "MainActivity onStop task=" + getTaskId() + " isFinishing=" + isFinishing());
    super.onStop();
  }

  @Override
  public void onUserLeaveHint() {
    android.util.Log.i("LX_LIFECYCLE", "MainActivity onUserLeaveHint task=" + getTaskId());
    super.onUserLeaveHint();
  }

  private void updateShortcuts() {
    // Dynamic shortcuts need API 25; on older devices this is a no-op.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;
    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
    if (shortcutManager == null) return;

    // Each shortcut targets this activity explicitly with a custom-scheme URI, and the shortcut_id
    // extra names which shortcut opened it.
    Intent recognitionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("lxmusic://recognition"), this, MainActivity.class);
    recognitionIntent.putExtra("shortcut_id", "recognition");

    Intent settingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("lxmusic://nav?target=setting"), this, MainActivity.class);
    settingIntent.putExtra("shortcut_id", "setting");

    List<ShortcutInfo> shortcuts = Arrays.asList(
      ShortcutBuilders.create(this, "recognition")
        .setShortLabel("识曲")
        .setLongLabel("听歌识曲")
        .setIcon(Icon.createWithResource(this, AppDrawables.RECOGNITION_ICON))
        .setIntent(recognitionIntent)
        .build(),
      ShortcutBuilders.create(this, "setting")
        .setShortLabel("设置")
        .setLongLabel("打开设置")
        .setIcon(Icon.createWithResource(this, AppDrawables.SETTING_ICON))
        .setIntent(settingIntent)
        .build()
    );

    // Replaces every existing dynamic shortcut with exactly these two, so repeated calls do not
    // add duplicates.
    shortcutManager.setDynamicShortcuts(shortcuts);
  }

  /**
   * Sends the intent's data URI to JavaScript; intents without data, such as a share whose URI
   * could not be found, emit nothing.
   */
  private void emitIntentUrl(Intent intent) {
    if (intent == null || intent.getData() == null) return;
    String url = intent.getData().toString();
    if (url == null || url.isEmpty()) return;
    try {
      MainApplication app = (MainApplication) getApplication();
      ReactContext reactContext = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
      // Any exception along the way, for example when React has no current context yet, is
      // swallowed, so a failed emit never affects intent handling.
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("url", url);
    } catch (Exception ignored) {}
  }

  private void applyEdgeToEdge() {
    Window window = getWindow();
    final String TAG = "LX_CUTOUT";
    int apiLevel = android.os.Build.VERSION.SDK_INT;

    // ── 1. Cutout Mode: extend into cutout areas on API 28+ ──
    if (apiLevel >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      window.setAttributes(lp);
      Log.i(TAG, "CutoutMode set to SHORT_EDGES (API " + apiLevel + ")");
    }

    // ── 2. Edge-to-edge: disable system window fitting ──
    WindowCompat.setDecorFitsSystemWindows(window, false);
    Log.i(TAG, "setDecorFitsSystemWindows(false)");

    // ── 3. Transparent bars + contrast enforcement ──
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.TRANSPARENT);
    if (apiLevel >= Build.VERSION_CODES.Q) {
      window.setNavigationBarContrastEnforced(false);
      window.setNavigationBarDividerColor(Color.TRANSPARENT);
    }
    if (apiLevel >= Build.VERSION_CODES.R) {
      WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(false);
    }
    Log.i(TAG, "Status/nav bar transparent; nav contrast disabled");

    // ── 4. Window dimensions ──
    DisplayMetrics metrics = new DisplayMetrics();
    window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    Log.i(TAG, "Window size: " + metrics.widthPixels + "x" + metrics.heightPixels +
      " density=" + metrics.density);

    // ── 5. Log cutout info (cutout is only read on API 30+) ──
    if (apiLevel >= Build.VERSION_CODES.P) {
      WindowInsets rootInsets = window.getDecorView().getRootWindowInsets();
      DisplayCutout cutout = null;
      if (rootInsets != null) {
        // The cutout is used for logging only when the R check below reads it again.
        rootInsets.getDisplayCutout();
      }
      // On API 30 and up the root insets are fetched once more and their cutout is kept for the
      // log line; on API 28–29 cutout stays null and the warning branch logs.
      if (apiLevel >= Build.VERSION_CODES.R) {
        WindowInsets ri = window.getDecorView().getRootWindowInsets();
        cutout = (ri != null) ? ri.getDisplayCutout() : null;
      }
      if (cutout != null) {
        Log.i(TAG, "Cutout safe insets: top=" + cutout.getSafeInsetTop() +
          " left=" + cutout.getSafeInsetLeft() + " right=" + cutout.getSafeInsetRight() +
          " bottom=" + cutout.getSafeInsetBottom());
      } else {
        Log.w(TAG, "Cutout is null (API " + apiLevel + ")");
      }
    }

    // ── 6. Insets listener — consume all insets at contentFrame ──
    android.view.View content = window.findViewById(android.R.id.content);
    if (content != null) {
      // Returning CONSUMED stops the system insets here, so views below the content frame receive
      // none and the JavaScript layout handles its own padding.
      ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
        Log.i(TAG, "ContentFrame onApplyWindowInsets - consumed");
        return WindowInsetsCompat.CONSUMED;
      });
      Log.i(TAG, "Insets listener set on contentFrame");
    }
  }

  /**
   * Chooses the window background before any content loads, so startup does not flash the wrong
   * color.
   */
  private void applyStartupTheme() {
    SharedPreferences prefs = getSharedPreferences("lx_startup_theme", MODE_PRIVATE);
    String mode = prefs.getString("mode", "system");
    // A stored "dark" gives dark; "system" follows the device night mode; any other value, such as
    // "light", gives light. For example, "system" with night mode on yields #000000.
    boolean dark = "dark".equals(mode);
    if ("system".equals(mode)) {
      Configuration configuration = getResources().getConfiguration();
      dark = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dark ? "#000000" : "#F5F5F5")));
  }

  /**
   * Turns a share intent carrying a file into a VIEW intent for that file, changing the given
   * intent in place and returning it.
   */
  private Intent normalizeSendIntent(Intent intent) {
    if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) return intent;
    Uri uri = null;
    // From API 33 the typed getParcelableExtra overload is used; older releases use the untyped
    // one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      uri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    } else {
      uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }
    // Some senders put the file only in ClipData, so the first clip item is the fallback; later
    // items are ignored.
    if (uri == null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
      uri = intent.getClipData().getItemAt(0).getUri();
    }
    // If no URI was found, the intent keeps ACTION_SEND and is returned unchanged.
    if (uri != null) {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(uri);
    }
    return intent;
  }
}
