/*
 * Holds one move from mFrom to mTo, plus mIndex, the index that retreat puts back on mFrom, and
 * mEat, the index it restores on mTo.
 */
package org.solveza.chess;

import android.graphics.Point;

public class ChessRoute
{
	int mValue = 0;
	int mIndex = -1;
    Point mFrom = null;
    Point mTo = null;
    int mEat = -1;
    /**
     * Copies only the two points; mValue, mIndex and mEat keep their defaults.
     */
    public ChessRoute(ChessRoute route)
    {
    	mFrom = new Point(route.mFrom);
    	mTo = new Point(route.mTo);
    }
    public ChessRoute()
    {
    	
    }
    // 格式："起点行,起点列,终点行,终点列"
    public ChessRoute(String value)
    {
        // Malformed input throws, for example NumberFormatException for a non-number, or an index
        // error for fewer than four parts.
        String [] array_string = value.split(",");
    	int from_x = Integer.parseInt(array_string[0]);
    	int from_y = Integer.parseInt(array_string[1]);
    	int to_x = Integer.parseInt(array_string[2]);
    	int to_y = Integer.parseInt(array_string[3]);
        mFrom = new Point(from_x, from_y);
        mTo = new Point(to_x, to_y);
    }
    public ChessRoute(Point from, Point to)
    {
        mFrom = new Point(from);
        mTo = new Point(to);
    }
    @Override
    public String toString()
    {
        return String.format("[%d](%d, %d)->[%d](%d, %d)", mIndex, mFrom.x, mFrom.y, mEat, mTo.x, mTo.y);
    }
}
