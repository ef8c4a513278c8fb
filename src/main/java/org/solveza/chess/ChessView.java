package org.solveza.chess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

// chess window class
public class ChessView extends View
{
	// draw game marker
	static int      	   DRAW_GAME   = 2;
	private static String  TAG         = "chess";
	private static int     MARK_COUNT  = 2;
	// messages
	final static int CHANGE_TURN    = 0;
	final static int GAME_OVER      = 1;
	final static int UPDATE_PROGRESS= 2;
	// sound manager
	MediaPlayer     mSound       = null;

	// flags
	boolean          mGameOver   = false;
	int              mWhoWon     = ChessState.NOT_FINISH;
	Context          mContext;
	Handler          mHandler;
	
	// the except size of the images
	private int               mStartX    = 40;
	private int               mStartY    = 100;
	private int               mWidth     = 400;
	private int               mHeight    = 450;
	private int               mGap       = 50;
	private int               mPieceSize = 50;
	
	private boolean           mInitialized = false;
	
	// board & pieces
	public Bitmap     mBoard       = null;
	public Bitmap[]   mPiece       = null;
	public Bitmap     mMark        = null;
	public Bitmap[]   mObstacle    = null;
	
	public ChessState mState       = new ChessState();
	public ChessMark[] mChessMark  = new ChessMark[MARK_COUNT];
	public ChessPiece mSelected    = null;
	
	// highlight marker on the board
	public class ChessMark {
		public Point mPosition;
		public boolean mValid = false;
		
		public void enable(Point position) {
			// The point is copied, so later changes to the caller's Point do not move the mark.
			mPosition = new Point(position);
			mValid    = true;
		}
		
		public void disable() {
			mValid = false;
		}
	};
	
	// drawable images resources id
	private int[] mResourceId = new int[] {
			R.drawable.b_jiang,
            R.drawable.b_shi,
            R.drawable.b_xiang,
            R.drawable.b_ma,
            R.drawable.b_che,
            R.drawable.b_pao,
            R.drawable.b_bing,
            R.drawable.r_jiang,
            R.drawable.r_shi,
            R.drawable.r_xiang,
            R.drawable.r_ma,
            R.drawable.r_che,
            R.drawable.r_pao,
            R.drawable.r_bing
			};
	
	/**
	 * constructor
	 * @param context
	 * @param attrs
	 */
    public ChessView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ChessView);
        // The start offsets default to 1. They only matter for measuring before the first draw,
        // which recomputes both.
        mStartX = a.getInt(R.styleable.ChessView_mStartX, 1);
        mStartY = a.getInt(R.styleable.ChessView_mStartY, 1);
        a.recycle();
        
       	init(context);
    }
    
    /**
     * constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ChessView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
       
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ChessView, defStyle,0);
        mStartY = a.getInt(R.styleable.ChessView_mStartY, 1);
        a.recycle();
        
       	init(context);
    }
    
    /**
     * initialize this game area
     * @param context
     */
    public void init(Context context)
    {
   		mContext = context;

   		setFocusable(true);
        setFocusableInTouchMode(true);
    }
    
    /**
     * constructor
     * @param context
     */
    public ChessView(Context context) 
    {
        super(context);
        
        init(context);
    }
           
    /**
     * initialize the board position
     * @param position
     */
    public void initBoard(String position)
    {
    	// A null position leaves the board unchanged.
    	if (position != null)
    	{
    		mState.initBoard(position);
    		invalidate();
    		updateIndicator();
    	}
    }

    /**
     * get the position according to a point (touch point pos)
     * @param x
     * @param y
     * @return
     */
    public Point getPosition(int x, int y)
    {
    	// Rounds a touch to the nearest intersection, with the row taken from y and the column
    	// from x. With mStartY 100, mGap 50 and mPieceSize 50, y = 130 gives (130 - 100 + 25) / 50
    	// = 1.
    	int i = (y - mStartY + mPieceSize/2) / mGap;
    	int j = (x - mStartX + mPieceSize/2) / mGap;
    	
    	// The returned Point holds the row in x and the column in y, the reverse of screen axes.
    	// Every drawing method reads mPosition.y for the pixel x and mPosition.x for the pixel y.
    	return (i >= 0 && i <= 9 && j >= 0 && j <= 8) ? new Point(i,j) : null;
    }

    /**
     * check whether the piece at the position may be picked up by the player
     * @param i
     * @param j
     * @return
     */
    public boolean checkTurn(int i, int j)
    {
    	// This version refuses every piece, so a first tap never selects anything.
    	return false;
    }

    /**
     * get color by turn id
     * @param turn
     * @return
     */
    public int getColor(int turn)
    {
    	return mState.getColor(turn);
    }

    /**
     * called when user touched screen
     */
 	public boolean onTouchEvent(MotionEvent event) 
 	{
 	       // touched screen
        if (event.getAction() == MotionEvent.ACTION_UP) 
        {
        	// reset the game   		
        	if (mGameOver)
        	{
        		// A tap on a finished game starts a new one, by way of the save prompt in reset().
        		reset();
        	}
        	else
        	{
        		// not finished
        		int x = (int)event.getX();
        		int y = (int)event.getY();
        		
        		// user not chosen piece yet
        		if (mSelected == null)
        		{
        			// get which position he clicked
        			Point position = getPosition(x,y);

        			// if position is valid
        			if (position != null)
        			{
        				int i = position.x;
        				int j = position.y;
        				int index = mState.mIndex[i][j];

        				// if already occupied
        				if (index != ChessState.EMPTY) 
        				{
        					// check if it's his turn
        					if (checkTurn(i, j)) 
        					{
        						mSelected = mState.mPiece[index];
        						mChessMark[0].enable(position);
        						mChessMark[1].disable();
        						invalidate();
        					}
        				}
        			}
        		}
        		else 
        		{
        			// get target position
        			Point position = getPosition(x,y);

        			// clicked
        			if (position != null)
        			{
        				int i = position.x;
        				int j = position.y;

        				// this is final position touched
        				if (mSelected.goValidWithCheck(i, j))
        				{
        					// A legal target moves the piece and ends the selection.
        					ChessRoute step = new ChessRoute(mSelected.mPosition, new Point(i,j));
        					move(step);
        					mSelected = null;
        				}
        				else 
        				{
        					int index = mState.mIndex[i][j];
        					
        					// again, if already occupied
        					if (index != ChessState.EMPTY) 
        					{
        						ChessPiece piece = mState.mPiece[index];
        						
        						// if this is your piece
        						if (piece.mColor == getColor(ChessState.BOTTOM))
        						{
        							// Tapping another piece of the user's colour moves the
        							// selection to it. Any other tap clears it.
        							mChessMark[0].enable(position);
        							mSelected = piece;
        						}
        						else
        						{
        							// cancel the selected piece
        							mChessMark[0].disable();
        							mSelected = null;
        						}
        					} 
        					else 
        					{
        						// selected nothing
        						mChessMark[0].disable();
        						mSelected = null;
        					}
        				}
        			}
        			else
        			{
        				// clicked nothing
        				mChessMark[0].disable();
        				mSelected = null;
          			}
         			
         			invalidate();       			
        		}
        	}
     	}
        
       	// Returning true for every event keeps the view receiving the rest of each gesture. Only
       	// ACTION_UP acts.
       	return true;     	
 	}

 	/**
 	 * method for ai player to perform move and check if game over
 	 * @return
 	 */
 	public int postMove(ChessRoute route)
 	{
 		return ChessState.NOT_FINISH;
 	}
 	
 	/**
 	 * get message id according to color
 	 * @param color
 	 * @return
 	 */
 	public int getMessageId(int color)
 	{
 		// Black gives black_won and any other value red_won, matching the piece image order.
 		return (color == ChessState.BLACK) ? 
 				R.string.black_won : 
 				R.string.red_won;
 	}

 	public void handleOver(int whoWon)
 	{
 		String message;
     	// The text is chosen from the bottom player's view, so getColor(BOTTOM) winning counts as a
     	// win.
     	if (whoWon == mState.getColor(ChessState.BOTTOM))
     	{
     		message = mContext.getString(R.string.you_won);
     	}
     	else if (whoWon == mState.getColor(ChessState.TOP))
     	{
     		message = mContext.getString(R.string.you_lose);
     	}
     	else if (whoWon == DRAW_GAME)
     	{
     		message = mContext.getString(R.string.draw_game);
     	}
     	else {
     		message = mContext.getString(R.string.game_over);
     	}
 		handleOver(whoWon, message);
 	}
 	
 	/**
 	 * handle game over
 	 * @param whoWon
 	 * @param message
 	 */
 	public void handleOver(int whoWon, String message)
 	{
    	// mark as game over
    	mGameOver  = true;
    	mWhoWon    = whoWon;
    	
    	// indicator texts for both sides
    	String top,bot;
    	// The bottom button belongs to the side of getColor(BOTTOM) and the top one to getColor(TOP).
    	if (whoWon == mState.getColor(ChessState.BOTTOM))
    	{
    		bot = mContext.getString(R.string.victorious);
    		top = mContext.getString(R.string.failed);
    	}
    	else if (whoWon == mState.getColor(ChessState.TOP))
    	{
    		top = mContext.getString(R.string.victorious);
    		bot = mContext.getString(R.string.failed);
    	}
    	else if (whoWon == DRAW_GAME)
    	{
    		top = mContext.getString(R.string.draw_game);
    		bot = mContext.getString(R.string.draw_game);
    	}
    	else {
    		top = mContext.getString(R.string.game_over);
    		bot = mContext.getString(R.string.game_over);
    	}
    	// Once mGameOver is set, updateIndicator only swaps icons, so setMessage must follow it to
    	// supply the texts.
    	updateIndicator();
    	setMessage(top, bot);
    	
    	// show dialog box
 		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(R.string.game_over).setMessage(message).
 		    		setPositiveButton(R.string.ok, 
 					new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) {}});
     	builder.show();
 	}
 	
 	/**
 	 * update indicator button text
 	 * 
 	 */
 	public void updateIndicator()
 	{
 		// mContext must be an Activity. If either top_msg or bottom_msg is missing, nothing
 		// changes.
 		Activity act = (Activity)mContext;
 		Button topMsg = act.findViewById(R.id.top_msg);
 		Button bottomMsg = act.findViewById(R.id.bottom_msg);
 		Drawable go = mContext.getResources().getDrawable(android.R.drawable.presence_online);
 		Drawable stop = mContext.getResources().getDrawable(android.R.drawable.presence_invisible);
 		
 		if (topMsg != null && bottomMsg != null)
 		{
 			if (mGameOver)
 			{
 				topMsg.setCompoundDrawablesWithIntrinsicBounds(stop, null, null, null);
 				bottomMsg.setCompoundDrawablesWithIntrinsicBounds(stop, null, null, null);
 			}
 			else if (mState.mTurn == ChessState.TOP) 
 			{
 				// Turn 0 belongs to the top side and turn 1 to the bottom.
 				topMsg.setCompoundDrawablesWithIntrinsicBounds(go, null, null, null);
 				topMsg.setText(R.string.go_ahead);
 				bottomMsg.setCompoundDrawablesWithIntrinsicBounds(stop, null, null, null);
 				bottomMsg.setText(R.string.waiting);
 			}
 			else {
 				topMsg.setCompoundDrawablesWithIntrinsicBounds(stop, null, null, null);
 				topMsg.setText(R.string.waiting);
 				bottomMsg.setCompoundDrawablesWithIntrinsicBounds(go, null, null, null);
 				bottomMsg.setText(R.string.go_ahead);
 			}
 		}
 		
 	}

 	/**
 	 * set what message to display
 	 * @param top
 	 * @param bottom
 	 */
	void setMessage(String top, String bottom)
	{
 		Activity act = (Activity)mContext;
 		Button topMsg = act.findViewById(R.id.top_msg);
 		Button bottomMsg = act.findViewById(R.id.bottom_msg);
 		
 		if (topMsg != null && bottomMsg != null)
 		{
 	 		// A null argument leaves that button's text as it was.
 	 		if (top != null) topMsg.setText(top);
 	 		if (bottom != null) bottomMsg.setText(bottom);
 		}
	}	
	
    /**
     * move 
     * @param route
     */
    public boolean move(ChessRoute route) 
    {  	
    	// MOVE_ERROR leaves marks, indicator and sound untouched and returns false. NOT_FINISH
    	// means play continues, and any other value is the winner.
    	boolean ok = false;
    	
    	// check if game over
    	int whoWon = mState.go(route);
    	
    	// no valid route
    	if (whoWon == ChessState.MOVE_ERROR)
    	{
    		
    	}
    	else 
    	{
    		// store as mark
    		mChessMark[0].enable(route.mFrom);
    		// Slot 0 marks where the last move started and slot 1 where it ended.
    		mChessMark[1].enable(route.mTo);
    		invalidate();
    		updateIndicator(); 
    		
    		// sound effect	
    		SharedPreferences settings = mContext.getSharedPreferences("setting", 0);    		
    		if (settings != null)
    		{
    			// Sound is off unless the private "setting" preferences hold "sound" as true.
    			boolean play = settings.getBoolean("sound", false);
    			
    			if (play) 
    			{
    				// The player is created on the first sound and reused until the view leaves its window.
    				if (mSound == null)
    					mSound = MediaPlayer.create(mContext, R.raw.select);
    				
    				mSound.start();
   				}
    		}
    		   		
        	// Keeps a game over reported by both the move and postMove from raising two dialogs.
        	// postMove is still called either way.
        	boolean print = false;

    		// game over reported by the move itself
    		if (whoWon != ChessState.NOT_FINISH) 
    		{
    			handleOver(whoWon);
    			print = true;
    		}
    		
    		// check gameover by derived class
    		whoWon = postMove(route);
    		
    		if (whoWon != ChessState.NOT_FINISH && !print) 
    		{
    			handleOver(whoWon);
    		}
    		
    		ok = true;
    	}

    	return ok;
    }

    /**
     * move by a step string parsed with the loader
     * @param loader
     * @param step
     */
    public boolean move(Loader loader, String step)
    {
    	ChessRoute route = loader.getRoute(step, mState);
    	
    	return (route == null) ? false : move(route);

    }
    
    public boolean retreat()
    {
    	boolean ok = false;
    	List<ChessRoute> list = mState.mRouteList;
    	
    	// if game already over
    	if (mGameOver) mGameOver = false;
    	
    	// Taking back a move resumes a finished game and clears both marks, even when there is
    	// nothing to undo.
    	for (int i = 0; i < MARK_COUNT; i++)
    	{
    		mChessMark[i].mValid = false;
    	}

    	int size = list.size();
        	
    	if (size > 0)
    	{
    		ChessRoute step = list.remove(size - 1);
    		Log.d(TAG,""+step);
    		mState.retreat(step);
    		ok = true;
    	}
    	
    	updateIndicator();
    	
    	// After the undo, the marks move to the route now last in the list, if any.
    	size = list.size();
    	if (size > 0) 
    	{
    		ChessRoute step = list.get(size - 1);
    		mChessMark[0].enable(step.mFrom);
    		mChessMark[1].enable(step.mTo);
    	}

		invalidate();

    	return ok;
    }
    
    /**
     * reset this game to start type
     */
    public void reset() 
    {
    	// while game over, reset or retreat then game resumed
    	if (mGameOver) 
    	{
    		// Cleared before the dialog, so either button's call to reset() takes the else branch
    		// and restores the start position. Save writes the record first, while the routes are
    		// still in the list.
    		mGameOver = false;
    		
        	AlertDialog.Builder builder = 
    			new AlertDialog.Builder(mContext).setTitle(R.string.app_name).setMessage(R.string.save_replay_confirm).
    		    setPositiveButton(R.string.save, new DialogInterface.OnClickListener() 
    		    {				
    				@Override
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					// save the replay
    					saveRecord(mWhoWon);
    					reset();
    				}
    			}).setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() 
    		    {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					reset();
    				}
    			});
    	        	
        	builder.show();
    	}
    	else 
    	{
			// reset chess state
    		mState.reset();
        	
    		// reset chess mark
    		mChessMark[0].disable();
    		mChessMark[1].disable();
        	
    		// redraw
    		invalidate();
   		
    		// update indicator after def mState
    		updateIndicator();
    	}
    }

 	/**
 	 * save the game record 
 	 * @param filepath
 	 * @param whoWon
 	 */
    public void saveRecord(String filepath, int whoWon)
    {
    	List<ChessRoute> list = mState.mRouteList;
    	// Rows print reversed and columns as letters, so a route from (9,1) to (7,2) is written
    	// "B0-C2".
    	char[] row = new char[] { '9', '8', '7', '6', '5', '4', '3', '2', '1' , '0' };
    	char[] col = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I' };
    	
        	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
        	{
    			File path = Environment.getExternalStorageDirectory();
    			// Records go into a folder named by dir_name under external storage, created if
    			// missing. A file of the same name is overwritten.
    			String sdcard = path.toString() + "/" + mContext.getString(R.string.dir_name) + "/" ;
    			
    			// check dir exists
    			File dir = new File(sdcard);
    			if (!dir.exists()) 
    			{
    				dir.mkdirs();
    			}
    			
    			try
    			{
    				FileWriter out = new FileWriter(sdcard + filepath, false);

    				out.write("[Event \"A match against computer\"]\n");
    				out.write("[Site \"Nowhere\"]\n");
    				SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
    				String d = sf.format(new Date());
    				String s = String.format("[Date \"%s\"]\n", d);
    				out.write(s);
    				// Round is the number of routes halved and rounded down: 7 routes give 3.
    				s = String.format("[Round \"%d\"]\n", list.size()/2);
    				out.write(s);
    				out.write("[Black \"Computer\"]\n");
    				out.write("[Red \"User\"]\n");
    				
    				// BLACK is written as Black Won, DRAW_GAME as Draw, and any other value as Red
    				// Won.
    				String result = (whoWon == ChessState.BLACK) ? "Black Won" : "Red Won";
    				if (whoWon == DRAW_GAME) 
    				{
    					result = "Draw";
    				} 
       				s = String.format("[Result \"%s\"]\n", result);          				
       				out.write(s);
       				
       				int j = 0;
       				// Each line holds two routes, numbered from 0. The first route ends in a space
       				// and the second in a newline, so an odd count leaves the last line without
       				// one.
       				for (int i = 0; i < list.size(); i += 2)
       				{
       					s = String.format("%d.", j);
       					if (i < list.size()) 
       					{
       						ChessRoute r = list.get(i);
       						String t = String.format("%c%c-%c%c ", col[r.mFrom.y], row[r.mFrom.x],
      	      					       col[r.mTo.y], row[r.mTo.x]);
         					s+=t;
        				}
       					if (i+1 < list.size()) 
       					{
       						ChessRoute r = list.get(i+1);
       						String t = String.format("%c%c-%c%c\n", col[r.mFrom.y], row[r.mFrom.x],
      	      					       col[r.mTo.y], row[r.mTo.x]);
       						s+=t;
      					}
       					out.write(s);
       					j++;
        			}
       				
       				out.flush();
    				out.close();
    				
    				Toast.makeText(mContext, mContext.getString(R.string.record_saved) + filepath, Toast.LENGTH_SHORT).show();
   				}
    			catch (Exception e)
    			{
    				Log.d(TAG,""+e);
    			}
        	}
       	}
    
    /**
     * auto generate file path and save
     * @param whoWon
     */
    public void saveRecord(int whoWon)
    {
       	// format timestamp
    	SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd.HHmmss");
    	// The name is local time as yyyyMMdd.HHmmss, then .b when whoWon is BLACK and .r for any other
    	// value, then .pgn.
    	String filename = sf.format(new Date());
        filename = filename + ((whoWon == ChessState.BLACK) ? ".b" : ".r");
        filename = filename + ".pgn";
        
        saveRecord(filename, whoWon);
    }
    
    /**
     * draw corner
     * @param i
     * @param j
     * @param canvas
     * @param paint
     */
    private void drawCorner(int i, int j, Canvas canvas, Paint paint) 
    {
		// Draws small L marks around intersection (i, j) in board-bitmap coordinates. With mGap
		// 48, each arm starts 3 px from the point and ends 12 px away. The left pair is skipped on
		// column 0 and the right pair on column 8, so no mark crosses the board edge.
		int cornerGap = mGap / 16;
		int cornerLen = mGap / 4;
		int startX = 8;
		int startY = 8;

		if (j > 0) 
		{
			// corner like L shape
			canvas.drawLine(mGap * j + startX - cornerGap, mGap * i + startY - cornerGap,
					mGap * j + startX - cornerLen, mGap * i + startY - cornerGap, paint);
			canvas.drawLine(mGap * j + startX - cornerGap, mGap * i + startY - cornerGap,
					mGap * j + startX - cornerGap, mGap * i + startY - cornerLen, paint);
			canvas.drawLine(mGap * j + startX - cornerGap, mGap * i + startY + cornerGap,
					mGap * j + startX - cornerLen, mGap * i + startY + cornerGap, paint);
			canvas.drawLine(mGap * j + startX - cornerGap, mGap * i + startY + cornerGap,
					mGap * j + startX - cornerGap, mGap * i + startY + cornerLen, paint);
		}

		if (j < 8) 
		{
			canvas.drawLine(mGap * j + startX + cornerGap, mGap * i + startY + cornerGap,
					mGap * j + startX + cornerLen, mGap * i + startY + cornerGap, paint);
			canvas.drawLine(mGap * j + startX + cornerGap, mGap * i + startY + cornerGap,
					mGap * j + startX + cornerGap, mGap * i + startY + cornerLen, paint);
			canvas.drawLine(mGap * j + startX + cornerGap, mGap * i + startY - cornerGap,
					mGap * j + startX + cornerLen, mGap * i + startY - cornerGap, paint);
			canvas.drawLine(mGap * j + startX + cornerGap, mGap * i + startY - cornerGap,
					mGap * j + startX + cornerGap, mGap * i + startY - cornerLen, paint);
		}
    }
    
    public void drawChessPiece(ChessPiece piece, Canvas canvas, Paint paint) 
    {
    	// Dead pieces are not drawn. The image is centred on its intersection: column 2 with
    	// mStartX 40, mGap 50 and mPieceSize 50 starts at x = 40 + 100 - 25 = 115.
    	if (piece.mAlive) 
    	{	
    		// 0 for black, 1 for red
    		int i = (piece.mColor == ChessState.BLACK) ? 0 : 1;
  		
    		// draw center
    		int startX = mStartX + mGap * piece.mPosition.y - mPieceSize/2;
    		int startY = mStartY + mGap * piece.mPosition.x - mPieceSize/2;

    		// Bitmaps 0 to 6 are black and 7 to 13 red, in mResourceId order, so a red piece of
    		// category 4 uses mPiece[11].
    		Rect targetRect = new Rect(startX, startY, 
    				mPieceSize + startX, mPieceSize + startY);
    	
    		// index = i * MAX_CATEGORY + category (i = 0 black, i = 1 red)
    		canvas.drawBitmap(mPiece[piece.mCategory + i * ChessState.MAX_CATEGORY], null, targetRect, paint);
    	}
    }

    public void drawChessMark(ChessMark mark, Canvas canvas, Paint paint)
    {
    	if (mark.mValid)
    	{
    		int startX = mStartX + mGap * mark.mPosition.y - mPieceSize/2;
     		int startY = mStartY + mGap * mark.mPosition.x - mPieceSize/2;
     		Rect targetRect = new Rect(startX, startY, 
     				mPieceSize + startX, mPieceSize + startY);
    	
    		// draw mark
    		canvas.drawBitmap(mMark, null, targetRect, paint);
    	}
  	
    }
    
    // override the onDraw function
    public void onDraw(Canvas canvas) 
    {
    	// build board and images on first draw
    	if (!mInitialized) 
    	{
    		// Sizes depend on getWidth and getHeight, which are only known after layout, so setup
    		// waits for the first draw. The flag is set first so setup runs once.
    		mInitialized = true;
    		initFirstTime();
    	}

    	// paint using super class
 		super.onDraw(canvas);
    	Paint paint = new Paint();
    	paint.setColor(Color.BLACK);
    	
    	// draw the board
       	canvas.drawBitmap(mBoard, mStartX - 8, mStartY - 8, paint);
    	
    	// paint chess 
    	for (int i = 0; i < ChessState.MAX_CHESS_COUNT; i++) 
    	{
    		// mState.mPiece must hold at least 32 pieces.
    		drawChessPiece(mState.mPiece[i], canvas, paint);
       	}
    	
    	// paint mark
      	for (int j = 0; j < MARK_COUNT; j++)
       	{
       		if (mChessMark[j].mValid) 
       		{
       			drawChessMark(mChessMark[j], canvas, paint);
       		}
       	}
    	
 	}
    
    private void initFirstTime()
    {
    	// get surface size
    	int w = getWidth();
    	int h = getHeight();
    	
    	final int HORIZONTAL = 10;
    	final int VERTICAL   = 11;
    	
    	// adjust the variables according to surface, if the view is wide
    	if ((float)w / h > (float)HORIZONTAL / VERTICAL)
    	{
    		// The view is relatively wider than 10 by 11, so height limits the gap: 11 gaps tall,
    		// one gap of top margin, and the 8 column gaps centred. With w 800 and h 550, mGap is
    		// 50, mStartY 50 and mStartX (800 - 400) / 2 = 200.
    		mGap    = h / VERTICAL;
    		mStartY = mGap * 2 / 2;
    		mStartX = (w - mGap * 8) / 2;
    	}
    	else
    	{
    		// Otherwise width limits it at 10 gaps. With w 600 and h 660 (exactly 10:11, so not
    		// wider), mGap is 60, mStartX 60 and mStartY (660 - 540) / 2 = 60.
    		mGap = w / HORIZONTAL;
    		mStartX = mGap * 2 / 2;
    		mStartY = (h - mGap * 9) / 2;
    	}

    	// load images
    	Bitmap bitmap;
    	
		mPiece    = new Bitmap[14];
		
		// re-scale piece width according actual gap
		for (int i = 0; i < 14; i++)
		{
	       	 bitmap = BitmapFactory.decodeStream(mContext.getResources().openRawResource(mResourceId[i]));
	       	 
	       	 // Pieces taller than a gap shrink to mGap, and ones shorter than mGap - 10 grow to
	       	 // mGap - 10. The rest are kept. With mGap 50, 64 px becomes 50, 30 px becomes 40 and
	       	 // 45 px stays. Scaled images come out square.
	       	 if (bitmap.getHeight() > mGap)
	       	 {
	       		 mPiece[i] = Bitmap.createScaledBitmap(bitmap, mGap, mGap, true);
	       	 }
	       	 else if (bitmap.getHeight() < mGap - 10)
	       	 {
	       		 mPiece[i] = Bitmap.createScaledBitmap(bitmap, mGap - 10, mGap - 10, true);
	       	 }
	       	 else 
	       	 {
	       		 mPiece[i] = bitmap;
	       	 }
		}
		
       	mMark = BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.drawable.mark));
       	
       	// initialize obstacle piece
       	mObstacle = new Bitmap[2];
       	InputStream in = mContext.getResources().openRawResource(R.drawable.chuhe);
       	mObstacle[0] = BitmapFactory.decodeStream(in);
       	// Scales to half a gap tall, keeping the aspect ratio. A 120 by 40 image with mGap 50
       	// becomes 120 * 25 / 40 = 75 by 25, with the width truncated by integer division.
       	mObstacle[0] = Bitmap.createScaledBitmap(mObstacle[0], mObstacle[0].getWidth() * (mGap/2)/mObstacle[0].getHeight(),(mGap/2), true);
      	in = mContext.getResources().openRawResource(R.drawable.hanjie);
       	mObstacle[1] = BitmapFactory.decodeStream(in);
       	mObstacle[1] = Bitmap.createScaledBitmap(mObstacle[1], mObstacle[1].getWidth() * (mGap/2)/mObstacle[1].getHeight(),(mGap/2), true);
	  
       	// The marks are created here, on the first draw. Touch and move handling use them.
       	for (int i = 0; i < MARK_COUNT; i++)
       	{
       		mChessMark[i] = new ChessMark();
       	}
       	
       	// Piece size comes from the first image and is capped at one gap. It drives both hit
       	// testing and drawing.
       	mPieceSize = mPiece[0].getWidth();
       	if (mPieceSize > mGap) mPieceSize = mGap;
       	
       	// only 8 and 9 required, calculate the exact size of board 
   		mWidth  = mGap * 8;
		mHeight = mGap * 9;

       	//draw chessboard
       	{
       		Paint paint = new Paint();
       		paint.setColor(Color.BLACK);

       		int gap    = mGap;
       		int margin = 5;
       		int start  = 3;
       		// The bitmap has 8 px of padding on every side, and grid lines start at offset 8
       		// (margin 5 plus start 3). onDraw places it at mStartX - 8, mStartY - 8, so the first
       		// intersection lands on mStartX, mStartY. drawCorner's startX and startY of 8 rely on
       		// the same padding.
       		mBoard = Bitmap.createBitmap(mGap * 8 + 16, mGap * 9 + 16, Bitmap.Config.ARGB_4444);
       		// Cleared to transparent so the view background shows between the lines.
       		mBoard.eraseColor(0);

       		Canvas canvas = new Canvas(mBoard);
       	
       		// give it a small margin
       		Rect rect = new Rect(start, start, gap * 8 + margin * 2 + start, gap * 9 + margin * 2 + start); 

       		paint.setStyle(Paint.Style.STROKE);
       		// The border is 3 px wide, and the old width is restored for the grid lines.
       		float old = paint.getStrokeWidth();
       		paint.setStrokeWidth(3.0F);
       		canvas.drawRect(rect, paint);
       		paint.setStrokeWidth(old);

       		// draw border
       		int offset = margin + start;
       		int x,y;

       		x = y = offset;

       		for (int i = 0; i < 10; i++) 
       		{
       			canvas.drawLine(x, y, mWidth + 8, y, paint);
       			y += gap;
       		}

       		x = offset + gap;
       		// Inner columns are drawn in two halves, rows 0 to 4 and 5 to 9, leaving the river
       		// between rows 4 and 5 open. Only the two outer columns run the full height.
       		for (int i = 0; i < 7; i++) 
       		{
       			canvas.drawLine(x, offset, x, gap * 4 + 8, paint);
       			x += gap;
       		}

       		x = offset + gap;
       		for (int i = 0; i < 7; i++) 
       		{
       			canvas.drawLine(x, gap * 5 + 8, x, gap * 9 + 8, paint);
       			x += gap;
       		}

       		canvas.drawLine(offset, offset, offset, gap * 9 + 8, paint);
       		canvas.drawLine(gap * 8 + 8, offset, gap * 8 + 8, gap * 9 + 8, paint);

       		// Diagonals of the two palaces: columns 3 to 5 across rows 0 to 2 and rows 7 to 9.
       		canvas.drawLine(gap * 3 + 8, offset, gap * 5 + 8, gap * 2 + 8, paint);
       		canvas.drawLine(gap * 3 + 8, gap * 2 + 8, gap * 5 + 8, offset, paint);
       		canvas.drawLine(gap * 3 + 8, gap * 7 + 8, gap * 5 + 8, gap * 2 + 8 + gap * 7, paint);
       		canvas.drawLine(gap * 3 + 8, gap * 2 + 8 + gap * 7, gap * 5 + 8, gap * 7 + 8, paint);

       		// draw corner marks
       		drawCorner(2,1,canvas,paint);
       		drawCorner(2,7,canvas,paint);

       		drawCorner(3,0,canvas,paint);
       		drawCorner(3,2,canvas,paint);
       		drawCorner(3,4,canvas,paint);
       		drawCorner(3,6,canvas,paint);
       		drawCorner(3,8,canvas,paint);

       		drawCorner(6,0,canvas,paint);
       		drawCorner(6,2,canvas,paint);
       		drawCorner(6,4,canvas,paint);
       		drawCorner(6,6,canvas,paint);
       		drawCorner(6,8,canvas,paint);

       		drawCorner(7,1,canvas,paint);
       		drawCorner(7,7,canvas,paint);

       		w = mObstacle[0].getWidth();
       		h = mObstacle[0].getHeight();
          		
       		// draw two obstacles
       		Rect targetRectLeft  = new Rect(offset, mGap * 4 + 8 + (mGap - h)/2, 
       				                        w + 8, mGap * 4 + 8 + (mGap - h)/2 + h);
       		// The two river images sit in the gap between rows 4 and 5, centred vertically, one
       		// against each outer column.
       		Rect targetRectRight = new Rect(gap * 8 + 8 - w, mGap * 4 + 8 + (mGap - h)/2, 
       				                        gap * 8 + 8, mGap * 4 + 8 + (mGap - h)/2 + h);
       		canvas.drawBitmap(mObstacle[0], null, targetRectLeft, paint);
       		canvas.drawBitmap(mObstacle[1], null, targetRectRight, paint);
       	}
 
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
    	// Width is whatever the parent offers, in any mode.
    	final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    	int measuredHeight = measureHeight(heightMeasureSpec);
    	setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDetachedFromWindow() 
    {
    	super.onDetachedFromWindow();
    	// The next sound creates the player again.
    	if (mSound != null)
    	{
    		mSound.release();
    		mSound = null;
    	}
    }

    /**
     * 确定控件自身的高度
     * @param measureSpec
     * @return
     */
    private int measureHeight(int measureSpec) 
    {
    	int specMode = MeasureSpec.getMode(measureSpec);
    	int specSize = MeasureSpec.getSize(measureSpec);
    	int result = 0;

    	if (specMode == MeasureSpec.EXACTLY) 
    	{
    		// We were told how big to be
    		result = specSize;
    	} 
    	else 
    	{
    		// height needed by the board
    		result = mStartY * 2 + 9 * mGap;

        	// Without an exact size, the height is the board plus equal margins, but at least
        	// three quarters of the offered space. mStartY 100 and mGap 50 need 650, which beats
        	// the 600 floor of an 800 offer. Under AT_MOST the result is then capped at the offer.
        	if (result <= specSize * 3/4)
        	{
        		result = specSize * 3/4;
        	}
    		
    		if (specMode == MeasureSpec.AT_MOST) 
    		{
    			// Respect AT_MOST value if that was what is called for by measureSpec
    			result = Math.min(result, specSize);
    		}
    	}

    	return result;
    }


}
