/*
 * Starts Startup, expects it to be finishing right after setup, then clicks each of its five
 * buttons and checks that each click starts the matching screen.
 */
package org.solveza.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

  @Test
  public void trialCheckRefusesAndEachButtonStartsItsScreen() {
    Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
    assertTrue(startup.isFinishing());

    int[] buttons = { R.id.play_with_computer, R.id.play_with_bluetooth, R.id.play_with_yourself,
        R.id.load_replay, R.id.startup_about };
    Class<?>[] screens = { AiPlay.class, BluePlay.class, SelfPlay.class, ReplayPicker.class,
        Help.class };
    for (int i = 0; i < buttons.length; i++) {
      startup.findViewById(buttons[i]).performClick();
      // getNextStartedActivity takes the oldest started intent off the shadow's queue, so each
      // check sees the activity started by this click.
      Intent started = shadowOf(startup).getNextStartedActivity();
      assertEquals(screens[i].getName(), started.getComponent().getClassName());
    }
  }
}
