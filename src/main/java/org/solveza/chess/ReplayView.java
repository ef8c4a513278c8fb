/*
 * A board view for replays: it consumes every touch without acting on it and ignores game-over
 * notices, so the position changes only through method calls on the view.
 */
package org.solveza.chess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ReplayView extends ChessView {

  public ReplayView(Context context) {
    super(context);
  }

  public ReplayView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ReplayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // touch has no response

    return true;
  }

  @Override
  public void handleOver(int type) {
    // do nothing
  }
}
