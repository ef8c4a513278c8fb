/*
 * Replays a saved game one step at a time. onCreate chooses a loader by file suffix, and the
 * loader fills mList and supplies the start position for the board. Each row map can carry "step"
 * text, a "route" and a "comment". The Next and Prev buttons and taps on a row move the board and
 * mPosition together, then recolor the visible rows so the current step stands out. The menu opens
 * a file info dialog or copies the current position into another play screen.
 */
package org.solveza.chess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Replay extends Activity
  implements View.OnClickListener, AdapterView.OnItemClickListener {

  private Loader mLoader;
  private ChessView mReplayView; 
  private ImageButton mPrev, mNext;
  private ListView mListView;
  private SimpleAdapter mAdapter;
  private ArrayList<HashMap<String, Object>> mList;
  /**
   * Index in mList of the last step played onto the board, from -1 (start position, nothing
   * played) up to mList.size()-1.
   */
  private int mPosition;

  /**
   * Non-null only while a comment is on screen, and always set together with mTimer.
   */
  private Toast mComment = null;
  private CountDownTimer mTimer = null;
  static final int COMMENT_DURATION = 60;  // 60 seconds

  static final int CLONE_DIALOG = 0;
  static final int INFO_DIALOG = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.replay);

    mReplayView = findViewById(R.id.chess_view);

    mList = new ArrayList<HashMap<String, Object>>();

    Intent intent = getIntent();
    if (intent == null) {
      Log.e("chess", "no replay file specified");
      return;
    }

    String filename = intent.getStringExtra("filename");

    // The text after the last dot, so "game.PGN" gives "PGN", which lowercases to "pgn". A name
    // with no dot gives lastIndexOf -1, so the whole name is taken.
    String suffix = filename.substring(filename.lastIndexOf('.')+1);

    if (suffix.toLowerCase().equals("pgn")) {
      mLoader = new PgnLoader(this, filename);
    } else if (suffix.toLowerCase().equals("txt")) {
      mLoader = new TxtLoader(this, filename);
    } else if (suffix.toLowerCase().equals("xqf")) {
      mLoader = new XqfLoader(this, filename);
    } else {
      finish();
    }

    // The loader fills mList before the adapter wraps it, so the adapter starts with every step.
    mLoader.load(mList);
    mReplayView.initBoard(mLoader.mInitData);

    mAdapter = new SimpleAdapter(this,
      mList, R.layout.replay_step,
      new String[] { "num", "step", "color" },
      new int[] { R.id.replay_num, R.id.replay_text, R.id.replay_item });
					
    // Only the Integer "color" value is bound here, as the row background. Returning false for the
    // String values leaves them to SimpleAdapter's default binding.
    mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
      public boolean setViewValue(View view, Object data, String textRepresentation) {
        boolean flag = false;

        if (data instanceof Integer) {
          TableLayout item = (TableLayout)view;
          item.setBackgroundColor((Integer)data);
          flag = true;
        }

        return flag;
      }
    });

    mListView = findViewById(R.id.step_list);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);

    mPosition = -1;

    mListView.setSelection(mPosition);
    mListView.setScrollbarFadingEnabled(false);

    mPrev = findViewById(R.id.replay_prev);
    mPrev.setOnClickListener(this);

    mNext = findViewById(R.id.replay_next);
    mNext.setOnClickListener(this);
  }

  @Override
  public void onPause() {

    super.onPause();

    dismissComment();
  }

  public void onClick(View v) {

    // At -1 the board is already at the start, so Prev does nothing.
    if (v == mPrev && mPosition >= 0) {
      
      dismissComment();
      
      --mPosition;
      mReplayView.retreat();
      mListView.setSelection(mPosition-1); 

      // Stepping back from 0 to -1 leaves no step, so no comment is shown.
      if (mPosition >= 0) { // not start position
        String comment = (String)mList.get(mPosition).get("comment");
        if (comment != null) {
          showComment(comment);
        }
      }
    }

    if (v == mNext && mPosition < mList.size()-1) {
 
      dismissComment();
      
      ++mPosition;

      HashMap<String, Object> map = mList.get(mPosition);

      String step = (String)map.get("step");
      // A stored route is played directly. Otherwise the loader interprets the step text against
      // the board.
      ChessRoute r = (ChessRoute)map.get("route");
      if (r != null) {
        mReplayView.move(r);
      } else {
        mReplayView.move(mLoader, step);
      }

      mListView.setSelection(mPosition-1); 

      String comment = (String)map.get("comment");
      if (comment != null) {
        showComment(comment);
      }
    }

    // Recolors the rows: the current step is dark grey, and other rows alternate light greys by
    // even or odd index.
    for (int i=0; i<mList.size(); i++) {

      // getChildAt only covers rows on screen and returns null for the others, which the null
      // check skips.
      TableLayout item = (TableLayout)mListView.getChildAt(i - mListView.getFirstVisiblePosition());

      if (item != null) {
        if (i == mPosition) {
          item.setBackgroundColor(0xff7b7b7b);
        } else if (i%2 == 0) {
          item.setBackgroundColor(0xffc0c0c0);
        } else {
          item.setBackgroundColor(0xffd0d0d0);
        }
      }
    }
  }

  /**
   * Reaches the tapped row one step at a time, using the same moves as Next and Prev. Going
   * forward shows each step's comment and dismisses the one before it, so only the last remains.
   * Going back dismisses the comment and shows none.
   */
  public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
   
    Log.d("chess", "onItemClick, pos: " + pos + ", mPosition: " + mPosition);

    if (pos > mPosition) {
      for (int i=mPosition+1; i<=pos; i++) {

        dismissComment();

        HashMap<String, Object> map = mList.get(i);

        String step = (String)map.get("step");
        ChessRoute r = (ChessRoute)map.get("route");
        if (r != null) {
          mReplayView.move(r);
        } else {
          mReplayView.move(mLoader, step);
        }

        mPosition = i;

        String comment = (String)map.get("comment");
        if (comment != null) {
          showComment(comment);
        }
      }
    }

    // Going back undoes one step per retreat() call, so going from 5 to 2 retreats three times.
    if (pos < mPosition) {
      dismissComment();
      for (int i=mPosition-1; i>=pos; i--) {
        mReplayView.retreat();
        mPosition = i;
      }
    }

    for (int i=0; i<mList.size(); i++) {

      TableLayout item = (TableLayout)mListView.getChildAt(i - mListView.getFirstVisiblePosition());

      if (item != null) {
        if (i == mPosition) {
          item.setBackgroundColor(0xff7b7b7b);
        } else if (i%2 == 0) {
          item.setBackgroundColor(0xffc0c0c0);
        } else {
          item.setBackgroundColor(0xffd0d0d0);
        }
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    if (id == CLONE_DIALOG) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.clone_type);
      builder.setItems(R.array.clone_type, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          handleClone(id);
          dismissDialog(CLONE_DIALOG);
        }
      });
      dialog = builder.create();
    } else if (id == INFO_DIALOG) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.replay_info);
      // Falls back to the file name when the loader found no game info.
      builder.setMessage(mLoader.mInfo == null ? mLoader.mFilename : mLoader.mInfo);
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      });
      dialog = builder.create();
    }

    return dialog;
  }

  /**
   * Copies the board currently shown into the intent, as the "init" and "turn" extras that
   * SelfPlay.handleExtra reads.
   */
  void attachState(Intent intent) {
    ChessState state = mReplayView.mState;

    state.prepareInitData(false);

    intent.putExtra("init", state.mInitData);

    // The turn is sent as a string because handleExtra reads it with getStringExtra and parses it
    // back.
    String turn = Integer.toString(state.mTurn);
    intent.putExtra("turn", turn);
  }
   
  void handleClone(int type) {
    Intent intent = new Intent();
    // Item 0 of the clone_type array opens BluePlay, and any other item opens SelfPlay.
    if (type == 0) {

      intent.setClass(this, BluePlay.class);

    } else {

      intent.setClass(this, SelfPlay.class);

    }

    attachState(intent);

    startActivity(intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.replay, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.replay_clone:
      showDialog(CLONE_DIALOG);
      break;

    case R.id.replay_info:
      showDialog(INFO_DIALOG);
      break;
    }

    return true;
  }

  void showComment(String comment) {

    LayoutInflater inflater = getLayoutInflater();
    View layout = inflater.inflate(R.layout.replay_comment,
      findViewById(R.id.replay_comment_root));

    TextView text = layout.findViewById(R.id.replay_comment);
    text.setText(comment);

    mComment = new Toast(this);
    mComment.setDuration(Toast.LENGTH_SHORT);
    mComment.setView(layout);

    mComment.show();

    // The toast is shown once, then shown again every second for 59 seconds, so it stays up about
    // COMMENT_DURATION seconds in all.
    mTimer = new CountDownTimer((COMMENT_DURATION-1)*1000, 1000) {
      public void onTick(long millisUntilFinished) {
        mComment.show();
      }
      public void onFinish() {
        mComment.show();
      }
    }.start();

  }

  /**
   * mTimer is created in the same call that sets mComment, so checking mComment is enough before
   * cancelling both.
   */
  void dismissComment() {
    if (mComment != null) {
      mTimer.cancel();
      mComment.cancel();
      mComment = null;
    }
  }
}
