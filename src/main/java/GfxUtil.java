/*
 * Collects drawing helpers for a MIDP Graphics context, plus instance helpers that use a random
 * source or a degree-based sine table. Many helpers set the clip themselves, so a clip set by the
 * caller does not survive them. Image text treats the image as a horizontal strip of 8-pixel glyph
 * cells and draws one cell at a time through a clip window. Outlined font text draws four diagonal
 * copies in the outline color before the main color. drawGear builds its shape from the
 * fixed-point sin and cos, and wrapText splits text into lines for the paged reader.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** General graphics utility methods for rendering. */
public final class GfxUtil {
  private Random random;
  /**
   * This is shared by every instance and filled only on the first drawNoise call, so its length is
   * the h of that call.
   */
  private static int[] noiseOffsets = null;
  /**
   * Holds 91 entries for degrees 0 through 90. sin and cos mirror them into the other quadrants,
   * and callers scale the results back with >> 14.
   */
  private short[] sineTable;

  public static int mulDiv(int value, int numerator, int denominator) { return value * numerator / denominator; }
  public static int atLeast40(int a, int b) { return a > 40 ? a : 40; }
  public static int min(int a, int b) { return a > b ? b : a; }
  public static int abs(int a) { return a > 0 ? a : -a; }

  public GfxUtil() {
    this.random = new Random();
    this.sineTable = new short[]{
      0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562,
      2844, 3126, 3406, 3684, 3963, 4240, 4515, 4790, 5062, 5332,
      5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942,
      8192, 8437, 8681, 8922, 9161, 9397, 9630, 9859, 10085, 10310,
      10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983, 12174, 12365,
      12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044,
      14188, 14329, 14465, 14598, 14725, 14848, 14966, 15081, 15191, 15296,
      15396, 15491, 15582, 15668, 15748, 15825, 15897, 15964, 16025, 16082,
      16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374, 16380,
      16384
    };
  }

  /** Generate a random number between min and max inclusive. */
  public final int randomRange(int min, int max) {
    int r;
    // A negative draw is made positive before the modulo: with min 3 and max 5 the span is 3, r %
    // 3 is 0 to 2, and the result is 3 to 5.
    if ((r = this.random.nextInt()) < 0) r = -r;
    r = r % (max + 1 - min) + min;
    return r;
  }

  /** Fill a rectangular area with a solid color. */
  public static void fillBackground(Graphics g, int color, int x, int y, int w, int h) {
    g.setColor(color);
    g.setClip(0, 0, w, h);
    g.fillRect(0, 0, w, h);
  }

  /** Draw a numeric string using image-based digits. */
  public static void drawNumberImages(Graphics g, Image img, String str, int x, int y) {
    if (img == null) return;
    int digit = 0;
    int imgH = img.getHeight();
    for (int i = 0; i < str.length(); i++) {
      // Maps '.', '+', '-', '/', '^' and '|' to glyph cells 10 to 15 and digits to cells 0 to 9.
      // Any other character keeps the cell chosen for the character before it.
      if (str.charAt(i) == '.') digit = 10;
      else if (str.charAt(i) == '+') digit = 11;
      else if (str.charAt(i) == '-') digit = 12;
      else if (str.charAt(i) == '/') digit = 13;
      else if (str.charAt(i) == '^') digit = 14;
      else if (str.charAt(i) == '|') digit = 15;
      else if (str.charAt(i) - 48 >= 0 && str.charAt(i) - 48 < 10) digit = str.charAt(i) - 48;
      // The clip exposes the 8-pixel slot for character i, and the strip is shifted left by digit
      // cells so that cell lands in the slot. For example, i=2 with digit 5 clips at x+16 and
      // draws the strip at x-24, which exposes strip columns 40 to 47.
      g.setClip(x + (i << 3), y, 8, imgH);
      g.drawImage(img, x + (i - digit << 3), y, 0);
    }
  }

  /** Draw a numeric string using image-based digits with height clipping. */
  public static void drawNumberImagesClipped(Graphics g, Image img, String str, int x, int y, int clipH) {
    if (img == null) return;
    int digit = 0;
    int imgH = img.getHeight();
    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == '.') digit = 10;
      else if (str.charAt(i) == '+') digit = 11;
      else if (str.charAt(i) == '-') digit = 12;
      else if (str.charAt(i) == '/') digit = 13;
      else if (str.charAt(i) == '^') digit = 14;
      else if (str.charAt(i) == '|') digit = 15;
      else if (str.charAt(i) - 48 >= 0 && str.charAt(i) - 48 < 10) digit = str.charAt(i) - 48;
      int h = imgH;
      // The visible height is the smaller of the image height and clipH.
      if (h > clipH) h = clipH;
      g.setClip(x + (i << 3), y, 8, h);
      g.drawImage(img, x + (i - digit << 3), y, 0);
    }
  }

  /** Draw text as image-based symbols for digits/signs, font glyphs for letters. */
  public final void drawSymbolText(Graphics g, Image img, String str, int x, int y, int color, int outlineColor) {
    if (img == null) return;
    int offset = 0;
    int imgH = img.getHeight();
    for (int i = 0; i < str.length(); i++) {
      int digit;
      if (str.charAt(i) == '.') digit = 10;
      else if (str.charAt(i) == '+') digit = 11;
      else if (str.charAt(i) == '-') digit = 12;
      else if (str.charAt(i) == '/') digit = 13;
      else if (str.charAt(i) == '^') digit = 14;
      else if (str.charAt(i) == '|') digit = 15;
      else if (str.charAt(i) - 48 >= 0 && str.charAt(i) - 48 < 10) digit = str.charAt(i) - 48;
      else digit = 999;

      // ty is the bottom line for font glyphs, and symbol images sit 2 pixels above it, so their
      // top is at ty - 2 - imgH.
      int ty = y + Fonts.normalFont.getHeight() + 2;
      // The value 999 marks a character with no symbol cell, so it is drawn with the font instead.
      if (digit == 999) {
        // Resets the clip left by the previous 8px symbol cell so the whole font glyph is visible.
        g.setClip(0, 0, 555, 555);
        drawOutlinedFontString(g, Fonts.normalFont, str.substring(i, i + 1), color, x + offset, ty, Graphics.BOTTOM | Graphics.LEFT, outlineColor);
        // A font glyph advances the pen by its own width, while a symbol cell advances it by a
        // fixed 8 pixels.
        offset += Fonts.normalFont.stringWidth(str.substring(i, i + 1));
      } else {
        g.setClip(x + offset, ty - 2 - imgH, 8, imgH);
        g.drawImage(img, x + offset - (digit << 3), ty - 2 - imgH, Graphics.TOP | Graphics.LEFT);
        offset += 8;
      }
    }
  }

  /** Draw a string with a black outline drawn at the four diagonal 1px offsets. */
  public static void drawOutlinedString(Graphics g, String str, int color, int x, int y, int anchor, int align) {
    // anchor and align are not used. The current font is drawn at BOTTOM | HCENTER: four black
    // diagonal copies first, then the colored text on top.
    g.setColor(0);
    g.drawString(str, x - 1, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
    g.drawString(str, x - 1, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
    g.drawString(str, x + 1, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
    g.drawString(str, x + 1, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
    g.setColor(color);
    g.drawString(str, x, y, Graphics.BOTTOM | Graphics.HCENTER);
  }

  /** Draw a font-based string with a solid color. */
  public static void drawFontString(Graphics g, Font f, String str, int color, int x, int y, int anchor) {
    g.setFont(f);
    g.setColor(color);
    g.drawString(str, x, y, anchor);
  }

  /** Draw a font-based string with a 1px outline in the specified outline color. */
  public static void drawOutlinedFontString(Graphics g, Font f, String str, int color, int x, int y, int anchor, int outlineColor) {
    g.setFont(f);
    g.setColor(outlineColor);
    g.drawString(str, x - 1, y - 1, anchor);
    g.drawString(str, x - 1, y + 1, anchor);
    g.drawString(str, x + 1, y - 1, anchor);
    g.drawString(str, x + 1, y + 1, anchor);
    g.setColor(color);
    g.drawString(str, x, y, anchor);
  }

  /** Draw an image mirrored horizontally, one 1px column at a time. */
  public static void tileImageRow(Graphics g, Image img, int destX, int destY, int totalW, int imgH, int srcY, int offsetX, int offsetY, int anchor) {
    if (img == null) return;
    for (int i = 0; i < totalW; i++) {
      // A clip one pixel wide per column lets each drawImage expose a single column of the image.
      g.setClip(offsetX + i, offsetY, 1, imgH);
      // Column i shows image column totalW - 1 - i. With totalW 10, i=0 shows column 9 and i=9
      // shows column 0.
      g.drawImage(img, offsetX - totalW + 1 + (i << 1), offsetY, anchor);
    }
  }

  private static void drawArcOutline(Graphics g, int cx, int cy, int r, int startAngle, int arcAngle) {
    // Converts a centre and radius into the bounding-box form that drawArc takes, with angles in
    // degrees.
    g.drawArc(cx - r, cy - r, r << 1, r << 1, startAngle, arcAngle);
  }

  /** Fill a pie slice: clip to bounding box and fill with arc. */
  public static void fillPie(Graphics g, int cx, int cy, int r, int startAngle, int arcAngle, int color) {
    int left = cx - r;
    int top = cy - r;
    g.setColor(color);
    g.setClip(left, top, r << 1, r << 1);
    g.fillArc(left, top, r << 1, r << 1, startAngle, arcAngle);
  }

  /** Fill each row in black, extended by a random width that is kept across calls. */
  public final void drawNoise(Graphics g, int x, int y, int w, int h, int w2, int unused) {
    g.setColor(0);
    g.setClip(0, 0, w, h);
    if (noiseOffsets == null) {
      noiseOffsets = new int[h];
      for (int i = 0; i < h; i++) {
        noiseOffsets[i] = this.randomRange(0, 50);
      }
    }
    for (int i = 0; i < h; i++) {
      // Row i is filled from x 0 across w2 plus its stored offset, so w2 100 with offset 37 fills
      // 137 pixels.
      g.fillRect(0, i, w2 + noiseOffsets[i], 1);
    }
  }

  /** Draw an animated gear/cog shape with rotation. */
  public final void drawGear(Graphics g, int x, int y, int w, int h, int rotation, int unused) {
    // The centre is the middle of a box 5 pixels larger than w by h, and the outer circle's radius
    // is half the smaller side.
    int cx = w + 5 >> 1;
    int cy = h + 5 >> 1;
    int r = min(w, h) >> 1;
    g.setColor(255);
    drawArcOutline(g, cx, cy, r, 0, 360);

    int innerR = r - 5;
    // toothR is innerR scaled by the sine of 10 degrees. Because sin and cos return a fraction
    // times 16384, >> 14 removes that scale.
    int toothR = innerR * sin(10) >> 14;
    int baseAngle = -rotation - 10 + 180;

    // Each pass draws a 70-degree arc of the ring and a 180-degree arc of radius toothR centred on
    // the ring. baseAngle steps back 90 degrees per pass so that the half-circle turns with its
    // pass.
    for (int i = 0; i < 4; i++) {
      drawArcOutline(g, cx, cy, innerR, -rotation + (i * 90), 70);
      int dx = (innerR * cos(rotation + (i * 90) + 10) >> 14) + cx;
      int dy = (innerR * sin(rotation + (i * 90) + 10) >> 14) + cy;
      baseAngle -= 90;
      drawArcOutline(g, dx, dy, toothR, baseAngle, 180);
    }

    innerR -= toothR + 5;
    drawArcOutline(g, cx, cy, innerR, 0, 360);
    int radiusR = -rotation + 10;

    // The nested loops draw 30 chords, each spanning 120 degrees. The start angle moves 60 degrees
    // per chord, and j pulls the radius in by 0 to 4 pixels.
    for (int i = 0; i < 6; i++) {
      for (int j = 0; j < 5; j++) {
        g.drawLine(((innerR - j) * cos(radiusR) >> 14) + cx, ((innerR - j) * sin(radiusR) >> 14) + cy,
          ((innerR - j) * cos(radiusR + 120) >> 14) + cx, ((innerR - j) * sin(radiusR + 120) >> 14) + cy);
        radiusR += 60;
      }
    }

    innerR -= toothR - 5;
    for (int i = 0; i < 4; i++) {
      drawArcOutline(g, (innerR * cos(-rotation + 45 + i * 90 + 10) >> 14) + cx,
        (innerR * sin(-rotation + 45 + i * 90 + 10) >> 14) + cy, toothR - 5, 0, 360);
    }

    // The last block draws a four-line rhombus, a 270-degree arc and a small circle, all turning
    // at twice the rotation value.
    innerR -= toothR + 15;
    int a1x = (3 * cos(rotation << 1) >> 14) + cx;
    int a1y = (3 * sin(rotation << 1) >> 14) + cy;
    int a2x = (innerR * cos((rotation << 1) + 90) >> 14) + cx;
    int a2y = (innerR * sin((rotation << 1) + 90) >> 14) + cy;
    int a3x = (3 * cos((rotation << 1) + 180) >> 14) + cx;
    int a3y = (3 * sin((rotation << 1) + 180) >> 14) + cy;
    int a4x = (innerR * cos((rotation << 1) + 270) >> 14) + cx;
    int a4y = (innerR * sin((rotation << 1) + 270) >> 14) + cy;

    g.drawLine(a2x, a2y, a1x, a1y);
    g.drawLine(a2x, a2y, a3x, a3y);
    g.drawLine(a4x, a4y, a1x, a1y);
    g.drawLine(a4x, a4y, a3x, a3y);
    drawArcOutline(g, cx, cy, innerR, 0, 360);
    drawArcOutline(g, cx + (5 * cos(rotation << 1) >> 14), cy + (5 * sin(rotation << 1) >> 14),
      innerR - 10, (-rotation << 1) - 180 + 45, 270);
    drawArcOutline(g, cx - ((innerR >> 1) * cos(rotation << 1) >> 14),
      cy - ((innerR >> 1) * sin(rotation << 1) >> 14), innerR >> 1, 0, 360);
  }

  /** Draw an image as a nine-slice (3x3 tiling). */
  public static void drawNineSlice(Graphics g, Image img, int x, int y, int w, int h) {
    if (img == null) return;
    // The image is split into a 3 by 3 grid of slices. Each cell of the box is clipped to one
    // slice, and the whole image is offset so the wanted slice falls in the clip; for example, the
    // top-right corner draws the image at x + w - 3*sliceW, which puts its right column at x + w -
    // sliceW.
    int sliceW = img.getWidth() / 3;
    int sliceH = img.getHeight() / 3;
    g.setClip(x, y, sliceW, sliceH);
    g.drawImage(img, x, y, 0);
    // Middle tiles step by the slice size and the last one may overrun. The edges and corners
    // drawn after them cover any overrun.
    for (int i = sliceW; i < w - sliceW; i += sliceW) {
      g.setClip(x + i, y, sliceW, sliceH);
      g.drawImage(img, x + i - sliceW, y, 0);
    }
    g.setClip(x + w - sliceW, y, sliceW, sliceH);
    g.drawImage(img, x + w - sliceW * 3, y, 0);
    for (int i = sliceH; i < h - sliceH; i += sliceH) {
      g.setClip(x, y + i, sliceW, sliceH);
      g.drawImage(img, x, y + i - sliceH, 0);
    }
    for (int i = sliceW; i < w - sliceW; i += sliceW) {
      for (int j = sliceH; j < h - sliceH; j += sliceH) {
        g.setClip(x + i, y + j, sliceW, sliceH);
        g.drawImage(img, x + i - sliceW, y + j - sliceH, 0);
      }
    }
    for (int i = sliceH; i < h - sliceH; i += sliceH) {
      g.setClip(x + w - sliceW, y + i, sliceW, sliceH);
      g.drawImage(img, x + w - sliceW * 3, y + i - sliceH, 0);
    }
    g.setClip(x, y + h - sliceH, sliceW, sliceH);
    g.drawImage(img, x, y + h - sliceH * 3, 0);
    for (int i = sliceW; i < w - sliceW; i += sliceW) {
      g.setClip(x + i, y + h - sliceH, sliceW, sliceH);
      g.drawImage(img, x + i - sliceW, y + h - sliceH * 3, 0);
    }
    g.setClip(x + w - sliceW, y + h - sliceH, sliceW, sliceH);
    g.drawImage(img, x + w - sliceW * 3, y + h - sliceH * 3, 0);
    // Leaves the clip set to the whole box.
    g.setClip(x, y, w, h);
  }

  /** Load an image from resources. Returns null on failure. */
  public static Image loadImage(String path) {
    try {
      return Image.createImage(path);
    } catch (Exception e) {
      System.out.println("资源:" + path + "读取失败");
      // Image helpers such as drawNumberImages and drawNineSlice return early when given this
      // null.
      return null;
    }
  }

  /** Wrap a string into lines at the given pixel width. '|' and '\n' force line breaks. */
  public static String[] wrapText(String str, Font f, int width) {
    if (str.length() > 0) {
      Vector lineList = new Vector();
      int charOff = 0;
      // lineW starts at the first character's width, and the loop adds each character's width
      // after testing it, so a line is cut once the running width reaches width.
      int lineW = f.charWidth(str.charAt(charOff));
      for (int i = 0; i < str.length(); i++) {
        // With width 20 and every character 6 wide, "abcdef|" reaches 24 at i=3 and emits "abc",
        // then the '|' at i=6 emits "def" and is skipped. Characters after the last cut are not
        // returned, so PagedText ends each entry with '|'.
        if (lineW >= width || str.charAt(i) == '\n' || str.charAt(i) == '|') {
          lineList.addElement(new String(str.substring(charOff, i)));
          charOff = i;
          if (str.charAt(charOff) == '\n' || str.charAt(charOff) == '|') {
            charOff++;
          }
          if (charOff < str.length()) {
            lineW = f.charWidth(str.charAt(charOff));
          }
        }
        lineW += f.charWidth(str.charAt(i));
      }
      String[] result = new String[lineList.size()];
      for (int i = 0; i < lineList.size(); i++) {
        result[i] = (String) lineList.elementAt(i);
      }
      return result;
    }
    // An empty string returns null rather than an empty array.
    return null;
  }

  /** Integer sine lookup in degrees, scaled by 16384. */
  private short sin(int angle) {
    // Angles are folded into 0 to 360: values above 360 by modulo, and values below 0 by counting
    // back from 360, so -30 becomes 330.
    if (angle > 360) {
      angle %= 360;
    } else if (angle < 0) {
      angle = 360 - -angle % 360;
    }
    // Each quadrant reuses the 0 to 90 table: 120 reads entry 60, 200 reads entry 20 negated, and
    // 330 reads entry 30 negated.
    if (angle < 180) {
      return (angle < 90) ? this.sineTable[angle] : this.sineTable[180 - angle];
    }
    return (angle < 270) ? (short)(-this.sineTable[angle - 180]) : (short)(-this.sineTable[360 - angle]);
  }

  /** Integer cosine lookup in degrees, scaled by 16384. */
  private short cos(int angle) {
    if (angle > 360) {
      angle %= 360;
    } else if (angle < 0) {
      angle = 360 - -angle % 360;
    }
    // cos reads the table by complement: 30 reads entry 60, 120 reads entry 30 negated, and 300
    // reads entry 30.
    if (angle < 180) {
      return (angle < 90) ? this.sineTable[90 - angle] : (short)(-this.sineTable[angle - 90]);
    }
    return (angle < 270) ? (short)(-this.sineTable[270 - angle]) : this.sineTable[angle - 270];
  }
}
