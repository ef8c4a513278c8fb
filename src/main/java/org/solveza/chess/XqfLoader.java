package org.solveza.chess;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class XqfLoader extends Loader {
  public XqfLoader(Context context, String filename) {
    mContext = context;
    mFilename = filename;
  }
  public boolean load(ArrayList<HashMap<String, Object>> items) { return false; }
  public ChessRoute getRoute(String route, ChessState chess) { return null; }
}
