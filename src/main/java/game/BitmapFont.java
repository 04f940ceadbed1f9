/*
 * Renders text from a packed 1-bit bitmap font loaded from a resource, either as one anchored line
 * or as a word-wrapped, clipped, scrollable block. The constructor reads the glyph characters,
 * their column offsets and a shared bitmap strip. Every drawing path turns a character into a
 * glyph index through charIndex, takes its column span from glyphOffsets, and passes that span to
 * drawGlyph, which unpacks it into ARGB rows. Pixels get one flat color or, in shade mode, come
 * from a palette grid that loadPalette can replace after construction. measureHeight repeats the
 * wrapping rules of the scrolling drawString, so callers can size the scroll range before drawing.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {

  /**
   * Characters in font order, read as signed bytes, so codes 128-255 widen to chars above 0xFF7F;
   * charIndex gets the low byte back with & 0xFF.
   */
  private char[] glyphChars;
  private int[] palette;
  private byte spare;
  /**
   * Maps a character's low byte to its glyph index. Unmapped entries stay 0, so a character
   * missing from the font draws as glyph 0.
   */
  private byte[] charIndex;
  private static int scratchA;
  private static int scratchB;

  /**
   * Starting bit column of each glyph in the bitmap strip. Glyph i spans glyphOffsets[i] to
   * glyphOffsets[i + 1], which is why the array has one extra entry.
   */
  private int[] glyphOffsets;
  public int charSpacing;
  private int lineHeight;
  /**
   * Bytes per bitmap row; each byte holds 8 columns, with the most significant bit leftmost.
   */
  private int bytesPerRow;

  /**
   * One row per pixel line of the font, with all glyphs side by side; indexed [y][column >> 3].
   */
  private byte[][] glyphBitmap;
  private int paletteRows;
  private int paletteCols;
  /**
   * Static loop index used by both drawString overloads and by measureHeight, so all instances
   * share it, and it equals text.length() after each of them returns.
   */
  private static int pos;
  private int glyphCount;
  public static int SPACE_WIDTH;
  public static int ORIGIN = 0;

  /**
   * Anchor flags are combined with |. Bits 0-1 hold the horizontal choice and bits 2-3 the
   * vertical one, so ALIGN_CENTER | ALIGN_MIDDLE is 10.
   */
  public static int ALIGN_LEFT;
  public static int ALIGN_RIGHT;
  public static int ALIGN_TOP;
  public static int ALIGN_CENTER;
  public static int ALIGN_BOTTOM;
  public static int ALIGN_MIDDLE;

  static {
    ALIGN_LEFT = 0;
    ALIGN_RIGHT = 1;
    ALIGN_CENTER = 2;
    ALIGN_TOP = 0;
    ALIGN_BOTTOM = 4;
    ALIGN_MIDDLE = 8;
    // Width added for a space character, in pixels; unlike a glyph, a space gets no charSpacing.
    SPACE_WIDTH = 6;
  }

  /**
   * Reads the resource in this order: a glyph count byte, one byte per glyph character, a
   * big-endian 16-bit start column per glyph, bytesPerRow, a signed lineHeight byte, then
   * lineHeight rows of bytesPerRow bitmap bytes. Any failure, including a missing resource, is
   * caught and only printed. The fields read so far stay set and the rest keep their defaults.
   */
  public BitmapFont(final String resource, final int spacing) {
    this.paletteCols = 10;
    this.paletteRows = 10;
    this.bytesPerRow = 0;
    this.lineHeight = 0;
    this.glyphCount = 0;
    this.charIndex = new byte[256];
    this.charSpacing = 0;
    this.charSpacing = spacing;
    DataInputStream in = null;
    InputStream is = null;

    try {
      is = this.getClass().getResourceAsStream(resource);

      if (is == null) {
        throw new Exception("fisierul nu exista.");
      }

      in = new DataInputStream(is);
      this.glyphCount = in.readUnsignedByte();
      this.glyphChars = new char[this.glyphCount];
      this.glyphOffsets = new int[this.glyphCount + 1];
      int i;
      byte b;

      for (i = 0; i < this.glyphCount; ++i) {
        b = in.readByte();
        this.glyphChars[i] = (char) b;
      }

      for (i = 0; i < this.glyphCount; ++i) {
        // The high byte is shifted in first, so bytes 0x01 0x2C give column 300; the += works
        // because a new int array starts at 0.
        this.glyphOffsets[i] += in.readUnsignedByte() << 8;
        this.glyphOffsets[i] += in.readUnsignedByte();
      }

      // The file gives no end column for the last glyph, so that glyph is given a width of 20
      // columns.
      this.glyphOffsets[this.glyphCount] = this.glyphOffsets[this.glyphCount - 1] + 20;

      for (i = 0; i < this.glyphCount; ++i) {
        b = (byte) this.glyphChars[i];
        // Casting back to byte and masking undoes the sign widening above; for example, byte -56
        // gives char 0xFFC8 and index 200.
        this.charIndex[b & 0xFF] = (byte) i;
      }

      this.bytesPerRow = in.readUnsignedByte();
      this.lineHeight = in.readByte();
      this.glyphBitmap = new byte[this.lineHeight][this.bytesPerRow];

      int j;
      for (i = 0; i < this.lineHeight; ++i) {
        for (j = 0; j < this.bytesPerRow; ++j) {
          this.glyphBitmap[i][j] = in.readByte();
        }
      }

      // Default palette is 10 by 10 opaque black (0xFF000000), so shade mode draws black until
      // loadPalette runs. The array holds one more row than is filled, and that row stays 0.
      this.palette = new int[this.paletteCols * (this.paletteRows + 1)];

      for (i = 0; i < this.paletteRows; ++i) {
        for (j = 0; j < this.paletteCols; ++j) {
          this.palette[i * this.paletteCols + j] = -16777216;
        }
      }

      if (in != null) {
        in.close();
      }

    } catch (Exception ex) {
      System.err.println("CFont::error");
    }
  }

  // Checks whether the word following the space at spaceIndex still fits on the line.
  public boolean fitsInWidth(final String text, final int spaceIndex, int startX, final int maxWidth) {
    int charWidth;
    int lineX = startX;
    // Sums width plus charSpacing for each character after the space, up to the next space or the
    // end of the text; a '*' is measured like any glyph.
    for (int next = spaceIndex + 1; next < text.length() && text.charAt(next) != 32; ++next) {
      int glyphStart = this.glyphOffsets[this.charIndex[text.charAt(next) & 0xFF]];
      int glyphEnd = this.glyphOffsets[this.charIndex[text.charAt(next) & 0xFF] + 1];
      charWidth = glyphEnd - glyphStart;
      lineX = lineX + charWidth + this.charSpacing;
    }

    boolean fits;
    // Uses the same maxWidth - 10 margin as the wrap checks. Example: startX 50 plus two 5-column
    // glyphs with spacing 1 gives 62, which exceeds 60 for maxWidth 70, so the word does not fit.
    if (lineX > maxWidth - 10) {
      fits = false;
    } else {
      fits = true;
    }

    return fits;
  }

  /**
   * glyphStart is a bit column in the shared bitmap strip and glyphWidth is a count of columns.
   * Each pixel row is unpacked into an ARGB buffer, where set bits become color or a palette entry
   * and clear bits become 0. Each run of set pixels is then drawn, cut to the current Graphics
   * clip.
   */
  public void drawGlyph(final int glyphStart, final int glyphWidth, final int destX, final int destY, final int color, final Graphics g, final boolean shade, final int shadeOffsetX, final int shadeOffsetY) {
    int[] rgb = new int[glyphWidth * (this.lineHeight + 1)];

    for (int y = 0; y < this.lineHeight; ++y) {
      for (int x = 0; x < glyphWidth; ++x) {
        // Column 13 (glyphStart 10, x 3) reads byte 1, bit 5 counted from the left, so the byte is
        // shifted right by 2.
        int shiftPos = x + glyphStart >> 3;
        int bitPos = (x + glyphStart) % 8;
        int bit = this.glyphBitmap[y][shiftPos];
        int shift = 7 - bitPos;
        bit >>= shift;
        int bitMask = bit & 1;
        if (bitMask == 1) {
          if (shade) {
            // the palette is tiled across the glyph, shifted by the shade offsets
            int paletteX = (shadeOffsetX + x) % this.paletteCols;
            // Example: with 10 palette rows, shadeOffsetY 3 and y 9 wrap to palette row 2.
            int paletteIndex = (shadeOffsetY + y) % this.paletteRows * this.paletteCols + paletteX;
            rgb[y * glyphWidth + x] = this.palette[paletteIndex];
          } else {
            rgb[y * glyphWidth + x] = color;
          }
        } else {
          rgb[y * glyphWidth + x] = 0;
        }
      }
    }

    // With processAlpha true, the 0 pixels are fully transparent and leave the background showing.
    // Only the runs of set pixels inside the clip are handed on: MIDP clips drawRGB and blends
    // its 0 pixels away, and some hosts do neither.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipRight = clipX + g.getClipWidth();
    int clipBottom = clipY + g.getClipHeight();
    for (int y = 0; y < this.lineHeight; ++y) {
      // Rows entirely above or below the clip are skipped without scanning.
      if (destY + y < clipY || destY + y >= clipBottom) continue;
      for (int x = 0; x < glyphWidth; ++x) {
        int end = x;
        while (end < glyphWidth && rgb[y * glyphWidth + end] != 0) ++end;
        int from = Math.max(destX + x, clipX);
        int to = Math.min(destX + end, clipRight);
        // The source offset moves by from - destX, so a run cut on its left by the clip starts at
        // its first visible pixel; scanlength glyphWidth with height 1 reads a single row.
        if (to > from) g.drawRGB(rgb, y * glyphWidth + from - destX, glyphWidth, from, destY + y, to - from, 1, true);
        x = end;
      }
    }
  }

  /**
   * Spaces advance SPACE_WIDTH; every other character advances its glyph width plus charSpacing.
   */
  public void drawString(final String text, int startX, int startY, final Graphics g, int color, final int anchor, final boolean shade, final int shadeOffsetX, final int shadeOffsetY) {
    int yOffset = 0;
    int xOffset = 0;
    int totalWidth = 0;
    // bits 2-3: vertical alignment (1 = bottom, 2 = middle)
    if ((anchor >> 2 & 3) == 1) {
      yOffset = -this.lineHeight;
    }

    if ((anchor >> 2 & 3) == 2) {
      yOffset = -(this.lineHeight / 2);
    }

    int i;
    // The text is measured only when horizontal alignment needs it, and totalWidth includes the
    // charSpacing after the last glyph. Example: glyphs of width 5 and 6 with spacing 1 total 13,
    // so center anchoring gives xOffset -6.
    if ((anchor & 3) != 0) {
      for (pos = 0; pos < text.length(); ++pos) {
        if (text.charAt(pos) == 32) {
          i = SPACE_WIDTH;
          totalWidth += i;
        } else {
          int glyphStart = this.glyphOffsets[this.charIndex[text.charAt(pos) & 0xFF]];
          int glyphEnd = this.glyphOffsets[this.charIndex[text.charAt(pos) & 0xFF] + 1];
          int glyphWidth = glyphEnd - glyphStart;
          totalWidth = totalWidth + glyphWidth + this.charSpacing;
        }
      }
    }

    // bits 0-1: horizontal alignment (1 = right, 2 = center)
    if ((anchor & 3) == 1) {
      xOffset = -totalWidth;
    }

    if ((anchor & 3) == 2) {
      xOffset = -(totalWidth / 2);
    }

    totalWidth = 0;

    // The second pass reuses totalWidth as the running pen position from startX.
    for (pos = 0; pos < text.length(); ++pos) {
      if (text.charAt(pos) == 32) {
        totalWidth += SPACE_WIDTH;
      } else {
        int glyphStart = this.glyphOffsets[this.charIndex[text.charAt(pos) & 0xFF]];
        int glyphEnd = this.glyphOffsets[this.charIndex[text.charAt(pos) & 0xFF] + 1];
        if (shade) {
          this.drawGlyph(glyphStart, glyphEnd - glyphStart, startX + totalWidth + xOffset, startY + yOffset, color, g, true, shadeOffsetX, shadeOffsetY);
        } else {
          this.drawGlyph(glyphStart, glyphEnd - glyphStart, startX + totalWidth + xOffset, startY + yOffset, color, g, false, 0, 0);
        }

        totalWidth = totalWidth + (glyphEnd - glyphStart) + this.charSpacing;
      }
    }
  }

  /**
   * Draws text word-wrapped into a maxWidth by scrollHeight window at (startX, startY), scrolled
   * up by scrollOffset pixels, with a scroll bar when scrollTotalHeight exceeds the window.
   * measureHeight applies the same wrapping rules, so its result matches the height this loop lays
   * out.
   */
  public void drawString(final String text, int startX, int startY, int maxWidth, int scrollHeight, final Graphics g, int color, int lineSpacing, int scrollOffset, int scrollTotalHeight, final boolean shade, final int shadeOffsetX, final int shadeOffsetY) {
    int totalHeight = -scrollOffset;
    int scrollPos = scrollOffset;
    int currentX = 0;

    // Clamps the offset to the last full window. Example: content 100 tall, window 40 and offset
    // 70 become offset 60, so the text starts 60 pixels above startY.
    if (scrollOffset > scrollTotalHeight - scrollHeight) {
      totalHeight = -(scrollTotalHeight - scrollHeight);
      scrollPos = scrollTotalHeight - scrollHeight;
    }

    // The clip confines glyphs to the window, and drawGlyph skips rows outside it, so lines
    // scrolled past either edge cost no drawRGB calls.
    g.setClip(startX, startY, maxWidth, scrollHeight);

    for (pos = 0; pos < text.length(); ++pos) {
      // '*' forces a line break
      if (text.charAt(pos) == '*') {
        currentX = 0;
        totalHeight += this.lineHeight + lineSpacing;
        // The '*' itself is not drawn; the character after it is handled in this same pass, and a
        // '*' at the end ends the text.
        if (++pos == text.length()) break;
      }

      // Checked before each character: once the pen has passed maxWidth - 10, the character starts
      // a new line.
      if (currentX > maxWidth - 10) {
        currentX = 0;
        totalHeight += this.lineHeight + lineSpacing;
      }

      if (text.charAt(pos) == 32) {
        int spaceWidth = SPACE_WIDTH;
        currentX += spaceWidth;
        // After a space, the following word is measured; if it would end past the margin, the line
        // breaks here and the space stays on the old line. A space at the end of the text is not
        // checked.
        if (pos < text.length() - 1 && !this.fitsInWidth(text, pos, currentX, maxWidth)) {
          currentX = 0;
          totalHeight += this.lineHeight + lineSpacing;
        }
      } else {
        int glyphStart = this.glyphOffsets[this.charIndex[text.charAt(pos) & 0xFF]];
        int glyphEnd = this.glyphOffsets[this.charIndex[text.charAt(pos) & 0xFF] + 1];
        if (shade) {
          this.drawGlyph(glyphStart, glyphEnd - glyphStart, startX + currentX, startY + totalHeight, color, g, true, shadeOffsetX, shadeOffsetY);
        } else {
          this.drawGlyph(glyphStart, glyphEnd - glyphStart, startX + currentX, startY + totalHeight, color, g, false, 0, 0);
        }

        currentX = currentX + (glyphEnd - glyphStart) + this.charSpacing;
      }
    }

    if (scrollTotalHeight > scrollHeight) {
      g.setColor(-16777216);
      g.drawLine(startX + maxWidth - 4, startY + 5, startX + maxWidth - 4, startY + scrollHeight - 5);
      // Maps scrollPos onto a track of scrollHeight - 10 pixels. With the numbers above, 60 * 30 /
      // 60 = 30 places the 8-pixel thumb at startY + 32. The enclosing check keeps the divisor
      // positive.
      int scrollBarPos = scrollPos * (scrollHeight - 10) / (scrollTotalHeight - scrollHeight);
      g.setColor(-1);
      g.fillRect(startX + maxWidth - 6, startY + 2 + scrollBarPos, 5, 8);
    }

    // Sets the clip to the full 176 by 208 area, not to whatever clip the caller had before.
    g.setClip(0, 0, 176, 208);
  }

  /**
   * Counts lines exactly as the scrolling drawString wraps them. For 3 lines with lineHeight 10 and
   * spacing 2 the result is 2 * 12 + 10 = 34, and empty text gives lineHeight.
   */
  public int measureHeight(final String text, int startX, int startY, final int maxWidth, int scrollHeight, final int lineSpacing) {
    int text_height = 0;
    int currentX = 0;

    for (pos = 0; pos < text.length(); ++pos) {
      if (text.charAt(pos) == '*') {
        currentX = 0;
        text_height += this.lineHeight + lineSpacing;
        if (++pos == text.length()) break;
      }

      // This must stay in step with the wrap checks in the scrolling drawString, or the measured
      // height will not match what is drawn.
      if (currentX > maxWidth - 10) {
        currentX = 0;
        text_height += this.lineHeight + lineSpacing;
      }

      if (text.charAt(pos) == 32) {
        int spaceWidth = SPACE_WIDTH;
        currentX += spaceWidth;
        if (pos < text.length() - 1 && !this.fitsInWidth(text, pos, currentX, maxWidth)) {
          currentX = 0;
          text_height += this.lineHeight + lineSpacing;
        }
      } else {
        int glyphStart = this.glyphOffsets[this.charIndex[text.charAt(pos) & 0xFF]];
        int glyphEnd = this.glyphOffsets[this.charIndex[text.charAt(pos) & 0xFF] + 1];
        int glyphWidth = glyphEnd - glyphStart;
        currentX = currentX + glyphWidth + this.charSpacing;
      }
    }

    text_height += this.lineHeight;
    return text_height;
  }

  /**
   * Replaces the palette used by shade mode with one read from a resource: a signed column-count
   * byte, a signed row-count byte, then one red, green, blue byte triple per cell, row by row. On
   * failure the error is printed and whatever was already assigned stays.
   */
  public void loadPalette(final String paletteFile) {
    DataInputStream in = null;
    InputStream is = null;

    try {
      is = this.getClass().getResourceAsStream(paletteFile);
      if (is == null) {
        throw new Exception("fisierul de tipuri nu exista");
      }

      in = new DataInputStream(is);
      this.paletteCols = in.readByte();
      this.paletteRows = in.readByte();
      this.palette = new int[this.paletteCols * (this.paletteRows + 1)];

      for (int i = 0; i < this.paletteRows; ++i) {
        for (int j = 0; j < this.paletteCols; ++j) {
          int red = in.readUnsignedByte();
          int green  = in.readUnsignedByte();
          int blue = in.readUnsignedByte();

          // Example: 255, 128, 0 packs to 0xFF8000, and adding 0xFF000000 makes it opaque as
          // 0xFFFF8000.
          int rgb = (red << 16) + (green << 8) + (blue);
          this.palette[i * this.paletteCols + j] = 0xFF000000 + rgb;
        }
      }

      if (in != null) {
        in.close();
      }

    } catch (Exception ex) {
      System.err.println("ERROR font");
    }
  }


}
