package org.solveza.chess;

import android.app.Activity;

public class BluePlay extends Activity {
  void showWaiting() { }
  void dismissWaiting() { }
}
