package org.solveza.chess;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * load appends parsed steps to items and reports whether the source could be read.
 */
public abstract class Loader {

  public String mFilename = null;
  public String mInitData = null;
  public String mInfo = null;
  public abstract boolean load(ArrayList<HashMap<String, Object>> items);
  public abstract ChessRoute getRoute(String route, ChessState chess);
  Context mContext = null;
}
