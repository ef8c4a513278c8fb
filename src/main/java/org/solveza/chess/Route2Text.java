package org.solveza.chess;

/**
 * Keeps its own ChessState. getText must be called once per route in game order, because it reads
 * the board and then applies the route.
 */
public class Route2Text {

  private ChessState mState;

  public Route2Text() {
    mState = new ChessState();
  }

  public void initBoard(String initData) {
    mState.initBoard(initData);
  }

  public String getText(ChessRoute r) {

    String[] direction = {
      "\u5e73",  // horizontal 
      "\u8fdb",  // forward
      "\u9000"   // backward
    };

    int src_x = r.mFrom.x;
    int src_y = r.mFrom.y;

    int dst_x = r.mTo.x;
    int dst_y = r.mTo.y;

    // The piece is looked up before the move, so the source square must hold a piece.
    int pieceIndex = mState.mIndex[src_x][src_y];

    int category = mState.mPiece[pieceIndex].mCategory;

    String text = "";

    // Each side has its own name and number tables. Forward means dst_x < src_x for red and
    // dst_x > src_x for the other side.
    if (mState.mTurn == ChessState.RED) {

      String[] NameRed = {
        "\u5e05",
        "\u4ed5",
        "\u76f8",
        "\u9a6c",
        "\u8f66",
        "\u70ae",
        "\u5175",
      };

      text += NameRed[category];

      String[] SrcNumRed = {
        "\u4e5d", 
        "\u516b", 
        "\u4e03", 
        "\u516d", 
        "\u4e94", 
        "\u56db", 
        "\u4e09", 
        "\u4e8c", 
        "\u4e00", 
      };

      text += SrcNumRed[src_y];

      // SHI, XIANG and MA give the destination column, not a distance.
      if (category == ChessState.SHI || category == ChessState.XIANG || category == ChessState.MA) {
        if (dst_x < src_x) {
          text += direction[1];
        } else {
          text += direction[2];
        }

        text += SrcNumRed[dst_y];

      } else {

        String[] DstNumRed = {
          "\u5341",
          "\u4e00",
          "\u4e8c",
          "\u4e09", 
          "\u56db", 
          "\u4e94", 
          "\u516d", 
          "\u4e03", 
          "\u516b", 
          "\u4e5d", 
        };

        // Vertical moves give the row distance as the table index; for example src_x 7 to dst_x 4
        // for red uses index 3. A move within the same row gives the destination column.
        if (dst_x < src_x) {
          text += direction[1];
          text += DstNumRed[src_x-dst_x];
        } else if (dst_x > src_x) {
          text += direction[2];
          text += DstNumRed[dst_x-src_x];
        } else {
          text += direction[0];
          text += SrcNumRed[dst_y];
        }
      }
    } else {

      String[] NameBlack = {
        "\u5c06",
        "\u58eb",
        "\u8c61",
        "\u9a6c",
        "\u8f66",
        "\u70ae",
        "\u5352",
      };

      text += NameBlack[category];

      String[] SrcNumBlack = {
        "\uff11",
        "\uff12",  
        "\uff13",  
        "\uff14", 
        "\uff15", 
        "\uff16", 
        "\uff17", 
        "\uff18", 
        "\uff19", 
      };

      text += SrcNumBlack[src_y];

      if (category == ChessState.SHI || category == ChessState.XIANG || category == ChessState.MA) {

        if (dst_x > src_x) {
          text += direction[1];
        } else {
          text += direction[2];
        }

        text += SrcNumBlack[dst_y];

      } else {

        String[] DstNumBlack = {  
          "\uff10", 
          "\uff11",  
          "\uff12",  
          "\uff13", 
          "\uff14", 
          "\uff15", 
          "\uff16", 
          "\uff17", 
          "\uff18", 
          "\uff19", 
        };

        if (dst_x > src_x) {
          text += direction[1];
          text += DstNumBlack[dst_x-src_x];
        } else if (dst_x < src_x) {
          text += direction[2];
          text += DstNumBlack[src_x-dst_x];
        } else {
          text += direction[0];
          text += SrcNumBlack[dst_y];
        }
      }
    }

    // Applying the route keeps this board in step for the next call.
    mState.go(r);

    return text;
  }
}   // end of Route2Text
