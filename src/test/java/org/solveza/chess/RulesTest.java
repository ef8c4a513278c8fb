package org.solveza.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  /** A board with only the given pieces: pairs of piece index and x*10+y. */
  private static ChessState board(int... pieces) {
    ChessState state = new ChessState();
    state.initBoard(Board.init(pieces));
    return state;
  }

  /** Where the piece may go, as x*10+y. */
  private static Set<Integer> targets(ChessState state, int piece) {
    Set<Integer> result = new TreeSet<Integer>();
    for (ChessRoute r : state.mPiece[piece].getRoute()) {
      result.add(r.mTo.x * 10 + r.mTo.y);
    }
    return result;
  }

  private static Set<Integer> set(Integer... squares) {
    return new TreeSet<Integer>(Arrays.asList(squares));
  }

  @Test
  public void eachKindOfPieceMovesByItsRules() {
    ChessState start = new ChessState();
    // horse: the elephant beside it blocks the leg towards (8,3)
    assertEquals(set(70, 72), targets(start, 24));
    // cannon: slides to empty points, jumps the screen at (2,1) only to take the horse at (0,1)
    assertEquals(set(1, 31, 41, 51, 61, 70, 72, 73, 74, 75, 76, 81),
        targets(start, 21));
    // general and advisor stay in the palace
    assertEquals(set(84), targets(start, 27));
    assertEquals(set(84), targets(start, 26));

    // a piece on the horse's leg blocks both jumps that way
    assertEquals(set(83), targets(board(24, 91, 16, 81), 24));
    // elephant: a filled eye blocks that way, and the river stops it
    assertEquals(set(70), targets(board(25, 92, 16, 83), 25));
    assertEquals(set(70, 74), targets(board(25, 52), 25));
    // general at the palace's corner
    assertEquals(set(83, 74), targets(board(27, 73), 27));
    // pawn: forward only before the river, sideways too after it, never back
    assertEquals(set(50), targets(board(16, 60), 16));
    assertEquals(set(32, 41, 43), targets(board(16, 42), 16));
    // facing generals on an open file: either may take the other, unless a piece stands between
    ChessState facing = board(4, 4, 27, 94);
    assertTrue(targets(facing, 27).contains(4));
    assertTrue(targets(facing, 4).contains(94));
    assertFalse(targets(board(4, 4, 27, 94, 16, 54), 27).contains(4));
  }

  @Test
  public void goAndRetreatMoveTakeAndRestore() {
    ChessState state = new ChessState();
    // the red cannon takes the black horse
    ChessRoute take = new ChessRoute("7,1,0,1");
    assertEquals(ChessState.NOT_FINISH, state.go(take));
    assertEquals(21, state.mIndex[0][1]);
    assertEquals(-1, state.mIndex[7][1]);
    assertFalse(state.mPiece[1].mAlive);
    assertEquals(ChessState.BLACK, state.mTurn);

    state.retreat(state.mRouteList.remove(0));
    assertEquals(1, state.mIndex[0][1]);
    assertEquals(21, state.mIndex[7][1]);
    assertTrue(state.mPiece[1].mAlive);
    assertEquals(ChessState.RED, state.mTurn);

    // nothing on the starting point
    assertEquals(ChessState.MOVE_ERROR, state.go(new ChessRoute("5,5,4,5")));
    assertEquals(ChessState.RED, state.mTurn);
    // taking a general answers the winner's colour
    assertEquals(ChessState.RED, board(4, 4, 23, 14, 27, 93).go(new ChessRoute("1,4,0,4")));
  }

  @Test
  public void initDataRoundTripsAndSwapSeatTurnsTheBoard() {
    ChessState state = new ChessState();
    state.go(new ChessRoute("7,1,0,1"));
    state.prepareInitData(false);
    ChessState copy = new ChessState();
    copy.initBoard(state.mInitData);
    assertTrue(Arrays.deepEquals(state.mIndex, copy.mIndex));
    assertFalse(copy.mPiece[1].mAlive);

    // the swapped data is the board as the other side sees it
    state.prepareInitData(true);
    copy.initBoard(state.mInitData);
    assertEquals(21, copy.mIndex[9][7]);
    assertEquals(27, copy.mIndex[0][4]);

    // too few entries change nothing
    copy.initBoard("1,2,3");
    assertEquals(21, copy.mIndex[9][7]);

    ChessState seat = new ChessState();
    seat.swapSeat();
    assertEquals(0, seat.mIndex[9][8]);
    assertEquals(27, seat.mIndex[0][4]);
    assertEquals(ChessState.BLACK, seat.mBottomColor);
    assertEquals(ChessState.BLACK, seat.getColor(ChessState.BOTTOM));
    assertEquals(ChessState.BLACK, seat.mTurn);

    // after black takes back on (0,1) the turned board holds the live rook there, and a child
    // keeps the turned seat, so black's pawn still goes up the board
    ChessState taken = new ChessState();
    taken.go(new ChessRoute("7,1,0,1"));
    taken.go(new ChessRoute("0,0,0,1"));
    taken.swapSeat();
    assertEquals(0, taken.mIndex[9][7]);
    ChessState child = taken.expand(new ChessRoute("6,8,5,8"));
    assertTrue(child.mPiece[child.mIndex[5][8]].goValidWithCheck(4, 8));
  }
}
