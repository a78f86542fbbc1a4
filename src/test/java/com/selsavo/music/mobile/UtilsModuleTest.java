/*
 * Drives UtilsModule through js and checks what it does to the Robolectric system: the
 * battery-optimisation prompt it launches, the answer it takes from PowerManager, and the
 * bottom-inset events it emits once listenBottomInset has been called.
 */
package com.selsavo.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Insets;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowInsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilsModuleTest extends AppTest {
  @Test
  public void batteryOptimisationPromptIsLaunchedForTheApp() {
    start(null);
    assertEquals("resolved true", js("UtilsModule.requestIgnoreBatteryOptimizations"));
    // The prompt goes out as an activity start, so it is taken from the application's queue of
    // started activities.
    Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, prompt.getAction());
    assertEquals("package:com.selsavo.music.mobile", prompt.getDataString());
  }

  @Test
  public void batteryOptimisationCheckAsksThePowerManager() {
    start(null);
    Application app = RuntimeEnvironment.getApplication();
    assertEquals("resolved false", js("UtilsModule.isIgnoringBatteryOptimizations"));
    // The shadow PowerManager answers false until the package is marked as ignoring optimisations.
    shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    assertEquals("resolved true", js("UtilsModule.isIgnoringBatteryOptimizations"));
  }

  @Test
  public void bottomInsetReachesJsEachTimeInsetsAreApplied() {
    MainActivity activity = start(null);
    js("UtilsModule.listenBottomInset");
    idle(0);
    // One event has already arrived before any insets are dispatched.
    assertEquals(1, jsEvents().size());
    WindowInsets insets = new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build();
    activity.getWindow().getDecorView().dispatchApplyWindowInsets(insets);
    // Only the bottom system-bar inset, 48 px, is sent; the 24 px top inset plays no part.
    assertEquals("emit bottom-inset-changed {px=48}", jsEvents().get(1));
  }
}
