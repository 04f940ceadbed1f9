/*
 * Holds the level's shared static state: fixed-point trig tables, the screen area bounds, a tick
 * counter, score and mission counters, sound settings and a 32 by 32 occupancy grid. BulletPool
 * reads the tables to move bullets, checks them against the area bounds and looks up hit targets
 * in grid. clearGrid has to run before grid is used.
 */
package app.level;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Image;

public class GameData {
    
    // Tabele de sinus si cosinus pentru 256 de unghiuri, scalate la 255
    static short[] sinTable = {
        0,6,12,18,24,31,37,43,49,55,61,68,74,79,85,91,
        97,103,109,114,120,125,131,136,141,146,151,156,161,166,171,175,
        180,184,188,193,197,201,204,208,212,215,218,221,224,227,230,233,
        235,237,240,242,244,245,247,248,250,251,252,253,253,254,254,254,
        255,254,254,254,253,253,252,251,250,248,247,245,244,242,240,237,
        235,233,230,227,224,221,218,215,212,208,204,201,197,193,188,184,
        180,175,171,166,161,156,151,146,141,136,131,125,120,114,109,103,
        97,91,85,79,74,68,61,55,49,43,37,31,24,18,12,6,
        0,-6,-12,-18,-24,-31,-37,-43,-49,-55,-61,-68,-74,-79,-85,-91,
        -97,-103,-109,-114,-120,-125,-131,-136,-141,-146,-151,-156,-161,-166,-171,-175,
        -180,-184,-188,-193,-197,-201,-204,-208,-212,-215,-218,-221,-224,-227,-230,-233,
        -235,-237,-240,-242,-244,-245,-247,-248,-250,-251,-252,-253,-253,-254,-254,-254,
        -255,-254,-254,-254,-253,-253,-252,-251,-250,-248,-247,-245,-244,-242,-240,-237,
        -235,-233,-230,-227,-224,-221,-218,-215,-212,-208,-204,-201,-197,-193,-188,-184,
        -180,-175,-171,-166,-161,-156,-151,-146,-141,-136,-131,-125,-120,-114,-109,-103,
        -97,-91,-85,-79,-74,-68,-61,-55,-49,-43,-37,-31,-24,-18,-12,-6
    };
    /**
     * cosTable is sinTable moved on by 64 entries, a quarter of the 256-step circle, so
     * cosTable[0] equals sinTable[64], which is 255. BulletPool keeps positions in 1/256 pixel and
     * adds cos * speed to x, so angle 0 at speed 4 adds 1020, just under 4 pixels. It subtracts
     * sin * speed from y, so angle 64 moves up the screen.
     */
    static short[] cosTable = {
        255,254,254,254,253,253,252,251,250,248,247,245,244,242,240,237,
        235,233,230,227,224,221,218,215,212,208,204,201,197,193,188,184,
        180,175,171,166,161,156,151,146,141,136,131,125,120,114,109,103,
        97,91,85,79,74,68,61,55,49,43,37,31,24,18,12,6,
        0,-6,-12,-18,-24,-31,-37,-43,-49,-55,-61,-68,-74,-79,-85,-91,
        -97,-103,-109,-114,-120,-125,-131,-136,-141,-146,-151,-156,-161,-166,-171,-175,
        -180,-184,-188,-193,-197,-201,-204,-208,-212,-215,-218,-221,-224,-227,-230,-233,
        -235,-237,-240,-242,-244,-245,-247,-248,-250,-251,-252,-253,-253,-254,-254,-254,
        -255,-254,-254,-254,-253,-253,-252,-251,-250,-248,-247,-245,-244,-242,-240,-237,
        -235,-233,-230,-227,-224,-221,-218,-215,-212,-208,-204,-201,-197,-193,-188,-184,
        -180,-175,-171,-166,-161,-156,-151,-146,-141,-136,-131,-125,-120,-114,-109,-103,
        -97,-91,-85,-79,-74,-68,-61,-55,-49,-43,-37,-31,-24,-18,-12,-6,
        0,6,12,18,24,31,37,43,49,55,61,68,74,79,85,91,
        97,103,109,114,120,125,131,136,141,146,151,156,161,166,171,175,
        180,184,188,193,197,201,204,208,212,215,218,221,224,227,230,233,
        235,237,240,242,244,245,247,248,250,251,252,253,253,254,254,254
    };
    
    static int[] dirX = {2,1,0,1,2,2,1,0,1,2};
    static int[] dirY = {2,2,0,0,0,1,1,3,3,3};
    /**
     * BulletPool reads this modulo 4 and spawns a trail explosion behind a type 2 bullet only on
     * every fourth tick.
     */
    public static int frameTick = 0;
    static short viewHeight = 128;
    /**
     * A bullet is freed when its pixel y passes areaHeight + 48, that is 176, or its pixel x
     * passes areaWidth. It is also freed when either pixel coordinate reaches 0 or less.
     */
    static short areaHeight = 128;
    static short areaWidth = 256;
    static short groundY = 208;
    
    public static boolean invincible;
    public static boolean unlimited;
    public static final byte[] toneData = { (byte)0x00, (byte)0x00, (byte)0x00,
                              (byte)0x00, (byte)0x00, (byte)0x00,
                              (byte)0x00, (byte)0x00, (byte)0x00,
                              (byte)0x00, (byte)0x00, (byte)0x00,
                              (byte)0x00, (byte)0x00, (byte)0x00
    };
    
    // EASY 0 or HARD 1, also the bonus multiplicator
    public static byte difficulty = 0;
    
    public static int planeY;
    public static int enemiesGone;
    public static int allSpawned;
    public static int objectiveCount;
    public static int kills;
    public static int rankPoints;
    /**
     * Each bullet hit adds that bullet's life here. A bursting bomb also adds category * (1 +
     * difficulty) for each flagged enemy within 60 pixels.
     */
    public static int missionScore;
    public static int bonusScore;
    public static int enemiesSpawned;
    public static int objectiveType;
    public static int objectiveKills;
    public static int damageTaken;
    public static int missionPoints;
    public static int gameTotal;
    
    public static Sound hitSound;
    /**
     * Both pools check this before calling hitSound.play, so false silences every hit sound they
     * start.
     */
    public static boolean soundEnabled = true;
    public static Image shadowImage;
    
    // Grila 32x32 (-1 - celula libera)
    static int row, col;
    /**
     * BulletPool indexes it as grid[x][y], with each coordinate shifted right by 11, so a cell
     * spans 8 pixels. A cell that is not -1 holds an enemy slot index.
     */
    static short[][] grid = new short[32][32];
    
    /**
     * A new short array reads 0, which would look like enemy slot 0, so this fill has to come
     * before the grid is used.
     */
    public static void clearGrid() {
        for (row = 0; row < 32; row++) {
            for (col = 0; col < 32; col++) grid[row][col] = -1;
        }
    }
    
    static int planeX;
    
}
