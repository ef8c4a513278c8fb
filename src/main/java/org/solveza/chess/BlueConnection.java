package org.solveza.chess;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The link over Android's RFCOMM sockets. One thread per link accepts or connects, then reads;
 * what it reads goes to the handler as MESSAGE_READ. Writes happen on the caller's thread.
 */
public class BlueConnection extends Connection {

  // both phones listen and connect on this service
  private static final UUID SERVICE_UUID = UUID.fromString("9df17fe9-d985-475d-a4f7-29c23c53c58b");

  private BluetoothAdapter mAdapter;
  private Handler mHandler;
  private int mRole = 0;
  private BluetoothServerSocket mServerSocket = null;
  private BluetoothSocket mSocket = null;
  private OutputStream mOut = null;
  // the thread of the current link, null when stopped
  private Thread mThread = null;

  public BlueConnection(Context context, Handler handler) {
    mAdapter = BluetoothAdapter.getDefaultAdapter();
    mHandler = handler;
  }

  /**
   * 0 for the side that listened (it sends "init"), 1 for the side that connected.
   */
  public int getRole() {
    return mRole;
  }

  public synchronized void start() {
    stop();
    mRole = 0;
    mDone = false;
    try {
      mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord("chess", SERVICE_UUID);
    } catch (IOException e) {
      Log.d("chess", "listen failed: " + e);
      mHandler.sendMessage(mHandler.obtainMessage(BlueView.MESSAGE_READ, "leave"));
      return;
    }
    final BluetoothServerSocket server = mServerSocket;
    mThread = new Thread() {
      public void run() {
        BluetoothSocket socket;
        try {
          socket = server.accept();
          server.close();
        } catch (IOException e) {
          Log.d("chess", "accept failed: " + e);
          broken();
          return;
        }
        link(socket, socket.getRemoteDevice());
      }
    };
    mThread.start();
    mHandler.sendMessage(mHandler.obtainMessage(BlueView.MESSAGE_WAITING));
  }

  public synchronized void connect(final BluetoothDevice device) {
    stop();
    mRole = 1;
    mDone = false;
    mThread = new Thread() {
      public void run() {
        BluetoothSocket socket;
        try {
          socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
          socket.connect();
        } catch (IOException e) {
          Log.d("chess", "connect failed: " + e);
          broken();
          return;
        }
        link(socket, device);
      }
    };
    mThread.start();
  }

  /**
   * Runs on the link's thread once connected: reports the device, then reads until the link ends.
   */
  private void link(BluetoothSocket socket, BluetoothDevice device) {
    InputStream in;
    synchronized (this) {
      try {
        // stopped while connecting
        if (mThread != Thread.currentThread()) {
          socket.close();
          return;
        }
        mSocket = socket;
        in = socket.getInputStream();
        mOut = socket.getOutputStream();
      } catch (IOException e) {
        Log.d("chess", "no streams: " + e);
        broken();
        return;
      }
    }
    Message msg = mHandler.obtainMessage(BlueView.MESSAGE_CONNECTED);
    Bundle bundle = new Bundle();
    bundle.putString(BlueView.DEVICE_NAME, device.getName());
    msg.setData(bundle);
    mHandler.sendMessage(msg);

    byte[] buffer = new byte[1024];
    try {
      int count;
      while ((count = in.read(buffer)) > 0) {
        mHandler.sendMessage(mHandler.obtainMessage(BlueView.MESSAGE_READ,
            new String(buffer, 0, count)));
      }
    } catch (IOException e) {
      Log.d("chess", "read failed: " + e);
    }
    broken();
  }

  /**
   * The calling link thread has ended. Checked on the main thread, after the messages read before
   * it, so a "leave" read from the other phone makes the close quiet; a link that was stopped or
   * replaced meanwhile says nothing.
   */
  private void broken() {
    final Thread thread = Thread.currentThread();
    mHandler.post(new Runnable() {
      public void run() {
        if (!mDone && thread == mThread) {
          mHandler.sendMessage(mHandler.obtainMessage(BlueView.MESSAGE_READ, "leave"));
        }
      }
    });
  }

  public synchronized void write(byte[] buffer) {
    if (mOut == null) {
      return;
    }
    try {
      mOut.write(buffer);
      mOut.flush();
    } catch (IOException e) {
      Log.d("chess", "write failed: " + e);
    }
  }

  public synchronized void stop() {
    try {
      if (mServerSocket != null) {
        mServerSocket.close();
      }
      if (mSocket != null) {
        mSocket.close();
      }
    } catch (IOException e) {
      Log.d("chess", "close failed: " + e);
    }
    mServerSocket = null;
    mSocket = null;
    mOut = null;
    mThread = null;
  }
}
