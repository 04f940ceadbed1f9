/*
 * Holds game-wide state as static fields: mission and score counters, option flags, screen and
 * play-area sizes, shared lookup tables, a grid of shorts and a single SoundPlayer. The static
 * initializer sets the tables, sizes and sound player when the class is first used. clearGrid
 * resets every grid cell to -1.
 */
package game;

public class Globals {

  /**
   * 32 rows by 26 columns; -1 is the value clearGrid writes to every cell.
   */
  static short[][] grid;

  public static int enemiesSpawned;
  public static int objectiveCount;
  public static int rankPoints;
  public static int gameTotal;
  public static int objectiveType;
  static int planeX;



  public static int enemiesGone;
  public static boolean invincible;
  /**
   * Static loop counters used by clearGrid; after it returns they hold 32 and 26.
   */
  static int row;
  static int col;

  static short areaHeight;
  public static int allSpawned;

  public static int missionPoints;
  static int planeY;
  public static boolean unlimited;

  public static int kills;

  static byte[] stepTable;

  static byte[] shiftTable;
  public static SoundPlayer soundPlayer;

  static byte[] codeTable;
  static byte[] sizeTable;
  public static int damageTaken;
  static short SCREEN_WIDTH;

  /**
   * Sine over 256 steps per full turn, scaled so that 255 stands for 1. Index 64 is 255, 128 is 0
   * and 192 is -255, and index 32 gives 180, about 255 × 0.707. An index must stay within 0-255,
   * for example by masking with & 255.
   */
  static short[] SINE_TABLE = {
      0, 6, 12, 18, 24, 31, 37, 43, 49, 55, 61, 68, 74, 79, 85, 91, 97, 103,
      109, 114, 120, 125, 131, 136, 141, 146, 151, 156, 161, 166, 171, 175,
      180, 184, 188, 193, 197, 201, 204, 208, 212, 215, 218, 221, 224, 227,
      230, 233, 235, 237, 240, 242, 244, 245, 247, 248, 250, 251, 252, 253,
      253, 254, 254, 254, 255, 254, 254, 254, 253, 253, 252, 251, 250, 248,
      247, 245, 244, 242, 240, 237, 235, 233, 230, 227, 224, 221, 218, 215,
      212, 208, 204, 201, 197, 193, 188, 184, 180, 175, 171, 166, 161, 156,
      151, 146, 141, 136, 131, 125, 120, 114, 109, 103, 97, 91, 85, 79, 74,
      68, 61, 55, 49, 43, 37, 31, 24, 18, 12, 6, 0, -6, -12, -18, -24, -31,
      -37, -43, -49, -55, -61, -68, -74, -79, -85, -91, -97, -103, -109,
      -114, -120, -125, -131, -136, -141, -146, -151, -156, -161, -166, -171,
      -175, -180, -184, -188, -193, -197, -201, -204, -208, -212, -215, -218,
      -221, -224, -227, -230, -233, -235, -237, -240, -242, -244, -245, -247,
      -248, -250, -251, -252, -253, -253, -254, -254, -254, -255, -254, -254,
      -254, -253, -253, -252, -251, -250, -248, -247, -245, -244, -242, -240,
      -237, -235, -233, -230, -227, -224, -221, -218, -215, -212, -208, -204,
      -201, -197, -193, -188, -184, -180, -175, -171, -166, -161, -156, -151,
      -146, -141, -136, -131, -125, -120, -114, -109, -103, -97, -91, -85,
      -79, -74, -68, -61, -55, -49, -43, -37, -31, -24, -18, -12, -6
  };

  public static int timer;

  /**
   * Cosine on the same 256-step scale: index 0 is 255, 64 is 0, 128 is -255 and 192 is 0. It is
   * the sine table shifted a quarter turn, so cosTable[32] and SINE_TABLE[96] are both 180.
   */
  static short[] cosTable = {
      255, 254, 254, 254, 253, 253, 252, 251, 250, 248, 247, 245, 244, 242,
      240, 237, 235, 233, 230, 227, 224, 221, 218, 215, 212, 208, 204, 201,
      197, 193, 188, 184, 180, 175, 171, 166, 161, 156, 151, 146, 141, 136,
      131, 125, 120, 114, 109, 103, 97, 91, 85, 79, 74, 68, 61, 55,
      49, 43, 37, 31, 24, 18, 12, 6, 0, -6, -12, -18,
      -24, -31, -37, -43, -49, -55, -61, -68, -74, -79, -85, -91,
      -97, -103, -109, -114, -120, -125, -131, -136, -141, -146, -151, -156,
      -161, -166, -171, -175, -180, -184, -188, -193, -197, -201, -204, -208,
      -212, -215, -218, -221, -224, -227, -230, -233, -235, -237, -240, -242,
      -244, -245, -247, -248, -250, -251, -252, -253, -253, -254, -254, -254,
      -255, -254, -254, -254, -253, -253, -252, -251, -250, -248, -247, -245,
      -244, -242, -240, -237, -235, -233, -230, -227, -224, -221, -218, -215,
      -212, -208, -204, -201, -197, -193, -188, -184, -180, -175, -171, -166,
      -161, -156, -151, -146, -141, -136, -131, -125, -120, -114, -109, -103,
      -97, -91, -85, -79, -74, -68, -61, -55, -49, -43,
      -37, -31, -24, -18, -12, -6, 0, 6, 12, 18,
      24, 31, 37, 43, 49, 55, 61, 68, 74, 79,
      85, 91, 97, 103, 109, 114, 120, 125, 131, 136,
      141, 146, 151, 156, 161, 166, 171, 175, 180, 184,
      188, 193, 197, 201, 204, 208, 212, 215, 218, 221,
      224, 227, 230, 233, 235, 237, 240, 242, 244, 245,
      247, 248, 250, 251, 252, 253, 253, 254, 254, 254
  };

  static short areaWidth;
  public static int missionScore;
  public static int objectiveKills;
  static short boardWidth;
  public static byte difficulty;

  public static boolean soundOn;

  public Globals() {
  }

  static {
    // stepTable and codeTable have 16 entries each, and shiftTable and sizeTable have 10 each; any
    // index into them must stay within those lengths.
    stepTable = new byte[]{0, 3, 2, 1, 0, 1, 2, 3, 0, 3, 2, 1, 0, 1, 2, 3};
    codeTable = new byte[]{5, 2, 2, 2, 0, 0, 0, 0, 6, 1, 1, 1, 1, 3, 3, 3};
    shiftTable = new byte[]{2, 1, 0, 1, 2, 2, 1, 0, 1, 2};
    sizeTable = new byte[]{2, 2, 0, 0, 0, 1, 1, 3, 3, 3};
    timer = 0;

    // These are the same 176 and 208 that BitmapFont.drawString restores as its clip.
    SCREEN_WIDTH = 176;
    areaHeight = 220;
    areaWidth = 256;
    boardWidth = 208;
    // Created once here, so all code that reads Globals.soundPlayer shares the same player.
    soundPlayer = new SoundPlayer();

    difficulty = 0;

    // 32 rows of 26 columns. clearGrid loops over the same bounds, so the two must change
    // together.
    grid = new short[32][26];
  }

  /**
   * Writes -1 into every cell of the 32 by 26 grid, using the static row and col fields as
   * counters.
   */
  public static void clearGrid() {
    for (row = 0; row < 32; ++row) {
      for (col = 0; col < 26; ++col) {
        grid[row][col] = -1;
      }
    }
  }
}
