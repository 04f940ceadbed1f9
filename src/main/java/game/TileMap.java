/*
 * Scrolls a tile map through a 192 by 240 offscreen image used as a ring buffer of 12 by 15 tiles
 * of 16 pixels. loadFile reads a map of 64-pixel big tiles plus a table giving each big tile's 16
 * small tiles, and tileAt turns a pixel position into a tile code. scroll moves the view and
 * records the previous tile column and row; drawView or updateView then redraws only the buffer
 * column or row that came into view, and drawView copies a 176 by 220 window out of the buffer,
 * wrapping at its edges. drawWholeMap fills the entire buffer from the end of the map.
 */
package game;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
	static Image mapImage;
	static int[] tileTable;
	static byte[] mapData;
	static int tileSizePx=16;
	/**
	 * Pixels per big tile: 4 by 4 small tiles of 16.
	 */
	static int cellSize=4*16;
	static int tilesetStride=cellSize;
	/**
	 * mapHeight counts map rows of big tiles; layerCount is the number of big tiles per row as
	 * mapData is read.
	 */
	public static int mapHeight=30, tileWidth = tileSizePx, layerCount = 4;
	static int mapWidth=0, rowStride=0, scrollDir = 0;
	static int tileColumn = 0, prevColumn = 0, scrollRow = 4 * mapHeight,
	rowPhase = 0, prevRow = 4 * mapHeight;
	static boolean dirty = false;
	static Image tileset0, tileset1, tileset3, tileset2;
	static int viewX, viewY, frameCount = 0;
	public static int scrollX = 0, pendingScroll = 0, scrollY = 0;
	static Graphics canvasGraphics;

	static {
		// The buffer is larger than the 176 by 220 window it feeds, so the strip being redrawn can
		// sit outside the visible part.
		mapImage = Image.createImage(tileWidth * 12, tileSizePx * 15);	
		canvasGraphics = mapImage.getGraphics(); 
	}
	public TileMap(String tileset, String map, String tiles) {
		scrollDir = 0;
		tileColumn = 0;
		prevColumn = 0;
		scrollRow = 120;
		rowPhase = 0;
		prevRow = 120;
		dirty = false;
		frameCount = 0;
		scrollX = 0;
		pendingScroll = 0;
		scrollY = 0;
		loadFile(map, "MAP");
		loadFile(tiles, "BIGTILES");
		try {
			tileset0 = Image.createImage(tileset);
			tileset1 = Image.createImage(tileset0.getWidth(),
					tileset0.getHeight());
			tileset2 = Image.createImage(tileset0.getWidth(),
					tileset0.getHeight());
			tileset3 = Image.createImage(tileset0.getWidth(),
					tileset0.getHeight());
			// Transform 1 mirrors and rotates by 180, a vertical flip, so tiles keep their columns
			// and codes 200 to 299 index it like tileset0.
			tileset2.getGraphics().drawRegion(tileset0, 0, 0,
					tileset0.getWidth(), tileset0.getHeight(), 1, 0, 0,
					0);
			Graphics g = tileset1.getGraphics();
			// Transform 2 mirrors each 16-pixel tile within its own slot; mirroring the whole
			// image would also reverse the tile order.
			for (int i = 0; i < (tileset0.getWidth() >> 4); i++) 
				g.drawRegion(tileset0, i * 16, 0, 16, 16, 2, i * 16, 0, 0);
			Graphics g1 = tileset3.getGraphics();
			// Transform 3 rotates each tile 180 degrees in place, for codes 300 and up.
			for (int i = 0; i < (tileset0.getWidth() >> 4); i++)
				g1.drawRegion(tileset0, i * 16, 0, 16, 16, 3, i * 16, 0,
						0);
		} catch (Exception e) {
			System.err.println("Eroare la crearea tileseturilor !");
			System.err.println(e.getClass().toString()
					+ e.getMessage().toString());
		}
	}
	public void drawView(Graphics g) {
		if (scrollRow - prevRow != 0) {
			if (scrollY != 0) {
				// viewY still holds the value from the previous call here; it is recomputed below.
				drawRowStrip(viewY - viewY % 16);
			}
		}
		viewX = scrollX % (16 * 12);		
		if (tileColumn - prevColumn != 0) {
			if (scrollX != 0) {
				drawScrollEdge(viewX - viewX % 16);
			}
		}
		// viewY is the buffer row at the bottom of the window, moving up as scrollY grows and
		// wrapping every 240: scrollY 20 gives 219.
		viewY = 239 - (scrollY % 240);
		if ((viewY - 219) >= 0) {
			// A window starting at viewX 16 or less fits 176 columns inside 192; otherwise it is
			// split: at viewX 50, 142 columns come from x 50 and 34 from x 0.
			if (viewX < 17)
				g.drawRegion(mapImage, viewX, viewY - 219, 176, 220, 0, 0,
						0, 0);
			else {
				g.drawRegion(mapImage, viewX, viewY - 219, 192 - viewX,
						220, 0, 0, 0, 0);
				g.drawRegion(mapImage, 0, viewY - 219, viewX - 16, 220,
						0, 192 - viewX, 0, 0);
			}

		} else {
			// The window wraps vertically: buffer rows viewY+21 to 239 go at the top and rows 0 to
			// viewY below them; at viewY 100 these parts are 119 and 101 rows.
			if (viewX < 17) {
				g.drawRegion(mapImage, viewX, viewY + 1 + 20, 176,
						220 - viewY - 1, 0, 0, 0, 0);
				g.drawRegion(mapImage, viewX, 0, 176, viewY + 1, 0, 0,
						220 - viewY - 1, 0);
			} else {
				g.drawRegion(mapImage, viewX, viewY + 1 + 20, 192 - viewX,
						220 - viewY - 1, 0, 0, 0, 0);
				g.drawRegion(mapImage, 0, viewY + 1 + 20, viewX - 16,
						220 - viewY - 1, 0, 192 - viewX, 0,
						0);
				g.drawRegion(mapImage, viewX, 0, 192 - viewX, viewY + 1,
						0, 0, 220 - viewY - 1, 0);
				g.drawRegion(mapImage, 0, 0, viewX - 16, viewY + 1, 0,
						192 - viewX, 220 - viewY - 1, 0);
			}
		}
	}
	private int tileAt(int posX, int posY) {
		int cordX, cordY, bigColumn, bigRow, shapeX, shapeY;
		int dataOffset;
		
		// rows above the top wrap around the map
		if (--posY <= 0) {
			// Wraps the decremented y by the map height in pixels: an input of 0 becomes
			// mapHeight*64-1, which is 1919 for 30 rows.
			posY = (mapHeight << 6) + posY % (mapHeight << 6);
		}
		bigColumn = (posX & 0xffffffc0) >> 6;

		bigRow = ((posY & 0xffffffc0) >> 6);
		cordX = posX & 0x3f;
		cordY = posY & 0x3f;

		shapeX = (cordX & 0xfffffff0) >> 4;
		shapeY = (cordY & 0xfffffff0) >> 4;
		// Map rows are 4 big tiles wide and each big tile owns 16 table entries in row order: posX
		// 100, posY 130 (129 after the decrement) gives big tile 9, entry 2.
		dataOffset = (bigRow << 2) + bigColumn;
		return tileTable[mapData[dataOffset] * 16 + (shapeY << 2)
				+ shapeX];
	}
	public void drawWholeMap() {
		for (int i = 0; i < 12; i++)
			for (int j = 0; j < 15; j++) {
				// j counts up from the map's last pixel row into buffer row 14, so the bottom of
				// the buffer shows the end of mapData.
				int tile = tileAt(i * 16, mapHeight * 64 - j * 16);
				System.err.println("tile: "+tile);
				System.err.println("lungime"+tileset3.getWidth());
				System.err.println("poz"+(tile % 100) * 16);
				// The hundreds pick the tileset variant and tile % 100 the column: 215 draws
				// column 15 of the vertically flipped set.
				if (tile < 100) {
					canvasGraphics
							.drawRegion(tileset0, (tile % 100) * 16, 0, 16,
									16, 0, i * 16, (14 - j) * 16, 0);

				}else if (tile < 200) {
					canvasGraphics
							.drawRegion(tileset1, (tile % 100) * 16, 0, 16,
									16, 0, i * 16, (14 - j) * 16, 0);
				}else if (tile < 300) {
					canvasGraphics
					.drawRegion(tileset2, (tile % 100) * 16, 0, 16,
							16, 0, i * 16, (14 - j) * 16, 0);
				}
				else
					canvasGraphics
							.drawRegion(tileset3, (tile % 100) * 16, 0, 16,
									16, 0, i * 16, (14 - j) * 16, 0);

			}
	}
	public void updateView() {

		if (scrollRow - prevRow != 0) {
			if (scrollY != 0) { 
				drawRowStrip(viewY - viewY % 16);
			}
		}
		viewX = scrollX % (16 * 12);
		if (tileColumn - prevColumn != 0) {
			if (scrollX != 0) {
				drawScrollEdge(viewX - viewX % 16);
			}
		}
		viewY = 239 - (scrollY % 240);
	}

	public void loadFile(String in, String tip) {
		InputStreamReader reader = null;
		StringBuffer strBuffer = null;
		char b = 0, b1 = 0;

		try {
			InputStream fis = getClass().getResourceAsStream(in);
			if (fis == null) {
				System.err.println("fisier=" + in);
				throw new Exception("File Does Not Exist");
			}
			int coduri;
			reader = new InputStreamReader(fis);
			strBuffer = new StringBuffer();
			// Characters come through the default encoding, and the parsers below read them back
			// as numbers with charAt.
			while ((coduri = reader.read()) > -1) {
				strBuffer.append((char) coduri);
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception ioex) {
			System.err.println("CMap::loadFormFile\n" + ioex.toString());
		}
		if (tip == "MAP") {
			layerCount = 4;
			// MAP layout: char 0 is the width in big tiles (0 is taken as 5), char 1 is the
			// height, then 4 big-tile ids per row.
			mapHeight = strBuffer.charAt(1);
			rowStride = mapHeight * tilesetStride;
			mapWidth = strBuffer.charAt(0);
			if (mapWidth == 0) {
				mapWidth = 5;
			}
			mapWidth *= tilesetStride;
			scrollRow = prevRow = 4 * mapHeight;
			mapData = new byte[layerCount * mapHeight + 4];
			for (int i = 2; i < mapHeight * layerCount + 2; i++) {
				mapData[i - 2] = (byte) strBuffer.charAt(i);
			}
		}
		if (tip == "BIGTILES") {
			int number = strBuffer.charAt(0);
			tileTable = new int[number << 4];
			// BIGTILES layout: char 0 is the big-tile count, then two chars per entry, high part
			// first; i of 2 fills entry 0, and chars 1 and 44 give 300.
			for (int i = 2; i < ((number << 4) * 2 + 2); i += 2) {
				b = strBuffer.charAt(i);
				b1 = strBuffer.charAt(i + 1);
				tileTable[(i >> 1) - 1] = (b << 8) + b1;

			}
		}
	}
	/**
	 * With abs 1, dx is an absolute scrollX and dy is ignored; with abs 0, both are offsets.
	 * scrollDir keeps its old sign when x does not move.
	 */
	public void scroll(int dx, int dy, int abs) {
		if (abs == 1) {
			if (dx - scrollX > 0)
				scrollDir = 1;
			if (dx - scrollX < 0)
				scrollDir = -1;
		}
		if (abs == 0) {
			if (dx > 0)
				scrollDir = 1;
			if (dx < 0)
				scrollDir = -1;
		}
		// The old column and row are kept so the draw methods can tell whether a new strip entered
		// the view.
		prevColumn = tileColumn;
		prevRow = scrollRow;
		rowPhase = (scrollY >> 4) % 15;
		if (abs == 0) {
			scrollX += dx;
			scrollY += dy;
		}
		if (abs == 1) {
			scrollX = dx;
		}
		tileColumn = (scrollX >> 4);
		// Rows count down from the map's 4*mapHeight rows of 16 pixels as scrollY grows.
		scrollRow = 4 * mapHeight - (scrollY >> 4);
		// scrollX is held to 1..79 after tileColumn is taken: -5 becomes 1 and 100 becomes 79.
		if (scrollX < 1)
			scrollX = 1;
		if (scrollX > 20 * 4 - 1)
			scrollX = 20 * 4 - 1;
	}
	public void drawScrollEdge(int pos) {
		int tx, tileNo=0;
		tx = (prevColumn - 1) % 12;
		
		for (int i = 0; i < 15; i++) {
			
			// Moving left redraws world column prevColumn-1; moving right redraws column
			// tileColumn+11, just past the 11 visible. Both land in buffer slot column % 12:
			// moving right from prevColumn 3, column 15 goes to slot 3, which column 3 has just
			// left.
			if (scrollDir < 0) {
				tileNo = tileAt(prevColumn * 16 - 1 * 16, (scrollRow - i) << 4);
				tx = (prevColumn - 1) % 12;

			}
			if (scrollDir > 0) {
				tileNo = tileAt(tileColumn * 16 + 11 * 16, (scrollRow - i) << 4);
				tx = (prevColumn + 11 + 1) % 12;
			}
			if (tileNo < 100) {
				// Tile i lands i rows above the wrapped bottom row: scrollY 0 puts i 0 in row 14
				// and i 1 in row 13.
				canvasGraphics.drawRegion(tileset0, (tileNo % 100) << 4, 0, 16,
						16, 0, tx << 4, (14 - (((scrollY % 240) >> 4) + i) % 15) << 4, 0);

			}else if (tileNo < 200) {
				canvasGraphics.drawRegion(tileset1, (tileNo % 100) << 4, 0, 16,
						16, 0, tx << 4, (14 - (((scrollY % 240) >> 4) + i) % 15) << 4, 0);
			}else if (tileNo < 300) {
				canvasGraphics.drawRegion(tileset2, (tileNo % 100) << 4, 0, 16,
						16, 0, tx << 4, (14 - (((scrollY % 240) >> 4) + i) % 15) << 4, 0);
			}else
				canvasGraphics.drawRegion(tileset3, (tileNo % 100) << 4, 0, 16,
						16, 0, tx << 4, (14 - (((scrollY % 240) >> 4) + i) % 15) << 4, 0);
		}
	}
	public void drawRowStrip(int rowNo) {
		int tileNo;
		int i;

		for (i = 0; i < 12; i++) {
			// Reads the map row whose y is 220 below scrollRow*16 and spreads its 12 tiles over
			// buffer columns starting at scrollX's tile column, wrapping at 12.
			tileNo = tileAt(scrollX + (i << 4), (scrollRow << 4) - 11 * 20);
			System.err.println("tile curent " + tileNo);
			System.err.println("lung " + tileset3.getWidth());
			System.err.println("poz i" + ((tileNo % 100) << 4));

			if (tileNo < 100) {
				canvasGraphics.drawRegion(tileset0, (tileNo % 100) << 4, 0, 16,
						16, 0, (((scrollX >> 4) + i) % 12) << 4, rowNo, 0);

			}else if (tileNo < 200) {
				canvasGraphics.drawRegion(tileset1, (tileNo % 100) << 4, 0, 16,
						16, 0, (((scrollX >> 4) + i) % 12) << 4, rowNo, 0);
			}else if (tileNo < 300) {
				canvasGraphics.drawRegion(tileset2, (tileNo % 100) << 4, 0, 16,
						16, 0, (((scrollX >> 4) + i) % 12) << 4, rowNo, 0);
			}else
				canvasGraphics.drawRegion(tileset3, (tileNo % 100) << 4, 0, 16,
						16, 0, (((scrollX >> 4) + i) % 12) << 4, rowNo, 0);

		}

	}
}
