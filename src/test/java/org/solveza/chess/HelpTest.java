/*
 * Robolectric tests of the help tabs, the settings screen and the move sound. The first test walks
 * the tabs in order: tab 0 must hold an intent for the settings activity, and tabs 1 and 2 each
 * hold an intent whose activity loads an asset page into its WebView. The second test changes
 * preferences through the screen, much as a user would, using click to find a row by its key. It
 * then checks the stored values and the share and rating intents. The third test makes moves on a
 * self-play board before and after turning the sound preference on.
 */
package org.solveza.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

  @Test
  public void helpHasTheSettingsAndTwoPages() {
    Help help = Robolectric.buildActivity(Help.class).setup().get();
    TabHost tabs = help.getTabHost();
    // Indexes follow the tab order, and null marks the tab that holds the settings activity rather
    // than a page.
    String[] pages = { null, "overview.html", "help.html" };
    for (int i = 0; i < pages.length; i++) {
      tabs.setCurrentTab(i);
      // The shadow of the current tab spec hands back the intent the tab was built with.
      ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
      Intent intent = spec.getContentAsIntent();
      if (pages[i] == null) {
        assertEquals(Setting.class.getName(), intent.getComponent().getClassName());
        continue;
      }
      // Robolectric's tab host only keeps each tab's intent: the page is started from it.
      HelpContent page = Robolectric.buildActivity(HelpContent.class, intent).setup().get();
      WebView web = (WebView) page.findViewById(R.id.help_view);
      // Each page must load its file straight from the app's assets.
      assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
    }
  }

  /** Clicks a preference as its row in the settings list would. */
  private static void click(Setting setting, String key) {
    // Rows come from the screen's root adapter, so the index found here is the position a real
    // list tap would report.
    PreferenceScreen screen = setting.getPreferenceScreen();
    ListAdapter rows = screen.getRootAdapter();
    for (int i = 0; i < rows.getCount(); i++) {
      if (key.equals(((Preference) rows.getItem(i)).getKey())) {
        // No view or id is passed, only the position of the matching row.
        screen.onItemClick(null, null, i, 0);
        return;
      }
    }
    // An unknown key fails the test with that key as the message.
    throw new AssertionError(key);
  }

  @Test
  public void settingsStoreTheChoicesAndShareAndVoteNameThisApp() throws Exception {
    Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
    // Mode 0 is private mode; after setup alone the AI level already holds its default "low".
    SharedPreferences prefs = setting.getSharedPreferences("setting", 0);
    assertEquals("low", prefs.getString("ai_level", null));
    assertEquals(4, setting.getPreferenceScreen().getRootAdapter().getCount() - 3);

    ((ListPreference) setting.findPreference("ai_level")).setValue("high");
    click(setting, "sound");
    assertEquals("high", prefs.getString("ai_level", null));
    assertTrue(prefs.getBoolean("sound", false));
    assertTrue(((CheckBoxPreference) setting.findPreference("sound")).isChecked());

    click(setting, "share_app");
    Intent share = shadowOf(setting).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    // The share intent must stream the app's own APK, located through its application info.
    String apk = setting.getPackageManager().getApplicationInfo("org.solveza.chess", 0).sourceDir;
    assertEquals(Uri.fromFile(new java.io.File(apk)), share.getParcelableExtra(Intent.EXTRA_STREAM));

    click(setting, "vote_app");
    // Rating opens the store's details page for this package id.
    assertEquals(Uri.parse("market://details?id=org.solveza.chess"),
        shadowOf(setting).getNextStartedActivity().getData());
  }

  @Test
  public void aMovePlaysTheSoundOnlyWhenItIsOn() {
    // Registers the select sound so the shadow player can prepare it, with a duration of 100 ms
    // and no preparation delay.
    ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource("android.resource://org.solveza.chess/" + R.raw.select),
        new ShadowMediaPlayer.MediaInfo(100, 0));
    SelfPlay play = Robolectric.buildActivity(SelfPlay.class).setup().get();
    SelfView view = (SelfView) play.findViewById(R.id.chess_view);
    // The board must be drawn before Board.move, because taps are placed from the grid fields that
    // drawing sets.
    Board.draw(view);
    // The sound is off by default, so a legal move leaves no player created.
    Board.move(view, 9, 0, 8, 0);
    assertNull(view.mSound);

    // commit writes synchronously, so the next move already sees the preference on.
    Setting.getPrefs(play).edit().putBoolean("sound", true).commit();
    // Black replies, and this time a player exists and is playing.
    Board.move(view, 0, 0, 1, 0);
    assertNotNull(view.mSound);
    assertTrue(view.mSound.isPlaying());
  }
}
