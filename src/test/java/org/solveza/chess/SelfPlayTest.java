/*
 * Robolectric tests of the self-play screen, where one tap picks a piece and a second picks its
 * target. The tests check the turn messages and refused picks and targets, then the retreat and
 * reset menu items. They play a game until a general is taken, save it, and read the saved PGN
 * back through PgnLoader. Finally they start from a cloned position passed as init and turn
 * extras. start draws the board once after setup, so Board.tap can place its taps on the grid.
 */
package org.solveza.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfPlayTest {

  private SelfPlay start(Intent intent) {
    SelfPlay play = Robolectric.buildActivity(SelfPlay.class, intent).setup().get();
    Board.draw(view(play));
    return play;
  }

  private static SelfView view(SelfPlay play) {
    return (SelfView) play.findViewById(R.id.chess_view);
  }

  private static String text(SelfPlay play, int id) {
    return ((Button) play.findViewById(id)).getText().toString();
  }

  @Test
  public void twoTapsMoveThenRetreatAndReset() {
    SelfPlay play = start(new Intent());
    SelfView view = view(play);
    // Red sits at the bottom and moves first, so the bottom message asks for a move and the top
    // one waits.
    assertEquals(play.getString(R.string.go_ahead), text(play, R.id.bottom_msg));
    assertEquals(play.getString(R.string.waiting), text(play, R.id.top_msg));

    // black is not to move: its horse is not picked up
    Board.tap(view, 0, 1);
    // With no piece picked up, no selection is held.
    assertNull(view.mSelected);

    // red cannon to the centre
    Board.move(view, 7, 1, 7, 4);
    // Piece 21 now stands on (7,4) and its old point is empty.
    assertEquals(21, view.mState.mIndex[7][4]);
    assertEquals(-1, view.mState.mIndex[7][1]);
    // With black to move, the two messages swap.
    assertEquals(play.getString(R.string.go_ahead), text(play, R.id.top_msg));
    assertEquals(play.getString(R.string.waiting), text(play, R.id.bottom_msg));

    // an illegal target for black's horse drops the selection and moves nothing
    Board.move(view, 0, 1, 5, 5);
    // A target the picked piece cannot reach clears the selection and adds no route, so the list
    // still holds only red's move.
    assertNull(view.mSelected);
    assertEquals(1, view.mState.mIndex[0][1]);
    assertEquals(1, view.mState.mRouteList.size());

    Board.move(view, 0, 1, 2, 2);
    assertEquals(1, view.mState.mIndex[2][2]);

    shadowOf(play).clickMenuItem(R.id.menu_retreat);
    // Retreat undoes only the last move: the horse goes back, the cannon stays, and turn 0 is
    // black's again.
    assertEquals(1, view.mState.mIndex[0][1]);
    assertEquals(21, view.mState.mIndex[7][4]);
    assertEquals(0, view.mState.mTurn);

    shadowOf(play).clickMenuItem(R.id.menu_reset);
    assertEquals(21, view.mState.mIndex[7][1]);
    // Reset restores the start position with red, turn 1, to move and an empty route list.
    assertEquals(1, view.mState.mTurn);
    assertTrue(view.mState.mRouteList.isEmpty());
  }

  @Test
  public void takingTheGeneralEndsTheGameAndSaveWritesAPgnRecord() throws Exception {
    // Saving writes to external storage, which must be mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    SelfPlay play = start(new Intent());
    SelfView view = view(play);
    // the centre pawns leave the file, and the black general flies to the red one
    int[][] moves = { { 6, 4, 5, 4 }, { 3, 4, 4, 4 }, { 5, 4, 4, 4 }, { 3, 0, 4, 0 },
        { 4, 4, 4, 3 }, { 0, 4, 9, 4 } };
    // In order, red's centre pawn advances and takes black's, black plays an idle pawn move, and
    // red's pawn steps sideways off the file. Black's general then flies down the open file onto
    // red's at (9,4).
    for (int[] m : moves) {
      Board.move(view, m[0], m[1], m[2], m[3]);
    }
    assertTrue(view.mGameOver);
    AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
    // The end-of-game dialog names black as the winner.
    assertEquals(play.getString(R.string.black_won), shadowOf(over).getMessage().toString());

    // a tap on the finished board asks whether to save
    Board.tap(view, 5, 5);
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    // The tap after the end must open a new dialog, not reuse the result dialog.
    assertFalse(ask == over);
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Runs work queued on the main thread by the click before the folder is read.
    shadowOf(Looper.getMainLooper()).idle();

    File dir = new File(Environment.getExternalStorageDirectory(), play.getString(R.string.dir_name));
    File[] saved = dir.listFiles();
    // Exactly one record is written into the folder named by dir_name.
    assertEquals(1, saved.length);
    ArrayList<HashMap<String, Object>> steps = new ArrayList<HashMap<String, Object>>();
    assertTrue(new PgnLoader(play, saved[0].getPath()).load(steps));
    assertEquals(moves.length, steps.size());
    for (int i = 0; i < moves.length; i++) {
      ChessRoute r = (ChessRoute) steps.get(i).get("route");
      // Routes compare as x*10+y, so the first move must read from 64 to 54.
      assertEquals(moves[i][0] * 10 + moves[i][1], r.mFrom.x * 10 + r.mFrom.y);
      assertEquals(moves[i][2] * 10 + moves[i][3], r.mTo.x * 10 + r.mTo.y);
    }
    // Save starts a new game from the standard position
    assertFalse(view.mGameOver);
    // The red general, piece 27, is back on (9,4), showing that a new game has started.
    assertEquals(27, view.mState.mIndex[9][4]);
  }

  @Test
  public void clonedPositionShowsWithItsSideToMove() {
    // black general (0,4), red rook (5,0) and red general (9,3), black to move
    Intent intent = new Intent().putExtra("init", Board.init(4, 4, 23, 50, 27, 93))
        .putExtra("turn", "0");
    SelfPlay play = start(intent);
    SelfView view = view(play);
    assertEquals(23, view.mState.mIndex[5][0]);
    // The rook starts on (5,0), the point from the init data, not on its usual corner.
    assertEquals(-1, view.mState.mIndex[9][0]);
    // Black is at the top and to move, so the top message asks for a move.
    assertEquals(play.getString(R.string.go_ahead), text(play, R.id.top_msg));
    Board.tap(view, 5, 0);
    // Red's rook cannot be picked up while it is black's turn.
    assertNull(view.mSelected);
  }
}
