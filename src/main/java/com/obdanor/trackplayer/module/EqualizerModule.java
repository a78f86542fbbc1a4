/*
 * Exposes an Android Equalizer to React Native JavaScript. One Equalizer is bound to the player's
 * audio session once JS supplies it, or otherwise to the session of a keep-alive AudioTrack that
 * the module starts itself. The effect methods called from JS each go through getOrCreate, which
 * rebuilds the instance whenever the target session changes and reapplies the stored enabled flag,
 * preset and band levels, so settings survive the swap. When creation on the player session fails,
 * the module falls back to the keep-alive session and posts delayed retries on the main looper.
 * Each retry hops to the native-modules thread to call getOrCreate again. setSessionId resets that
 * retry state and drops the instance; release tears down both the instance and the keep-alive
 * track.
 */
package com.obdanor.trackplayer.module;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.Equalizer;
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

import java.util.LinkedHashMap;
import java.util.Map;

public class EqualizerModule extends ReactContextBaseJavaModule {
    private static final String TAG = "EqualizerModule";

    private Equalizer equalizer;
    private int sessionId = 0;          // 音乐播放器音频会话 id（由 JS 通过 setSessionId 设置）
    private int keepAliveSession = 0;   // 保活占位轨道会话 id，仅作兜底
    private AudioTrack keepAliveTrack;  // 保活轨道
    // 在播放器会话上创建 EQ 失败时置为 true：此时回退到保活占位会话，并定时重试挂回播放器会话。
    private boolean playerSessionUnavailable = false;
    /**
     * -1 means no instance is bound; getOrCreate compares this with its target session to decide
     * whether to rebuild.
     */
    private int boundSession = -1;
    /**
     * The flag last requested from JS, not read back from the instance; usePreset and
     * getPresetLevels restore the instance to this value after temporarily enabling it.
     */
    private boolean enabled = false;
    // The preset and band levels applied last (-1: no preset). Each new instance gets them again.
    private int preset = -1;
    /**
     * Insertion order is kept, so applyLevels replays bands in the order they were first set;
     * setting a band again overwrites its level but keeps its position. usePreset empties the map.
     */
    private final Map<Short, Short> bandLevels = new LinkedHashMap<>();

    // 自动重试挂接播放器音频会话：每 RETRY_DELAY_MS 一次，直到成功或达到最大次数。
    private static final long RETRY_DELAY_MS = 400;
    private static final int MAX_RETRIES = 20;
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private Runnable retryRunnable = null;
    /**
     * Counts retry attempts since the last setSessionId; with 400 ms spacing and 20 attempts,
     * retrying stops after about 8 seconds of repeated failure.
     */
    private int retryCount = 0;

    public EqualizerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.d(TAG, "EqualizerModule constructed");
        // Started here so a fallback session exists before JS sends any session id; a failure is
        // only logged and leaves keepAliveSession at 0.
        ensureKeepAlive();
    }

    @Override
    public String getName() {
        return "EqualizerModule";
    }

    /** 取消待执行的播放器会话重试任务。 */
    private void cancelRetry() {
        if (retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }

    /**
     * 创建并启动保活音轨。播放器会话不可用时，均衡器回退挂在该音轨的会话上。
     */
    private void ensureKeepAlive() {
        // Idempotent while a track exists; after release() clears the field, the next call builds
        // a new track.
        if (keepAliveTrack != null) return;
        try {
            // getMinBufferSize can return a negative error code, and the Math.max below still
            // guarantees a buffer of at least 4096 bytes.
            int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    44100,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(bufferSize, 4096),
                    AudioTrack.MODE_STREAM);
            try {
                track.play();
            } catch (RuntimeException e) {
                // No field holds a track that failed to start, so it is released here.
                track.release();
                throw e;
            }
            keepAliveTrack = track;
            keepAliveSession = track.getAudioSessionId();
            Log.d(TAG, "ensureKeepAlive: 保活轨道会话 id=" + keepAliveSession);
        } catch (Throwable t) {
            Log.e(TAG, "ensureKeepAlive 失败（保活轨道无法创建）", t);
        }
    }

    private Equalizer getOrCreate() {
        // 优先用播放器会话；没有或暂不可用时改用保活占位会话。
        int key = sessionId;
        // For example, sessionId 0 targets the keep-alive session, and sessionId 57 with the
        // fallback flag set does too; sessionId 57 without the flag targets 57.
        if (key <= 0 || playerSessionUnavailable) {
            ensureKeepAlive();
            key = keepAliveSession;
        }
        // Reached when the keep-alive track could not be created, so keepAliveSession is still 0.
        if (key <= 0) {
            IllegalStateException e = new IllegalStateException("无法创建均衡器：无有效音频会话且保活轨道创建失败");
            Log.e(TAG, "getOrCreate: " + e.getMessage());
            throw e;
        }
        // An Equalizer is tied to one session, so a changed key means the old instance is released
        // and a new one built. The enabled flag, the preset and the band levels set earlier are
        // applied to it again.
        if (equalizer == null || boundSession != key) {
            if (equalizer != null) {
                // The old instance is released before the field is reassigned, so a throw below
                // must null the field rather than leave a released instance in it.
                try { equalizer.release(); } catch (Exception ignored) {}
            }
            try {
                Log.d(TAG, "getOrCreate: 创建 Equalizer(priority=0, session=" + key + ")");
                equalizer = new Equalizer(0, key);
                Log.d(TAG, "getOrCreate: 创建成功. numberOfBands=" + equalizer.getNumberOfBands() + " enabled=" + enabled);
                applyLevels(equalizer);
                // Runs after applyLevels because applying a stored preset enables the instance;
                // this sets it back to the flag JS asked for.
                equalizer.setEnabled(enabled);
                short[] range = equalizer.getBandLevelRange();
                Log.d(TAG, "getOrCreate: bandLevelRange=[" + range[0] + "," + range[1] + "]");
                boundSession = key;
                // Success clears the fallback state, so later calls keep targeting this session.
                playerSessionUnavailable = false;

                // 只有挂在播放器会话上时 EQ 才作用于音乐；挂在占位会话上没有实际效果。
                String sessionLabel = (key == sessionId && sessionId > 0)
                        ? "一致(作用于音乐)"
                        : (sessionId <= 0)
                                ? "无播放流(占位会话,无实际效果)"
                                : "不一致(占位会话,无实际效果)";
                Log.i(TAG, "[EQ-校验] 结论=【实例已创建】 目标会话=" + key
                        + " 播放器会话=" + sessionId + " 与播放流" + sessionLabel);
            } catch (Throwable t) {
                // 在播放器会话上创建失败时，回退到保活占位会话并安排自动重试。
                if (key == sessionId && sessionId > 0 && keepAliveSession > 0) {
                    Log.w(TAG,
                            "getOrCreate: 会话 " + sessionId + " 暂不可挂 EQ（无活跃音频轨道），回退保活轨道", t);
                    playerSessionUnavailable = true;
                    scheduleRetry();
                    try {
                        equalizer = new Equalizer(0, keepAliveSession);
                        applyLevels(equalizer);
                        equalizer.setEnabled(enabled);
                        // The result is unused, but the call stays inside the try, so an instance
                        // that fails here is caught as a failed fallback.
                        equalizer.getBandLevelRange();
                        boundSession = keepAliveSession;
                        Log.d(TAG, "getOrCreate: 已回退到保活轨道会话 " + keepAliveSession);

                        Log.w(TAG, "[EQ-校验] 结论=【无效-未绑定播放流】 播放器会话=" + sessionId
                                + " 实际挂载会话=" + keepAliveSession
                                + " EQ 挂在保活占位轨道，滑块可调但无实际音频效果（等待自动重试挂回播放器会话）");
                        return equalizer;
                    } catch (Throwable t2) {
                        Log.e(TAG, "getOrCreate: 保活轨道回退也失败", t2);
                        // State is cleared so the next call starts from scratch instead of reusing
                        // a half-built instance.
                        equalizer = null;
                        boundSession = -1;
                        playerSessionUnavailable = false;
                        throw t2;
                    }
                }
                Log.e(TAG,
                        "getOrCreate: 创建/初始化 Equalizer 失败！session=" + key, t);
                Log.e(TAG, "[EQ-校验] 结论=【无效-音效实例创建失败】 目标会话=" + key
                        + " 播放器会话=" + sessionId + " 异常=" + t);
                equalizer = null;
                boundSession = -1;
                throw t;
            }
        }
        return equalizer;
    }

    /** Applies the preset and band levels set earlier to a new instance. */
    private void applyLevels(Equalizer eq) {
        // This leaves the instance enabled when a preset is stored; callers set the real flag
        // afterwards. Stored band levels are applied after the preset, so overrides made since
        // that preset land on top of its curve.
        if (preset >= 0) {
            eq.setEnabled(true); // 应用预设前临时启用 EQ
            eq.usePreset((short) preset);
        }
        for (Map.Entry<Short, Short> level : bandLevels.entrySet()) {
            eq.setBandLevel(level.getKey(), level.getValue());
        }
    }

    /**
     * 安排一次延迟重试，把 EQ 重新挂回播放器会话；最多重试 MAX_RETRIES 次。
     */
    private void scheduleRetry() {
        if (sessionId <= 0) return; // 没有播放器会话，无需重试
        // retryCount is checked here but incremented inside the posted task, so each executed
        // attempt counts once.
        if (retryCount >= MAX_RETRIES) {
            Log.d(TAG, "scheduleRetry: 已达最大重试次数(" + MAX_RETRIES + ")，停止自动重挂播放器会话（保持保活）");
            return;
        }
        // Keeps at most one pending retry.
        if (retryRunnable != null) retryHandler.removeCallbacks(retryRunnable);
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                retryRunnable = null;
                // 在 native-modules 线程清除回退标志并重新调用 getOrCreate，尝试挂回播放器会话。
                getReactApplicationContext().runOnNativeModulesQueueThread(() -> {
                    // The session may have been cleared between posting and running.
                    if (sessionId <= 0) return;
                    retryCount++;
                    Log.d(TAG, "retryPlayerSession: 第 " + retryCount + " 次尝试挂接播放器会话 " + sessionId);
                    playerSessionUnavailable = false;
                    try {
                        getOrCreate();
                    } catch (Throwable t) {
                        Log.e(TAG, "retryPlayerSession 失败", t);
                    }
                });
            }
        };
        retryHandler.postDelayed(retryRunnable, RETRY_DELAY_MS);
    }

    @ReactMethod
    public void setSessionId(int sessionId) {
        Log.d(TAG, "setSessionId: " + this.sessionId + " -> " + sessionId);
        // 新会话：清除回退标志、取消待执行的重试并释放旧的均衡器。
        this.sessionId = sessionId;
        this.playerSessionUnavailable = false;
        cancelRetry();
        retryCount = 0;
        if (equalizer != null) {
            try { equalizer.release(); } catch (Exception ignored) {}
            equalizer = null;
            boundSession = -1;
        }
    }

    /**
     * Each getter resolves with the instance's value, or rejects with code EQ_ERROR and the
     * exception's message when no instance can be built.
     */
    @ReactMethod
    public void getNumberOfBands(Promise promise) {
        try {
            short n = getOrCreate().getNumberOfBands();
            Log.d(TAG, "getNumberOfBands -> " + n);
            // The short is widened to int before it crosses the bridge.
            promise.resolve((int) n);
        } catch (Exception e) {
            Log.e(TAG, "getNumberOfBands 失败", e);
            promise.reject("EQ_ERROR", e.getMessage(), e);
        }
    }

    @ReactMethod
    public void getBandLevelRange(Promise promise) {
        try {
            short[] range = getOrCreate().getBandLevelRange();
            WritableArray result = Arguments.createArray();
            // Element 0 is the minimum level and element 1 the maximum, both in millibels as the
            // platform Equalizer reports them.
            result.pushInt(range[0]);
            result.pushInt(range[1]);
            Log.d(TAG, "getBandLevelRange -> [" + range[0] + "," + range[1] + "]");
            promise.resolve(result);
        } catch (Exception e) {
            Log.e(TAG, "getBandLevelRange 失败", e);
            promise.reject("EQ_ERROR", e.getMessage(), e);
        }
    }

    @ReactMethod
    public void getCenterFreq(int band, Promise promise) {
        try {
            // The platform returns the band's center frequency in milliHertz.
            int freq = getOrCreate().getCenterFreq((short) band);
            Log.d(TAG, "getCenterFreq(" + band + ") -> " + freq);
            promise.resolve(freq);
        } catch (Exception e) {
            Log.e(TAG, "getCenterFreq 失败", e);
            promise.reject("EQ_ERROR", e.getMessage(), e);
        }
    }

    @ReactMethod
    public void getBandLevel(int band, Promise promise) {
        try {
            short level = getOrCreate().getBandLevel((short) band);
            Log.d(TAG, "getBandLevel(" + band + ") -> " + level);
            promise.resolve((int) level);
        } catch (Exception e) {
            Log.e(TAG, "getBandLevel 失败", e);
            promise.reject("EQ_ERROR", e.getMessage(), e);
        }
    }

    @ReactMethod
    public void getNumberOfPresets(Promise promise) {
        try {
            short n = getOrCreate().getNumberOfPresets();
            Log.d(TAG, "getNumberOfPresets -> " + n);
            promise.resolve((int) n);
        } catch (Exception e) {
            Log.e(TAG, "getNumberOfPresets 失败", e);
            promise.reject("EQ_ERROR", e.getMessage(), e);
        }
    }

    @ReactMethod
    public void getPresetName(int preset, Promise promise) {
        try {
            String name = getOrCreate().getPresetName((short) preset);
            Log.d(TAG, "getPresetName(" + preset + ") -> " + name);
            promise.resolve(name);
        } catch (Exception e) {
            Log.e(TAG, "getPresetName 失败", e);
            promise.reject("EQ_ERROR", e.getMessage(), e);
        }
    }

    @ReactMethod
    public void setEnabled(boolean enabled) {
        // Stored before getOrCreate so that, even if this call throws, any later instance still
        // receives the flag.
        this.enabled = enabled;
        try {
            getOrCreate().setEnabled(enabled);
        } catch (Exception ignored) {}
    }

    @ReactMethod
    public void setBandLevel(int band, int level) {
        try {
            getOrCreate().setBandLevel((short) band, (short) level);
            // Recorded only after the instance accepted the level, so a rejected value is never
            // replayed on rebuild.
            bandLevels.put((short) band, (short) level);
        } catch (Exception e) {
            Log.e(TAG, "setBandLevel 失败", e);
        }
    }

    @ReactMethod
    public void getPresetLevels(int preset, Promise promise) {
        try {
            Equalizer eq = getOrCreate();
            // Restores the flag JS asked for, not the instance's live state.
            boolean prevEnabled = enabled;
            // The live band levels are saved, so reading a preset's curve leaves the sound as it was.
            short[] prevLevels = new short[eq.getNumberOfBands()];
            for (short i = 0; i < prevLevels.length; i++) prevLevels[i] = eq.getBandLevel(i);
            try {
                // 应用预设前临时启用 EQ
                eq.setEnabled(true);
                boolean applied;
                try {
                    eq.usePreset((short) preset);
                    applied = true;
                } catch (Exception e) {
                    // 预设无法应用时告知 JS，由 JS 使用内置曲线。
                    Log.w(TAG, "getPresetLevels usePreset 失败（保活会话受限），JS 将回退内置标准曲线", e);
                    applied = false;
                }

                // When applied is false, these are simply the live levels that were in place
                // before.
                short bands = eq.getNumberOfBands();
                WritableArray levelArray = Arguments.createArray();
                // 读出各频段当前电平
                for (short i = 0; i < bands; i++) {
                    levelArray.pushInt(eq.getBandLevel(i));
                }

                WritableMap result = Arguments.createMap();
                // applied=false 时 levels 不是预设曲线
                result.putBoolean("applied", applied);
                result.putArray("levels", levelArray);
                Log.d(TAG, "getPresetLevels(" + preset + ") applied=" + applied + " -> " + levelArray);
                promise.resolve(result);
            } finally {
                // 恢复原来的各频段电平与启用状态
                try {
                    // The stored preset and band map are untouched, so a later rebuild still
                    // reapplies the settings JS chose, not the preset read here.
                    for (short i = 0; i < prevLevels.length; i++) eq.setBandLevel(i, prevLevels[i]);
                } catch (Exception ignored) {}
                try { eq.setEnabled(prevEnabled); } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            Log.e(TAG, "getPresetLevels 失败", e);
            promise.reject("EQ_ERROR", e.getMessage(), e);
        }
    }

    @ReactMethod
    public void usePreset(int preset) {
        try {
            Equalizer eq = getOrCreate();
            boolean prevEnabled = enabled;
            try {
                eq.setEnabled(true); // 应用预设前临时启用 EQ
                eq.usePreset((short) preset);
                // Stored only after usePreset succeeds; earlier band overrides are dropped because
                // the preset replaces the whole curve.
                this.preset = preset;
                bandLevels.clear();
            } finally {
                // A failure here lands in the outer catch and is logged.
                eq.setEnabled(prevEnabled);
            }
        } catch (Exception e) {
            Log.e(TAG, "usePreset 失败", e);
        }
    }

    @ReactMethod
    public void release() {
        cancelRetry();
        if (equalizer != null) {
            try { equalizer.release(); } catch (Exception ignored) {}
            equalizer = null;
        }
        // The enabled flag, preset and band levels survive release, so a later call that rebuilds
        // the instance reapplies them.
        boundSession = -1;
        // 释放保活占位轨道
        if (keepAliveTrack != null) {
            try {
                keepAliveTrack.release();
            } catch (Exception ignored) {}
            keepAliveTrack = null;
            // A zero session makes the next getOrCreate call ensureKeepAlive, which starts a new
            // track.
            keepAliveSession = 0;
        }
    }
}
