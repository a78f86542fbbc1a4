/*
 * Attaches Android audio effects (bass boost, virtualizer, loudness enhancer, preset reverb and a
 * DynamicsProcessing post-EQ treble shelf) to an audio session for a React Native app. Each JS
 * setter records the wanted state in a field and then calls ensureEffects, which builds or
 * releases effect instances on the player session. If that throws, the effects go onto a silent
 * keep-alive AudioTrack's session instead, and retries of the player session are scheduled. Once
 * the instance set changes, applyAllStates pushes every stored value onto it. setSessionId and
 * release tear the instances down, and only the next setter or retry rebuilds them.
 */
package com.selsavo.music.mobile.audiofx;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/**
 * Setters and retry work run on the React Native native-modules queue thread. The treble
 * diagnostics task runs on the main looper and reads trebleDp, trebleChannelCount and boundSession
 * from there.
 */
public class AudioFxModule extends ReactContextBaseJavaModule {
    private static final String TAG = "AudioFxModule";

    /**
     * A value of 0 or below means there is no player session, so ensureEffects goes straight to
     * the keep-alive session.
     */
    private int sessionId = 0; // 播放器会话 ID
    private int keepAliveSession = 0; // 保活轨道会话 ID
    /**
     * -1 means no effects are bound. ensureEffectsOn compares this with its target to decide
     * whether the whole set must be rebuilt, and releaseSessionEffects puts it back to -1.
     */
    private int boundSession = -1; // 实际绑定效果的会话 ID

    /**
     * These wanted-state fields are kept even when no instance exists, so that applyAllStates can
     * push them onto instances created later.
     */
    private boolean bassEnabled = false;
    private int bassStrength = 0;
    private boolean virtualizerEnabled = false;
    private int virtualizerStrength = 0;
    private boolean loudnessEnabled = false;
    /**
     * This is in millibels and is passed to setTargetGain without clamping.
     */
    private int loudnessGain = 0;
    private boolean reverbEnabled = false;
    private int reverbPreset = 0; // 0=关闭
    private boolean trebleEnabled = false;
    /**
     * This is in millibels; applyTreble divides by 100, so 600 becomes 6 dB.
     */
    private int trebleMb = 0;

    /**
     * Each of these is null while its effect is disabled or could not be created. All non-null
     * instances belong to boundSession.
     */
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private LoudnessEnhancer loudnessEnhancer;
    private PresetReverb presetReverb;
    private DynamicsProcessing trebleDp;
    // trebleDp 创建成功时使用的声道数，0 表示未创建
    private int trebleChannelCount = 0;
    /**
     * This track is started but nothing in this module writes samples to it. It exists only for
     * its session id, which hosts the effects when the player session cannot.
     */
    private AudioTrack keepAliveTrack;

    // 播放器会话延迟可用重试机制
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one retry is pending. retryCount is reset only by setSessionId, so 15 attempts at
     * 400 ms give about 6 s per player session.
     */
    private Runnable retryRunnable = null;
    private int retryCount = 0;
    private static final int MAX_RETRIES = 15;
    private static final long RETRY_DELAY_MS = 400;

    public AudioFxModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.d(TAG, "AudioFxModule constructed");
    }

    @Override
    public String getName() {
        return "AudioFxModule";
    }

    /**
     * Effects are released here but not rebuilt. They come back on the next setter call that
     * reaches ensureEffects.
     */
    @ReactMethod
    public void setSessionId(int id) {
        Log.d(TAG, "setSessionId: " + sessionId + " -> " + id);
        sessionId = id;
        // 播放源变化，重置重试状态
        cancelRetry();
        retryCount = 0;
        playerSessionUnavailable = false;
        releaseSessionEffects();
    }

    /**
     * ensureEffects creates or releases the instance to match the flag before this block runs.
     * When disabling, the instance is usually already gone, so the block mostly applies the stored
     * strength when enabling.
     */
    @ReactMethod
    public void setBassEnabled(boolean enabled) {
        bassEnabled = enabled;
        ensureEffects();
        if (bassBoost != null) try {
            bassBoost.setEnabled(enabled);
            if (enabled)
                bassBoost.setStrength((short) clamp(bassStrength, 0, 1000));
        } catch (Exception e) {
            Log.e(TAG, "setBassEnabled 失败", e);
        }
    }

    @ReactMethod
    public void setBassStrength(int strength) {
        // The value is clamped to 0..1000 (1500 becomes 1000, -5 becomes 0) and stored even when
        // the effect is disabled, so enabling it later applies the value. This setter never
        // creates an instance.
        bassStrength = clamp(strength, 0, 1000);
        if (bassEnabled && bassBoost != null)
            try {
                bassBoost.setStrength((short) bassStrength);
            } catch (Exception e) {
                Log.e(TAG, "setBassStrength 失败", e);
            }
    }

    @ReactMethod
    public void setVirtualizerEnabled(boolean enabled) {
        // This follows the same flow as setBassEnabled: reconcile the instance first, then apply
        // the stored strength.
        virtualizerEnabled = enabled;
        ensureEffects();
        if (virtualizer != null)
            try {
                virtualizer.setEnabled(enabled);
                if (enabled)
                    virtualizer.setStrength((short) clamp(virtualizerStrength, 0, 1000));
            } catch (Exception e) {
                Log.e(TAG, "setVirtualizerEnabled 失败", e);
            }
    }

    @ReactMethod
    public void setVirtualizerStrength(int strength) {
        // Like setBassStrength, this clamps to 0..1000 and only touches an existing, enabled
        // instance.
        virtualizerStrength = clamp(strength, 0, 1000);
        if (virtualizerEnabled && virtualizer != null)
            try {
                virtualizer.setStrength((short) virtualizerStrength);
            } catch (Exception e) {
                Log.e(TAG, "setVirtualizerStrength 失败", e);
            }
    }

    @ReactMethod
    public void setLoudnessEnabled(boolean enabled) {
        loudnessEnabled = enabled;
        ensureEffects();
        if (loudnessEnhancer != null)
            try {
                loudnessEnhancer.setEnabled(enabled);
                if (enabled)
                    loudnessEnhancer.setTargetGain(loudnessGain);
            } catch (Exception e) {
                Log.e(TAG, "setLoudnessEnabled 失败", e);
            }
    }

    @ReactMethod
    public void setLoudnessGain(int gainMb) {
        // A gain set while the effect is disabled is applied when setLoudnessEnabled(true) runs.
        loudnessGain = gainMb;
        if (loudnessEnabled && loudnessEnhancer != null)
            try {
                loudnessEnhancer.setTargetGain(gainMb);
            } catch (Exception e) {
                Log.e(TAG, "setLoudnessGain 失败", e);
            }
    }

    @ReactMethod
    public void setReverbEnabled(boolean enabled) {
        reverbEnabled = enabled;
        ensureEffects();
        if (presetReverb != null)
            try {
                presetReverb.setEnabled(enabled);
                if (enabled)
                    presetReverb.setPreset((short) reverbPreset);
            } catch (Exception e) {
                Log.e(TAG, "setReverbEnabled 失败", e);
            }
    }

    @ReactMethod
    public void setReverbPreset(int presetValue) {
        // The value is cast to short without a range check. The expected values are the indices
        // returned by getReverbPresets.
        reverbPreset = presetValue;
        if (reverbEnabled && presetReverb != null)
            try {
                presetReverb.setPreset((short) presetValue);
            } catch (Exception e) {
                Log.e(TAG, "setReverbPreset 失败", e);
            }
    }

    @ReactMethod
    public void setTrebleEnabled(boolean enabled) {
        trebleEnabled = enabled;
        Log.d(TAG, "setTrebleEnabled 入口: enabled=" + enabled
                + " trebleDp=" + (trebleDp == null ? "null" : "exist")
                + " trebleChannelCount=" + trebleChannelCount + " boundSession=" + boundSession
                + " sdk=" + Build.VERSION.SDK_INT);
        ensureEffects();
        applyTreble(); // 关闭也走 applyTreble：trebleEnabled=false 时会将 DP enabled=false
    }

    @ReactMethod
    public void setTrebleDb(int valueMb) {
        // While treble is disabled the value is only stored. The next enable picks it up through
        // applyTreble.
        trebleMb = valueMb;
        if (trebleEnabled) {
            applyTreble();
        }
    }

    @ReactMethod
    public void getReverbPresets(Promise promise) {
        // The names are a fixed list and are not queried from the device. Each value equals its
        // index (0..6), and JS passes that index back to setReverbPreset.
        WritableArray names = Arguments.createArray();
        WritableArray values = Arguments.createArray();
        String[] presetNames = new String[] { "关闭", "小房间", "中房间", "大房间", "中大厅", "大厅", "板式" };
        for (int i = 0; i < presetNames.length; i++) {
            names.pushString(presetNames[i]);
            values.pushInt(i);
        }
        WritableMap map = Arguments.createMap();
        map.putArray("names", names);
        map.putArray("values", values);
        promise.resolve(map);
    }

    @ReactMethod
    public void release() {
        // The retry is cancelled first, so a pending retry cannot rebuild effects after teardown.
        // retryCount and playerSessionUnavailable are left as they are.
        cancelRetry();
        releaseSessionEffects();
        if (keepAliveTrack != null) {
            try {
                keepAliveTrack.release();
            } catch (Exception ignored) {
            }
            keepAliveTrack = null;
            // Resetting this lets ensureKeepAlive build a fresh track and session the next time a
            // fallback is needed.
            keepAliveSession = 0;
        }
    }

    // ------------- 内部逻辑 -------------
    private void ensureEffects() {
        // The player session is tried only while it is not marked unavailable. A throw marks it,
        // schedules a retry and falls through to the keep-alive session for this call.
        if (sessionId > 0 && !playerSessionUnavailable) {
            try {
                ensureEffectsOn(sessionId);
                return;
            } catch (Exception e) {
                Log.w(TAG, "ensureEffects: 播放器会话 " + sessionId + " 暂不可用（音频未激活），回退保活轨道并重试", e);
                Log.w(TAG, "[AudioFx-校验] 结论=【无效-未绑定播放流】 播放器会话=" + sessionId + " 实例创建失败，回退保活占位轨道，无实际音频效果（等待自动重试）");
                playerSessionUnavailable = true;
                schedulePlayerRetry();
            }
        }
        // 降级到保活轨道会话
        try {
            // Switching from the player session to the keep-alive session changes the target, so
            // ensureEffectsOn releases the partial set first. If no keep-alive track can be made,
            // the session is 0 and ensureEffectsOn only logs.
            ensureEffectsOn(resolveKeepAliveSession());
        } catch (Exception e) {
            Log.e(TAG, "ensureEffects: 保活轨道会话上创建音效也失败", e);
            Log.e(TAG, "[AudioFx-校验] 结论=【无效-音效实例创建失败】 保活会话与播放器会话均创建失败");
        }
    }

    /**
     * This reconciles instances with the enabled flags on targetSession. A different bound session
     * first releases everything. Then each effect is created if enabled and missing, or released
     * if disabled and present. Example: bound 42, target 42, only bass newly enabled: nothing is
     * released, one BassBoost is created, changed becomes true, and applyAllStates pushes all
     * values.
     */
    private void ensureEffectsOn(int targetSession) {
        if (targetSession <= 0) {
            Log.e(TAG, "ensureEffectsOn: 无法创建音效：无有效音频会话且保活轨道创建失败");
            return;
        }
        // A create that fails is skipped while another effect stands on the session, since the
        // device then lacks that effect type. Only when none stands is the first failure thrown;
        // boundSession then keeps its old value, and the next call for a different session (the
        // keep-alive fallback) sees needRelease and releases the partly built set.
        RuntimeException failure = null;
        boolean needRelease = boundSession != targetSession;
        if (needRelease)
            releaseSessionEffects();
        boolean changed = needRelease;

        if (bassEnabled && bassBoost == null) try {
            bassBoost = new BassBoost(0, targetSession);
            changed = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "ensureEffects: 创建 BassBoost 失败", e);
            if (failure == null) failure = e;
        }
        else if (!bassEnabled && bassBoost != null) {
            safeRelease(bassBoost);
            bassBoost = null;
            changed = true;
        }

        if (virtualizerEnabled && virtualizer == null) try {
            virtualizer = new Virtualizer(0, targetSession);
            changed = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "ensureEffects: 创建 Virtualizer 失败", e);
            if (failure == null) failure = e;
        }
        else if (!virtualizerEnabled && virtualizer != null) {
            safeRelease(virtualizer);
            virtualizer = null;
            changed = true;
        }

        if (loudnessEnabled && loudnessEnhancer == null) try {
            loudnessEnhancer = new LoudnessEnhancer(targetSession);
            changed = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "ensureEffects: 创建 LoudnessEnhancer 失败", e);
            if (failure == null) failure = e;
        }
        else if (!loudnessEnabled && loudnessEnhancer != null) {
            safeRelease(loudnessEnhancer);
            loudnessEnhancer = null;
            changed = true;
        }

        if (reverbEnabled && presetReverb == null) try {
            presetReverb = new PresetReverb(0, targetSession);
            changed = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "ensureEffects: 创建 PresetReverb 失败", e);
            if (failure == null) failure = e;
        }
        else if (!reverbEnabled && presetReverb != null) {
            safeRelease(presetReverb);
            presetReverb = null;
            changed = true;
        }

        // DynamicsProcessing needs API 28, so older releases skip treble without recording a
        // failure. createTrebleDp catches its own construction errors and can return null; that
        // null is not counted as a failure, yet it still marks changed.
        if (trebleEnabled && trebleDp == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) try {
            trebleDp = createTrebleDp(targetSession);
            changed = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "ensureEffects: 创建 trebleDp 失败", e);
            if (failure == null) failure = e;
        }
        else if (!trebleEnabled && trebleDp != null) {
            safeRelease(trebleDp);
            trebleDp = null;
            trebleChannelCount = 0;
            changed = true;
        }

        // Example: only bass enabled and BassBoost construction fails, so all instances are null
        // and the exception propagates to ensureEffects' fallback. If a Virtualizer already
        // existed, the same failure would be swallowed and bass would stay missing.
        if (failure != null && bassBoost == null && virtualizer == null && loudnessEnhancer == null
                && presetReverb == null && trebleDp == null)
            throw failure;
        // This is recorded even when some creates failed, so the next call on the same session
        // does not release the instances that did succeed.
        boundSession = targetSession;
        if (!changed)
            return;
        Log.d(TAG, "ensureEffects: 目标会话=" + targetSession
                + " | 实例 BassBoost=" + (bassBoost != null)
                + " Virtualizer=" + (virtualizer != null)
                + " Loudness=" + (loudnessEnhancer != null)
                + " Reverb=" + (presetReverb != null)
                + " TrebleDP=" + (trebleDp != null));
        // The log line says whether the target is the real player session or only the keep-alive
        // session.
        Log.i(TAG, "[AudioFx-校验] 结论=【实例已创建】 目标会话=" + targetSession + " 播放器会话=" + sessionId + " 与播放流"
                + (targetSession == sessionId && sessionId > 0 ? "一致(作用于音乐)"
                        : (sessionId <= 0 ? "无播放流(占位会话,无实际效果)" : "不一致(占位会话,无实际效果)")));
        applyAllStates();
    }

    /**
     * This is set when the player session threw in ensureEffects. It makes ensureEffects skip the
     * player session until a retry runnable or setSessionId clears it.
     */
    private boolean playerSessionUnavailable = false;

    /**
     * The task is posted on the main looper and then handed to the native-modules queue thread, so
     * ensureEffects runs on the same thread as the React methods. A retry that fails again goes
     * through ensureEffects, which calls this method again, chaining attempts until one succeeds
     * or the count reaches MAX_RETRIES.
     */
    private void schedulePlayerRetry() {
        if (sessionId <= 0)
            return;
        if (retryCount >= MAX_RETRIES) {
            Log.d(TAG, "schedulePlayerRetry: 已达最大重试次数(" + MAX_RETRIES + ")，停止自动重挂播放器会话（保持保活）");
            return;
        }
        // 取消之前的重试
        if (retryRunnable != null)
            retryHandler.removeCallbacks(retryRunnable);
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                retryRunnable = null;
                // 切到 React Native 原生模块队列线程执行
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        // The session may have been cleared during the delay, in which case this
                        // attempt is dropped.
                        if (sessionId <= 0)
                            return;
                        retryCount++;
                        Log.d(TAG, "retryPlayerSession: 第 " + retryCount + " 次尝试挂接播放器会话 " + sessionId);
                        // Clearing the flag lets ensureEffects try the player session again. If
                        // that fails, the flag is set again and the next attempt is scheduled.
                        playerSessionUnavailable = false;
                        try {
                            ensureEffects();
                        } catch (Throwable t) {
                            Log.e(TAG, "retryPlayerSession 失败", t);
                        }
                    }
                });
            }
        };
        retryHandler.postDelayed(retryRunnable, RETRY_DELAY_MS);
    }

    private void cancelRetry() {
        // This removes only the runnable still waiting on the main looper.
        if (retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }

    /**
     * This returns 0 when the track cannot be built, because keepAliveSession is then 0.
     */
    private int resolveKeepAliveSession() {
        ensureKeepAlive();
        return keepAliveSession;
    }

    /**
     * This picks the player session when it is positive and otherwise the keep-alive session,
     * which is 0 if the track cannot be built. It ignores playerSessionUnavailable.
     */
    private int resolveTargetSession() {
        int targetSession = sessionId > 0 ? sessionId : 0;
        if (targetSession <= 0) {
            ensureKeepAlive();
            targetSession = keepAliveSession;
        }
        return targetSession;
    }

    /**
     * Each apply method skips a null instance and catches its own errors, so one failing effect
     * does not stop the rest from being updated.
     */
    private void applyAllStates() {
        applyBass();
        applyVirtualizer();
        applyLoudness();
        applyReverb();
        applyTreble();
        Log.d(TAG, "=== 当前音效状态汇总 === Bass=" + bassEnabled + " Vir=" + virtualizerEnabled + " Loud="
                + loudnessEnabled + " Rev=" + reverbEnabled + " Tre=" + trebleEnabled
                + " | 绑定会话=" + boundSession);
    }

    /**
     * A present but disabled instance is explicitly set disabled. The strength is written only
     * when enabled; it was already clamped by its setter.
     */
    private void applyBass() {
        if (bassBoost == null)
            return;
        try {
            bassBoost.setEnabled(bassEnabled);
            if (bassEnabled)
                bassBoost.setStrength((short) bassStrength);
            Log.d(TAG,
                    "音效状态 BassBoost: enabled=" + bassBoost.getEnabled() + " strength="
                            + bassBoost.getRoundedStrength() + "/1000 绑定会话=" + boundSession);
        } catch (Exception e) {
            Log.e(TAG, "applyBass 失败", e);
        }
    }

    private void applyVirtualizer() {
        if (virtualizer == null)
            return;
        try {
            virtualizer.setEnabled(virtualizerEnabled);
            if (virtualizerEnabled)
                virtualizer.setStrength((short) virtualizerStrength);
            Log.d(TAG, "音效状态 Virtualizer: enabled=" + virtualizer.getEnabled() + " strength="
                    + virtualizer.getRoundedStrength() + "/1000 绑定会话=" + boundSession);
        } catch (Exception e) {
            Log.e(TAG, "applyVirtualizer 失败", e);
        }
    }

    /**
     * The target gain is written without clamping. The log reads it back from the effect.
     */
    private void applyLoudness() {
        if (loudnessEnhancer == null)
            return;
        try {
            loudnessEnhancer.setEnabled(loudnessEnabled);
            if (loudnessEnabled)
                loudnessEnhancer.setTargetGain(loudnessGain);
            Log.d(TAG, "音效状态 LoudnessEnhancer: enabled=" + loudnessEnhancer.getEnabled() + " targetGain="
                    + loudnessEnhancer.getTargetGain() + "mB 绑定会话=" + boundSession);
        } catch (Exception e) {
            Log.e(TAG, "applyLoudness 失败", e);
        }
    }

    private void applyReverb() {
        if (presetReverb == null)
            return;
        try {
            presetReverb.setEnabled(reverbEnabled);
            if (reverbEnabled)
                presetReverb.setPreset((short) reverbPreset);
            Log.d(TAG,
                    "音效状态 PresetReverb: enabled=" + presetReverb.getEnabled() + " preset="
                            + presetReverb.getPreset() + " 绑定会话=" + boundSession);
        } catch (Exception e) {
            Log.e(TAG, "applyReverb 失败", e);
        }
    }

    /**
     * The instance and a positive channel count are both required; createTrebleDp sets the count.
     * The millibels are converted to dB and clamped to ±12: 1500 mB gives 15 dB, which becomes 12.
     * The gain is then spread over the post-EQ bands by trebleBandWeight, and the same curve goes
     * on every channel.
     */
    private void applyTreble() {
        if (trebleDp == null)
            return;
        if (trebleChannelCount <= 0)
            return;
        try {
            float gainDb = trebleMb / 100f;
            if (gainDb > TREBLE_MAX_DB)
                gainDb = TREBLE_MAX_DB;
            if (gainDb < -TREBLE_MAX_DB)
                gainDb = -TREBLE_MAX_DB;

            // trebleMb is an integer, so the 0.01 dB test is true only for trebleMb == 0. In that
            // case the DP is switched off rather than loaded with a flat curve.
            if (!trebleEnabled || Math.abs(gainDb) < 0.01f) {
                trebleDp.setEnabled(false);
                Log.d(TAG, "applyTreble: 高音未启用或增益≈0，已关闭 DP（gainDb=" + gainDb + " enabled=" + trebleEnabled
                        + "），绑定会话=" + boundSession);
                return;
            }

            // The band count must match the post-EQ band count given to the Config in
            // createTrebleDp.
            DynamicsProcessing.Eq eq = new DynamicsProcessing.Eq(true, true, TREBLE_BAND_COUNT);
            StringBuilder curveDesc = new StringBuilder();
            for (int b = 0; b < TREBLE_BAND_COUNT; b++) {
                float t = trebleBandWeight(b);
                float g = gainDb * t;
                // Each cutoff is the band's upper edge. Example at 6 dB: band 0 gets 0 dB, band 1
                // about 0.06 dB, band 9 about 5.97 dB, and bands 10 and 11 get the full 6 dB.
                eq.setBand(b, new DynamicsProcessing.EqBand(true, TREBLE_BAND_CUTOFF_HZ[b], g));
                curveDesc.append("[").append(b).append("] <=").append(TREBLE_BAND_CUTOFF_HZ[b]).append("Hz w=")
                        .append(String.format("%.4f", t))
                        .append(" gain=").append(String.format("%.3f", g)).append("dB  ");
            }
            trebleDp.setPostEqAllChannelsTo(eq);
            trebleDp.setEnabled(true);

            // 延迟回读并打印诊断信息
            scheduleTrebleDiagnostics(gainDb, curveDesc.toString());
        } catch (Exception e) {
            // The DP is disabled on any error, so a partly written curve is not left active.
            Log.e(TAG, "applyTreble 失败，为避免未配置的效果产生噪声，强制关闭 trebleDp", e);
            try { trebleDp.setEnabled(false); } catch (Exception ignored) {}
        }
    }

    /**
     * 频段权重：以频段几何中心频率 sqrt(lower * upper) 作为代表频率，
     * 在过渡区内按 raisedCos 窗平滑过渡（低于起点为 0，高于终点为 1）。
     */
    private static float trebleBandWeight(int band) {
        // Worked examples: band 0 spans 20..2000 Hz, so fc = 200 Hz and the weight is 0. Band 1
        // spans 2000..2600 Hz, so fc ≈ 2280 Hz and the weight ≈ 0.0098. Band 9 gives fc ≈ 14642 Hz
        // and a weight ≈ 0.9955. Bands 10 and 11 have fc above 16000 Hz, so their weight is 1.
        float lower = (band == 0) ? 20f : TREBLE_BAND_CUTOFF_HZ[band - 1];
        float fc = (float) Math.sqrt(lower * TREBLE_BAND_CUTOFF_HZ[band]);
        if (fc <= TREBLE_RAMP_START_HZ)
            return 0f;
        if (fc >= TREBLE_RAMP_END_HZ)
            return 1f;
        // The position along the ramp is measured on log frequency across the three octaves from 2
        // kHz to 16 kHz. At the midpoint, sqrt(2000·16000) ≈ 5657 Hz, the cosine is 0 and the
        // weight is 0.5.
        return (float) (0.5 - 0.5 * Math.cos(
                Math.PI * Math.log(fc / TREBLE_RAMP_START_HZ) / Math.log(TREBLE_RAMP_END_HZ / TREBLE_RAMP_START_HZ)));
    }

    private static final float TREBLE_MAX_DB = 12f; // 增益上限 ±12dB
    private static final float TREBLE_RAMP_START_HZ = 2000f;
    private static final float TREBLE_RAMP_END_HZ = 16000f;
    /**
     * These are upper band edges in ascending order. trebleBandWeight takes 20 Hz as the lower
     * edge of band 0.
     */
    private static final float[] TREBLE_BAND_CUTOFF_HZ = new float[] {
            2000f, 2600f, 3300f, 4200f, 5300f, 6700f, 8400f, 10600f, 13400f, 16000f, 19000f, 24000f
    };
    private static final int TREBLE_BAND_COUNT = TREBLE_BAND_CUTOFF_HZ.length;
    private static final long TREBLE_DIAG_DELAY_MS = 400L;

    /**
     * At most one diagnostics task is pending. It is replaced on each applyTreble and removed by
     * releaseSessionEffects.
     */
    private final Handler diagHandler = new Handler(Looper.getMainLooper());
    private Runnable trebleDiagTask;

    /**
     * Stereo is tried first, then mono. The first construction that succeeds is returned and its
     * channel count is stored for applyTreble and the diagnostics. If both fail, the count is
     * zeroed and null is returned without throwing.
     */
    private DynamicsProcessing createTrebleDp(int targetSession) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return null;
        // 依次尝试立体声、单声道
        int[] tryChannels = {2, 1};
        // The variant is chosen to favour frequency resolution.
        int configType = DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION;

        for (int channelCount : tryChannels) {
            try {
                // 仅启用 postEq 与限幅器；限幅器 attack=5ms/release=200ms/ratio=2:1/threshold=-1dB，无输出增益
                DynamicsProcessing.Config dpConfig = new DynamicsProcessing.Config.Builder(configType, channelCount, false, 0, false, 0, true, TREBLE_BAND_COUNT, true)
                        .setLimiterAllChannelsTo(
                                new DynamicsProcessing.Limiter(true, true, 0, 5f, 200f, 2f, -1f, 0.0f))
                        .build();
                DynamicsProcessing dp = new DynamicsProcessing(0, targetSession, dpConfig);
                // This is set before any read-back, so a read-back error cannot leave the count
                // out of step with the returned instance.
                trebleChannelCount = channelCount;
                // 回读 Config 用于诊断
                try {
                    // The read-back has its own try, so a diagnostic error does not discard an
                    // instance that was built successfully.
                    DynamicsProcessing.Config rb = dp.getConfig();
                    Log.d(TAG, "createTrebleDp 回读 Config: variant=" + rb.getVariant()
                            + " preEqInUse=" + rb.isPreEqInUse() + " mbcInUse=" + rb.isMbcInUse()
                            + " postEqInUse=" + rb.isPostEqInUse() + " postEqBandCount=" + rb.getPostEqBandCount()
                            + " limiterInUse=" + rb.isLimiterInUse());
                    for (int ch = 0; ch < channelCount; ch++) {
                        DynamicsProcessing.Eq postEq = rb.getPostEqByChannelIndex(ch);
                        for (int b = 0; b < rb.getPostEqBandCount(); b++) {
                            DynamicsProcessing.EqBand band = postEq.getBand(b);
                            Log.d(TAG, "  回读 postEq ch=" + ch + " band=" + b + " " + band.toString());
                        }
                        if (rb.isLimiterInUse()) {
                            DynamicsProcessing.Limiter lim = rb.getLimiterByChannelIndex(ch);
                            Log.d(TAG, "  回读 limiter ch=" + ch + " " + lim.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "createTrebleDp 回读失败", e);
                }
                Log.d(TAG, "createTrebleDp: 创建成功 声道数=" + channelCount + " 会话=" + targetSession);
                return dp;
            } catch (Exception e) {
                Log.e(TAG, "createTrebleDp: 以 " + channelCount + " 声道创建失败", e);
            }
        }
        trebleChannelCount = 0;
        return null;
    }

    /**
     * 下发后延迟读取并打印 DP 内部状态，用于核对实际生效的参数是否与下发值一致。
     */
    private void scheduleTrebleDiagnostics(final float gainDb, final String curveLog) {
        // Replacing any pending task means only the most recent curve is read back.
        if (trebleDiagTask != null) diagHandler.removeCallbacks(trebleDiagTask);
        trebleDiagTask = new Runnable() {
            @Override
            public void run() {
                trebleDiagTask = null;
                // The field is copied to a local, and the task stops if it is null, which happens
                // when treble has been released.
                DynamicsProcessing dp = trebleDp;
                if (dp == null) return;
                try {
                    Log.d(TAG, "applyTreble 下发曲线(" + TREBLE_BAND_COUNT + "段): " + curveLog);
                    for (int ch = 0; ch < trebleChannelCount; ch++) {
                        for (int b = 0; b < TREBLE_BAND_COUNT; b++) {
                            DynamicsProcessing.EqBand rb = dp.getPostEqBandByChannelIndex(ch, b);
                            Log.d(TAG, "applyTreble 回读 ch=" + ch + " band=" + b + " " + rb.toString());
                        }
                    }
                    Log.d(TAG, "音效状态 Treble(DP postEq 多段平滑搁架): enabled=" + dp.getEnabled() + " gainDb=" + gainDb
                            + " 过渡区=" + TREBLE_RAMP_START_HZ + "Hz~" + TREBLE_RAMP_END_HZ + "Hz"
                            + " 频段数=" + TREBLE_BAND_COUNT + " 声道数=" + trebleChannelCount + " 绑定会话=" + boundSession);
                } catch (Exception e) {
                    Log.e(TAG, "applyTreble 回读失败", e);
                }
            }
        };
        diagHandler.postDelayed(trebleDiagTask, TREBLE_DIAG_DELAY_MS);
    }

    private void releaseSessionEffects() {
        // Diagnostics are cancelled before the DP is released, so no queued task reads a released
        // instance.
        if (trebleDiagTask != null) {
            diagHandler.removeCallbacks(trebleDiagTask);
            trebleDiagTask = null;
        }
        safeRelease(bassBoost);
        bassBoost = null;
        safeRelease(virtualizer);
        virtualizer = null;
        safeRelease(loudnessEnhancer);
        loudnessEnhancer = null;
        safeRelease(presetReverb);
        presetReverb = null;
        safeRelease(trebleDp);
        trebleDp = null;
        trebleChannelCount = 0;
        // The wanted-state fields and the keep-alive track are left intact. Only the instances and
        // the binding are reset, so the next ensureEffectsOn rebuilds the full set.
        boundSession = -1;
    }

    /**
     * Nothing is done when a track already exists. Otherwise this builds a 44.1 kHz mono 16-bit
     * streaming track and starts it. Any failure is logged and leaves keepAliveSession unchanged,
     * which is 0 initially and after release.
     */
    private void ensureKeepAlive() {
        if (keepAliveTrack != null)
            return;
        try {
            int sampleRate = 44100;
            int bufferSize = AudioTrack.getMinBufferSize(
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code on failure. Taking the max guarantees
            // a usable buffer of at least 4096 bytes.
            bufferSize = Math.max(bufferSize, 4096);
            AudioTrack track = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
            try {
                track.play();
            } catch (RuntimeException e) {
                // No field holds a track that failed to start, so it is released here.
                track.release();
                throw e;
            }
            keepAliveTrack = track;
            // The session id is recorded only after play succeeded, so a track that failed to
            // start never supplies a session.
            keepAliveSession = track.getAudioSessionId();
            Log.d(TAG, "ensureKeepAlive: 保活轨道会话 id=" + keepAliveSession);
        } catch (Throwable t) {
            Log.e(TAG, "ensureKeepAlive 失败（保活轨道无法创建）", t);
        }
    }

    /**
     * This accepts null and swallows release errors, so releaseSessionEffects always goes through
     * every instance.
     */
    private void safeRelease(AudioEffect e) {
        if (e != null)
            try {
                e.release();
            } catch (Exception ignored) {
            }
    }

    /**
     * This expects min <= max. Example: clamp(1500, 0, 1000) gives 1000, and clamp(-5, 0, 1000)
     * gives 0.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
