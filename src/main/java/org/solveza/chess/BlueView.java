/*
 * Runs a two-player game over a Bluetooth link on top of ChessView: the local player may only move
 * on the bottom side, and each local move, request and answer is sent to the peer as a
 * colon-separated text message. A BlueHandler made at construction receives events from the
 * connection and from this view; outgoing text is queued on it as MESSAGE_WRITE, and incoming text
 * goes to handleBlueMessage. A connection is created lazily by startListening or connect before
 * any message flows. The mRemoteReady flag is cleared when a game ends and set by the peer's
 * "ready", and checkTurn uses it to block local moves.
 */
package org.solveza.chess;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

public class BlueView extends ChessView {

	/**
	 * Codes for Message.what; BlueHandler acts on CONNECTED, READ, WRITE, WAITING and REPORT_READY
	 * and ignores any other code.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_WRITTEN = 4;
	public static final int MESSAGE_CONNECTED = 5;
	public static final int MESSAGE_TOAST = 6;
	public static final int MESSAGE_WAITING = 7;
	public static final int MESSAGE_REPORT_READY = 8;

	/**
	 * Bundle keys; DEVICE_NAME is read from the MESSAGE_CONNECTED data to build the toast.
	 */
	public static final String BLUE_MODE = "blue_mode";
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_ADDRESS = "device_address";
	public static final String TOAST = "toast";
	
	/**
	 * Null until startListening or connect creates it; reset and handleRemoteLeave use it without
	 * a null check, so one of those must run first.
	 */
	Connection mConnection = null;
	// whether the remote side has reported it is ready
	boolean mRemoteReady = true;

	/**
	 * Runs on the thread that built the view, so connection events and queued writes are handled
	 * one at a time there.
	 */
	public class BlueHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CONNECTED: {
				String deviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(mContext,
						mContext.getString(R.string.connected_to) + deviceName, Toast.LENGTH_SHORT)
						.show();
				
				((BluePlay)mContext).dismissWaiting();
				// this side sends the initial board to the remote
				if (mConnection.getRole() == 0) {
					mState.prepareInitData(true);
					String temp;
					// The format is init:<board>:<turn>:<bottom color>, and XOR 1 flips 0 and 1 so
					// the peer takes the opposite side; local turn 0 and bottom color 1 are sent
					// as 1 and 0.
					temp = "init:" + mState.mInitData;
					temp += ":"
							+ Integer.toString(mState.mTurn ^ 1);
					temp += ":" + Integer.toString(mState.mBottomColor ^ 1);
					mConnection.write(temp.getBytes());
				}
				updateIndicator();
				break;
			}
			case MESSAGE_READ:
				// construct a string from the buffer
				String temp = (String) msg.obj;
				// Trimming drops surrounding whitespace so the type compares equal in
				// handleBlueMessage.
				temp = temp.trim();
				Log.d("chess", "msg from blue: " + temp);
				handleBlueMessage(temp);
				break;
			case MESSAGE_WRITE:
				Log.d("chess", "msg written: " + msg.obj);
				// Every send in this class goes through this case, not straight to the connection.
				mConnection.write(((String) msg.obj).getBytes());
				break;
			case MESSAGE_REPORT_READY:{
				   // Posted by reset to tell the peer this side can play again.
				   String temp2 = "ready";
					Log.d("chess", "msg written: " + temp2);
					mConnection.write(temp2.getBytes());
					break;
				}
			case MESSAGE_WAITING:
				((BluePlay)mContext).showWaiting();
				break;

			}
		}
	}

	public BlueView(Context context) {
		super(context);
		initBlue(context);
	}

	public BlueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBlue(context);
	}

	public BlueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBlue(context);
	}

	public void initBlue(Context context) {
		// The handler must exist before startListening or connect, because it is handed to the new
		// BlueConnection.
		mHandler = new BlueHandler();
		Log.d("chess", "BlueView init, mConnection: " + mConnection);
	}

	public void startListening() {
		if (mConnection == null) {
			// A connection made here is kept and reused; handleRemoteLeave's "wait" button
			// restarts it through this method.
			mConnection = new BlueConnection(mContext, mHandler);
		}
		mConnection.start();
	}

	public void connect(BluetoothDevice device) {
		if (mConnection == null) {
			mConnection = new BlueConnection(mContext, mHandler);
		}
		mConnection.connect(device);
	}

	/**
	 * True only if the square holds a piece, the turn is BOTTOM, the piece has the turn's color
	 * and the peer is ready; a not-ready peer also shows a toast.
	 */
	public boolean checkTurn(int x, int y) {
		int pieceIndex = mState.mIndex[x][y];

		if (pieceIndex == ChessState.EMPTY) {
			return false;
		}
		ChessPiece piece = mState.mPiece[pieceIndex];
		if ((piece == null) || (mState.mTurn != ChessState.BOTTOM)) {
			return false;
		}

		int color = getColor(mState.mTurn);
		if (color == piece.mColor) {
			if(mRemoteReady){
				return true;
			}else{
				Toast.makeText(mContext, R.string.remote_not_ready, Toast.LENGTH_SHORT)
				.show();
				return false;
			}
		} else {
			return false;
		}

	}

	public void reset() {
		super.reset();
		
		// Only role 1 swaps seats, after the base reset, so its turn indicator is refreshed here.
		if(mConnection.getRole() == 1){
			mState.swapSeat();
			invalidate();
			
			updateIndicator();//update turn info 
		}
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REPORT_READY));
		
		// Stays shown until the peer's "ready" message sets the flag.
		if(!mRemoteReady){
			setMessage(null, mContext.getString(R.string.remote_not_ready));
		}
		
	}

	void leave() {
		if(mConnection!=null){
			// mDone is set before "leave" is written and the connection stopped.
			mConnection.mDone = true;
			mConnection.write("leave".getBytes());
			mConnection.stop();
		}
	}

	public void drawTry() {
		if (mGameOver) {
			Toast.makeText(mContext, R.string.game_over, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Only the request is sent; the game ends when a draw_response:pass comes back.
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WRITE,
				"draw_request"));
		Toast.makeText(mContext, R.string.draw_sent, Toast.LENGTH_SHORT).show();
	}

	public boolean draw() {
		handleOver(DRAW_GAME, mContext.getString(R.string.draw_game));
		return true;
	}

	public boolean retreat() {
		// Setting the flag first lets a retreat made after handleOver unblock checkTurn without a
		// "ready" message.
		mRemoteReady = true;
		return super.retreat();
	}

	public void retreatTry() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WRITE,
				"retreat_request"));
		Toast.makeText(mContext, R.string.retreat_sent, Toast.LENGTH_SHORT)
				.show();
	}

	void surrender() {
		if (mGameOver) {
			Toast.makeText(mContext, R.string.game_over, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WRITE, "surrender"));
		// Ends the local game with the color opposite the local bottom color; the peer passes its
		// own bottom color on "surrender".
		handleOver(mState.mBottomColor ^ 1,
				mContext.getString(R.string.you_lose));
	}

	public int postMove(ChessRoute route) {
		if (mState.mTurn == ChessState.TOP) {
			// Both axes are mirrored for the peer's view, x across 0–9 and y across 0–8; a move
			// from (7,1) to (4,1) is sent as move:2,7,5,7.
			String temp = String.format("move:%d,%d,%d,%d", 9 - route.mFrom.x,
					8 - route.mFrom.y, 9 - route.mTo.x,
					8 - route.mTo.y);
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WRITE, temp));
		} else {
			// vibrate when the bottom jiang is under attack
			int jiangIndex = (mState.mBottomColor == ChessState.BLACK) ? ChessState.BLACK_JIANG
					: ChessState.RED_JIANG;
			// Vibrates for 50 ms on the bottom turn if the bottom jiang is marked under attack.
			if (mState.mPiece[jiangIndex].mUnderAttack) {
				Vibrator vibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null) {
					vibrator.vibrate(50);
				}
			}
		}
		return ChessState.NOT_FINISH;

	}

	public void updateIndicator() {
		Activity act = (Activity) mContext;
		Button topBtn = act.findViewById(R.id.top_msg);
		Button bottomBtn = act.findViewById(R.id.bottom_msg);

		Drawable activeIcon = mContext.getResources().getDrawable(
				android.R.drawable.presence_online);
		Drawable inactiveIcon = mContext.getResources().getDrawable(
				android.R.drawable.presence_invisible);

		if ((topBtn == null) || (bottomBtn == null)) {
			return;
		}

		// When the game is over, both icons go inactive and the texts are left unchanged.
		if (mGameOver) {
			topBtn.setCompoundDrawablesWithIntrinsicBounds(inactiveIcon, null,
					null, null);
			bottomBtn.setCompoundDrawablesWithIntrinsicBounds(inactiveIcon,
					null, null, null);
		} else if (mState.mTurn == ChessState.TOP) {
			topBtn.setCompoundDrawablesWithIntrinsicBounds(activeIcon, null,
					null, null);
			topBtn.setText(R.string.thinking);
			bottomBtn.setCompoundDrawablesWithIntrinsicBounds(inactiveIcon,
					null, null, null);
			bottomBtn.setText(R.string.please_wait);
		} else {
			topBtn.setCompoundDrawablesWithIntrinsicBounds(inactiveIcon, null,
					null, null);
			topBtn.setText(R.string.waiting);
			bottomBtn.setCompoundDrawablesWithIntrinsicBounds(activeIcon, null,
					null, null);
			bottomBtn.setText(R.string.go_ahead);
		}

	}

	public void handleOver(int result) {
		// Both overloads clear the flag so checkTurn refuses moves until the peer reports ready.
		mRemoteReady = false;

		super.handleOver(result);
	}

	public void handleOver(int result, String msg) {
		mRemoteReady = false;

		super.handleOver(result, msg);
	}

	void handleRemoteLeave() {
		// mDone is set before the dialog so the connection is marked finished whichever button is
		// chosen.
		mConnection.mDone = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.play_with_bluetooth);
		builder.setMessage(R.string.remote_leave_message);
		builder.setPositiveButton(R.string.remote_leave_wait,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startListening();
					}
				});

		builder.setNegativeButton(R.string.remote_leave_quit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Activity activity = (Activity) mContext;
						activity.finish();
					}
				});
		builder.create().show();
	}

	void handleRemoteRetreat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.play_with_bluetooth);
		builder.setMessage(R.string.retreat_request);
		builder.setPositiveButton(R.string.approve,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The approver undoes one move when the turn is BOTTOM and two otherwise;
						// the requester's turn is the opposite, so its pass branch undoes the same
						// count.
						if (mState.mTurn == ChessState.BOTTOM) {
							retreat();
						} else {
							retreat();
							retreat();
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_WRITE, "retreat_response:pass"));
					}
				});

		builder.setNegativeButton(R.string.deny,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_WRITE, "retreat_response:fail"));
					}
				});
		builder.create().show();
	}

	void handleRemoteDraw() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.play_with_bluetooth);
		builder.setMessage(R.string.draw_received);
		builder.setPositiveButton(R.string.approve,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Approving ends the game here first, and the peer calls draw() when it
						// reads the pass.
						draw();
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_WRITE, "draw_response:pass"));
					}
				});
		builder.setNegativeButton(R.string.deny,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_WRITE, "draw_response:fail"));
					}
				});
		builder.create().show();
	}

	public void handleBlueMessage(String msg) {
		// The first field is the type; unknown types are ignored, and messages missing their
		// fields are dropped.
		String[] list = msg.split(":"); // list[0]:message type, list[1], info
		if (list[0].equals("move")) {
			// a move, "move:x,y,x,y", init x, y, next x, y, no turn
			// consideration
			if (list.length < 2) {
				return;
			}
			// The route text arrives already mirrored by the sender's postMove.
			move(new ChessRoute(list[1]));
		} else if (list[0].equals("ready")){
			mRemoteReady = true;
			updateIndicator();
		}else if (list[0].equals("init")) {
			if (list.length < 4) {
				return;
			}
			int turn;
			int bottomColor;
			try {
				turn = Integer.parseInt(list[2]);
				bottomColor = Integer.parseInt(list[3]);
			} catch (NumberFormatException e) {
				Log.d("chess", "bad init message: " + msg);
				return;
			}
			// Turn and bottom color are set before initBoard builds the board from list[1].
			mState.setTurn(turn);
			mState.setBottomColor(bottomColor);
			initBoard(list[1]);
			updateIndicator();
			
		} else if (list[0].equals("leave")) {
			handleRemoteLeave();
		} else if (list[0].equals("retreat_request")) {
			handleRemoteRetreat();
		} else if (list[0].equals("retreat_response")) {
			if (list.length > 1 && list[1].equals("pass")) {
				// BOTTOM undoes two moves and TOP one, matching the counts in handleRemoteRetreat.
				if (mState.mTurn == ChessState.BOTTOM) {
					retreat();
					retreat();
				} else {
					retreat();
				}
			} else {
				Toast.makeText(mContext, R.string.retreat_denied,
						Toast.LENGTH_SHORT).show();
			}
		} else if (list[0].equals("draw_request")) {
			handleRemoteDraw();
		} else if (list[0].equals("draw_response")) {
			if (list.length > 1 && list[1].equals("pass")) {
				draw();
			} else {
				Toast.makeText(mContext, R.string.draw_denied,
						Toast.LENGTH_SHORT).show();
			}
		} else if (list[0].equals("surrender")) {
			handleOver(mState.mBottomColor,
					mContext.getString(R.string.remote_surrender));
		}

	}
}
