package org.solveza.chess;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads an XQStudio file: a 1024-byte header with the piece positions and the game texts, then the
 * move tree from 0x400, of which only the main line is loaded. From version 11 on the file is
 * scrambled with keys taken from the header; up to version 10 the keys are 0.
 */
public class XqfLoader extends Loader {

  Route2Text mConverter = new Route2Text();

  public XqfLoader(Context context, String filename) {
    mContext = context;
    mFilename = filename;
  }

  @Override
  public boolean load(ArrayList<HashMap<String, Object>> items) {
    try {
      InputStream in = open();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      try {
        while ((n = in.read(buf)) > 0) {
          out.write(buf, 0, n);
        }
      } finally {
        in.close();
      }
      byte[] b = out.toByteArray();
      if (b.length < 0x400 || b[0] != 'X' || b[1] != 'Q') {
        Log.d("chess", "not xqf: " + mFilename);
        return false;
      }

      int version = u(b, 2);
      int kxy = 0, kxyf = 0, kxyt = 0, krmk = 0;
      int[] f = new int[32];
      if (version >= 11) {
        kxy = (54 * u(b, 0x0d) * u(b, 0x0d) + 221) * u(b, 0x0d) & 0xff;
        kxyf = (54 * u(b, 0x0e) * u(b, 0x0e) + 221) * kxy & 0xff;
        kxyt = (54 * u(b, 0x0f) * u(b, 0x0f) + 221) * kxyf & 0xff;
        krmk = (u(b, 0x0c) * 256 + u(b, 0x0d)) % 32000 + 767;
        String s = "[(C) Copyright Mr. Dong Shiwei.]";
        for (int i = 0; i < 32; i++) {
          f[i] = s.charAt(i) & ((u(b, 0x0c + i % 4) & u(b, 3)) | u(b, 8 + i % 4));
        }
      }

      // Slots 0..15 are red R N B A K A B N R C C P P P P P and 16..31 black in the same order.
      // A slot byte is file*10+rank from red's bottom-left corner, and 90 or more is off the board.
      // ChessInit has black first in that order, then red's pawns, cannons and back rank, and its
      // "x*10+y" is row*10+column with red's back rank at row 9.
      int[] position = new int[32];
      for (int i = 0; i < 32; i++) {
        int v = (u(b, 0x10 + i) - kxy) & 0xff;
        int slot = (version >= 12) ? (i + kxy + 1) % 32 : i;
        int index = (slot >= 16) ? slot - 16 : (slot < 9) ? slot + 23 : (slot < 11) ? slot + 12
            : slot + 5;
        position[index] = (v >= 90) ? -1 : (9 - v % 10) * 10 + v / 10;
      }
      String init = "";
      for (int pos : position) {
        init += pos + ",";
      }
      mInitData = init;
      mConverter.initBoard(mInitData);

      // Each text is a length byte and GBK bytes, in a field of the given size.
      int[] labels = { R.string.title, R.string.event, R.string.date, R.string.site, R.string.red,
          R.string.black, R.string.rule_time, R.string.red_time, R.string.black_time,
          R.string.annotator, R.string.author };
      int[] offsets = { 0x50, 0xd0, 0x110, 0x120, 0x130, 0x140, 0x150, 0x190, 0x1a0, 0x1d0, 0x1e0 };
      int[] sizes = { 64, 64, 16, 16, 16, 16, 64, 16, 16, 16, 16 };
      String info = "";
      for (int i = 0; i < labels.length; i++) {
        int size = Math.min(u(b, offsets[i]), sizes[i] - 1);
        String text = new String(b, offsets[i] + 1, size, "GBK");
        if (text.length() > 0) {
          info += mContext.getString(labels[i]) + ": " + text + "\n";
        }
      }
      if (info.length() > 0) {
        mInfo = info;
      }

      for (int p = 0x400; p < b.length; p++) {
        b[p] -= f[p % 32];
      }
      // Records are stored depth first, so the main line is the root and the records right after
      // it, up to the first one without "next". The root holds no move.
      int p = 0x400;
      boolean next = true;
      for (int i = -1; next && p + 4 <= b.length; i++) {
        int from = (u(b, p) - 24 - kxyf) & 0xff;
        int to = (u(b, p + 1) - 32 - kxyt) & 0xff;
        int flag = u(b, p + 2);
        p += 4;
        next = (flag & ((version <= 10) ? 0xf0 : 0x80)) != 0;
        String comment = "";
        if ((version <= 10 || (flag & 0x20) != 0) && p + 4 <= b.length) {
          int size = (u(b, p) | u(b, p + 1) << 8 | u(b, p + 2) << 16 | u(b, p + 3) << 24) - krmk;
          p += 4;
          size = Math.max(0, Math.min(size, b.length - p));
          comment = new String(b, p, size, "GBK");
          p += size;
        }
        if (i < 0) {
          continue;
        }

        ChessRoute route = new ChessRoute(new Point(9 - from % 10, from / 10),
            new Point(9 - to % 10, to / 10));
        HashMap<String,Object> step = new HashMap<String,Object>();
        step.put("num", (i / 2 + 1) + ((i % 2 == 0) ? "A" : "B"));
        step.put("color", (i % 2 == 0) ? 0xffc0c0c0 : 0xffd0d0d0);
        step.put("route", route);
        step.put("step", mConverter.getText(route));
        if (comment.length() > 0) {
          step.put("comment", comment);
        }
        items.add(step);
      }
      return true;
    } catch (Exception e) {
      Log.d("chess", "e: " + e);
    }
    return false;
  }

  int u(byte[] b, int p) {
    return b[p] & 0xff;
  }

  @Override
  public ChessRoute getRoute(String route, ChessState chess) {
    return null;
  }
}
