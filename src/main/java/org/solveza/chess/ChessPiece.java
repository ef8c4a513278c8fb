/*
 * Models one xiangqi piece on a ChessState board that it shares with the other pieces, and
 * generates and scores its moves for a search. getRoute rebuilds mRoute from the board. Along the
 * way goValid marks other pieces as defended or attacked, and getValue() and getValue(x, y) later
 * read those flags. getValue(x, y) rates a candidate move by expanding the state and comparing the
 * best capture each side could make next. retreat undoes a move on mState, using the moved and
 * captured indices stored in the route. Coordinates are x for rows 0 to 9 and y for columns 0 to
 * 8.
 */
package org.solveza.chess;

import android.graphics.Point;

import java.util.HashSet;
import java.util.Set;

public class ChessPiece
{
	private String TAG = "chess";
	/**
	 * Row in x and column in y; getRoute and addRoute read it, and retreat writes it back.
	 */
	public Point mPosition;
	/**
	 * Board shared with the other pieces; getRoute, goValid and retreat read and write its mIndex
	 * grid and pieces.
	 */
	public ChessState mState = null;
	public int mCategory; // 棋子级别
	public int mColor;  // 棋子颜色
	public boolean mUnderAttack;  	// 棋子，是否受到攻击
	/**
	 * Set by goValid, which only overwrites it with a smaller attacker value, so it holds the
	 * cheapest attacker seen.
	 */
	public int mUnderAttackValue;	// 棋子，被攻击的级别
	public boolean mUnderDefend;	// 棋子，是否有防卫
	public boolean mAlive = true; 	// 棋子是否在棋盘上
	/**
	 * Replaced by a fresh set on each getRoute call; getValue(x, y) reads these sets on the pieces
	 * of an expanded state.
	 */
	Set<ChessRoute> mRoute;
	public boolean mCaptured = false;
	
	public ChessPiece()
	{
		
	}
	public ChessPiece(ChessState state)
	{
		mState = state;
	}
	/**
	 * Dead, or attacked and undefended, scores 0, and unattacked scores the table value. Attacked
	 * and defended keeps the full value on its own color's turn. On the other color's turn it
	 * keeps the value only if that value minus the cheapest attacker's is at most 0: value 20
	 * against an attacker of 50 keeps 20, and value 50 against an attacker of 20 drops to 0.
	 */
	public int getValue()
	{
		// 计算一下棋子本身的分数
		int score = 0;
		
		if(mAlive == false)
			score = 0;
		else
		{
			if(mUnderAttack == false)  // 棋子没有被攻击，那么本身的分数是他的标准数值
				score = mState.mChessInit.mPieceValue[mCategory];
			else
			{
				if(mUnderDefend == true)
				{
					if(mColor != mState.getColor(mState.mTurn)) // 目前轮到的是对手
					{
						if(mState.mChessInit.mPieceValue[mCategory] - mUnderAttackValue <= 0)  // 我方子比对手大，那么减去攻击的分数
							score = mState.mChessInit.mPieceValue[mCategory];
						else // 我方子比对手子值小，那么可降低自己子的分数。
							score = 0;
					}
					else
						score = mState.mChessInit.mPieceValue[mCategory];
				}
				else 
					score = 0;
			}
		}
		return score;
	}
	
	/**
	 * Scores a move to (x, y) as a small positional adjustment, plus twice the value of any piece
	 * taken, plus the best gain the second side scanned could make next. From that it subtracts
	 * the best reply gain of the side to move in the expanded state and the values of the second
	 * side's attacked, undefended pieces. It returns MAX_VALUE if the move takes a jiang, and
	 * MIN_VALUE if any reply could take one.
	 */
	public int getValue(int x, int y)
	{
		int int_adjust_score = 0;
		int jiang_x;
		int jiang_y;
		// Red to move steers knights and pawns toward (1, 4) and takes black's king. Otherwise the
		// target is (8, 4) and the king is red's.
		if(mState.mTurn == ChessState.RED)
		{
			// 每次尽量往帅靠拢（马、兵）
			if(mCategory == ChessState.MA || mCategory == ChessState.BING)
			{
				// Compares Manhattan distance to (1, 4) before and after the move: from (5, 4) to
				// (4, 4) the distance drops from 4 to 3 and adds 1, and a step that raises the
				// distance subtracts 1.
				if(Math.abs(x - 1) + Math.abs(y - 4) < Math.abs(mPosition.x - 1) + Math.abs(mPosition.y - 4))
					int_adjust_score++;
				else if(Math.abs(x - 1) + Math.abs(y - 4) > Math.abs(mPosition.x - 1) + Math.abs(mPosition.y - 4))
					int_adjust_score--;
			}
			
			// The jiang's square is read for both colors but used only by the cannon rule below.
			jiang_x = mState.mPiece[ChessState.BLACK_JIANG].mPosition.x;
			jiang_y = mState.mPiece[ChessState.BLACK_JIANG].mPosition.y;
		}
		else
		{
			// 每次尽量往帅靠拢（马、兵）
			if(mCategory == ChessState.MA || mCategory == ChessState.BING)
			{
				if(Math.abs(x - 8) + Math.abs(y - 4) < Math.abs(mPosition.x - 8) + Math.abs(mPosition.y - 4))
					int_adjust_score++;
				else if(Math.abs(x - 8) + Math.abs(y - 4) > Math.abs(mPosition.x - 8) + Math.abs(mPosition.y - 4))
					int_adjust_score--;
			}
			
			jiang_x = mState.mPiece[ChessState.RED_JIANG].mPosition.x;
			jiang_y = mState.mPiece[ChessState.RED_JIANG].mPosition.y;
		}
		
		// 炮：走到与对方将同线加分，离开同线减分
		if(mCategory == ChessState.PAO)
		{
			// A cannon off the jiang's row and column gains 2 for moving onto either, and one
			// already on such a line loses 2 for leaving both. With the jiang at (8, 4), a cannon
			// at (2, 1) moving to (2, 4) gains 2.
			if(mPosition.x != jiang_x && mPosition.y != jiang_y)
			{
				if(x == jiang_x || y == jiang_y)
					int_adjust_score = int_adjust_score + 2;
			}
			else if(mPosition.x == jiang_x || mPosition.y == jiang_y)
			{
				if(x != jiang_x && y != jiang_y)
					int_adjust_score = int_adjust_score - 2;
			}
		}
		
		// 计算一个棋子走完之后，新的分数情况
		int score;
		ChessState state;
		int i;
		
		score = 0;
		
		// 为了鼓励多吃对方高级子，走棋不要太保守
		int index = mState.mIndex[x][y];
		// A capture adds twice the taken piece's value, so taking a piece valued 30 starts the
		// score at 60 before replies are weighed.
		if(index != ChessState.EMPTY)
		{
			// Taking a jiang ends the search at once with the top score.
			if(mState.mPiece[index].mCategory == ChessState.JIANG)
				return ChessState.MAX_VALUE;
			
			score = score + mState.mChessInit.mPieceValue[mState.mPiece[index].mCategory] * 2;
		}
		
		Point fromPosition = new Point(mPosition.x, mPosition.y);
		Point toPosition = new Point(x, y);
		ChessRoute route = new ChessRoute(fromPosition, toPosition);

		// Replies are judged on the state returned by expand, not on mState.
		state = mState.expand(route);
		int max_attacked = 0;  // 对方至少有一个子，能吃眼前的
		int max_attacked_index = -1;
		// Slots state.mTurn*16 to state.mTurn*16+15 hold one side's 16 pieces. Their mRoute sets
		// are read as they are, so they must already describe the expanded board.
		for(i = state.mTurn * 16; i < state.mTurn * 16 + 16; i++)
		{
			// 寻找对方在下一轮中，能吃我的所有棋子
			if(state.mPiece[i].mAlive == false)
				continue;
			for(ChessRoute r : state.mPiece[i].mRoute)
			{
				int target_index = state.mIndex[r.mTo.x][r.mTo.y];
				if(target_index != ChessState.EMPTY)
				{					
					// If any reply can reach a jiang, the move is rejected outright.
					if(state.mPiece[target_index].mCategory == ChessState.JIANG)
						return ChessState.MIN_VALUE;
					
					int local_score;
					local_score = state.mChessInit.mPieceValue[state.mPiece[target_index].mCategory];
					
					// Against a defended target the gain is its value minus the attacker's,
					// floored at 0: taking a defended 30 with a 50 counts 0, and with a 10 counts
					// 20.
					if(state.mPiece[target_index].mUnderDefend == true)
					{
						local_score = local_score - state.mChessInit.mPieceValue[state.mPiece[i].mCategory];
						
						if(local_score < 0)
							local_score = 0;
					}
					
					// Only the single best reply is kept, along with the index of the piece it
					// would take, so that piece can be treated as lost below.
					if(max_attacked < local_score)
					{						
						max_attacked = local_score;
						max_attacked_index = target_index;
					}
				}
			}
		}
		
		int not_protected = 0;
		int can_be_attacked = 0;
		// Flipping the turn moves the scan below to the other 16 slots.
		state.mTurn = state.mTurn ^ 1;
		
		for(i = state.mTurn * 16; i < state.mTurn * 16 + 16; i++)
		{
			if(state.mPiece[i].mAlive == false)
				continue;
			
			// 在走了一步以后，有没有被攻击的棋子，扣分（含将军,帅可躲开）
			if(state.mPiece[i].mUnderAttack == true && state.mPiece[i].mUnderDefend == false)
				not_protected += state.mChessInit.mPieceValue[state.mPiece[i].mCategory];
			
			// 如果第i个棋子已经被牺牲了，那么就不会再被对方考虑吃了
			if(i == max_attacked_index)
				continue;
			
			// 我方下一步能吃到的最大子
			for(ChessRoute r : state.mPiece[i].mRoute)
			{
				// Uses the same gain rule as for replies, but keeps only the best value, without
				// an index.
				int target_index = state.mIndex[r.mTo.x][r.mTo.y];
				if(target_index != ChessState.EMPTY)
				{
					int local_can_be_attacked = state.mChessInit.mPieceValue[state.mPiece[target_index].mCategory];
					if(state.mPiece[target_index].mUnderDefend == true)
					{
						local_can_be_attacked = local_can_be_attacked - state.mChessInit.mPieceValue[state.mPiece[i].mCategory];
						
						if(local_can_be_attacked < 0)
							local_can_be_attacked = 0;
					}
					
					if(can_be_attacked < local_can_be_attacked)
					{						
						can_be_attacked = local_can_be_attacked;
					}
				}
			}
		}
		
		// 用我方能吃的最大棋子，减去敌方能吃的最大棋子
		score = score + can_be_attacked - max_attacked - not_protected + int_adjust_score;
		
		// For example, a capture bonus of 60, a best own gain of 20, a best reply of 30, 10
		// unprotected and an adjustment of 1 give 60 + 20 - 30 - 10 + 1 = 41.
		return score;
	}
	/**
	 * Puts route.mIndex back on the square it left and route.mEat on the destination, revives a
	 * captured piece there, and flips the turn back. Both indices must have been recorded in the
	 * route when the move was made.
	 */
	public void retreat(ChessRoute route)
	{
		int target_index = route.mEat; 
		mState.mIndex[route.mTo.x][route.mTo.y] = target_index;
		if(target_index != ChessState.EMPTY)
		{
			mState.mPiece[target_index].mAlive = true;
			mState.mPiece[target_index].mPosition.x = route.mTo.x;
			mState.mPiece[target_index].mPosition.y = route.mTo.y;
		}
		
		mPosition.x = route.mFrom.x;
		mPosition.y = route.mFrom.y;
		
		mState.mIndex[route.mFrom.x][route.mFrom.y] = route.mIndex;
		mState.mTurn = mState.mTurn ^ 1;
	}
	/**
	 * Rebuilds mRoute and then looks for (x, y) among its destinations. The rebuild also reruns
	 * goValid's attack and defence marking on every piece it reaches.
	 */
	public boolean goValidWithCheck(int x, int y)
	{
		getRoute();
		boolean valid = false;
		for(ChessRoute route : mRoute)
		{
			if(x == route.mTo.x && y == route.mTo.y)
			{
				valid = true;
				break;
			}
		}
		return valid;
	}
	/**
	 * Returns true for an empty or enemy-held square on the board, and false off the board or on
	 * an own piece. As a side effect it marks an own piece as defended, or an enemy piece as
	 * attacked while keeping its lowest attacker value: attackers worth 50 and then 20 leave 20.
	 */
	public boolean goValid(int x, int y)
	{
		boolean int_return_value = true;
		
		if(x >= 0 && x <= 9 && y >= 0 && y <= 8)
		{		
			// 验证改位置是否有棋子
			int index = mState.mIndex[x][y];
			if(index != ChessState.EMPTY) // 发现有棋子
			{
				int color = mState.mPiece[index].mColor;
				if(color == mColor)  // 同一个颜色，算作防卫该子
				{
					mState.mPiece[index].mUnderDefend = true;
					int_return_value = false;
				}
				else  // 不同颜色
				{
					mState.mPiece[index].mUnderAttack = true;
					int value = mState.mChessInit.mPieceValue[this.mCategory]; // 那个棋子被攻击时，损失这个颜色棋子的价值
					if(mState.mPiece[index].mUnderAttackValue > value)
						mState.mPiece[index].mUnderAttackValue = value; // 记录最低分数
				}
			}
		}
		else
			int_return_value = false;

		return int_return_value;
	}
	/**
	 * ChessRoute copies both points, so the route keeps its start even after mPosition changes.
	 */
	public void addRoute(Set<ChessRoute> route, int x, int y)
	{
		int int_x = mPosition.x;
		int int_y = mPosition.y;
		ChessRoute chess_route = new ChessRoute(new Point(int_x, int_y), new Point(x, y));		
		route.add(chess_route);	
	}
	// 解析一个棋子所能走的路径。
	public Set<ChessRoute> getRoute()
	{
		// Starts from the full board bounds, which the palace, elephant and knight branches narrow
		// or reset; the chariot and cannon scans use them as they are.
		int int_x = mPosition.x;
		int int_y = mPosition.y;
		int max_x = 9;
		int min_x = 0;
		int max_y = 8;
		int min_y = 0;
		
		// mRoute is replaced rather than cleared, so a set returned by an earlier call stays
		// unchanged.
		mRoute = new HashSet<>();
		Set<ChessRoute> route = mRoute;

		if(mCategory == ChessState.JIANG) // 将/帅
		{
			min_y = 3;
			max_y = 5;

			min_x = 0;
			max_x = 2;
			// Pieces of color getColor(BOTTOM) use rows 7 to 9, and all others use rows 0 to 2. Both
			// use columns 3 to 5.
			if(mColor == mState.getColor(ChessState.BOTTOM))  // 黑方
			{
				min_x = 7;
				max_x = 9;
			}
			
			// 帅向上走
			if((int_x + 1 <= max_x) && goValid(int_x + 1, int_y) == true)
			{
				addRoute(route, int_x + 1, int_y);
			}
			
			// 帅向下走
			if(int_x - 1 >= min_x && goValid(int_x - 1, int_y) == true)
			{
				addRoute(route, int_x - 1, int_y);
			}
			
			// 帅向右走
			if((int_y + 1 <= max_y) && goValid(int_x, int_y + 1) == true)
			{
				addRoute(route, int_x, int_y + 1);
			}

			// 帅向左走
			if(int_y - 1 >= min_y && goValid(int_x, int_y - 1) == true)
			{
				addRoute(route, int_x, int_y - 1);
			}
			
			if(mColor == mState.getColor(ChessState.TOP))
			{
				// 处理帅将对顶
				for(int i = int_x + 1; i <= 9; i++)
				{
					// Scanning the column away from its own palace, the first piece met is added
					// as a move if it is a jiang, and otherwise ends the scan. This path skips
					// goValid, so that jiang is not marked attacked.
					int index = mState.mIndex[i][int_y];
					if(index != ChessState.EMPTY)
					{
						if(mState.mPiece[index].mCategory != ChessState.JIANG)
							break;
						
						addRoute(route, i, int_y);
					}
				}
			}
			else
			{
				// 处理将帅对顶
				for(int i = int_x - 1; i >= 0; i--)
				{
					int index = mState.mIndex[i][int_y];
					if(index != ChessState.EMPTY)
					{
						if(mState.mPiece[index].mCategory != ChessState.JIANG)
							break;

						addRoute(route, i, int_y);
					}
				}
			}

		}
		// Advisors step one square diagonally and stay in the same 3 by 3 palace as the jiang of
		// their color.
		if(mCategory == ChessState.SHI) // 士
		{
			min_y = 3;
			max_y = 5;
			min_x = 0;
			max_x = 2;
			if(mColor == mState.getColor(ChessState.BOTTOM))  // 黑方
			{
				min_x = 7;
				max_x = 9;
			}
			
			// 士向右上方走
			if((int_x + 1 <= max_x) && (int_y + 1 <= max_y) && goValid(int_x + 1, int_y + 1) == true)
			{
				addRoute(route, int_x + 1, int_y + 1);
			}
			
			//士向左上方走
			if((int_x + 1 <= max_x) && (int_y - 1 >= min_y) && goValid(int_x + 1, int_y - 1) == true)
			{
				addRoute(route, int_x + 1, int_y - 1);
			}
			
			// 士向左下方走
			if((int_x - 1 >= min_x) && (int_y - 1 >= min_y) && goValid(int_x - 1, int_y - 1) == true)
			{
				addRoute(route, int_x - 1, int_y - 1);
			}			

			// 士向右下方走
			if((int_x - 1 >= min_x) && (int_y + 1 <= max_y) && goValid(int_x - 1, int_y + 1) == true)
			{
				addRoute(route, int_x - 1, int_y + 1);
			}
		}
		else if(mCategory == ChessState.XIANG) // 象
		{
			min_y = 0;
			max_y = 8;
			// 象不能过河
			min_x = 0;
			// Elephants stay on their own side of the river: rows 0 to 4, or 5 to 9 for
			// getColor(BOTTOM). Each diagonal step also needs the midpoint square to be empty.
			max_x = 4;
			if(mColor == mState.getColor(ChessState.BOTTOM))  // 黑方
			{
				min_x = 5;
				max_x = 9;
			}
			// 象向右上方走
			if((int_x + 2 <= max_x) && (int_y + 2 <= max_y) && (mState.mIndex[int_x + 1][int_y + 1] == ChessState.EMPTY) && goValid(int_x + 2, int_y + 2) == true)
			{
				addRoute(route, int_x + 2, int_y + 2);
			}
			
			// 象向左上方走
			if((int_x + 2 <= max_x) && (int_y - 2 >= min_y) && mState.mIndex[int_x + 1][int_y - 1] == ChessState.EMPTY && goValid(int_x + 2, int_y - 2) == true)
			{
				addRoute(route, int_x + 2, int_y - 2);
			}
			
			// 象向左下方走
			if((int_x - 2 >= min_x) && (int_y - 2 >= min_y) && mState.mIndex[int_x - 1][int_y - 1] == ChessState.EMPTY && goValid(int_x - 2, int_y - 2) == true)
			{
				addRoute(route, int_x - 2, int_y - 2);
			}
			
			// 象向右下方走
			if((int_x - 2 >= min_x) && (int_y + 2 <= max_y) && mState.mIndex[int_x - 1][int_y + 1] == ChessState.EMPTY && goValid(int_x - 2, int_y + 2) == true)
			{
				addRoute(route, int_x - 2, int_y + 2);
			}
		}
		else if(mCategory == ChessState.MA) // 马
		{
			max_x = 9;
			min_x = 0;
			max_y = 8;
			min_y = 0;
			
			// 马，向上上左走
			if((int_x + 2 <= max_x) && (mState.mIndex[int_x + 1][int_y] == ChessState.EMPTY) && (int_y + 1 <= max_y) && goValid(int_x + 2, int_y + 1) == true)
			{
				addRoute(route, int_x + 2, int_y + 1);
			}
			
			// 马，向上上右走
			if((int_x + 2 <= max_x) && (mState.mIndex[int_x + 1][int_y] == ChessState.EMPTY) && (int_y - 1 >= min_y) && goValid(int_x + 2, int_y - 1) == true)
			{
				addRoute(route, int_x + 2, int_y - 1);
			}
			
			// 马，向下下左走
			if((int_x - 2 >= min_x) && (mState.mIndex[int_x - 1][int_y] == ChessState.EMPTY) && (int_y + 1 <= max_y) && goValid(int_x - 2, int_y + 1) == true)
			{
				addRoute(route, int_x - 2, int_y + 1);
			}
			
			// 马，向下下右走
			if((int_x - 2 >= min_x) && (mState.mIndex[int_x - 1][int_y] == ChessState.EMPTY) && (int_y - 1 >= min_y) && goValid(int_x - 2, int_y - 1) == true)
			{
				addRoute(route, int_x - 2, int_y - 1);
			}
			
			// 马，向右右上走
			if((int_x + 1 <= max_x) && (int_y + 2 <= max_y) && (mState.mIndex[int_x][int_y + 1] == ChessState.EMPTY) && goValid(int_x + 1, int_y + 2) == true)
			{
				addRoute(route, int_x + 1, int_y + 2);
			}

			// 马，向右右下走
			if((int_x - 1 >= min_x) && (int_y + 2 <= max_y) && (mState.mIndex[int_x][int_y + 1] == ChessState.EMPTY) && goValid(int_x - 1, int_y + 2) == true)
			{
				addRoute(route, int_x - 1, int_y + 2);
			}
			
			// 马，向左左上走
			if((int_x + 1 <= max_x) && (int_y - 2 >= min_y) && (mState.mIndex[int_x][int_y - 1] == ChessState.EMPTY) && goValid(int_x + 1, int_y - 2) == true)
			{
				addRoute(route, int_x + 1, int_y - 2);
			}
			
			// 马，向左左下走
			if((int_x - 1 >= min_x) && (int_y - 2 >= min_y) && (mState.mIndex[int_x][int_y - 1] == ChessState.EMPTY) && goValid(int_x - 1, int_y - 2) == true)
			{
				addRoute(route, int_x - 1, int_y - 2);
			}			
		}
		else if(mCategory == ChessState.CHE) // 车
		{				
			// 车，向前走
			for(int i = int_x + 1; i <= max_x; i++)
			{
				// goValid ends the line at the board edge or an own piece; an enemy piece is added
				// as a capture and then ends the line.
				if(goValid(i, int_y) == true)
				{
					addRoute(route, i, int_y);
					if(mState.mIndex[i][int_y] != ChessState.EMPTY) // 有子，就阻止车继续向前走了
						break;
				}
				else
					break;
			}
			
			// 车，向后走
			for(int i = int_x - 1; i >= min_x; i--)
			{
				if(goValid(i, int_y) == true)
				{
					addRoute(route, i, int_y);
					if(mState.mIndex[i][int_y] != ChessState.EMPTY) // 有子，就阻止车继续向后走了
						break;
				}
				else
					break;
			}	
			
			// 车，向右走
			for(int i = int_y + 1; i <= max_y; i++)
			{
				if(goValid(int_x, i) == true)
				{
					addRoute(route, int_x, i);	
					if(mState.mIndex[int_x][i] != ChessState.EMPTY) // 有子，就阻止车继续向右走了
						break;
				}
				else
					break;
			}	
			
			// 车，向左走
			for(int i = int_y - 1; i >= min_y; i--)
			{
				if(goValid(int_x, i) == true)
				{
					addRoute(route, int_x, i);
					if(mState.mIndex[int_x][i] != ChessState.EMPTY) // 有子，就阻止车继续向左走了
						break;
				}
				else
					break;
			}	
		}
		else if(mCategory == ChessState.PAO) // 炮
		{
			// 没有隔子时，炮可以走到任一空位
			// 隔一个子以后，遇到的下一个子如果是敌方的，可以吃掉
			// 遇到的下一个子如果是我方的，不可以吃子
			
			// 炮，向前走
			// 能走的路线，位于同一个列上
			//扫描同一列，看有没有已经隔了两个子
			int step = 0;
			// step counts the pieces met. Empty squares are added only before the first piece, the
			// first piece is a screen passed without goValid, and the second is a capture if
			// goValid accepts it. From (2, 1) with pieces at (4, 1) and (6, 1), the moves are (3,
			// 1) and, if it holds an enemy, (6, 1).
			for(int i = int_x + 1; i <= max_x; i++)
			{			
				int index = mState.mIndex[i][int_y];
				boolean is_empty = index == ChessState.EMPTY ? true : false;
				if(is_empty == true && step == 0) // 棋盘上到此处没有子，那么就可以站在此处
				{
					addRoute(route, i, int_y);
				}
				
				if(is_empty == false)   // 如果棋盘上到此处有子，那么就暂时挡住炮的走路
				{
					step++;
					if(step == 1) // 如果有一个子，继续扫描
						continue;
				
					// 如果有两个子，发现第二个子是敌方的，还可以吃他
					if(goValid(i, int_y) == true)
						addRoute(route, i, int_y);
					
					break; // 因为发现第二个子以后，炮就走不到那里了，跳出去
				}
			}
			
			// 炮，后面走
			// 能走的路线，位于同一个列上
			//扫描同一列，看有没有已经隔了两个子
			step = 0;
			for(int i = int_x - 1; i >= min_x; i--)
			{
				int index = mState.mIndex[i][int_y];
				boolean is_empty = index == ChessState.EMPTY ? true : false;
				if(is_empty == true && step == 0) // 棋盘上到此处没有子，那么就可以站在此处
				{
					addRoute(route, i, int_y);
				}
				
				if(is_empty == false)   // 如果棋盘上到此处有子，那么就暂时挡住炮的走路
				{
					step++;
					if(step == 1) // 如果有一个子，继续扫描
						continue;
				
					// 如果有两个子，发现第二个子是敌方的，还可以吃他
					if(goValid(i, int_y) == true)
						addRoute(route, i, int_y);
					
					break; // 因为发现第二个子以后，炮就走不到那里了，跳出去
				}
			}
			
			// 炮，右面走
			// 能走的路线，位于同一个行上
			//扫描同一行，看有没有已经隔了两个子
			step = 0;
			// The row scans use the same screen rule, and step is reset so each direction counts
			// its own screen.
			for(int i = int_y + 1; i <= max_y; i++)
			{
				int index = mState.mIndex[int_x][i];
				boolean is_empty = index == ChessState.EMPTY ? true : false;
				if(is_empty == true && step == 0) // 棋盘上到此处没有子，那么就可以站在此处
				{
					addRoute(route, int_x, i);	
				}
				
				if(is_empty == false)   // 如果棋盘上到此处有子，那么就暂时挡住炮的走路
				{
					step++;
					if(step == 1) // 如果有一个子，继续扫描
						continue;
				
					// 如果有两个子，发现第二个子是敌方的，还可以吃他
					if(goValid(int_x, i) == true)
						addRoute(route, int_x, i);
					
					break; // 因为发现第二个子以后，炮就走不到那里了，跳出去
				}
			}			
			
			// 炮，左面走
			// 能走的路线，位于同一个行上
			//扫描同一行，看有没有已经隔了两个子
			step = 0;
			for(int i = int_y - 1; i >= min_y; i--)
			{
				int index = mState.mIndex[int_x][i];
				boolean is_empty = index == ChessState.EMPTY ? true : false;
				if(is_empty == true && step == 0) // 棋盘上到此处没有子，那么就可以站在此处
				{
					addRoute(route, int_x, i);	
				}
				
				if(is_empty == false)   // 如果棋盘上到此处有子，那么就暂时挡住炮的走路
				{
					step++;
					if(step == 1) // 如果有一个子，继续扫描
						continue;
				
					// 如果有两个子，发现第二个子是敌方的，还可以吃他
					if(goValid(int_x, i) == true)
						addRoute(route, int_x, i);
					
					break; // 因为发现第二个子以后，炮就走不到那里了，跳出去
				}
			}			
		}
		else if(mCategory == ChessState.BING) // 兵
		{
			// Pawns of color getColor(TOP) advance toward higher x and may move sideways from row 5
			// on. The other color advances toward lower x and moves sideways from row 4 down.
			if(mColor == mState.getColor(ChessState.TOP))
			{
				// 向前走
				if((int_x + 1 <= max_x) && goValid(int_x + 1, int_y) == true)
					addRoute(route, int_x + 1, int_y);
				
				// Row 5 and beyond counts as across the river for this color; there a pawn may
				// also step sideways, but it never moves back.
				boolean is_it_in_remote_area = int_x >= 5 ? true : false; // 兵已过河
				if(is_it_in_remote_area == true)
				{
					// 向右走
					if((int_y + 1 <= max_y) && (goValid(int_x, int_y + 1) == true))
						addRoute(route, int_x, int_y + 1);
					
					//向左走
					if((int_y - 1 >= min_y) && (goValid(int_x, int_y - 1) == true))
						addRoute(route, int_x, int_y - 1);				
				}
			}
			else   // 黑兵
			{
				// 黑兵向后走
				if((int_x - 1 >= min_x) && goValid(int_x - 1, int_y) == true)
					addRoute(route, int_x - 1, int_y);
				
				// For the other color, across the river means row 4 and below.
				boolean is_it_in_remote_area = int_x <= 4 ? true : false; // 兵已过河
				if(is_it_in_remote_area == true)
				{
					// 向右走
					if((int_y + 1 <= max_y) && (goValid(int_x, int_y + 1) == true))
						addRoute(route, int_x, int_y + 1);
					
					//向左走
					if((int_y - 1 >= min_y) && (goValid(int_x, int_y - 1) == true))
						addRoute(route, int_x, int_y - 1);
				}
			}
		}
		
		// Returns mRoute itself rather than a copy.
		return route;
	}	
}
