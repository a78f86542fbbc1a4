/*
 * Tests opt into these shadows with @Config(shadows = ...). The static unavailable id is the
 * switch the shadows share: AppTest.start resets it to -1, which matches no session, and a test
 * sets it to the player's id.
 */
package com.selsavo.music.mobile;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Test shadows for what Robolectric's audio classes leave out: a track gets a session id of its own
 * (KEEP_ALIVE), effects can't be created on the session a test names unavailable, as on a
 * device before the player's audio starts, an equalizer preset sets every band, and a device may
 * lack the virtualizer.
 */
public final class AudioSessions {
  /**
   * Every shadowed track reports this id, so tests can compare boundSession with it.
   */
  public static final int KEEP_ALIVE = 4242;
  public static int unavailable = -1;

  /**
   * Any effect built on the unavailable id fails here, before the real constructor runs.
   */
  private static void check(int session) {
    if (session == unavailable) throw new UnsupportedOperationException("no audio on session " + session);
  }

  @Implements(AudioTrack.class)
  public static class Tracks extends ShadowAudioTrack {
    /**
     * Robolectric matches this method by name and parameter types, so the list has to match
     * AudioTrack's native method on the SDK the tests run on.
     */
    @Implementation
    protected int native_setup(Object track, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
        int audioFormat, int buffSizeInBytes, int mode, int[] sessionId, Parcel attributionSource, long nativeTrack,
        boolean offload, int encapsulationMode, Object tunerConfiguration, String opPackageName) {
      // The usual shadow setup runs first; then the out-array that the track reads its session id
      // from is overwritten.
      int result = super.native_setup(track, attributes, sampleRate, channelMask, channelIndexMask, audioFormat,
          buffSizeInBytes, mode, sessionId, attributionSource, nativeTrack, offload, encapsulationMode,
          tunerConfiguration, opPackageName);
      sessionId[0] = KEEP_ALIVE;
      return result;
    }
  }

  @Implements(BassBoost.class)
  public static class BassBoosts extends ShadowAudioEffect {
    /**
     * Robolectric fills this field with the BassBoost being constructed.
     */
    @RealObject BassBoost real;

    @Implementation
    protected void __constructor__(int priority, int session) {
      check(session);
      // Only a passing check reaches the real constructor, so an allowed session builds a normal
      // effect.
      Shadow.invokeConstructor(BassBoost.class, real, from(int.class, priority), from(int.class, session));
    }
  }

  @Implements(Equalizer.class)
  public static class Equalizers extends ShadowEqualizer {
    @RealObject Equalizer real;

    @Implementation
    protected void __constructor__(int priority, int session) {
      check(session);
      Shadow.invokeConstructor(Equalizer.class, real, from(int.class, priority), from(int.class, session));
    }

    /** Preset P puts each of the 5 bands at P * 100. */
    @Implementation
    protected void usePreset(short preset) {
      // Preset 3 puts each band at 300, the levels EqualizerModuleTest expects from
      // getPresetLevels 3.
      for (short band = 0; band < 5; band++) real.setBandLevel(band, (short) (preset * 100));
    }
  }

  @Implements(Virtualizer.class)
  public static class NoVirtualizer extends ShadowAudioEffect {
    @Implementation
    protected void __constructor__(int priority, int session) {
      // Every construction fails, whatever the session, as on a device with no virtualizer engine.
      throw new RuntimeException("Cannot initialize effect engine for type: virtualizer");
    }
  }
}
