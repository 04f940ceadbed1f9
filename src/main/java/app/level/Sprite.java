/*
 * Draws frames from one strip image whose frames sit side by side. It clips a window around the
 * given centre and shifts the image left so the wanted frame falls inside that window. load sets
 * the sizes and timing and must come before any draw. animate advances its own tick counter on
 * each call, while drawFrame takes the frame from the caller and drawByType takes it from the
 * type.
 */
package app.level;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
  // Tipul sprite-ului
  public int type;
  
  private Image image;
  private int frameDelay;
  public int frameCount;

  private int frameIndex;
  public int halfHeight, halfWidth;
  
  public byte loop;
  
  public void load(String imagePath, int w, int h, int t, int fpp, int looping)
  {
    halfWidth = w >> 1;           // Latimea unui frame
    halfHeight = h >> 1;          // Inaltimea unui frame
    
    type = t;                     // Tipul sprite-ului
    frameDelay = fpp;             // Tick-uri per frame
    
    loop = (byte)looping;
    
    frameIndex = 0;               // Initializam frameIndex
    
    try {
    
      switch( type ) {
        case 0:
          image = Image.createImage(imagePath);
        break;
        case 1:
          image = Image.createImage(imagePath);
        break;
        case 2:
          image = Image.createImage(imagePath);
        break;
        case 3:
           image = Image.createImage(imagePath);
           // Only type 3 works out frameCount, as image width divided by halfWidth: a 60 pixel
           // strip with w = 12 gives 10. Other types keep the earlier value, which is 0 on a new
           // Sprite.
           frameCount = image.getWidth() / halfWidth;
           // Cu loop != 0 se foloseste un frame mai putin
           if( loop != 0 )
           { 
             frameCount = frameCount - 1;  
           }
        break;
      }
    }
    catch(Exception e) {}
  }
  
  // Anima sprite-ul
  public void animate( final Graphics g, final int x, final int y )
  {
    frameIndex++;
    // Ticks run from 0 to frameCount * frameDelay - 1, and the frame shown is frameIndex /
    // frameDelay. For example, 3 frames with a delay of 5 make ticks 0 to 14 show frames 0 to 2.
    if( frameIndex >= ( frameCount * frameDelay ) )
    {
      frameIndex = 0;
    }
    
    // The clip is halfWidth wide and is centred using halfWidth >> 1. For w = 12, halfWidth is 6,
    // so the window starts 3 pixels left of x.
    g.setClip(x - (halfWidth >> 1), y - (halfHeight >> 1), halfWidth, halfHeight);
    
    g.drawImage(image, x - (halfWidth >> 1) - (frameIndex / frameDelay)*halfWidth, y - (halfHeight >> 1), 0);
  }
  
  // Deseneaza sprite-ul la frame-ul dat
  public void drawFrame(final Graphics g, final int x, final int y, final int frame) {

    g.setClip(x - (halfWidth >> 1), y - (halfHeight >> 1), halfWidth, halfHeight);
    
    g.drawImage(image, x - (halfWidth >> 1) - frame*halfWidth, y - (halfHeight >> 1), 0);
  
  }
  
  // Deseneaza sprite-ul dupa tip
  public void drawByType( final Graphics g, final int x, final int y )
  {
    g.setClip(x - (halfWidth >> 1), y - (halfHeight >> 1), halfWidth, halfHeight);
    
    switch( type ) {
      case 0:
        g.drawImage(image, x - (halfWidth >> 1) - 16*halfWidth, y - (halfHeight >> 1), 0);
      break;
      case 1:
        g.drawImage(image, x - (halfWidth >> 1) - 10*halfWidth, y - (halfHeight >> 1), 0);
      break;
      case 2:
        g.drawImage(image, x - (halfWidth >> 1) - 1*halfWidth, y - (halfHeight >> 1), 0);
      break;
      case 3:
        g.drawImage(image, x - (halfWidth >> 1) - frameCount*halfWidth, y - (halfHeight >> 1), 0);
      break;
      default:
      break;
    }
  }
  
  
}
