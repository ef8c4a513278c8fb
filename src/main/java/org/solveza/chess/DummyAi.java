/*
 * Picks a move for the side to move by a depth-limited game-tree search over ChessState nodes.
 * getRoute resets the node counter and the root's best route and bounds. getBestRoute then
 * recurses through chess.expand children, storing each node's best value, route and child on the
 * node itself and logging every visited node through dump.
 */
package org.solveza.chess;

import android.util.Log;

import java.util.Set;

public class DummyAi extends ChessAi {
  private static String TAG = "chess";
  public static int WIDTH = 5;
  public static int DEPTH = 3;
  
  /**
   * Count of child nodes expanded by the last getRoute call.
   */
  public int mNodes = 0;

  @Override
  public ChessRoute getRoute(ChessState chess){
    mNodes = 0;
    chess.mBestRoute = null;
    chess.mValue = -1000;
    chess.mParentValue = 1000;
    getBestRoute(chess);
    return chess.mBestRoute;
  }
  /**
   * Minimax with a cutoff. Black to move keeps the highest child value and red the lowest. Returns
   * this node's value.
   */
  public int getBestRoute(ChessState chess){
    int value = chess.getValue();
    
    if(chess.mDepth < DEPTH
        && value != ChessState.MAX_VALUE
        && value != ChessState.MIN_VALUE){
      int width = 0;
      Set<ChessRoute> routes = chess.getRoutes();
      
      for(ChessRoute route : routes){
        ++width;
        // only the first WIDTH routes are searched, unless the root has no acceptable move yet
        if(width <= WIDTH || (chess.mDepth == 0 && chess.mValue <= ChessState.MIN_VALUE)){
          ChessState child = chess.expand(route);
          ++mNodes;
          value = getBestRoute(child);
          if(value > chess.mValue && chess.mTurn == ChessState.BLACK){
             chess.mValue = value;
             chess.mBestRoute = route;
             chess.mBestChild = child;
             // A child value above mParentValue stops the scan of the remaining routes; at the
             // root that bound is 1000.
             if(value > chess.mParentValue)break;
          }
          else if(value < chess.mValue && chess.mTurn == ChessState.RED){
            chess.mValue = value;
            chess.mBestRoute = route;
            chess.mBestChild = child;
            if(value < chess.mParentValue)break;
          }
        }
        else
          break;
      }
      dump(chess);
      return chess.mValue;
    }
    // Depth limit reached or a terminal MAX_VALUE/MIN_VALUE score: the node's own evaluation
    // becomes its value, so the parent and dump both see it.
    chess.mValue = value;
    dump(chess);
    return value;
  }
  void dump(ChessState chess){
    String str = "";
    for(int i=0; i<chess.mDepth; ++i)
      str += "\t";
    str += chess.mTurn == ChessState.BLACK ? "+" : "-";
    if(chess.mFromRoute != null)str += (""+chess.mFromRoute);
    else str += "(root)";
    str += ("/"+chess.mValue);
    Log.d(TAG, str);
  }

}
