package org.solveza.chess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Test helper: draws a ChessView once, as a phone does before any touch, and taps its points. */
class Board {

  static void draw(ChessView view) {
    view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
        Bitmap.Config.ARGB_8888)));
  }

  /** Taps the intersection at row x, column y. */
  static void tap(ChessView view, int x, int y) {
    int gap = field(view, "mGap");
    long t = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
        field(view, "mStartX") + gap * y, field(view, "mStartY") + gap * x, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  static void move(ChessView view, int fromX, int fromY, int toX, int toY) {
    tap(view, fromX, fromY);
    tap(view, toX, toY);
  }

  /** A board's init data with only the given pieces: pairs of piece index and x*10+y. */
  static String init(int... pieces) {
    String[] init = new String[32];
    Arrays.fill(init, "-1");
    for (int i = 0; i < pieces.length; i += 2) {
      init[pieces[i]] = Integer.toString(pieces[i + 1]);
    }
    return String.join(",", init);
  }

  private static int field(ChessView view, String name) {
    try {
      Field f = ChessView.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.getInt(view);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
