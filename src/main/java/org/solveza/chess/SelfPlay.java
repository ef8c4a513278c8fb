/*
 * Opens a board where both sides are moved on one device. It can start from a position passed in
 * the intent, and its menu resets the board, takes back a move or leaves the screen.
 */
package org.solveza.chess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class SelfPlay extends Activity {

  private SelfView mChessView; 

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.play_self);
   
    mChessView = findViewById(R.id.chess_view);
    mChessView.requestFocus(); 

    // The extras are applied before updateIndicator, so the indicator reflects the turn passed in.
    handleExtra(getIntent(), mChessView);

    mChessView.updateIndicator();
  }

  /**
   * Also used by BluePlay, which takes the same extras.
   */
  static void handleExtra(Intent intent, ChessView view) {
    if (intent == null) {
      return;
    }

    String initData = intent.getStringExtra("init");
    // The turn is only read when a start position is given, so a "turn" extra alone is ignored.
    if (initData != null) {
      view.initBoard(initData);
      
      String turnStr = intent.getStringExtra("turn");
      if (turnStr != null) {
        // The turn string is parsed as a decimal integer, matching Replay.attachState, which
        // writes it with Integer.toString.
        view.mState.setTurn(Integer.parseInt(turnStr));
      }
    }
  }
  

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.self, menu);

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
