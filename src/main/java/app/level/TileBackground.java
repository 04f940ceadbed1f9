package app.level;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a 4 by 5 grid of 32 pixel tiles (128 by 160 pixels). With yOffset between -32 and -1, the
 * extra row keeps the top 128 pixels covered while scrolling.
 */
public class TileBackground
{
  Random random = new Random(System.currentTimeMillis());

  static int rowCount = 8;
  static int columnCount = rowCount;
  // Latimea, Inaltimea tilului
  static int tileWidth = 32;
  static int tileSize = 32;
  
  static int tilesPerRow = 4;
 
  public static int rowHeight = 30;
  static int visibleRows = 0;
  static int scrollLimit = 0;
  
  static int spawnInterval = 120;
  static int spawnCounter = 0;
  static int spawnDelay = 120;
  
  static boolean scrollPaused = false;
  static int scrollTimer = 0; 
  static int variant;

  static Image grassImage, roadImage, waterImage;
  
  static byte[] tileTypes = new byte[20];
  
  public static int scrollOffset = 0;
  static int yOffset;
  // The 32 pixel row of scrollOffset at the last shift
  static int shiftedRow;
  
  /**
   * Every field is static, so each new instance resets the shared scroll state and replaces the
   * images.
   */
  public TileBackground(int var)
  {
    // Setam varianta
    variant = var;
    spawnInterval = 120;
    spawnCounter = 0;
    spawnDelay = 120;
    scrollPaused = false;
    scrollTimer = 0;
    scrollOffset = 0;
    shiftedRow = -1;

    //---
    // Umplem tileTypes la intamplare
    //---
    for(int i = 0; i < tileTypes.length; i++) {
      tileTypes[i] = (byte)nextTileType();
    }
    
    //=============
    // Varianta 0: prima coloana primeste tile-ul de tip 0
    //=============
    if( var == 0 ) {
      // Indices 0, 4, 8, 12 and 16 form the first column. paint keeps tileTypes[0] at 0 for each
      // new row, so this column stays type 0.
      tileTypes[16] = tileTypes[12] = tileTypes[8] = tileTypes[4] = tileTypes[0] = 0;
    }
  
    // On failure only a message is printed, and the image fields keep their earlier values.
    try {
      if( var == 0 ) {
        grassImage = Image.createImage("/tile4.png");
        roadImage = Image.createImage("/tile5.png");
        waterImage = Image.createImage("/tile6.png");
      } else {
        grassImage = Image.createImage("/tile1.png");
        roadImage = Image.createImage("/tile2.png");
        waterImage = Image.createImage("/tile3.png");
      }
    }
    catch(Exception e)
    {
      System.err.println("Eroare la crearea tile-urilor !");
      System.err.println(e.getClass().toString() + e.toString());
    }

    rowHeight = 60;
    // 60 * 32 = 1920.
    scrollLimit = rowHeight * tileSize;
    visibleRows = 5;
  }
  
  // Deseneaza tile-urile
  public void paint(final Graphics g)
  {
    // Va seta pe ce linie sa inceapa tile-ul, in functie de scrollOffset
    yOffset = (scrollOffset % tileSize) - tileSize;
    // True once each time scrollOffset reaches a new multiple of 32, however many paints land on
    // it and even if the scroll steps over it. The first paint at offset 0 also shifts. The copy
    // runs from the end backwards so each source row is read before it is overwritten.
    if( scrollOffset / tileSize != shiftedRow ) {
      shiftedRow = scrollOffset / tileSize;
      // Shiftam toate tile-urile cu un rand in jos
      for(int i = tileTypes.length-1; i > tilesPerRow -1; i--)
        tileTypes[i] = tileTypes[i - tilesPerRow];
        
      // Completam primul rand (deasupra)
      if( variant == 0 ) {
        tileTypes[0] = 0;
      } else {
        tileTypes[0] = (byte) nextTileType();
      }
      
      tileTypes[1] = (byte) nextTileType();
      tileTypes[2] = (byte) nextTileType();
      tileTypes[3] = (byte) nextTileType();
    }
    
    // Tile i sits at column i % 4, row i / 4. Any type other than 0 or 1 draws water.
    for(int i=0; i < tileTypes.length; i++) {
      final byte var = tileTypes[i];
      if( var == 0 ) {
        g.drawImage(grassImage, (i % tilesPerRow)*tileSize, yOffset + (i / tilesPerRow)*tileSize, 0);
      } else if ( var == 1 ) {
       g.drawImage(roadImage, (i % tilesPerRow)*tileSize, yOffset + (i / tilesPerRow)*tileSize, 0);
      } else {
        g.drawImage(waterImage, (i % tilesPerRow)*tileSize, yOffset + (i / tilesPerRow)*tileSize, 0);
      }
    }
    
  }
  
  // Scroll
  public void scroll(int modifyBy)
  {
    scrollOffset += modifyBy;
  }
  
  /**
   * For variant 1, draws 0-799 give 0, 800-949 give 1 and 950-999 give 2 (80/15/5 percent). Other
   * variants never return 0: 95 percent give 1 and 5 percent give 2.
   */
  public int nextTileType() {
    //---
    // 0 for grassImage, 1 drum, 2 water
    //---
    final int debugRand = Math.abs(random.nextInt()) % 1000;
    if( variant == 1 && debugRand < 800 ) return 0;
    
    if (debugRand < 950) return 1;

    return 2;
  }
}
