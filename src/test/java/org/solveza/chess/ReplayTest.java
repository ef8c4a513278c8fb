/*
 * Robolectric tests of loading and replaying saved games. The picker lists folders and zips first
 * and can open a zip and a game inside it. Replay steps forward and back identically through PGN,
 * zipped PGN, UTF-8 and GBK text, and XQF files. Further tests cover XQF comments, info and
 * cloning, then PgnLoader stopping at a bad line without leaking files. TxtLoader.getRoute and
 * Route2Text are checked on the written move notation, and XqfLoader on two format versions and
 * bad input. setUp mounts shadow external storage and makes a chess folder that every test writes
 * into, and the static helpers build the raw files.
 */
package org.solveza.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

  /**
   * PGN and TXT describe the same two moves, a red cannon to the centre and a black horse reply,
   * so every file in the replay test must end on the same board.
   */
  static final String PGN = "[Game \"t\"]\n1. H2-E2 H9-G7\n";
  static final String TXT = "[Game]\n1. 炮二平五 马８进７\n";
  File dir;

  @Before
  public void setUp() {
    // External storage counts as unavailable unless the shadow reports it mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    dir = new File(Environment.getExternalStorageDirectory(), "chess");
    dir.mkdirs();
  }

  static File write(File f, byte[] data) throws IOException {
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(data);
    }
    return f;
  }

  /**
   * Every entry holds the same PGN text whatever its extension; the picker only shows names, and
   * the replay test opens a .pgn entry.
   */
  static File zip(File f, String... names) throws IOException {
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
      for (String name : names) {
        out.putNextEntry(new ZipEntry(name));
        out.write(PGN.getBytes());
      }
    }
    return f;
  }

  /**
   * Each space-separated token becomes one byte at the next offset; the cast keeps the low 8 bits,
   * so "FF" parses to 255 and is stored as -1.
   */
  static byte[] bytes(byte[] b, int at, String hex) {
    for (String x : hex.split(" ")) {
      b[at++] = (byte) Integer.parseInt(x, 16);
    }
    return b;
  }

  /** The worked example of xqf-format.md: version 10 plain, or 18 with zero keys. */
  static byte[] xqf(boolean v18) {
    // The same 32 bytes serve both versions; for version 18 they are rotated left by one.
    String pieces = "50 46 3C 32 28 1E 14 0A 00 48 0C 53 3F 2B 17 03 "
        + "09 13 1D 27 31 3B 45 4F 59 11 4D 06 1A 2E 42 56";
    String records = v18 ? "18 20 80 00 60 4A A0 00 03 03 00 00 D6 D0 C5 DA 67 63 00 00"
        : "18 20 F0 FF 00 00 00 00 60 4A F0 00 04 00 00 00 D6 D0 C5 DA 67 63 00 00 00 00 00 00";
    // The array is the 0x400-byte fixed area plus the record bytes: 28 for version 10 gives 1052,
    // and 20 for version 18 gives 1044.
    byte[] b = new byte[0x400 + records.split(" ").length];
    bytes(b, 0, v18 ? "58 51 12" : "58 51 0A");
    // substring(3) drops the leading "50 " token, and the trailing " 50" puts it back at the end,
    // which makes the rotation.
    bytes(b, 0x10, v18 ? pieces.substring(3) + " 50" : pieces);
    bytes(b, 0x50, "04 54 65 73 74");
    bytes(b, 0x130, "04 BA EC B7 BD");
    bytes(b, 0x140, "04 BA DA B7 BD");
    return bytes(b, 0x400, records);
  }

  /**
   * Each adapter item is a map whose "text" entry is the shown name, joined like "[k.zip, m]".
   */
  static String rows(ListView list) {
    ArrayList<Object> texts = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      texts.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("text"));
    }
    return texts.toString();
  }

  static void tap(ListView list, int pos) {
    list.performItemClick(list.getChildAt(pos), pos, pos);
  }

  static Replay open(File f) {
    // Replay finds its file through the "filename" extra, and drawing afterwards sets up the grid
    // as on a phone.
    Intent intent = new Intent().putExtra("filename", f.getPath());
    Replay replay = Robolectric.buildActivity(Replay.class, intent).setup().get();
    Board.draw(replay.findViewById(R.id.chess_view));
    return replay;
  }

  @Test
  public void pickerListsFoldersAndZipsFirstAndOpensZipsAndGames() throws Exception {
    new File(dir, "m").mkdir();
    zip(new File(dir, "k.zip"), "y.pgn", "w.txt", "x.xqf");
    for (String name : new String[] { "c.txt", "b.pgn", "a.xqf", "d.doc" }) {
      write(new File(dir, name), PGN.getBytes());
    }
    ReplayPicker picker = Robolectric.buildActivity(ReplayPicker.class).setup().get();
    ListView list = picker.findViewById(R.id.picker_list);
    // Zips and folders come first, then games, each group sorted by name; d.doc is not listed.
    assertEquals("[k.zip, m, a.xqf, b.pgn, c.txt]", rows(list));
    // Opening the empty folder m leaves only the up row.
    tap(list, 1);
    assertEquals("[Up one level]", rows(list));
    tap(list, 0);
    // The first tap goes back up, and the second opens k.zip, which now sits at row 0.
    tap(list, 0);
    assertEquals("[Up one level, x.xqf, y.pgn]", rows(list));
    tap(list, 2);
    Intent started = shadowOf(picker).getNextStartedActivity();
    assertEquals(Replay.class.getName(), started.getComponent().getClassName());
    // The chosen game's path runs through the zip as though the zip were a folder.
    assertEquals(dir + "/k.zip/y.pgn", started.getStringExtra("filename"));
  }

  @Test
  public void replayOfEachKindOfFileStepsThroughTheGame() throws Exception {
    // Five sources of one game: a plain PGN, a PGN inside a zip, UTF-8 text with a byte-order
    // mark, GBK text and an XQF file.
    File[] files = { write(new File(dir, "g.pgn"), PGN.getBytes()),
        new File(zip(new File(dir, "g.zip"), "in.pgn"), "in.pgn"),
        write(new File(dir, "u.txt"), ("\ufeff" + TXT).getBytes("UTF-8")),
        write(new File(dir, "k.txt"), TXT.getBytes("GBK")),
        write(new File(dir, "g.xqf"), xqf(false)) };
    for (File f : files) {
      Replay replay = open(f);
      // The board array is read once, before any click, so the assertions only work if stepping
      // updates this same array in place.
      int[][] board = ((ChessView) replay.findViewById(R.id.chess_view)).mState.mIndex;
      replay.findViewById(R.id.replay_next).performClick();
      replay.findViewById(R.id.replay_next).performClick();
      // After both moves the black horse, piece 7, is on (2,6) and the red cannon has left (7,7);
      // the path is the failure message.
      assertEquals(f.getPath(), 7, board[2][6]);
      assertEquals(-1, board[7][7]);
      assertTrue(board[7][4] != -1);
      replay.findViewById(R.id.replay_prev).performClick();
      assertEquals(-1, board[2][6]);
      // Tapping row 1 of the step list jumps straight to the position after the second move.
      tap((ListView) replay.findViewById(R.id.step_list), 1);
      assertEquals(7, board[2][6]);
      if (f == files[0]) {
        shadowOf(replay).clickMenuItem(R.id.replay_info);
        // For the plain PGN the info dialog shows the file's path.
        assertEquals(f.getPath(),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
      }
    }
  }

  @Test
  public void replayOfXqfShowsCommentAndInfoAndClonesThePosition() throws Exception {
    Replay replay = open(write(new File(dir, "g.xqf"), xqf(false)));
    replay.findViewById(R.id.replay_next).performClick();
    // Stepping onto a move that has a comment shows that comment in a toast.
    TextView comment = ShadowToast.getLatestToast().getView().findViewById(R.id.replay_comment);
    assertEquals("中炮", comment.getText().toString());

    shadowOf(replay).clickMenuItem(R.id.replay_info);
    // Info shows the title and both players' names read from the file.
    assertEquals("Title: Test\nRed: 红方\nBlack: 黑方\n",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    Intent intent = null;
    String[] screens = { BluePlay.class.getName(), SelfPlay.class.getName() };
    // The clone menu offers two choices: item 0 starts BluePlay and item 1 SelfPlay. Only the last
    // intent is kept.
    for (int i = 0; i < 2; i++) {
      shadowOf(replay).clickMenuItem(R.id.replay_clone);
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
      intent = shadowOf(replay).getNextStartedActivity();
      assertEquals(screens[i], intent.getComponent().getClassName());
    }
    SelfPlay self = Robolectric.buildActivity(SelfPlay.class, intent).setup().get();
    ChessState state = ((ChessView) self.findViewById(R.id.chess_view)).mState;
    // Turn 0 is black's, since the clone was taken after red's first move.
    assertEquals(0, state.mTurn);
    assertEquals(-1, state.mIndex[7][7]);
    assertEquals(5, state.mPiece[state.mIndex[7][4]].mCategory);
  }

  @Test
  public void pgnLineThatDoesNotParseEndsLoadingKeepingEarlierSteps() throws Exception {
    ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    // "2. H0-G2 " adds only red's move, and "3. H0" stops parsing. Loading still returns true with
    // the three steps before it, and the third is numbered "2A".
    File f = write(new File(dir, "p.pgn"), (PGN + "2. H0-G2 \n3. H0\n4. B0-C2\n").getBytes());
    assertTrue(new PgnLoader(null, f.getPath()).load(items));
    assertEquals(3, items.size());
    assertEquals("2A", items.get(2).get("num"));

    // each load closes its file, in a zip too
    File z = new File(zip(new File(dir, "z.zip"), "in.pgn"), "in.pgn");
    // A first zip load runs before the count, so the baseline includes anything a first load keeps
    // open.
    new PgnLoader(null, z.getPath()).load(items);
    // /proc/self/fd holds one entry per open descriptor, so an unchanged count shows both loads
    // closed their files.
    int open = new File("/proc/self/fd").list().length;
    new PgnLoader(null, f.getPath()).load(items);
    new PgnLoader(null, z.getPath()).load(items);
    assertEquals(open, new File("/proc/self/fd").list().length);
  }

  @Test
  public void txtGetRouteReadsEachPieceAndFrontOrBack() {
    // Only getRoute is used, which needs no context or file; the state starts at the standard
    // position with red to move.
    TxtLoader loader = new TxtLoader(null, "");
    ChessState state = new ChessState();
    String[] notes = { "炮二平五", "马二进三", "相三进五", "仕四进五", "帅五进一", "车一进一", "兵三进一",
        "马８进７", "士６进５", "象３进５", "将５进１", "卒３进１", "前车进一", "后车进一", "车一平二",
        "前兵进一", "前兵五进一" };
    String[] routes = { "7,7,7,4", "9,7,7,6", "9,6,7,4", "9,5,8,4", "9,4,8,4", "9,8,8,8", "6,6,5,6",
        "0,7,2,6", "0,5,1,4", "0,2,2,4", "0,4,1,4", "3,2,4,2", "7,0,6,0", "9,0,8,0", null,
        "5,4,4,4", "5,4,4,4" };
    for (int i = 0; i < notes.length; i++) {
      // Notes 0 to 6 are red moves read on the start position. Red files count from red's right:
      // 炮二 means column 9-2=7, giving (7,7) to (7,4).
      if (i == 7) {
        // Black's notes use full-width digits counted from black's side, so 马８ is column 8-1=7.
        state.mTurn = 0;
      } else if (i == 12) {
        // red rooks on one file: (9,0) behind (7,0)
        state.go(new ChessRoute("9,8,7,0"));
        state.go(new ChessRoute("6,0,5,0"));
        state.mTurn = 1;
      } else if (i == 15) {
        // two red pawns on the fifth file, the other files shared with black's pawns
        state.go(new ChessRoute("6,2,5,4"));
        state.mTurn = 1;
      }
      ChessRoute r = loader.getRoute(notes[i], state);
      // A null route means the note cannot be read; 车一平二 is ambiguous with two rooks on file one.
      assertEquals(notes[i], routes[i] == null ? null : new ChessRoute(routes[i]).toString(),
          r == null ? null : r.toString());
    }
  }

  @Test
  public void route2TextNamesEachKindOfMoveForBothSides() {
    // Route2Text is the inverse of getRoute. A red advance lowers the row and a black advance
    // raises it, so "9,8,7,8" reads 车一进二 and "7,8,8,8" reads 车一退一.
    Route2Text text = new Route2Text();
    String[] routes = { "7,7,7,4", "0,7,2,6", "9,8,7,8", "2,1,2,4", "7,8,8,8", "2,6,0,7",
        "9,6,7,8", "0,8,1,8", "7,8,9,6", "1,8,0,8" };
    String[] notes = { "炮二平五", "马８进７", "车一进二", "炮２平５", "车一退一", "马７退８",
        "相三进一", "车９进１", "相一退三", "车９退１" };
    for (int i = 0; i < routes.length; i++) {
      assertEquals(notes[i], text.getText(new ChessRoute(routes[i])));
    }
  }

  @Test
  public void xqfLoaderUnscramblesAndRefusesFilesThatAreNotXqf() throws Exception {
    ArrayList<HashMap<String, Object>> plain = new ArrayList<>();
    ArrayList<HashMap<String, Object>> scrambled = new ArrayList<>();
    Context app = RuntimeEnvironment.getApplication();
    XqfLoader v10 = new XqfLoader(app, write(new File(dir, "a.xqf"), xqf(false)).getPath());
    XqfLoader v18 = new XqfLoader(app, write(new File(dir, "b.xqf"), xqf(true)).getPath());
    // Both versions must yield the same start position and the same steps and comments.
    assertTrue(v10.load(plain) && v18.load(scrambled));
    assertEquals(v10.mInitData, v18.mInitData);
    // The plain steps are the failure message, to show what was expected.
    assertEquals(plain.toString(), 2, scrambled.size());
    for (int i = 0; i < 2; i++) {
      assertEquals(plain.get(i).get("step"), scrambled.get(i).get("step"));
      assertEquals(plain.get(i).get("comment"), scrambled.get(i).get("comment"));
    }
    assertEquals("马８进７", scrambled.get(1).get("step"));
    assertEquals("中炮", scrambled.get(0).get("comment"));

    // 0x3ff bytes stop one short of the end of the fixed area, so this file is cut before any
    // record.
    byte[] cut = Arrays.copyOf(xqf(false), 0x3ff);
    for (byte[] bad : new byte[][] { PGN.getBytes(), cut }) {
      XqfLoader loader = new XqfLoader(null, write(new File(dir, "c.xqf"), bad).getPath());
      // A rejected file must return false and leave both the step list and the init data empty; a
      // missing file returns false as well.
      assertFalse(loader.load(plain = new ArrayList<>()));
      assertTrue(plain.isEmpty());
      assertNull(loader.mInitData);
    }
    assertFalse(new XqfLoader(null, dir + "/none.xqf").load(plain));
  }
}
