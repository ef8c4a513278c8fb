/*
 * Wraps a native engine loaded from the library "ai", and its public methods forward to the native
 * calls. init(AssetManager) keeps the asset manager, which loadBook needs in order to pass the
 * bytes of book.dat to native fill. getRoute unpacks the engine's packed move into a route.
 */
package org.solveza.chess;

import android.content.res.AssetManager;
import android.graphics.Point;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class SmartAi extends ChessAi {

    static {
        System.loadLibrary("ai");
    }

    AssetManager mAsset;

    public void init(AssetManager asset)
    {
        mAsset = asset;
        init();
    }

    public void resetGame()
    {
        reset();
    }

    public ChessRoute getRoute(ChessState state)
    {
        // The low byte holds the source and the next byte the target. Each byte has row + 3 in its
        // high nibble and column + 3 in its low nibble, so 0x3B decodes to (0, 8). The state
        // argument is not read.
        int chessRoute = getRoute();
        int from = (chessRoute >> 0) & 0xff;
        int to = (chessRoute >> 8) & 0xff;
        ChessRoute route = new ChessRoute(
                new Point((from >> 4) - 3, (from & 0xf)  -3), new Point((to >> 4) - 3, (to & 0xf) - 3));
        return route;
    }

    public int move(ChessRoute route)
    {
        Log.d("chess", String.format("postMove((%d, %d) -> (%d, %d)",
                    route.mFrom.x, route.mFrom.y, route.mTo.x, route.mTo.y));
        return move(route.mFrom.x, route.mFrom.y, route.mTo.x, route.mTo.y);
    }

    public void retreatStep()
    {
        retreat();
    }

    void loadBook()
    {
        try {
            // This depends on init(AssetManager) having set mAsset first.
            InputStream is = mAsset.open("book.dat");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            Log.d("chess", "fill in Ai");
            fill(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    native void init();

    native void reset();

    native int move(int fromRow, int fromCol, int toRow, int toCol);

    native int getRoute();

    native int fill(byte[] buffer);

    native void retreat();
}
