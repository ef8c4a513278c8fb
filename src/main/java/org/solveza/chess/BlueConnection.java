package org.solveza.chess;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public class BlueConnection extends Connection {
  public BlueConnection(Context context, Handler handler) {
  }
  public int getRole() { return 0; }
  public void start() { }
  public void connect(BluetoothDevice device) { }
  public void write(byte[] buffer) { }
  public void stop() { }
}
