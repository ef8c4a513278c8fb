package org.solveza.chess;

import android.app.Activity;

public class AiPlay extends Activity {
}
