/*
 * Checks MainActivity through the intents it receives: the window background chosen from the
 * stored startup theme, how ACTION_SEND intents become ACTION_VIEW on the shared URI, how a new
 * intent replaces the current one and emits its URL to JS, the two dynamic shortcuts, and the
 * edge-to-edge window setup. Each test starts the activity through start, passing the intent to
 * deliver or null, and reads the emitted events from jsEvents.
 */
package com.selsavo.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class MainActivityTest extends AppTest {
  private static final Uri SONG = Uri.parse("content://media/external/audio/media/5");

  private int backgroundWith(String mode) {
    // The mode is written with commit, not apply, so it is stored before the activity started on
    // the next line reads it.
    RuntimeEnvironment.getApplication().getSharedPreferences("lx_startup_theme", 0).edit().putString("mode", mode).commit();
    // The background must be a ColorDrawable; any other drawable would make this cast throw.
    return ((ColorDrawable) start(null).getWindow().getDecorView().getBackground()).getColor();
  }

  @Test
  public void startupThemeFollowsTheStoredMode() {
    assertEquals(Color.parseColor("#000000"), backgroundWith("dark"));
    assertEquals(Color.parseColor("#F5F5F5"), backgroundWith("light"));
    // The system mode follows night mode, which is off in Robolectric's default configuration, so
    // it gives the light colour here.
    assertEquals(Color.parseColor("#F5F5F5"), backgroundWith("system"));
  }

  @Test
  @Config(qualifiers = "night")
  public void systemModeFollowsNightMode() {
    // The night qualifier turns on night mode, so the system mode now gives black.
    assertEquals(Color.parseColor("#000000"), ((ColorDrawable) start(null).getWindow().getDecorView().getBackground()).getColor());
  }

  @Test
  public void sharedFileBecomesAViewIntentOnAColdStart() {
    // EXTRA_STREAM carries the shared file's URI, and the activity moves it into the data of a
    // VIEW intent.
    Intent share = new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, SONG);
    Intent intent = start(share).getIntent();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(SONG, intent.getData());
  }

  @Test
  public void sendWithoutStreamUsesClipDataOrStaysAsItCame() {
    Intent clipOnly = new Intent(Intent.ACTION_SEND).setType("audio/*");
    // With no EXTRA_STREAM, the URI of the ClipData item is used instead.
    clipOnly.setClipData(ClipData.newRawUri("song", SONG));
    assertEquals(SONG, start(clipOnly).getIntent().getData());

    // A text share has neither a stream nor a clip URI, so the intent stays ACTION_SEND with no
    // data.
    Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
    Intent intent = start(text).getIntent();
    assertEquals(Intent.ACTION_SEND, intent.getAction());
    assertNull(intent.getData());
  }

  @Test
  public void newIntentBecomesTheIntentAndSendsItsUrlToJs() {
    MainActivity activity = start(null);
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lxmusic://nav?target=setting"));
    // newIntent delivers the intent to the running activity, as Android does for an activity that
    // is already open.
    controller.newIntent(link);
    assertEquals(link, activity.getIntent());
    // A share that arrives as a new intent is rewritten to ACTION_VIEW as well, and its stream URI
    // is what reaches JS.
    controller.newIntent(new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, SONG));
    assertEquals(Intent.ACTION_VIEW, activity.getIntent().getAction());
    // Events keep their order: one "emit url <data>" for each intent that carries data.
    assertEquals(List.of("emit url lxmusic://nav?target=setting", "emit url " + SONG), jsEvents());
  }

  @Test
  public void newIntentWithoutDataSendsNoEvent() {
    start(null);
    // ACTION_MAIN carries no data URI, so nothing is emitted.
    controller.newIntent(new Intent(Intent.ACTION_MAIN));
    assertTrue(jsEvents().isEmpty());
  }

  @Test
  public void dynamicShortcutsOpenRecognitionAndSettings() {
    MainActivity activity = start(null);
    List<ShortcutInfo> shortcuts = activity.getSystemService(ShortcutManager.class).getDynamicShortcuts();
    // The order is fixed: recognition comes first, then setting.
    assertEquals(2, shortcuts.size());
    ShortcutInfo recognition = shortcuts.get(0);
    ShortcutInfo setting = shortcuts.get(1);
    // The id, short label, long label and deep-link URI are joined with spaces, so one assertion
    // checks all four.
    assertEquals("recognition 识曲 听歌识曲 lxmusic://recognition",
        recognition.getId() + " " + recognition.getShortLabel() + " " + recognition.getLongLabel() + " " + recognition.getIntent().getData());
    assertEquals("setting 设置 打开设置 lxmusic://nav?target=setting",
        setting.getId() + " " + setting.getShortLabel() + " " + setting.getLongLabel() + " " + setting.getIntent().getData());
    assertEquals(R.drawable.ic_shortcut_recognition, recognition.getIcon().getResId());
    assertEquals(R.drawable.ic_shortcut_setting, setting.getIcon().getResId());
    // Both shortcuts are VIEW intents aimed at MainActivity by class name, so only their URIs tell
    // them apart.
    for (ShortcutInfo shortcut : shortcuts) {
      assertEquals(Intent.ACTION_VIEW, shortcut.getIntent().getAction());
      assertEquals(MainActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
    }
  }

  @Test
  public void windowIsEdgeToEdge() {
    Window window = start(null).getWindow();
    // SHORT_EDGES lets the window extend into a display cutout on the short edges of the screen.
    assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode);
    assertFalse(window.decorFitsSystemWindows());
    // Transparent bars, together with decorFitsSystemWindows set to false, let the content draw
    // behind the status and navigation bars.
    assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
    assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
    View content = window.findViewById(android.R.id.content);
    // This is a 40 px top and 48 px bottom system-bar inset; isConsumed shows that the content
    // view's listener handled it and returned it consumed.
    WindowInsets insets = new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 40, 0, 48)).build();
    assertTrue(content.dispatchApplyWindowInsets(insets).isConsumed());
  }
}
