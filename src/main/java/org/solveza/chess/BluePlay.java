package org.solveza.chess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * A game against another phone over Bluetooth, which may start from a position passed in by
 * Replay. One phone waits for the link and hosts the game; the other connects to it.
 */
public class BluePlay extends Activity {

  private static final int REQUEST_ENABLE = 1;

  private BlueView mChessView;
  private BluetoothAdapter mAdapter;
  private ProgressDialog mWaiting = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.play_blue);

    mChessView = findViewById(R.id.chess_view);
    mChessView.requestFocus();

    SelfPlay.handleExtra(getIntent(), mChessView);

    mChessView.updateIndicator();

    mAdapter = BluetoothAdapter.getDefaultAdapter();
    enable();
  }

  /**
   * Asks to turn Bluetooth on when it is off, then for the mode.
   */
  void enable() {
    if (mAdapter.isEnabled()) {
      selectMode();
    } else {
      startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      selectMode();
    } else {
      finish();
    }
  }

  /**
   * Item 0 of the modes array connects to a paired device, item 1 waits for one.
   */
  void selectMode() {
    new AlertDialog.Builder(this).setTitle(R.string.select_mode)
        .setItems(R.array.modes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
              selectDevice();
            } else {
              mChessView.startListening();
            }
          }
        }).show();
  }

  /**
   * Lists the paired devices; with none, says so and asks for the mode again.
   */
  void selectDevice() {
    final BluetoothDevice[] devices = mAdapter.getBondedDevices().toArray(new BluetoothDevice[0]);
    if (devices.length == 0) {
      Toast.makeText(this, R.string.none_paired, Toast.LENGTH_SHORT).show();
      selectMode();
      return;
    }

    String[] names = new String[devices.length];
    for (int i = 0; i < devices.length; i++) {
      names[i] = devices[i].getName() + "\n" + devices[i].getAddress();
    }
    new AlertDialog.Builder(this).setTitle(R.string.select_device)
        .setItems(names, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            mChessView.connect(devices[which]);
          }
        }).show();
  }

  /**
   * Shown while waiting for the other phone; cancelling it leaves the game.
   */
  void showWaiting() {
    mWaiting = ProgressDialog.show(this, getString(R.string.wait_title),
        getString(R.string.wait_waiting), true, true, new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            finish();
          }
        });
  }

  void dismissWaiting() {
    if (mWaiting != null) {
      mWaiting.dismiss();
      mWaiting = null;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.blue, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_retreat:
      mChessView.retreatTry();
      break;

    case R.id.menu_draw:
      mChessView.drawTry();
      break;

    case R.id.menu_surrender:
      mChessView.surrender();
      break;

    case R.id.menu_quit:
      finish();
      break;
    }

    return true;
  }

  /**
   * Leaving the screen, by the menu, the waiting dialog or the back key, leaves the game.
   */
  @Override
  protected void onDestroy() {
    dismissWaiting();
    mChessView.leave();
    super.onDestroy();
  }
}
