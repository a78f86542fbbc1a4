/*
 * Starts the app once through AppTest and checks that MainApplication is the application, the
 * activity is resumed and current for React, and each named native module is registered. It then
 * checks that the crash handler the app installs passes exceptions on.
 */
package com.selsavo.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {
  @Test
  public void appStartsWithItsNativeModules() {
    MainActivity activity = start(null);
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    assertTrue(activity.isResumed());
    assertSame(activity, reactContext().getCurrentActivity());
    for (String name : new String[] {"UtilsModule", "AudioFxModule", "EqualizerModule", "LocalProxy"}) {
      assertNotNull(name, module(name));
    }
  }

  @Test
  public void uncaughtExceptionIsHandedToThePreviousHandler() {
    // Robolectric's own handler is put back in finally, so later tests aren't left with the
    // recording one.
    Thread.UncaughtExceptionHandler robolectricHandler = Thread.getDefaultUncaughtExceptionHandler();
    List<Throwable> handled = new ArrayList<>();
    try {
      Thread.setDefaultUncaughtExceptionHandler((t, e) -> handled.add(e));
      // onCreate runs again after the recording handler is set, so the handler it installs wraps
      // that one.
      RuntimeEnvironment.getApplication().onCreate();
      RuntimeException crash = new RuntimeException("crash");
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
      // The same exception, exactly once, shows that it reached the previous handler unchanged.
      assertEquals(List.of(crash), handled);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(robolectricHandler);
    }
  }
}
