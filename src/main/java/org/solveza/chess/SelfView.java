/*
 * A board view for play on one device, where the player may pick only pieces of the side to move.
 * Game-over messages come from getMessageId for the result type.
 */
package org.solveza.chess;

import android.content.Context;
import android.util.AttributeSet;

public class SelfView extends ChessView {

  private static String TAG = "chess";

  public SelfView(Context context) {
    super(context);

    initSelf(context);
  }

  public SelfView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initSelf(context);
  }

  public SelfView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initSelf(context);
  }

  public void initSelf(Context context) {
    super.init(context);
  }

  /**
   * A square can be picked only if it holds a piece of the side to move.
   */
  public boolean checkTurn(int x, int y) {

    boolean flag = false;

    int index = mState.mIndex[x][y];

    // An empty square is never selectable.
    if (index != ChessState.EMPTY) {
      ChessPiece piece = mState.mPiece[index];
      // The turn value is mapped with getColor before it is compared with the piece color.
      if (piece != null && 
        getColor(mState.mTurn) == piece.mColor) {

        flag = true;
      }
    }

    return flag;
  }

  public void handleOver(int type) {
    handleOver(type, mContext.getString(getMessageId(type)));
  }
}
