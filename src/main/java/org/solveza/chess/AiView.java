package org.solveza.chess;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

/**
 * The player has red at the bottom (turn 1) and the computer black at the top (turn 0). Every
 * move is handed to the AI, which answers the player's moves from a thread of its own.
 */
public class AiView extends ChessView {

  ChessAi mAi;
  // set from asking the AI for its move until that move is played
  boolean mThinking = false;

  /**
   * Plays the computer's route on the UI thread; a null route means the computer has no move,
   * so the player has won.
   */
  public class AiHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == CHANGE_TURN) {
        mThinking = false;
        ChessRoute route = (ChessRoute)msg.obj;
        Log.d("chess", "computer plays " + route);
        if (route == null) {
          handleOver(getColor(ChessState.BOTTOM));
        } else {
          move(route);
        }
      }
    }
  }

  public AiView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAi(context);
  }

  /**
   * The "ai_level" setting picks the AI: "high" is the native engine with its opening book, any
   * other level the search in Java.
   */
  public void initAi(Context context) {
    mHandler = new AiHandler();
    if ("high".equals(Setting.getPrefs(context).getString("ai_level", "low"))) {
      SmartAi ai = new SmartAi();
      ai.init(context.getAssets());
      ai.loadBook();
      mAi = ai;
    } else {
      mAi = new DummyAi();
    }
  }

  public boolean checkTurn(int x, int y) {
    int index = mState.mIndex[x][y];
    return index != ChessState.EMPTY && !mThinking && mState.mTurn == ChessState.BOTTOM
        && mState.mPiece[index].mColor == getColor(ChessState.BOTTOM);
  }

  /**
   * Hands the move to the AI and, when the computer is to move, asks it for its route.
   */
  public int postMove(ChessRoute route) {
    int whoWon = mAi.move(route);
    if (whoWon == ChessState.NOT_FINISH && !mGameOver && mState.mTurn == ChessState.TOP) {
      mThinking = true;
      new Thread() {
        public void run() {
          ChessRoute answer = mAi.getRoute(mState);
          mHandler.sendMessage(mHandler.obtainMessage(CHANGE_TURN, answer));
        }
      }.start();
    }
    return whoWon;
  }

  /**
   * Takes back the player's last move and the computer's reply to it, if any.
   */
  public boolean retreat() {
    boolean ok = false;
    for (int i = (mState.mTurn == ChessState.TOP) ? 1 : 2; i > 0 && !mThinking && super.retreat(); --i) {
      mAi.retreatStep();
      ok = true;
    }
    return ok;
  }

  /**
   * The AI starts again together with the board; a finished game first asks whether to save.
   */
  public void reset() {
    if (mThinking) {
      return;
    }
    boolean over = mGameOver;
    super.reset();
    if (!over) {
      mAi.resetGame();
    }
  }

  /**
   * The top side's turn is the computer's, shown as thinking.
   */
  public void updateIndicator() {
    super.updateIndicator();
    if (!mGameOver && mState.mTurn == ChessState.TOP) {
      setMessage(mContext.getString(R.string.thinking), null);
    }
  }
}
