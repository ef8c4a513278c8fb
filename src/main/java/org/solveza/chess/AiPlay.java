/*
 * Runs a game against the computer: it shows the play_ai layout, keeps its AiView, and passes the
 * menu's reset and take-back items to that view, while quit finishes the activity.
 */
package org.solveza.chess;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * A game against the computer: the player has red at the bottom and moves first.
 */
public class AiPlay extends Activity {

  private AiView mChessView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.play_ai);

    mChessView = findViewById(R.id.chess_view);
    mChessView.requestFocus();

    // Sets the message lines at once; AiView adds the thinking text only when the top side is to
    // move.
    mChessView.updateIndicator();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.ai, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_reset:
      mChessView.reset();
      break;

    case R.id.menu_retreat:
      mChessView.retreat();
      break;

    case R.id.menu_quit:
      finish();
      break;
    }

    return true;
  }
}
