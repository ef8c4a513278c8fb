package org.solveza.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AiPlayTest {

  private AiPlay mActivity;
  private AiView mView;

  /** Starts a game at the given level, with the board drawn as a phone draws it before a touch. */
  private void start(String level) {
    Setting.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("ai_level", level)
        .commit();
    mActivity = Robolectric.buildActivity(AiPlay.class).setup().get();
    mView = (AiView)mActivity.findViewById(R.id.chess_view);
    Board.draw(mView);
  }

  private String text(int id) {
    return ((Button)mActivity.findViewById(id)).getText().toString();
  }

  /** The player moves by two taps; the computer's reply is waited for and returned. */
  private String play(int fromX, int fromY, int toX, int toY) throws Exception {
    Board.move(mView, fromX, fromY, toX, toY);
    assertEquals(mActivity.getString(R.string.thinking), text(R.id.top_msg));
    assertFalse(mView.checkTurn(6, 0));
    for (long end = SystemClock.uptimeMillis() + 30000;
        mView.mThinking && SystemClock.uptimeMillis() < end; Thread.sleep(5)) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    // the reply is a legal move of a black piece on the board the player left
    List<ChessRoute> list = mView.mState.mRouteList;
    ChessRoute reply = list.get(list.size() - 1);
    ChessState before = new ChessState();
    for (ChessRoute r : list.subList(0, list.size() - 1)) {
      before.go(r);
    }
    ChessPiece piece = before.mPiece[before.mIndex[reply.mFrom.x][reply.mFrom.y]];
    assertEquals(ChessState.BLACK, piece.mColor);
    assertTrue(piece.goValidWithCheck(reply.mTo.x, reply.mTo.y));
    // shown on the board, and the player is to move
    assertEquals(reply.mIndex, mView.mState.mIndex[reply.mTo.x][reply.mTo.y]);
    assertEquals(reply.mTo, mView.mChessMark[1].mPosition);
    assertEquals(mActivity.getString(R.string.go_ahead), text(R.id.bottom_msg));
    assertEquals(mActivity.getString(R.string.waiting), text(R.id.top_msg));
    assertTrue(mView.checkTurn(6, 0));
    return reply.toString();
  }

  private void assertStart() {
    assertArrayEquals(new ChessState().mIndex, mView.mState.mIndex);
    assertTrue(mView.mState.mRouteList.isEmpty());
    assertEquals(ChessState.RED, mView.mState.mTurn);
  }

  @Test
  public void eachLevelAnswersThePlayersMove() throws Exception {
    for (String level : new String[] { "low", "high" }) {
      start(level);
      assertEquals(level.equals("high") ? SmartAi.class : DummyAi.class, mView.mAi.getClass());
      assertFalse(mView.checkTurn(0, 0));
      play(6, 4, 5, 4);
      assertEquals(2, mView.mState.mRouteList.size());
    }
  }

  @Test
  public void retreatTakesBackMoveAndReplyAndResetStartsAgain() throws Exception {
    start("high");
    String reply = play(6, 4, 5, 4);
    shadowOf(mActivity).clickMenuItem(R.id.menu_retreat);
    assertStart();
    // the computer went back too, so the same move gets the same reply
    assertEquals(reply, play(6, 4, 5, 4));
    shadowOf(mActivity).clickMenuItem(R.id.menu_reset);
    assertStart();
    assertEquals(reply, play(6, 4, 5, 4));
  }

  @Test
  public void takingTheComputersGeneralEndsTheGameWithYouWon() throws Exception {
    start("low");
    // black general at (0,3), red rook at (5,3), red general at (9,4)
    mView.initBoard(Board.init(4, 3, 23, 53, 27, 94));
    Board.move(mView, 5, 3, 0, 3);
    assertTrue(mView.mGameOver);
    assertFalse(mView.mThinking);
    assertEquals(mActivity.getString(R.string.you_won),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals(mActivity.getString(R.string.victorious), text(R.id.bottom_msg));
  }

  /** The given pieces after red's pawn 16 moved from (6,0) to (5,0): black is to move and every
   * piece's routes are known. */
  private static ChessState position(int... pieces) {
    ChessState state = new ChessState();
    state.initBoard(Board.init(pieces));
    state.go(new ChessRoute("6,0,5,0"));
    return state;
  }

  @Test
  public void dummyAiTakesTheGeneralWhenItCan() {
    // black rook at (5,4) sees the red general at (9,4); red's rook at (5,8) is also there to take
    ChessState state = position(0, 54, 4, 3, 16, 60, 23, 58, 27, 94);
    ChessRoute route = new DummyAi().getRoute(state);
    assertEquals(new Point(5, 4), route.mFrom);
    assertEquals(new Point(9, 4), route.mTo);
  }

  @Test
  public void stateValueAndRoutesOnASetPosition() {
    // black general (0,4) and rook (0,0); red general (9,3), rook (9,0) and pawn now at (5,0),
    // which the black rook attacks and the red rook defends
    ChessState state = position(0, 0, 4, 4, 16, 60, 23, 90, 27, 93);
    assertEquals(ChessState.BLACK, state.mTurn);
    // black 100 + 15 against red 100 + 15 + 3: the defended pawn keeps its value
    assertEquals(-3, state.getValue());

    // black's moves only, the rook's 8 and the general's 3, best first
    List<ChessRoute> routes = new ArrayList<ChessRoute>(state.getRoutes());
    assertEquals(11, routes.size());
    for (int i = 1; i < routes.size(); i++) {
      assertTrue(routes.get(i - 1).mValue >= routes.get(i).mValue);
    }
    // best: the rook to (0,3) attacks the red general, which the red rook defends: 100 - 15
    assertRoute(routes.get(0), 0, 0, 0, 3, 85);
    // taking the pawn: twice its 3, less the rook lost to the red rook and left unprotected
    assertRoute(routes.get(8), 0, 0, 5, 0, 6 - 15 - 15);
    // worst: the general to (0,3) would face the red general on an open column
    assertRoute(routes.get(10), 0, 4, 0, 3, -999);
  }

  private static void assertRoute(ChessRoute r, int fromX, int fromY, int toX, int toY, int value) {
    assertEquals(new ChessRoute(new Point(fromX, fromY), new Point(toX, toY)).toString()
        + value, r.toString() + r.mValue);
  }
}
