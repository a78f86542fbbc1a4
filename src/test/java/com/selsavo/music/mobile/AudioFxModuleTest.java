/*
 * Drives AudioFxModule through js calls, the way the app's JS does, and inspects its private
 * fields by reflection. The tests cover each effect's create, update and release, how stored
 * settings outlive a change of session, and the fallback to a keep-alive track. Tests that need a
 * session to fail install AudioSessions shadows and set its unavailable id, then advance time with
 * idle to let the module retry.
 */
package com.selsavo.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class AudioFxModuleTest extends AppTest {
  /**
   * Fields are read by name through reflection, so renaming a field in AudioFxModule breaks these
   * tests without a compile error.
   */
  private static <T> T fx(String field) {
    return getField(module("AudioFxModule"), field);
  }

  /**
   * A released effect throws IllegalStateException from getEnabled, which is how release is
   * checked.
   */
  private static void assertReleased(AudioEffect effect) {
    assertThrows(IllegalStateException.class, effect::getEnabled);
  }

  @Test
  public void bassBoostFollowsThePlayerSessionWithItsStoredStrength() {
    start(null);
    js("AudioFxModule.setSessionId 7");
    js("AudioFxModule.setBassStrength 1500");
    // Setting the strength creates no effect; the value is kept until the effect is enabled.
    assertNull(fx("bassBoost"));
    js("AudioFxModule.setBassEnabled true");
    BassBoost bass = fx("bassBoost");
    assertEquals(7, (int) fx("boundSession"));
    assertTrue(bass.getEnabled());
    // 1500 was asked for but 1000 is read back, the top of the BassBoost strength range.
    assertEquals(1000, bass.getRoundedStrength());

    js("AudioFxModule.setSessionId 8");
    // Changing the session releases the effect bound to the old one.
    assertReleased(bass);
    js("AudioFxModule.setBassEnabled true");
    assertEquals(8, (int) fx("boundSession"));
    // The effect made on session 8 starts from the kept strength.
    assertEquals(1000, ((BassBoost) fx("bassBoost")).getRoundedStrength());
  }

  @Test
  public void virtualizerStrengthIsClamped() {
    start(null);
    js("AudioFxModule.setSessionId 7");
    js("AudioFxModule.setVirtualizerEnabled true");
    js("AudioFxModule.setVirtualizerStrength 2000");
    Virtualizer virtualizer = fx("virtualizer");
    assertTrue(virtualizer.getEnabled());
    // 2000 comes back as 1000.
    assertEquals(1000, virtualizer.getRoundedStrength());
  }

  @Test
  public void loudnessGainIsAppliedAndDisablingReleasesTheEffect() {
    start(null);
    js("AudioFxModule.setSessionId 7");
    js("AudioFxModule.setLoudnessEnabled true");
    js("AudioFxModule.setLoudnessGain 300");
    LoudnessEnhancer loudness = fx("loudnessEnhancer");
    assertEquals(300f, loudness.getTargetGain(), 0f);
    js("AudioFxModule.setLoudnessEnabled false");
    assertReleased(loudness);
    // Disabling releases the effect and clears the field, rather than only turning the effect off.
    assertNull(fx("loudnessEnhancer"));
  }

  @Test
  public void reverbTakesTheListedPresets() {
    start(null);
    assertEquals("resolved {names=[关闭, 小房间, 中房间, 大房间, 中大厅, 大厅, 板式], values=[0, 1, 2, 3, 4, 5, 6]}",
        js("AudioFxModule.getReverbPresets"));
    js("AudioFxModule.setSessionId 7");
    js("AudioFxModule.setReverbEnabled true");
    js("AudioFxModule.setReverbPreset 3");
    // Preset value 3 maps to PRESET_LARGEROOM.
    assertEquals(PresetReverb.PRESET_LARGEROOM, ((PresetReverb) fx("presetReverb")).getPreset());
  }

  @Test
  public void trebleRaisesTheUpperBandsAlongTheRamp() {
    start(null);
    js("AudioFxModule.setSessionId 7");
    js("AudioFxModule.setTrebleEnabled true");
    js("AudioFxModule.setTrebleDb 600");
    DynamicsProcessing dp = fx("trebleDp");
    assertTrue(dp.getEnabled());
    // previous starts at -1 so that band 0 may sit at 0; after that, no band's gain may be lower
    // than the band before it, across all 12 bands.
    float previous = -1f;
    for (int band = 0; band < 12; band++) {
      float gain = dp.getPostEqBandByChannelIndex(0, band).getGain();
      assertTrue("band " + band + " rises", gain >= previous);
      previous = gain;
    }
    // At 600 the lowest band stays at 0 and bands 10 and 11 reach 6 dB, with band 5 near 3.24 dB,
    // checked on both channels.
    assertEquals(0f, dp.getPostEqBandByChannelIndex(0, 0).getGain(), 0f);
    assertEquals(3.24f, dp.getPostEqBandByChannelIndex(1, 5).getGain(), 0.01f);
    assertEquals(6f, dp.getPostEqBandByChannelIndex(1, 10).getGain(), 0f);
    assertEquals(6f, dp.getPostEqBandByChannelIndex(0, 11).getGain(), 0f);

    js("AudioFxModule.setTrebleDb 1500");
    // 1500 stops at 12 dB.
    assertEquals(12f, dp.getPostEqBandByChannelIndex(0, 11).getGain(), 0f);
    js("AudioFxModule.setTrebleDb 0");
    // A level of 0 disables the processing but keeps it; only disabling treble releases it.
    assertFalse(dp.getEnabled());
    js("AudioFxModule.setTrebleEnabled false");
    assertReleased(dp);
  }

  @Test
  public void releaseFreesEveryEffectAndTheKeepAliveTrack() {
    start(null);
    // Enabling bass before any session is set makes the keep-alive track, which is read here
    // before session 7 arrives.
    js("AudioFxModule.setBassEnabled true");
    AudioTrack keepAlive = fx("keepAliveTrack");
    js("AudioFxModule.setSessionId 7");
    js("AudioFxModule.setBassEnabled true");
    js("AudioFxModule.setTrebleEnabled true");
    BassBoost bass = fx("bassBoost");
    DynamicsProcessing dp = fx("trebleDp");
    js("AudioFxModule.release");
    assertReleased(bass);
    assertReleased(dp);
    // release also frees the keep-alive track and clears its field.
    assertEquals(AudioTrack.STATE_UNINITIALIZED, keepAlive.getState());
    assertNull(fx("keepAliveTrack"));
  }

  @Test
  @Config(shadows = {AudioSessions.Tracks.class, AudioSessions.BassBoosts.class})
  public void effectsWaitOnTheKeepAliveTrackUntilThePlayerSessionTakesThem() {
    start(null);
    AudioSessions.unavailable = 7;
    js("AudioFxModule.setSessionId 7");
    js("AudioFxModule.setBassStrength 400");
    js("AudioFxModule.setBassEnabled true");
    // Bass can't be built on session 7, so it sits on the keep-alive track's session.
    assertEquals(AudioSessions.KEEP_ALIVE, (int) fx("boundSession"));
    idle(400);
    // While 7 stays unavailable, the retries keep the effect there.
    assertEquals(AudioSessions.KEEP_ALIVE, (int) fx("boundSession"));
    AudioSessions.unavailable = -1;
    idle(400);
    // Within 400 ms of session 7 becoming usable, the effect moves there with its strength of 400.
    assertEquals(7, (int) fx("boundSession"));
    assertEquals(400, ((BassBoost) fx("bassBoost")).getRoundedStrength());
  }

  @Test
  @Config(shadows = {AudioSessions.Tracks.class, AudioSessions.BassBoosts.class})
  public void retriesStopAfterFifteen() {
    start(null);
    AudioSessions.unavailable = 7;
    js("AudioFxModule.setSessionId 7");
    js("AudioFxModule.setBassEnabled true");
    idle(60_000);
    // After 60 s of failures the retries stop at 15, and the effect stays on the keep-alive
    // session.
    assertEquals(15, (int) fx("retryCount"));
    assertEquals(AudioSessions.KEEP_ALIVE, (int) fx("boundSession"));
  }

  @Test
  @Config(shadows = {AudioSessions.Tracks.class, AudioSessions.NoVirtualizer.class})
  public void anEffectTheDeviceLacksLeavesTheOthersOnThePlayerSession() {
    start(null);
    js("AudioFxModule.setSessionId 7");
    js("AudioFxModule.setBassEnabled true");
    BassBoost bass = fx("bassBoost");
    js("AudioFxModule.setVirtualizerEnabled true");
    assertEquals(7, (int) fx("boundSession"));
    assertTrue(bass.getEnabled());
    assertNull(fx("virtualizer"));
    // A failed virtualizer doesn't mark the player session unavailable, so bass stays on session
    // 7.
    assertFalse(fx("playerSessionUnavailable"));
  }
}
