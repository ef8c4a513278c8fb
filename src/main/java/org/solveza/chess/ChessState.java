/*
 * Holds a Xiangqi-style board as a 10x9 grid of piece indices alongside 32 piece objects, and
 * keeps the two in step as moves are played, undone, mirrored or loaded from a comma-separated
 * position string. go() applies a move, records it, and has every live piece recompute its routes
 * and attack flags; retreat() puts a recorded move back. expand() copies a state and plays one
 * move on the copy, giving children with sentinel scores. getRoutes() collects the moving side's
 * candidate moves ordered by value, and getValue() scores the board from piece values.
 */
package org.solveza.chess;

import android.graphics.Point;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class ChessState {

	private static final String TAG = "chess";
	
	/**
	 * Returned by go() when the move captured no jiang.
	 */
	public static final int NOT_FINISH 		= -1;
	
	/**
	 * Returned by go() when the source square holds no piece.
	 */
	public static final int MOVE_ERROR		= -2;
	
	/**
	 * Marks an empty board cell, a dead piece in init data, and a route that captured nothing.
	 */
	public static final int EMPTY	 		= -1;
	
	public static final int JIANG			= 0;
	public static final int SHI				= 1;
	public static final int XIANG			= 2;
	public static final int MA				= 3;
	public static final int CHE				= 4;
	public static final int PAO				= 5;
	public static final int BING			= 6;		
	
	public static final int RED				= 1;
	public static final int BLACK			= 0;
	public static final int MAX_CATEGORY	= 7;
	
	public static final int MAX_VALUE		= 999;
	public static final int MIN_VALUE		= -999;
	
	public static final int BOTTOM			= 1;
	public static final int TOP				= 0;
	
	public static final int RED_JIANG		= 27;
	public static final int BLACK_JIANG		= 4;
	
	/**
	 * Grid indexed [x][y] with x in 0..9 and y in 0..8; each cell holds an index into mPiece or
	 * EMPTY.
	 */
	public int mIndex[][]					= null;	
	/**
	 * getRoutes() treats indices 0..15 as the side moving on BLACK's turn and 16..31 as the side
	 * moving on RED's turn.
	 */
	public ChessPiece mPiece[]				= new ChessPiece[32];	
	public ChessInit mChessInit		 		= new ChessInit();	
	public static final int MAX_CHESS_COUNT	= 32;
	
	/**
	 * Every move applied by go(), with the moving and captured piece indices filled in.
	 */
	public List<ChessRoute> mRouteList		= new Vector<ChessRoute>();
	ChessRoute mBestRoute					= null;
	ChessState mBestChild					= null;
	ChessRoute mFromRoute					= null;
	ChessRoute mOrigRoute					= null; 
	/**
	 * expand() seeds this and mParentValue just outside the -999..999 score range, so any real
	 * score replaces them.
	 */
	public int mValue						= MIN_VALUE;
	
	public int mParentValue					= MAX_VALUE;
	
	public int mTurn						= RED;
	
	public int mBottomColor					= RED;	
	
	public int mDepth						= 0;
		 
	public Set<ChessRoute> mRoutes			= null;
	
	public String mInitData					= null;
	
	public ChessState(){
		mIndex = new int[10][9];
		for(int i = 0; i < 10; ++i){
			for(int j = 0; j < 9; ++j){
				mIndex[i][j] = EMPTY;
			}
		}
		reset();		
	}
	
	/**
	 * Copies the board, the bottom colour and each piece's liveness, position, colour and category.
	 * Route sets, attack flags and the move list start empty, so expand() calls go() to rebuild
	 * them.
	 */
	public ChessState(ChessState state){		
		mIndex = new int[10][9];
		
		int i, j;
		for(i = 0; i < 10; ++i){
			for(j = 0; j < 9; ++j){
				mIndex[i][j] = state.mIndex[i][j];
			}			
		}		
		mDepth = state.mDepth + 1;
		mBottomColor = state.mBottomColor;
		
		for(i = 0; i < MAX_CHESS_COUNT; ++i){
			// Each piece is rebuilt against this state and given its own Point, so moves on the
			// copy leave the source's pieces untouched.
			mPiece[i] = new ChessPiece(this);
			mPiece[i].mAlive = state.mPiece[i].mAlive;
			mPiece[i].mPosition = new Point(state.mPiece[i].mPosition);
			mPiece[i].mColor = state.mPiece[i].mColor;
			mPiece[i].mCategory = state.mPiece[i].mCategory;
		}	
	}
	
	public void setTurn(int turn){
		mTurn = turn;
	}
	
	public void setBottomColor(int color){
		mBottomColor = color;
	}
	
	public void initBoard(String initData){
		if(initData == null){
			return;
		}
		// Expects at least 32 entries, one per piece in index order, each x*10+y or -1; for
		// example 94 places the piece at x 9, y 4.
		String [] strChess = initData.split(",");
		if(strChess.length < MAX_CHESS_COUNT){
			return;
		}
		
		int i, pos, x, y;
		
		for(i = 0; i < 10; ++i){			
			Arrays.fill(mIndex[i], EMPTY);
		}
		
		for(i = 0; i < MAX_CHESS_COUNT; ++i){
			pos = Integer.parseInt(strChess[i]);
			// Parsing stops at the first value outside -1..98, leaving earlier pieces placed;
			// Integer.parseInt throws NumberFormatException on a non-numeric entry.
			if(pos < EMPTY || pos > 98){
				return;
			}
			if(pos == EMPTY){
				mPiece[i].mAlive = false;
			}
			else{
				x = pos/10;
				y = pos%10;
				mPiece[i].mPosition.x = x;
				mPiece[i].mPosition.y = y;
				mIndex[x][y] = i;
			}
		}
		mInitData = new String(initData);	
	}
	
	public int getColor(int turn){
		// RED maps to the bottom colour and any other turn to the opposite one, by flipping the
		// 0/1 colour value.
		return (turn == RED)? mBottomColor : (mBottomColor ^ 1);
	}
	
	public void swapSeat(){
		
		int i;
		for(i = 0; i < 10; ++i){
			Arrays.fill(mIndex[i], EMPTY);
		}
		
		// Each position is mirrored through the board centre, so (0,4) becomes (9,4); dead pieces
		// are mirrored too, but only live ones go on the grid.
		for(i = 0; i < MAX_CHESS_COUNT; ++i){
			Point p = mPiece[i].mPosition;
			p.x = 9 - p.x;
			p.y = 8 - p.y;
			if(mPiece[i].mAlive){
				mIndex[p.x][p.y] = i;
			}
		}
		mBottomColor ^= 1;
		mTurn ^= 1;
	}
	
	/**
	 * Builds the same format initBoard() reads, so a state can be stored and reloaded; with swap
	 * the positions are mirrored as in swapSeat().
	 */
	public void prepareInitData(boolean swap){
		String initData = "";
		for(int i = 0; i < MAX_CHESS_COUNT; ++i){
			
			ChessPiece piece = mPiece[i];
			int x = piece.mPosition.x;
			int y = piece.mPosition.y;
			if(swap){
				x = 9 - x;
				y = 8 - y;
			}
			if(piece.mAlive){			 
				initData += String.format("%d,", x*10+y);
			}
			else{
				initData += "-1,";
			}			
		}
		mInitData = initData;
	}
	
	
	public ChessState expand(ChessRoute route){
		// The copy starts with the default RED turn, which go() flips, so the child's turn is set
		// explicitly from this state's turn below.
		ChessState child = new ChessState(this);
		child.go(route);
		child.mFromRoute = new ChessRoute(new Point(route.mFrom), new Point(route.mTo));		
		child.mBestRoute   = null;
		child.mBestChild   = null;		
		if(mTurn == BLACK){
			child.mTurn = RED;
			// With black to move here, the child's scores start at 1000 and -998, just past the
			// evaluation limits.
			child.mValue = MAX_VALUE + 1;
			child.mParentValue = MIN_VALUE + 1;
		}
		else{
			child.mTurn = BLACK;
			child.mValue = MIN_VALUE - 1;
			child.mParentValue = MAX_VALUE - 1;
		}		
		
		return child;
	}
	
	public int go(ChessRoute route) {
		// The recorded copy keeps which piece moved and which was captured (EMPTY if none), which
		// is what retreat() reads to undo the move.
		ChessRoute eatRoute = new ChessRoute(route);
		eatRoute.mIndex = mIndex[route.mFrom.x][route.mFrom.y];
		eatRoute.mEat = mIndex[route.mTo.x][route.mTo.y]; 
		mRouteList.add(eatRoute);
		
		int eatJiang = NOT_FINISH;
		int fromX = route.mFrom.x;
		int fromY = route.mFrom.y;
		int i = mIndex[fromX][fromY];				
		if(i < 0 || i >= MAX_CHESS_COUNT){			
			eatJiang = MOVE_ERROR;
		}
		else{				
			mIndex[fromX][fromY] = EMPTY;
			mPiece[i].mPosition.x = route.mTo.x;
			mPiece[i].mPosition.y = route.mTo.y;					
			int toX = route.mTo.x;
			int toY = route.mTo.y;
			int j = mIndex[toX][toY];
			if(j != EMPTY){
				mPiece[j].mAlive = false;
				if(mPiece[j].mCategory == JIANG){
					// Capturing a jiang returns the colour opposite to the captured one.
					eatJiang = mPiece[j].mColor ^ 1;
				}
			}
			mIndex[toX][toY] = i;						
			
			int k = 0;	
			// Flags are cleared on all live pieces before any getRoute() call, so they reflect
			// only the new position once every live piece has recomputed its routes.
			for(k = 0; k < MAX_CHESS_COUNT; ++k){
				if(mPiece[k].mAlive){
					mPiece[k].mUnderDefend = false;
					mPiece[k].mUnderAttack = false;
					mPiece[k].mUnderAttackValue = MAX_VALUE;
				}
			}
			for(k = 0; k < MAX_CHESS_COUNT; ++k){
				if(mPiece[k].mAlive){
					mPiece[k].getRoute();
				}
			}	
			// The turn flips only when the source square held a piece; on MOVE_ERROR the grid,
			// pieces and turn stay as they were.
			mTurn ^= 1;					
		}
		return eatJiang;
	}
		
	public void retreat(ChessRoute route){
		int i, j;
		
		i = route.mEat;
		j = route.mTo.x;
		int k = route.mTo.y;
		
		// The captured piece (or EMPTY) goes back on the target square before the mover returns to
		// its source.
		mIndex[j][k] = i;
		if(i != EMPTY){
		  mPiece[i].mAlive      = true;
		  mPiece[i].mPosition.x = j;
		  mPiece[i].mPosition.y = k;
		}
		i = route.mIndex;

		mPiece[i].mPosition.x = route.mFrom.x;
		mPiece[i].mPosition.y = route.mFrom.y;
		
		mIndex[route.mFrom.x][route.mFrom.y] = route.mIndex;
		
		// Only the grid, positions, liveness and turn are restored; routes and attack flags keep
		// the values set by the last go().
		mTurn ^= 1;
	}
	
	public void reset(){
		mTurn = RED;
		mBottomColor = RED;
		mInitData = null;
				
		for(int j = 0; j < 10; ++j){
			for(int k = 0; k < 9; ++k){
				mIndex[j][k] = EMPTY;
			}
		}		
		for(int i = 0; i < MAX_CHESS_COUNT; ++i){
			// Pieces are recreated alive from mChessInit's starting layout, and the grid is
			// rebuilt from their positions.
			mPiece[i] = new ChessPiece(this);
			mPiece[i].mAlive = true;			
			int x = mChessInit.mPieceData[i].mPosition.x;
			int y = mChessInit.mPieceData[i].mPosition.y;
			mPiece[i].mPosition = new Point(x, y);
			
			mIndex[x][y] = i;
			mPiece[i].mCategory = mChessInit.mPieceData[i].mCategory;
			mPiece[i].mColor = mChessInit.mPieceData[i].mColor;
		}
		mRouteList.clear();
	}
	
	public Set<ChessRoute> getRoutes(){					
		Set<ChessRoute> routes = new TreeSet<ChessRoute>(new ChessRouteSorter());			
		int i;
		// For RED (1) this scans pieces 16..31, for BLACK (0) pieces 0..15.
		for( i = mTurn * (MAX_CHESS_COUNT/2); i < (mTurn * (MAX_CHESS_COUNT/2) + (MAX_CHESS_COUNT/2)); ++i ){
			if(mPiece[i].mAlive){		
				Set<ChessRoute> set = mPiece[i].mRoute;
				Iterator<ChessRoute> it = set.iterator();
				while(it.hasNext()){
					ChessRoute r = it.next();
					// The value is written onto the piece's own route objects, which are then
					// added to a set ordered highest value first.
					r.mValue = mPiece[i].getValue(r.mTo.x, r.mTo.y);
					routes.add(r);					
				}							
			}				
		}
		mRoutes = routes;
		return routes;
	}
	
	public int getValue() {		
		int value = 0;
		int i;
		for(i = 0; i < MAX_CHESS_COUNT; ++i){
			if(mPiece[i].mAlive){				
				if(mPiece[i].mCategory == JIANG && mPiece[i].mUnderAttack){
					boolean existGuard, eat;
					existGuard = eat = false;
					
					// the attacked jiang belongs to the side not moving, so it can be captured now
					eat = (mPiece[i].mColor != getColor(mTurn))? true : false;
					if(eat){
					
						// Looks among the mover's routes for one landing on that jiang and stores
						// it as mBestRoute.
						for(int k = mTurn * (MAX_CHESS_COUNT/2); k < (mTurn * (MAX_CHESS_COUNT/2) + (MAX_CHESS_COUNT/2)) && !existGuard; ++k ){									
							if(mPiece[k].mAlive){		
								Set<ChessRoute> set = mPiece[k].mRoute;
								Iterator<ChessRoute> it = set.iterator();
								for( ; it.hasNext(); ){
									ChessRoute r = it.next();
									int j = mIndex[r.mTo.x][r.mTo.y];
									if(j == i){									
										existGuard = true;					
										mBestRoute = r;
										break;										
									}
								}							
							}				
						}
						// Returns MAX_VALUE with black to move, else MIN_VALUE, whether or not
						// such a route was found.
						value = (mTurn == BLACK)? MAX_VALUE : MIN_VALUE;
						return value;
					}					
				}
				int add = mPiece[i].getValue();
				// Otherwise the score is the sum of black-coloured piece values minus the rest, so
				// a positive score favours black.
				if(mPiece[i].mColor == getColor(BLACK)){
					value += add;
				}
				else {					
					value -= add;
				}
			}
		}
		
		return value;										
	}
	
	class ChessRouteSorter implements Comparator<ChessRoute>{

		@Override
		public int compare(ChessRoute r1, ChessRoute r2) {			
			int i1 = r1.mValue;
			int i2 = r2.mValue;
			// Never returns 0, so the TreeSet keeps routes with equal values instead of merging
			// them, ordering all of them by descending mValue.
			return (i1 > i2)? -1 : 1;			
		}
		
	}
}
