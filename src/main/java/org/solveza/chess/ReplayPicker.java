/*
 * Keeps the path on display in mCurrentDir, which can be a folder or a zip file. onResume fills
 * the list for that path. Each tap either changes mCurrentDir and refills the list, or starts
 * Replay with the chosen path. updateList and updateListForZip both rebuild mItemList, put an
 * up-one-level row first unless the path is the top folder, and set a fresh adapter whose binder
 * paints each row's color. Below the top folder, row 0 is always that up row, which is how
 * onItemClick recognizes it.
 */
package org.solveza.chess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Browses the game folder under external storage. It lists folders and pgn, txt, xqf and zip
 * files, and opens a zip like a folder of its pgn and xqf entries.
 */
public class ReplayPicker extends Activity
  implements AdapterView.OnItemClickListener {

  /**
   * Rows of the current list. Each row has "text" for the name, "image" for an icon resource and
   * "color" for its background.
   */
  ArrayList<HashMap<String, Object>> mItemList = null;
  String mCurrentDir = null;

  TextView mDirView;

  /**
   *  @brief  Displayed item must be folder or pgn/txt/xqf/zip file
   */
  FileFilter mFilter = new FileFilter() {
    public boolean accept(File f) {
      boolean flag = false;

      // Hidden entries are dropped before the folder and suffix checks.
      if (f.isHidden()) {
        flag = false;
      } else if (f.isDirectory()) {
        flag = true;
      } else {
        String filename = f.getName();

        // matches() must match the whole suffix, so "pgn" passes but "pgnx" does not.
        if (isFileType(filename, "pgn|txt|xqf|zip")) {
          flag = true;
        }
      }

      return flag;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.picker);

    mItemList = new ArrayList<HashMap<String, Object>>();

    mDirView = findViewById(R.id.picker_directory);
    ListView list = findViewById(R.id.picker_list);
    list.setOnItemClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Only the first resume sets the top folder, so returning from Replay keeps the folder that
    // was open.
    if (mCurrentDir == null) {
      // current dir must be a sub dir of the ext storage dir
      mCurrentDir = Environment.getExternalStorageDirectory().toString();
      mCurrentDir += File.separator;
      mCurrentDir += getString(R.string.dir_name);
    }

    updateList(mCurrentDir);
  }

  public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
    HashMap<String, Object> map = mItemList.get(pos);

    String newDir;

    // Moving up cuts the path at its last separator, so ".../games/old" becomes ".../games".
    if (pos == 0 && !isInTopDir(mCurrentDir)) {
      int indx = mCurrentDir.lastIndexOf(File.separator);
      newDir = mCurrentDir.substring(0, indx);
    }  else {
      String subdir = (String)map.get("text");
      newDir = mCurrentDir + File.separator + subdir;
    }

    File file = new File(newDir);

    if (file.isDirectory()) {
      mCurrentDir = newDir;
      updateList(mCurrentDir);
    } else {
      String filename = file.getName();
      // A zip is opened like a folder. A file inside a zip gets a path such as
      // ".../set.zip/a.pgn", which is not a directory or a zip, so it goes to Replay.
      if (isZipFile(filename)) {
        mCurrentDir = newDir;
        updateList(mCurrentDir);
      } else {
        Intent intent = new Intent(this, Replay.class);
        intent.putExtra("filename", newDir);
        startActivity(intent);
      }
    }
  }

  boolean isInTopDir(String path) {
    // Builds the same path as onResume, with "/" as the separator, and needs an exact string
    // match.
    String dirname = Environment.getExternalStorageDirectory().toString() + "/"
      + getString(R.string.dir_name);

    return path.equals(dirname);
  }

  boolean isFileType(String filename, String type) {
    String suffix = filename.substring(filename.lastIndexOf('.')+1);
    return suffix.toLowerCase().matches(type);
  }

  boolean isZipFile(String filename) {
    return isFileType(filename, "zip");
  }
    
  /**
   * @brief  update the list box based on the directory
   *
   * @param  path   current direcory
   */
  void updateList(String path) {

    // A zip path is listed from its entries instead of with listFiles.
    if (isZipFile(path)) {
      updateListForZip(path);
      return;
    }

    int count = 0;

    mDirView.setText(path);

    mItemList.clear();

    // first item in list is to go up one level
    if (!isInTopDir(path)) {
      HashMap<String, Object> map = new HashMap<String, Object>();
      map.put("text", getString(R.string.up_one_level));
      map.put("image", R.drawable.folder_up);
      map.put("color", 0xffc0c0c0);
      mItemList.add(map);

      // count starts at 1 after the up row, so the color alternation continues from it.
      ++count;
    }

    File rootDir = new File(path);
    // listFiles returns null if the path cannot be listed, and then only the up row is shown.
    File children[] = rootDir.listFiles(mFilter);

    if (children != null) {
      // sort: folder and zip file before pgn/xqf file; then in lexical order
      Arrays.sort(children, new Comparator<File>() {
        public int compare(File file1, File file2) {
          int result = 0;

          if (file1.isDirectory() || isZipFile(file1.getName())) { // file1 is folder or ZIP
            if (!file2.isDirectory() && !isZipFile(file2.getName())) {
              result = -1;  // folder or zip before file
            }
            else {   // both are folder or zip
              result = file1.getName().compareTo(file2.getName());
            }
          } else {  // file1 is PGN or XQF file
            if (file2.isDirectory() || isZipFile(file2.getName())) { // folder or zip before file
              result = 1;
            }
            else if (file2.isFile() && !isZipFile(file2.getName())) {  // both file
              result = file1.getName().compareTo(file2.getName());
            } else {
              result = 1;   // file1 after anything else
            }
          } 

          return result;
        }
      });  

      for (File f : children) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("text", f.getName());

        if (isZipFile(f.getName())) {
          map.put("image", R.drawable.folder_zip);
        }
        else if (f.isFile()) {
          map.put("image", R.drawable.ic_chess);
        } else {
          map.put("image", R.drawable.folder);
        }

        map.put("color", (count++)%2 == 0 ? 0xffc0c0c0 : 0xffd0d0d0);
            
        mItemList.add(map);
      }
    }

    SimpleAdapter adapter = new SimpleAdapter(this,
      mItemList, R.layout.picker_item,
      new String[] { "text", "image", "color" },
      new int[] { R.id.item_text, R.id.item_icon, R.id.picker_item });

    adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
      public boolean setViewValue(View view, Object data, String textRepresentation) {
        boolean flag = false;

        // Only the Integer color on the TableRow is handled here. The Integer icon goes to the
        // image view through SimpleAdapter's default binding.
        if (view instanceof TableRow && (data instanceof Integer)) {
          TableRow item = (TableRow)view;
          item.setBackgroundColor((Integer)data);
          flag = true;
        }

        return flag;
      }
    });

    ListView list = findViewById(R.id.picker_list);

    list.setAdapter(adapter);
  }

  /**
   * @brief  list all the pgn/xqf files in this zip file
   * @param  path  file path of the zip file 
   */
  void updateListForZip(String path) {

    int count = 0;

    mDirView.setText(path);

    mItemList.clear();

    // first item in list is to go up one level
    if (!isInTopDir(path)) {
      HashMap<String, Object> map = new HashMap<String, Object>();
      map.put("text", getString(R.string.up_one_level));
      map.put("image", R.drawable.folder_up);
      map.put("color", 0xffc0c0c0);
      mItemList.add(map);

      ++count;
    }

    try {
      ZipFile zipFile = new ZipFile(path);
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while(entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        if (!entry.isDirectory()) {
          String filename = entry.getName();

          // Inside a zip only pgn and xqf entries are listed, not txt.
          if (isFileType(filename, "pgn|xqf")) {
            int i;
            // Inserts each entry before the first listed name that sorts after it. For example,
            // "b.pgn" followed by "a.xqf" gives rows up, "a.xqf", "b.pgn".
            for (i=1; i<mItemList.size(); i++) {
              Map<String, Object> map = mItemList.get(i);
              String s = (String)map.get("text");

              if (filename.compareTo(s) < 0) {
                break;
              }
            }

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text", filename);
            map.put("image", R.drawable.ic_chess);
            map.put("color", (count++)%2 == 0 ? 0xffc0c0c0 : 0xffd0d0d0);

            mItemList.add(i, map);
          }
        }
      }
      zipFile.close();
    } catch (Exception e) {
      // On a read error the list keeps whatever rows were added before it.
      Log.d("chess", "" + e);
    }

    // Insertion shifts rows, so the colors are set again by final index to keep them alternating.
    for (int i=1; i<mItemList.size(); i++) {
      Map<String, Object> map = mItemList.get(i);
      map.put("color", i%2 == 0 ? 0xffc0c0c0 : 0xffd0d0d0);
    }

    SimpleAdapter adapter = new SimpleAdapter(this,
      mItemList, R.layout.picker_item,
      new String[] { "text", "image", "color" },
      new int[] { R.id.item_text, R.id.item_icon, R.id.picker_item });

    adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
      public boolean setViewValue(View view, Object data, String textRepresentation) {
        boolean flag = false;

        if (view instanceof TableRow && (data instanceof Integer)) {
          TableRow item = (TableRow)view;
          item.setBackgroundColor((Integer)data);
          flag = true;
        }

        return flag;
      }
    });

    ListView list = findViewById(R.id.picker_list);

    list.setAdapter(adapter);
  }

}
