package org.solveza.chess;

import android.content.res.AssetManager;

/** 
 * Base of the chess AIs; each method does nothing until a subclass overrides it.
 * 
 * */
public class ChessAi {
	public void init(AssetManager assets) {
	}
	public void resetGame() {
	}	
	public ChessRoute getRoute(ChessState state) {
		return null;
	}	
	public int move(ChessRoute route) {
		return -1;
	}
	public void retreatStep() {
	}
}
