/*
 * Wraps a horizontal strip image of equal-width frames and draws one frame centered on a point.
 * load sets the frame size, kind, delay and trim flag before any draw. Only kind 3 counts its
 * frames from the image width, and drawByType picks a fixed frame for each kind.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	private Image image;
	
	private int frameTick;
	
	public int frameCount;
	private int frameDelay;
	
	public int width;
	public int height;
	
	public int kind;
	
	public byte trimmed;
	
	public void load(String filename, int sw, int sh, int t, int dly, int trim) //Load a sprite
		{
		width = sw;
		height = sh;
		kind = t;
		frameDelay = dly;
		trimmed = (byte)trim;
		
		frameTick = 0;
		
		try {
			switch(this.kind)
				{
				case 0:
					case 1:
						case 2:
							image = Image.createImage(filename);
							break;
				case 3:
					image = Image.createImage(filename);
					frameCount = image.getWidth() / this.width;
					
					// A nonzero trim leaves the last frame out of the count, e.g. a 5-frame strip
					// gives frameCount 4.
					if (trimmed != 0) frameCount--;
					break;
				}
			} catch(Exception e) { System.err.println("CSprite::CreateSprite("+filename+")\n"+e.toString()); }
		}
	
	public void drawFrame(Graphics g, int x, int y, int i) // Draw the given frame of the sprite
		{
		g.drawRegion(image,i*width,0,width,height,0,x-(this.width>>1),y-(this.height>>1),0);
		}
	
	/**
	 * Needs frameDelay and frameCount above zero; each frame is held for frameDelay calls before
	 * the counter wraps to the first.
	 */
	public void drawAnimated(Graphics g, int x, int y)
		{
		frameTick++;
		
		if(frameTick >= frameCount*frameDelay)
			{
			frameTick = 0;
			}
		
		g.drawRegion(image,(frameTick/frameDelay)*width,0,width,height,0,x-(this.width>>1),y-(this.height>>1),0);
		}
	
	public void drawByType(Graphics g, int x, int y) // Draw the sprite drawing it based on how it was loaded
		{
		switch(kind)
			{
			case 0: g.drawRegion(image,16*width,0,width,height,0,x-(this.width>>1),y-(this.height>>1),0); break;
			case 1: g.drawRegion(image,10*width,0,width,height,0,x-(this.width>>1),y-(this.height>>1),0); break;
			case 2: g.drawRegion(image,width,0,width,height,0,x-(this.width>>1),y-(this.height>>1),0); break;
			// This draws index frameCount, which with trim set is the strip's last, uncounted
			// frame.
			case 3: g.drawRegion(image,frameCount*width,0,width,height,0,x-(this.width>>1),y-(this.height>>1),0); break;
			}
		}
}
