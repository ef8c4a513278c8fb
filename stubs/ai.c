/*
 * Stand-in for SmartAi's native library "ai", the app's native engine, which is not part of this
 * source. It keeps its own board in ChessState's coordinates (row x 0..9 with black at the top,
 * column y 0..8), in step through init, reset, move and retreat. getRoute searches nothing: it
 * answers a legal move by each piece's rules for the side to move, taking the general when it
 * can, else the most valuable capture, else the first move it finds. fill only takes the book.
 */
#include <jni.h>
#include <ctype.h>
#include <string.h>

#define RED   1
#define BLACK 0
#define COLOR(p) ((p) >> 3)        /* a square holds 0, or (color << 3 | category + 1) */
#define CAT(p)   (((p) & 7) - 1)   /* ChessInit's categories: 0 general .. 6 pawn */
#define HISTORY  2048

static const char *START[10] = {   /* lower case black, upper case red */
  "rheakaehr", ".........", ".c.....c.", "p.p.p.p.p", ".........",
  ".........", "P.P.P.P.P", ".C.....C.", ".........", "RHEAKAEHR" };
static const int VALUE[7] = { 100, 5, 5, 10, 15, 12, 3 };   /* ChessInit.mPieceValue */
static const int DIR[4][2] = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
static const int DIAG[4][2] = { { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 } };

static int board[10][9];
static struct { int fx, fy, tx, ty, taken; } history[HISTORY];
static int moves;                  /* red moves first, so black is to move when this is odd */
static int best, bestValue;        /* the chosen route packed as getRoute answers it */

/* The square's content, or -1 off the board. */
static int at(int x, int y)
{
  return (x < 0 || x > 9 || y < 0 || y > 8) ? -1 : board[x][y];
}

static int palace(int side, int x, int y)
{
  return y >= 3 && y <= 5 && (side == RED ? x >= 7 : x <= 2);   /* consider() checks the edge */
}

/* A move to a square on the board without an own piece, kept if it takes more than the best. */
static void consider(int fx, int fy, int tx, int ty)
{
  int p = at(tx, ty);
  int value = p > 0 ? VALUE[CAT(p)] : 0;

  if (p < 0 || (p > 0 && COLOR(p) == COLOR(board[fx][fy])) || value <= bestValue)
    return;
  bestValue = value;
  best = (((fx + 3) << 4) | (fy + 3)) | ((((tx + 3) << 4) | (ty + 3)) << 8);
}

/* The first piece met from (*x, *y) on by (dx, dy), or -1 at the edge; the empty squares passed
 * are moves of the piece at (fx, fy) when quiet is set. */
static int next(int fx, int fy, int *x, int *y, int dx, int dy, int quiet)
{
  int p;
  for (*x += dx, *y += dy; (p = at(*x, *y)) == 0; *x += dx, *y += dy)
    if (quiet)
      consider(fx, fy, *x, *y);
  return p;
}

static void pieceMoves(int x, int y)
{
  int p = board[x][y], side = COLOR(p), ahead = side == RED ? -1 : 1, d, q, tx, ty;

  for (d = 0; d < 4; d++) {
    int dx = DIR[d][0], dy = DIR[d][1], ex = DIAG[d][0], ey = DIAG[d][1];
    tx = x;
    ty = y;
    switch (CAT(p)) {
    case 0:   /* general: a step in the palace */
      if (palace(side, x + dx, y + dy))
        consider(x, y, x + dx, y + dy);
      break;
    case 1:   /* advisor: a diagonal step in the palace */
      if (palace(side, x + ex, y + ey))
        consider(x, y, x + ex, y + ey);
      break;
    case 2:   /* elephant: two diagonally over an empty eye, not across the river */
      if (at(x + ex, y + ey) == 0 && (side == RED ? x + 2 * ex >= 5 : x + 2 * ex <= 4))
        consider(x, y, x + 2 * ex, y + 2 * ey);
      break;
    case 3:   /* horse: one straight over an empty leg, then one diagonally outwards */
      if (at(x + dx, y + dy) == 0) {
        consider(x, y, x + 2 * dx + dy, y + 2 * dy + dx);
        consider(x, y, x + 2 * dx - dy, y + 2 * dy - dx);
      }
      break;
    case 4:   /* rook: slides, and takes the first piece met */
      if (next(x, y, &tx, &ty, dx, dy, 1) > 0)
        consider(x, y, tx, ty);
      break;
    case 5:   /* cannon: slides, and takes over one screen */
      if (next(x, y, &tx, &ty, dx, dy, 1) > 0 && next(x, y, &tx, &ty, dx, dy, 0) > 0)
        consider(x, y, tx, ty);
      break;
    case 6:   /* pawn: forward, and sideways after the river */
      if (dx == ahead || (dy != 0 && (side == RED ? x <= 4 : x >= 5)))
        consider(x, y, x + dx, y + dy);
      break;
    }
  }
  /* generals facing each other on an open column: the general may take the other */
  tx = x;
  ty = y;
  if (CAT(p) == 0 && (q = next(x, y, &tx, &ty, ahead, 0, 0)) > 0 && CAT(q) == 0)
    consider(x, y, tx, ty);
}

JNIEXPORT void JNICALL Java_org_solveza_chess_SmartAi_reset(JNIEnv *env, jobject obj)
{
  int x, y;
  for (x = 0; x < 10; x++)
    for (y = 0; y < 9; y++) {
      char c = START[x][y];
      board[x][y] = c == '.' ? 0
          : ((isupper(c) ? RED : BLACK) << 3) | (int)(strchr("kaehrcp", tolower(c)) - "kaehrcp" + 1);
    }
  moves = 0;
}

JNIEXPORT void JNICALL Java_org_solveza_chess_SmartAi_init(JNIEnv *env, jobject obj)
{
  Java_org_solveza_chess_SmartAi_reset(env, obj);
}

/* Plays a move on the board: -1 while play goes on, or the winner's colour when it takes a
 * general. */
JNIEXPORT jint JNICALL Java_org_solveza_chess_SmartAi_move(JNIEnv *env, jobject obj,
    jint fromRow, jint fromCol, jint toRow, jint toCol)
{
  int p = board[fromRow][fromCol], taken = board[toRow][toCol];

  if (moves == HISTORY)   /* past this the board no longer follows the game */
    return -1;
  history[moves].fx = fromRow;
  history[moves].fy = fromCol;
  history[moves].tx = toRow;
  history[moves].ty = toCol;
  history[moves].taken = taken;
  moves++;
  board[toRow][toCol] = p;
  board[fromRow][fromCol] = 0;
  return (taken > 0 && CAT(taken) == 0) ? COLOR(p) : -1;
}

JNIEXPORT void JNICALL Java_org_solveza_chess_SmartAi_retreat(JNIEnv *env, jobject obj)
{
  if (moves > 0) {
    moves--;
    board[history[moves].fx][history[moves].fy] = board[history[moves].tx][history[moves].ty];
    board[history[moves].tx][history[moves].ty] = history[moves].taken;
  }
}

/* The chosen move for the side to move: low byte the source, next byte the destination, each
 * (x + 3) << 4 | (y + 3); 0 when it has none. */
JNIEXPORT jint JNICALL Java_org_solveza_chess_SmartAi_getRoute(JNIEnv *env, jobject obj)
{
  int side = moves % 2 ? BLACK : RED, x, y;

  best = 0;
  bestValue = -1;
  for (x = 0; x < 10; x++)
    for (y = 0; y < 9; y++)
      if (board[x][y] > 0 && COLOR(board[x][y]) == side)
        pieceMoves(x, y);
  return best;
}

/* Takes the opening book's bytes; the stand-in has no use for them. */
JNIEXPORT jint JNICALL Java_org_solveza_chess_SmartAi_fill(JNIEnv *env, jobject obj, jbyteArray buffer)
{
  return (*env)->GetArrayLength(env, buffer);
}
