/*
 * Reads a plain-text game record into display rows and turns single move strings in Chinese chess
 * notation into board routes. load opens mFilename and lets getEncoding choose between UTF-8 and
 * GBK. It then skips header and comment lines and splits each move line into a move number plus
 * one or two move strings, each becoming a map with num, step, color and a null route. getRoute
 * handles one such step against a given ChessState. It reads the direction word, the final column
 * or distance character and the piece name, then finds the source square among the pieces of the
 * side to move. It returns the route only when that piece's goValidWithCheck accepts the
 * destination.
 */
package org.solveza.chess;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TxtLoader extends Loader {

    ChessState mState;

    /**
     * Sets the inherited context and the file path that load opens.
     */
    public TxtLoader(Context context, String filename)
    {
        mContext = context;
        mFilename = filename;
        mState = new ChessState();
    }

    /**
     * The stream must support mark and reset, which the BufferedInputStream from load does. The
     * first bytes are compared with the UTF-8 encoding of U+FEFF, the byte order mark EF BB BF. On
     * a full match those bytes stay consumed, so the reader never sees the mark. On the first
     * mismatch the stream is reset to its start and GBK is chosen, and any exception also gives
     * GBK.
     */
    String getEncoding(InputStream fis)
    {
        String result;
        try {
            byte[] utf8 = ("\ufeff").getBytes("UTF-8");
            fis.mark(utf8.length);
            for (byte o : utf8) {
                int read = fis.read();
                Log.d("chess", String.format("in=%02x, read=%02x", o, read));
                // The mask turns the signed byte into the 0 to 255 range that read() returns; for
                // example, 0xEF as a byte is -17 and becomes 239. On an empty file read() returns
                // -1, which never matches.
                if ((o & 0xff) != read) {
                    fis.reset();
                    result = "GBK";
                    return result;
                }
            }
            result = "UTF-8";
        } catch (Exception e) {
            warn("e: " + e);
            result = "GBK";
        }
        return result;
    }

    /**
     * Rows are appended to the caller's list as they are parsed. retval becomes true once the loop
     * ends without an exception, including when it stops early at an invalid line, so rows read up
     * to that point are kept.
     */
    @Override
    public boolean load(ArrayList<HashMap<String, Object>> result)
    {
        boolean retval = false;
        BufferedReader reader = null;
        try {
            InputStream fis = new BufferedInputStream(new FileInputStream(mFilename));
            reader = new BufferedReader(new InputStreamReader(fis, getEncoding(fis)));
            String line;
            String regex1 = "（.*（";
            String regex2 = "（[一-龥]+（";
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                Log.d("chess", line);
                // Lines containing '[' or a full-width opening parenthesis carry no
                // moves and are skipped.
                if (line.indexOf('[') != -1) {
                    continue;
                }

                if (line.matches(regex1)) {
                    Log.d("chess", "match regex");
                    continue;
                }
                if (line.matches(regex2)) {
                    Log.d("chess", "match regex2");
                    continue;
                }
                if (line.indexOf('（') != -1) {
                    Log.d("chess", "found (");
                    continue;
                }
                // The split is on a single space or on ". ". For example, "1. 炮二平五 马８进７" gives
                // three tokens: the number, then one move for each side. A line holding only the
                // number and one move gives two tokens.
                String steps[] = line.trim().split(" |\\. ");
                int size = steps.length;
                // Any other token count, such as one caused by extra spaces, ends reading of the
                // whole file rather than skipping the line.
                if (size != 2 && size != 3) {
                    Log.d("chess", "invalid step: " + line); 
                    break;
                }

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("num", steps[0]);
                map.put("step", steps[1]);
                // The opaque grey for the first move of a line differs from the one for the second
                // move. route is left null, and load never calls getRoute.
                map.put("color", 0xffc0c0c0); 
                map.put("route", null);
                result.add(map);

                if (size == 3) {
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("num", steps[0]);
                    map2.put("step", steps[2]);
                    map2.put("color", 0xffd0d0d0); 
                    map2.put("route", null);
                    result.add(map2);
                }
            }
            retval = true;
        } catch (Exception e) {
            Log.d("chess", "e: " + e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.d("chess", "e: " + e);
            }
        }
        return retval;
    }

    /**
     * The tables are indexed by side. For turn 0, a full-width digit n is column n - 1, and for
     * turn 1 the numerals run mirrored, so "九" is column 0 and "一" is column 8. A numeral's
     * distance is its index modulo 10. categoryNames is read from turn * MAX_CATEGORY, so its
     * order within each side must follow the category numbers. The returned Point uses x as the
     * row and y as the column.
     */
    public ChessRoute getRoute(String step, ChessState state)
    {
        String categoryNames[] = {"将", "士", "象", "马", "车", "炮", "卒", "帅", "仕", "相", "马", "车", "炮", "兵" };
        String colNames[] = {
            "１", "２", "３", "４", "５", "６", "７", "８", "９",
            "九", "八", "七", "六", "五", "四", "三", "二", "一" };
        String rowNames[] = {
            "０", "１", "２", "３", "４", "５", "６", "７", "８", "９",
            "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" 
        };
        String directionNames[] = { "平", "进", "退" };
        String QIAN = "前";
        String ZHONG = "中";
        String HOU = "后";
        int i;
        int direction;
        int category;
        int src_row = -1;
        int src_col = -1;
        int tmp;
        int dst_row = -1;
        int dst_col;
        int inc;
        int factor;
        boolean isSecondCol = false;
        int turn = state.mTurn;

        Log.d("chess", "hmmm, get route for " + step);

        // tokenize the direction
        int offset = 2;
        for (i = 0; i < 3; i++) {
            if (step.substring(offset, 3).equals(directionNames[i])) {
                break;
            }
        }
        if (i != 3) {
            direction = i; 
        } else {
            isSecondCol = true;
            offset++;
            for (i = 0; i < 3; i++) {
                if (step.substring(offset, 4).equals(directionNames[i])) {
                    break;
                }
            }
            if (i == 3) {
                warn("cant match direction");
                return null;
            }
            direction = i; 
        }
        // offset now points at the last character, which holds the target column or the distance.
        offset++;

        Log.d("chess", "direction: " + direction);

        // tokenize the destination column
        for (i = turn * 9; i < turn * 9 + 9; i++) {
            if (step.substring(offset, offset + 1).equals(colNames[i])) {
                break;
            }
        }
        if (i == turn * 9 + 9) {
            warn("cant match dest col");
            return null;
        }
        dst_col = i % 9;
        Log.d("chess", "dst_col: " + dst_col);

        // tokenize increment
        for (i = turn * 10; i < turn * 10 + 10; i++) {
            if (step.substring(offset, offset + 1).equals(rowNames[i])) {
                break;
            }
        }
        if (i == turn * 10 + 10) {
            warn("cant match increment");
            return null;
        }
        inc = i % 10;

        // factor sets which way the row index moves for the direction words at indices 1 and 2:
        // upward for BLACK and downward for the other side.
        if (turn == ChessState.BLACK) {
            factor = 1;
        } else {
            factor = -1;
        }
        // If the first character is a piece name, the step has the form piece, column, direction,
        // number. Otherwise the first character is a position word, and the piece name is looked
        // up in the second character.
        for (i = turn * ChessState.MAX_CATEGORY; i < turn * ChessState.MAX_CATEGORY + ChessState.MAX_CATEGORY; i++) {
            if (step.substring(0, 1).equals(categoryNames[i])) {
                break;
            }
        }
        if (i != turn * ChessState.MAX_CATEGORY + ChessState.MAX_CATEGORY) {
            category = i % ChessState.MAX_CATEGORY;
            Log.d("chess", "category: " + category);


            // find source col
            for (i = turn * 9; i < turn * 9 + 9; i++) {
                if (step.substring(1, 2).equals(colNames[i])) {
                    break;
                }
            }
            // The modulo folds the matched table index into a column from 0 to 8.
            src_col = i % 9;
            Log.d("chess", "src_col: " + src_col);

            // find source row
            for (i = turn * 16; i < turn * 16 + 16; i++) {
                ChessPiece piece = state.mPiece[i];
                if (!piece.mAlive) {
                    continue;
                }
                if (piece.mCategory != category) {
                    continue;
                }
                // For SHI and XIANG, the first live piece whose resulting move passes
                // goValidWithCheck is taken. For the rest, it is the first live piece on the
                // source column. If none qualifies, src_row stays -1 and the range check below
                // returns null.
                if (category == ChessState.SHI || category == ChessState.XIANG) {
                    src_row = piece.mPosition.x;
                    tmp = 1;
                    if (category == ChessState.XIANG) {
                        tmp = 2;
                    }
                    if (direction == 1) {
                        dst_row = src_row + tmp * factor;
                    } else if (direction == 2) {
                        dst_row = src_row - tmp * factor;
                    } 
                    if (piece.goValidWithCheck(dst_row, dst_col)) {
                        break;
                    }
                } else if (piece.mPosition.y == src_col) {
                    src_row = piece.mPosition.x;
                    break;
                }
            }
            Log.d("chess", "src_row: " + src_row);
        } else {
            for (i = turn * ChessState.MAX_CATEGORY; i < turn * ChessState.MAX_CATEGORY + ChessState.MAX_CATEGORY; i++) {
                if (step.substring(1, 2).equals(categoryNames[i])) {
                    break;
                }
            }
            if (i == turn * ChessState.MAX_CATEGORY + ChessState.MAX_CATEGORY) {
                warn("fallback category failed");
                return null;
            }

            category = i % ChessState.MAX_CATEGORY;
            Log.d("chess", "fallback category: " + category);

            if (isSecondCol) {
                // find source col, after the position word and the piece name
                for (i = turn * 9; i < turn * 9 + 9; i++) {
                    if (step.substring(2, 3).equals(colNames[i])) {
                        break;
                    }
                }
                src_col = i % 9;
                Log.d("chess", "src_col: " + src_col);
            }

            // This holds the source rows of the candidate pieces, at most five.
            int list[] = new int[5];
            int count = 0;
            int col = -1;
            // When the column is unknown and the piece is not BING, every live piece of that
            // category is collected and col ends as the column of the last one found, so the
            // pieces are taken to share a column. When the column is known, only pieces on that
            // column are collected.
            if (category != ChessState.BING || src_col != -1) {
                for (i = turn * 16; i < turn * 16 + 16; i++) {
                    ChessPiece piece = state.mPiece[i];
                    if (!piece.mAlive) {
                        continue;
                    }
                    if (piece.mCategory != category) {
                        continue;
                    }
                    if (category == ChessState.BING && src_col == -1) {
                        continue;
                    }
                    if (src_col == -1) {
                        col = piece.mPosition.y;
                        list[count++] = piece.mPosition.x;
                    }
                    if (src_col != -1 && piece.mPosition.y == src_col) {
                        list[count++] = piece.mPosition.x;
                    }
                }
                if (src_col == -1) {
                    src_col = col;
                }
            } else {
                // For BING with no known column, columns are scanned left to right, stopping at
                // the first one holding at least two live BING pieces of the side to move.
                for (int c = 0; c < 9; c++) {
                    count = 0;
                    for (int r = 0; r < 10; r++) {
                        // mIndex maps a square to a piece index or EMPTY, and idx / 16 gives that
                        // piece's side. If no column holds two BING pieces, count is left with
                        // column 8's total and src_col with the column of the last BING seen.
                        int idx = state.mIndex[r][c];
                        if (idx != ChessState.EMPTY) {
                            ChessPiece piece = state.mPiece[idx];
                            if (!piece.mAlive) {
                                continue;
                            }
                            if (piece.mCategory == ChessState.BING && idx / 16 == turn) {
                                src_col = piece.mPosition.y;
                                list[count++] = piece.mPosition.x;
                            }
                        }
                    }
                    if (count >= 2) {
                        break;
                    }
                }
            }

            // Rows are sorted ascending, so for side 0 "前" picks the highest row and "后" the
            // lowest. With more than three pieces, a numeral from "一" on maps to index count - 1
            // - (i - 11); "一" gives the highest row.
            Arrays.sort(list, 0, count);
            String p = step.substring(0, 1);
            int index;
            // Example for turn 0: with rows [3, 6], the position word "前" selects index 1, which
            // is row 6, and "后" selects row 3.
            if (count == 2) {
                if (p.equals(QIAN)) {
                    index = 1;
                } else if (p.equals(HOU)) {
                    index = 0;
                } else {
                    warn(String.format("invalid pos: %s, only 2 elements", p));
                    return null;
                }
            } else if (count == 3) {
                if (p.equals(QIAN)) {
                    index = 2;
                } else if (p.equals(ZHONG)) {
                    index = 1;
                } else if (p.equals(HOU)) {
                    index = 0;
                } else {
                    warn(String.format("invalid pos: %s, only 3 elements", p));
                    return null;
                }
            } else {
                // A count of 0 or 1 ends up here and gives null. For count 4, "二" matches at i =
                // 12, so index = 4 - 1 - 1 = 2.
                if (count <= 3) {
                    warn(String.format("invalid pos: %s, only 1 elements", p));
                    return null;
                }
                for (i = 11; i < 11 + count; i++) {
                    if (p.equals(rowNames[i])) {
                        break;
                    }
                }
                if (i == 11 + count) {
                    warn(String.format("invalid pos: %s, more than 3 elements", p));
                    return null;
                }
                index = count - 1 - (i - 11);
            }
            // For RED the order is mirrored, so the same position word picks the opposite end of
            // the sorted rows.
            if (turn == ChessState.RED) {
                index = count - 1 - index;
            }
            src_row = list[index];
        }
        // When the piece name came first, SHI and XIANG already have dst_row from the search. Here
        // it is recomputed from the chosen source, and a sideways direction only logs a warning.
        switch (category) {
        case ChessState.SHI:
            if (direction == 1) {
                dst_row = src_row + factor * 1;
            } else if (direction == 2) {
                dst_row = src_row - factor * 1;
            } else {
                warn("invalid direction " + direction + " for shi");
            }
            break;
        case ChessState.XIANG:
            if (direction == 1) {
                dst_row = src_row + factor * 2;
            } else if (direction == 2) {
                dst_row = src_row - factor * 2;
            } else {
                warn("invalid direction " + direction + " for xiang");
            }
            break;
        case ChessState.MA:
            // A horse that changes column by one moves two rows, and otherwise one. From column 1
            // to column 2 it moves two rows, and from column 1 to column 3 it moves one.
            inc = 1;
            if (Math.abs(src_col - dst_col) == 1) {
                inc = 2;
            }
            if (direction == 1) {
                dst_row = src_row + inc * factor;
            } else if (direction == 2) {
                dst_row = src_row - inc * factor;
            } else {
                warn("invalid direction " + direction + " for ma");
            }
            break;
        case ChessState.JIANG:
        case ChessState.CHE:
        case ChessState.PAO:
        case ChessState.BING:
            // A sideways move keeps the row and uses the last character as the target column. A
            // forward or backward move uses that character as a distance along the source column,
            // so dst_col is reset to src_col.
            if (direction == 0) {
                dst_row = src_row;
            } else if (direction == 1) {
                dst_row = src_row + inc * factor;
                dst_col = src_col;
            } else if (direction == 2) {
                dst_row = src_row - inc * factor;
                dst_col = src_col;
            } else {
                warn("unknown direction: " + direction);
            }
            break;
        default:
            warn("unkown category: " + category);
            break;
        }
        Log.d("chess", String.format("step: [%s], route: (%d, %d) -> (%d, %d)", step, src_row, src_col, dst_row, dst_col));
        // This also catches a src_row that was never set and stayed -1.
        if (src_row < 0 || src_row > 9 || src_col < 0 || src_col >= 9) {
            return null;
        }

        ChessRoute route;
        int idx = state.mIndex[src_row][src_col];
        // The source square must hold a piece whose goValidWithCheck accepts the destination;
        // otherwise the step gives null.
        if (idx != ChessState.EMPTY && state.mPiece[idx].goValidWithCheck(dst_row, dst_col)) {
            route = new ChessRoute(new Point(src_row, src_col), new Point(dst_row, dst_col));
        } else {
            route = null;
        }
        return route;
    }

    /**
     * Sends parse failures to the same "chess" debug log used everywhere else.
     */
    void warn(String message)
    {
        Log.d("chess", message);
    }
}
