/*
 * Drives EqualizerModule through js calls and reads its private fields by reflection. The tests
 * cover band queries, presets, rebinding on a new session, release, rejection without any session,
 * and the keep-alive fallback with its retries. The plain Robolectric equalizer answers most
 * queries with defaults, so the numbers asserted come from it and from the AudioSessions shadows.
 */
package com.selsavo.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.media.AudioTrack;
import android.media.audiofx.Equalizer;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class EqualizerModuleTest extends AppTest {
  private static <T> T eq(String field) {
    return getField(module("EqualizerModule"), field);
  }

  /** Robolectric's equalizer can read back only the band levels that were set. */
  private static void setAllBands() {
    // Band b gets b*100-200, so the five levels are -200, -100, 0, 100 and 200.
    for (int band = 0; band < 5; band++) js("EqualizerModule.setBandLevel " + band + " " + (band * 100 - 200));
  }

  @Test
  public void bandsAndLevelsComeFromTheEqualizer() {
    start(null);
    js("EqualizerModule.setSessionId 9");
    assertEquals("resolved 5", js("EqualizerModule.getNumberOfBands"));
    // The range, center frequency, preset count and preset name asserted here are the Robolectric
    // equalizer's defaults.
    assertEquals("resolved [0, 0]", js("EqualizerModule.getBandLevelRange"));
    assertEquals("resolved 0", js("EqualizerModule.getCenterFreq 2"));
    assertEquals("resolved 0", js("EqualizerModule.getNumberOfPresets"));
    assertEquals("resolved ", js("EqualizerModule.getPresetName 0"));
    js("EqualizerModule.setBandLevel 1 300");
    assertEquals("resolved 300", js("EqualizerModule.getBandLevel 1"));
    // The equalizer was built on the session that JS gave.
    assertEquals(9, (int) eq("boundSession"));
  }

  @Test
  @Config(shadows = AudioSessions.Equalizers.class)
  public void presetsKeepTheEnabledStateAndAPresetQueryKeepsTheLevels() {
    start(null);
    js("EqualizerModule.setSessionId 9");
    setAllBands();
    // With the preset shadow, preset 3 reads as 300 on all five bands.
    assertEquals("resolved {applied=true, levels=[300, 300, 300, 300, 300]}", js("EqualizerModule.getPresetLevels 3"));
    // Band 0 is back at -200 after the query, so querying a preset restores the earlier levels.
    assertEquals("resolved -200", js("EqualizerModule.getBandLevel 0"));
    assertFalse(((Equalizer) eq("equalizer")).getEnabled());
    js("EqualizerModule.setEnabled true");
    js("EqualizerModule.usePreset 0");
    // Applying a preset keeps whatever enabled state was set: on here, off below.
    assertTrue(((Equalizer) eq("equalizer")).getEnabled());
    js("EqualizerModule.setEnabled false");
    js("EqualizerModule.usePreset 0");
    assertFalse(((Equalizer) eq("equalizer")).getEnabled());
  }

  @Test
  public void newSessionRebindsWithTheKeptEnabledStateAndLevels() {
    start(null);
    // The enabled state is kept even before any session exists.
    js("EqualizerModule.setEnabled true");
    js("EqualizerModule.setSessionId 9");
    js("EqualizerModule.setBandLevel 1 300");
    Equalizer first = eq("equalizer");
    assertTrue(first.getEnabled());
    js("EqualizerModule.setSessionId 10");
    // The old equalizer is released as soon as the session changes.
    assertThrows(IllegalStateException.class, first::getEnabled);
    // A call is made before boundSession is read; the new equalizer then has the kept enabled
    // state and the level of 300.
    js("EqualizerModule.getNumberOfBands");
    assertEquals(10, (int) eq("boundSession"));
    assertTrue(((Equalizer) eq("equalizer")).getEnabled());
    assertEquals("resolved 300", js("EqualizerModule.getBandLevel 1"));
  }

  @Test
  public void releaseFreesTheEqualizerAndTheKeepAliveTrack() {
    start(null);
    js("EqualizerModule.setSessionId 9");
    js("EqualizerModule.getNumberOfBands");
    Equalizer first = eq("equalizer");
    AudioTrack keepAlive = eq("keepAliveTrack");
    js("EqualizerModule.release");
    assertThrows(IllegalStateException.class, first::getEnabled);
    assertEquals(AudioTrack.STATE_UNINITIALIZED, keepAlive.getState());
    // A call after release works again, on a new equalizer.
    assertEquals("resolved 5", js("EqualizerModule.getNumberOfBands"));
    assertNotSame(first, eq("equalizer"));
  }

  @Test
  public void withoutAnySessionPromiseCallsReject() {
    start(null);
    // With no session set, the call is rejected with code EQ_ERROR instead of resolving.
    assertEquals("rejected EQ_ERROR: 无法创建均衡器：无有效音频会话且保活轨道创建失败", js("EqualizerModule.getNumberOfBands"));
  }

  @Test
  @Config(shadows = {AudioSessions.Tracks.class, AudioSessions.Equalizers.class})
  public void equalizerWaitsOnTheKeepAliveTrackUntilThePlayerSessionTakesIt() {
    start(null);
    AudioSessions.unavailable = 9;
    js("EqualizerModule.setSessionId 9");
    assertEquals("resolved 5", js("EqualizerModule.getNumberOfBands"));
    // Session 9 fails, so calls are answered by an equalizer on the keep-alive session.
    assertEquals(AudioSessions.KEEP_ALIVE, (int) eq("boundSession"));
    js("EqualizerModule.setBandLevel 1 300");
    AudioSessions.unavailable = -1;
    idle(400);
    assertEquals(9, (int) eq("boundSession"));
    // The level set on the keep-alive equalizer is carried over to session 9.
    assertEquals("resolved 300", js("EqualizerModule.getBandLevel 1"));
  }

  @Test
  @Config(shadows = {AudioSessions.Tracks.class, AudioSessions.Equalizers.class})
  public void retriesStopAfterTwenty() {
    start(null);
    AudioSessions.unavailable = 9;
    js("EqualizerModule.setSessionId 9");
    js("EqualizerModule.getNumberOfBands");
    idle(60_000);
    // Retries stop at 20 here, against 15 in AudioFxModule.
    assertEquals(20, (int) eq("retryCount"));
    assertEquals(AudioSessions.KEEP_ALIVE, (int) eq("boundSession"));
  }
}
