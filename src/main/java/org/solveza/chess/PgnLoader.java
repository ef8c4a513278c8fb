/*
 * Reads a move list line by line and turns each numbered line into one or two item maps carrying
 * the move number, a shading colour, a ChessRoute and its text from Route2Text. Lines holding '['
 * are skipped. The first malformed line ends loading with true and keeps the items already added,
 * while an exception returns false. getRoute(String) turns the letter-digit coordinates into board
 * points.
 */
package org.solveza.chess;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class PgnLoader extends Loader{

  Route2Text mConverter = new Route2Text();

  public PgnLoader(Context context, String filename){
    mContext = context;
    mFilename = filename;
  }

  @Override
  public boolean load(ArrayList<HashMap<String, Object>> items){
    BufferedReader br = null;
    try {
      String line;
      br = new BufferedReader(new InputStreamReader(open()));
      while((line = br.readLine()) != null){
        if(line.indexOf('[') != -1)continue;
        // Accepts a number, a dot and one or two moves, e.g. "12. H2-E2 B9-C7".
        boolean good = line.matches("[0-9]+\\. *[A-Z][0-9]\\-[A-Z][0-9] +[A-Z][0-9]\\-[A-Z][0-9]");
        if(!good){
          good = line.matches("[0-9]+\\. *[A-Z][0-9]\\-[A-Z][0-9] *");
        }
        if(!good) {
          Log.d("chess", "invalid step: "+line);
          return true;
        }
        // That example splits into "12", "H2-E2" and "B9-C7"; trailing spaces produce no empty
        // field.
        String[] fields = line.split("\\. *| +");
        int field_num = fields.length;
        if(field_num != 2 && field_num != 3){
          Log.d("chess", "invalid step: "+line);
          return true;
        }

        {
          HashMap<String,Object> step = new HashMap<String,Object>();
          step.put("num", fields[0] + "A");
          step.put("color", 0xffc0c0c0);
          step.put("route", getRoute(fields[1]));
          step.put("step", mConverter.getText(getRoute(fields[1])));
          items.add(step);
        }

        if(field_num == 3) {
          HashMap<String,Object> step = new HashMap<String,Object>();
          // The second move of the line gets suffix B and a lighter grey than the first.
          step.put("num", fields[0] + "B");
          step.put("color", 0xffd0d0d0);
          step.put("route", getRoute(fields[2]));
          step.put("step", mConverter.getText(getRoute(fields[2])));
          items.add(step);
        }
      }
      return true;
    } catch (Exception e) {
      Log.d("chess", "e: "+e);
      e.printStackTrace();
    } finally {
      try {
        if(br != null) br.close();
      } catch (IOException e) {
        Log.d("chess", "e: "+e);
      }
    }
    return false;
  }
  /**
   * The digit counts down from '9' and the letter up from 'A'. "H2-E2" gives from (7,7)
   * and to (7,4).
   */
  public ChessRoute getRoute(String step){
    String part;
    int dot_pos = step.indexOf('.');
    if(dot_pos != -1){
      part = step.substring(dot_pos+1);
    }
    else{
      part = step;
    }
    // Bytes 0 and 1 are the from letter and digit, 3 and 4 the to pair; "B9-C7" gives from (0,1)
    // and to (2,2).
    byte[] c = part.getBytes();
    Point from = new Point('9'-c[1], c[0]-'A');
    Point to = new Point('9'-c[4], c[3]-'A');
    return new ChessRoute(from, to);
  }
  @Override
  public ChessRoute getRoute(String route, ChessState chess){
    // The two-argument lookup yields no route in this loader.
    return null;
  }

}
