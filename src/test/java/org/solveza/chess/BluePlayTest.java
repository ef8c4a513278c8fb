/*
 * Robolectric tests drive BluePlay on the shadow Bluetooth adapter and play the other phone
 * themselves. A test starts the activity and picks a mode in its dialogs. It then either accepts
 * mRemote on the listening server socket or connects to it, and the link reads on its own thread.
 * Bytes for the app go into the shadow socket's input feeder, and what the app writes is drained
 * from its output sink. idle, await and send run the main looper so that messages posted by the
 * link thread are handled before a test asserts.
 */
package org.solveza.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluePlayTest {

  /**
   * The other phone, a shadow device named Other; that name is what the connected toast shows.
   */
  private BluetoothDevice mRemote;
  private ActivityController<BluePlay> mController;
  private BluePlay mPlay;
  private BlueView mView;
  /**
   * The app's side of the link: its feeder carries bytes from the other phone and its sink holds
   * the bytes the app wrote.
   */
  private BluetoothSocket mSocket;

  @Before
  public void setUp() {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    mRemote = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    shadowOf(mRemote).setName("Other");
  }

  @After
  public void tearDown() throws Exception {
    // Destroying runs BluePlay.onDestroy, which dismisses any waiting dialog and leaves the game;
    // the quit test destroys the activity itself and clears mController so this step is skipped.
    if (mController != null) {
      mController.destroy();
    }
    // the other phone goes away, which ends the link's thread
    if (mSocket != null) {
      shadowOf(mSocket).getInputStreamFeeder().close();
    }
  }

  private void start(Intent intent) {
    mController = Robolectric.buildActivity(BluePlay.class, intent).setup();
    mPlay = mController.get();
    mView = (BlueView) mPlay.findViewById(R.id.chess_view);
    Board.draw(mView);
  }

  /** Starts a game that waits, and connects the other phone to it. */
  private void host(Intent intent) throws InterruptedException {
    start(intent);
    // Item 1 of the modes dialog makes this phone listen; idling lets the waiting dialog appear
    // before accept checks for it.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    idle();
    accept();
  }

  private void accept() throws InterruptedException {
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // The server socket is private to the connection, so it is read by reflection; deviceConnected
    // makes the pending accept return and hands back the app-side socket.
    BluetoothServerSocket server = ReflectionHelpers.getField(mView.mConnection, "mServerSocket");
    mSocket = shadowOf(server).deviceConnected(mRemote);
    // Accepting finishes on the link's thread, so the dialog's closing is polled for rather than
    // expected at once.
    await(() -> !ShadowDialog.getLatestDialog().isShowing());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // At most 500 rounds of 10 ms, about five seconds, each followed by running the main looper;
    // the final assert fails the test on a timeout.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      idle();
    }
    assertTrue(done.getAsBoolean());
  }

  /** What the app has written to the other phone so far (it writes on the main thread). */
  private String received() throws Exception {
    // Idling first runs pending clicks and handlers that write; draining the sink means each call
    // returns only the bytes written since the previous call, or an empty string.
    idle();
    InputStream sink = shadowOf(mSocket).getOutputStreamSink();
    byte[] bytes = new byte[sink.available()];
    sink.read(bytes);
    return new String(bytes);
  }

  /** The other phone sends text; returns once the app has read it (one read per text). */
  private void send(String text) throws Exception {
    idle();
    OutputStream feeder = shadowOf(mSocket).getInputStreamFeeder();
    feeder.write(text.getBytes());
    feeder.flush();
    InputStream in = mSocket.getInputStream();
    // Waits while bytes are still unread or nothing is queued on the main looper, that is, until
    // the read thread has taken the text and posted it; the text must arrive in one read, or the
    // view would get it as two messages.
    for (int i = 0; i < 500 && (in.available() > 0 || shadowOf(Looper.getMainLooper()).isIdle());
        i++) {
      Thread.sleep(10);
    }
    idle();
  }

  private static void click(int button) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle();
  }

  private static CharSequence dialogMessage() {
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
  }

  @Test
  public void asksToTurnBluetoothOnThenForTheMode() throws Exception {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    start(new Intent());
    Intent asked = shadowOf(mPlay).getNextStartedActivityForResult().intent;
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
    shadowOf(mPlay).receiveResult(asked, Activity.RESULT_CANCELED, null);
    assertTrue(mPlay.isFinishing());

    start(new Intent());
    asked = shadowOf(mPlay).getNextStartedActivityForResult().intent;
    shadowOf(mPlay).receiveResult(asked, Activity.RESULT_OK, null);
    AlertDialog mode = ShadowAlertDialog.getLatestAlertDialog();

    // no paired devices: says so and asks for the mode again
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
    shadowOf(mode).clickOnItem(0);
    assertEquals(mPlay.getString(R.string.none_paired), ShadowToast.getTextOfLatestToast());
    assertTrue(ShadowAlertDialog.getLatestAlertDialog() != mode);

    // waiting, then cancelling the wait, leaves the game
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    idle();
    ShadowDialog.getLatestDialog().cancel();
    idle();
    assertTrue(mPlay.isFinishing());
  }

  @Test
  public void hostSendsItsBoardAndPlaysMovesBothWays() throws Exception {
    // a position from Replay: red has played the central cannon, black to move
    ChessState given = new ChessState();
    given.go(new ChessRoute("7,1,7,4"));
    given.prepareInitData(false);
    // Turn "0" passes black to move along with the board from Replay.
    host(new Intent().putExtra("init", given.mInitData).putExtra("turn", "0"));

    given.prepareInitData(true);
    // As the side that listened, the host writes its board first, laid out as
    // prepareInitData(true) gives it, followed by two fields.
    assertEquals("init:" + given.mInitData + ":1:0", received());
    assertEquals("Connected to Other", ShadowToast.getTextOfLatestToast());

    // the other phone moves its horse; its move comes in this board's coordinates
    send("move:0,7,2,6");
    // Piece 7 landing on (2,6), then turn 1, red's, shows the move was played and the turn came
    // back to this phone.
    await(() -> mView.mState.mIndex[2][6] == 7);
    assertEquals(1, mView.mState.mTurn);

    Board.move(mView, 7, 7, 7, 5);
    assertEquals(22, mView.mState.mIndex[7][5]);
    // This board's (7,7) to (7,5) goes out mirrored as (9-x, 8-y): 9-7=2, 8-7=1, 9-7=2, 8-5=3.
    assertEquals("move:2,1,2,3", received());
  }

  @Test
  public void joinerTakesTheBoardFromInitAndIgnoresMalformedOnes() throws Exception {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(mRemote));
    start(new Intent());
    // The first click picks item 0, connecting; the second picks the only paired device, mRemote.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    mSocket = mRemote.createRfcommSocketToServiceRecord(UUID.randomUUID());
    await(() -> "Connected to Other".equals(ShadowToast.getTextOfLatestToast()));

    ChessState host = new ChessState();
    host.go(new ChessRoute("7,1,7,4"));
    host.prepareInitData(true);
    // An init without the two trailing fields, then one whose field is not a number.
    send("init:" + host.mInitData);
    send("init:" + host.mInitData + ":x:0");
    // a request behind them shows that they were handled, and changed nothing
    send("draw_request");
    assertEquals(mPlay.getString(R.string.draw_received), dialogMessage());
    assertEquals(1, mView.mState.mTurn);
    assertEquals(1, mView.mState.mBottomColor);
    // Piece 21 still on (7,1) shows the host's cannon move was not taken over.
    assertEquals(21, mView.mState.mIndex[7][1]);
    click(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("draw_response:fail", received());

    send("init:" + host.mInitData + ":0:0");
    assertEquals(0, mView.mState.mTurn);
    assertEquals(0, mView.mState.mBottomColor);
    // The valid init turns the host's board half a turn: the host's square (9-x, 8-y) is this
    // board's (x, y).
    for (int x = 0; x < 10; x++) {
      for (int y = 0; y < 9; y++) {
        assertEquals(host.mIndex[9 - x][8 - y], mView.mState.mIndex[x][y]);
      }
    }
  }

  @Test
  public void requestsAndAnswersDoWhatTheHandlersSay() throws Exception {
    host(new Intent());
    received();
    Board.move(mView, 7, 1, 7, 4);
    received();

    shadowOf(mPlay).clickMenuItem(R.id.menu_retreat);
    idle();
    assertEquals("retreat_request", received());
    send("retreat_response:fail");
    assertEquals(mPlay.getString(R.string.retreat_denied), ShadowToast.getTextOfLatestToast());
    // A refused take-back only shows a toast; the accepted one undoes the cannon move and gives
    // red the turn again.
    send("retreat_response:pass");
    assertEquals(21, mView.mState.mIndex[7][1]);
    assertEquals(1, mView.mState.mTurn);

    // asked on our turn, the other phone's last move goes back
    Board.move(mView, 7, 1, 7, 4);
    received();
    send("move:0,7,2,6");
    send("retreat_request");
    click(DialogInterface.BUTTON_POSITIVE);
    assertEquals("retreat_response:pass", received());
    // Only the horse went back to (0,7); the cannon stays on (7,4), and black is to move again.
    assertEquals(7, mView.mState.mIndex[0][7]);
    assertEquals(21, mView.mState.mIndex[7][4]);
    assertEquals(0, mView.mState.mTurn);

    shadowOf(mPlay).clickMenuItem(R.id.menu_draw);
    idle();
    assertEquals("draw_request", received());
    send("draw_response:pass");
    assertTrue(mView.mGameOver);
    assertEquals(ChessView.DRAW_GAME, mView.mWhoWon);

    mView.retreat();
    send("draw_request");
    click(DialogInterface.BUTTON_POSITIVE);
    assertEquals("draw_response:pass", received());
    assertEquals(ChessView.DRAW_GAME, mView.mWhoWon);

    mView.retreat();
    send("surrender");
    assertEquals(mPlay.getString(R.string.remote_surrender), dialogMessage());
    // mWhoWon is 1, red, this host's side, when the other phone surrenders, and 0 once this phone
    // does.
    assertEquals(1, mView.mWhoWon);

    mView.retreat();
    shadowOf(mPlay).clickMenuItem(R.id.menu_surrender);
    idle();
    assertEquals("surrender", received());
    assertEquals(0, mView.mWhoWon);

    // quitting tells the other phone
    shadowOf(mPlay).clickMenuItem(R.id.menu_quit);
    assertTrue(mPlay.isFinishing());
    mController.destroy();
    mController = null;
    // The leave is written from onDestroy, not when finish() is called.
    assertEquals("leave", received());
  }

  @Test
  public void leaveAndABrokenLinkAskToWaitOrQuit() throws Exception {
    host(new Intent());
    send("leave");
    assertEquals(mPlay.getString(R.string.remote_leave_message), dialogMessage());
    // the other phone closes after "leave": quiet
    AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(mSocket).getInputStreamFeeder().close();
    // Closing the feeder ends the read loop; the pause lets the link thread post its broken-link
    // check, and the unchanged latest dialog shows the close raised nothing.
    Thread.sleep(100);
    idle();
    assertTrue(asked == ShadowAlertDialog.getLatestAlertDialog());

    click(DialogInterface.BUTTON_POSITIVE);
    // The positive button listens again, so a new server socket is accepted; received() drops the
    // init the host sends.
    accept();
    received();

    // a link that breaks without "leave" counts as the other phone leaving
    AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(mSocket).getInputStreamFeeder().close();
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != waiting);
    assertEquals(mPlay.getString(R.string.remote_leave_message), dialogMessage());
    click(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(mPlay.isFinishing());
  }
}
