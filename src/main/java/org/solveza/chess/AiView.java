package org.solveza.chess;

import android.content.Context;
import android.util.AttributeSet;

public class AiView extends ChessView {
  public AiView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
