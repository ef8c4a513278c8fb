/*
 * Base for game-record loaders: subclasses set mContext and mFilename, fill a list of item maps in
 * load, and read the record through open, which reads either a plain file or one entry inside a
 * zip archive.
 */
package org.solveza.chess;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipFile;

public abstract class Loader {

  public String mFilename = null;
  public String mInitData = null;
  public String mInfo = null;
  public abstract boolean load(ArrayList<HashMap<String, Object>> items);
  public abstract ChessRoute getRoute(String route, ChessState chess);
  Context mContext = null;

  /**
   * Opens mFilename, a plain path or "<archive>.zip/<entry>".
   */
  InputStream open() throws IOException {
    String zip_suffix = ".zip";
    // Case-insensitive search for the first ".zip"; "games/set.ZIP/a.pgn" splits into archive
    // "games/set.ZIP" and entry "a.pgn", with the separator after the suffix skipped.
    int zip_pos = mFilename.toLowerCase().indexOf(zip_suffix);
    if(zip_pos == -1){
      return new FileInputStream(mFilename);
    }
    // path of the form "<archive>.zip/<entry>"
    String zip_filename = mFilename.substring(0,
        zip_pos+zip_suffix.length());
    String entry_filename = mFilename.substring(zip_filename.length()+1);
    final ZipFile zip_file = new ZipFile(zip_filename);
    // Closing the entry's stream closes the archive too.
    return new FilterInputStream(zip_file.getInputStream(zip_file.getEntry(entry_filename))) {
      @Override
      public void close() throws IOException {
        zip_file.close();
      }
    };
  }
}
