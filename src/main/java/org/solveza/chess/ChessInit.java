/*
 * Holds a fixed starting setup: one value per piece category and a table of 32 pieces, each with
 * its start square, category and color. The table is split evenly, 16 pieces of color 0 on rows
 * 0–3 and 16 of color 1 on rows 6–9, each side a mirror of the other.
 */
package org.solveza.chess;

import android.graphics.Point;

public class ChessInit {
	/**
	 * Seven entries, matching the category numbers 0 to 6 used in mPieceData.
	 */
	public int[] mPieceValue = { 100, 5, 5, 10, 15, 12, 3 };

	public class ChessPieceData {
		public Point mPosition;
		public int mCategory;
		public int mColor;

		/**
		 * Leaves mPosition null and category and color at 0.
		 */
		public ChessPieceData() {
		}

		public ChessPieceData(Point position, int category, int color) {
			mPosition = position;
			mCategory = category;
			mColor = color;
		}
	}

	/**
	 * Points use x from 0 to 9 and y from 0 to 8, the ranges BlueView mirrors; (0,0) category 4
	 * color 0 pairs with (9,0) category 4 color 1, and category 0 sits once per side at y 4.
	 */
	public ChessPieceData[] mPieceData = {
			new ChessPieceData(new Point(0, 0), 4, 0),
			new ChessPieceData(new Point(0, 1), 3, 0),
			new ChessPieceData(new Point(0, 2), 2,
					0),
			new ChessPieceData(new Point(0, 3), 1, 0),
			new ChessPieceData(new Point(0, 4), 0,
					0),
			new ChessPieceData(new Point(0, 5), 1, 0),
			new ChessPieceData(new Point(0, 6), 2,
					0),
			new ChessPieceData(new Point(0, 7), 3, 0),
			new ChessPieceData(new Point(0, 8), 4, 0),
			new ChessPieceData(new Point(2, 1), 5, 0),
			new ChessPieceData(new Point(2, 7), 5, 0),
			new ChessPieceData(new Point(3, 0), 6, 0),
			new ChessPieceData(new Point(3, 2), 6, 0),
			new ChessPieceData(new Point(3, 4), 6, 0),
			new ChessPieceData(new Point(3, 6), 6, 0),
			new ChessPieceData(new Point(3, 8), 6, 0),
			new ChessPieceData(new Point(6, 0), 6, 1),
			new ChessPieceData(new Point(6, 2), 6, 1),
			new ChessPieceData(new Point(6, 4), 6, 1),
			new ChessPieceData(new Point(6, 6), 6, 1),
			new ChessPieceData(new Point(6, 8), 6, 1),
			new ChessPieceData(new Point(7, 1), 5, 1),
			new ChessPieceData(new Point(7, 7), 5, 1),
			new ChessPieceData(new Point(9, 0), 4, 1),
			new ChessPieceData(new Point(9, 1), 3, 1),
			new ChessPieceData(new Point(9, 2), 2, 1),
			new ChessPieceData(new Point(9, 3), 1, 1),
			new ChessPieceData(new Point(9, 4), 0, 1),
			new ChessPieceData(new Point(9, 5), 1, 1),
			new ChessPieceData(new Point(9, 6), 2, 1),
			new ChessPieceData(new Point(9, 7), 3, 1),
			new ChessPieceData(new Point(9, 8), 4, 1) };
}
