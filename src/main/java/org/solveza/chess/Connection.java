package org.solveza.chess;

import android.bluetooth.BluetoothDevice;

/**
 * The link to the other phone that BlueView plays over.
 */
public abstract class Connection {

  // set once the game is over, so a closing link is quiet
  public boolean mDone = false;

  public abstract int getRole();

  public abstract void start();

  public abstract void connect(BluetoothDevice device);

  public abstract void write(byte[] buffer);

  public abstract void stop();
}
