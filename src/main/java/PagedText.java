/*
 * Reads a resource of two-byte characters, low byte first, whose entries are "number:text"
 * separated by newlines. It word-wraps each entry and shows it two lines per page with a
 * typewriter reveal. Each advance call reveals one character or, while state is 1, scrolls the
 * page up and then turns the page. skip finishes the line or starts that scroll, and paint draws
 * what has been revealed.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Paginated text reader that handles typewriter effect and page scrolling. */
public final class PagedText {
  private GfxUtil gfx = new GfxUtil();
  /**
   * For each entry, [0] holds the number before ':', and [1] flips between 0 and 1 whenever that
   * number differs from the previous entry's, so the numbers 3, 3, 5 give 0, 0, 1.
   */
  int[][] pageInfo;
  private String[][] lines;
  private int charPos;
  private int lineIdx;
  private int pageIdx;
  int paragraph;
  /**
   * A state of 1 means the page is scrolling up, and advance sets it back to 0 when the scroll
   * ends.
   */
  int state;
  private int scrollOffset;
  boolean pageDone;
  boolean textDone;
  private int linesPerPage = 2;
  private int x, y, width, height;
  private Font font;
  private int lineHeight;

  /**
   * Load and page a text file from resources.
   * Format: each entry is "number:text" with \n as entry separator.
   */
  public PagedText(String path, Font f, int px, int py, int w, int h, int lh) {
    this.x = px; this.y = py; this.width = w; this.height = h;
    this.font = f; this.lineHeight = lh;
    loadText(path, f, w);
  }

  /** Render the visible page of text with typewriter effect. */
  public final void paint(Graphics g, int color, int lineSpacing) {
    if (this.textDone) return;
    g.setClip(this.x, this.y, this.width, this.height);
    for (int i = 0; i < this.linesPerPage; i++) {
      // Lines of the current page before lineIdx are drawn whole, the line at lineIdx only up to
      // charPos, and later lines not at all.
      if (this.pageIdx * this.linesPerPage + i < this.lineIdx) {
        GfxUtil.drawOutlinedFontString(g, this.font, this.lines[this.paragraph][this.pageIdx * this.linesPerPage + i], color, this.x + 1, this.y + 1 + i * this.lineHeight + this.scrollOffset, 0, 0);
      } else if (this.pageIdx * this.linesPerPage + i == this.lineIdx) {
        GfxUtil.drawOutlinedFontString(g, this.font, this.lines[this.paragraph][this.lineIdx].substring(0, this.charPos), color, this.x + 1, this.y + 1 + i * this.lineHeight + this.scrollOffset, 0, 0);
      }
    }
  }

  /** Advance typewriter effect by one character. */
  public final boolean advance() {
    if (this.charPos < this.lines[this.paragraph][this.lineIdx].length()) {
      this.charPos++;
    } else if (this.lineIdx < this.lines[this.paragraph].length - 1) {
      // A new line starts only while it is on the current page; otherwise pageDone waits for skip
      // to start the scroll.
      if (this.lineIdx < (this.pageIdx + 1) * this.linesPerPage - 1) {
        this.lineIdx++;
        this.charPos = 0;
      } else {
        this.pageDone = true;
      }
    } else {
      this.pageDone = true;
    }

    // Scrolling animation when advancing to next page
    if (this.state == 1) {
      // The page scrolls 3 pixels per call past every line typed on it. With lineHeight 12 and two
      // lines typed, eight calls reach -24 and the ninth turns the page.
      if (this.scrollOffset > -this.lineHeight * (this.lineIdx + 1 - this.pageIdx * this.linesPerPage)) {
        this.scrollOffset -= 3;
      } else {
        this.state = 0;
        this.scrollOffset = 0;
        // Turns to the next page if the entry has more lines, otherwise to the start of the next
        // entry, otherwise marks all the text done.
        if ((this.pageIdx + 1) * this.linesPerPage < this.lines[this.paragraph].length) {
          this.lineIdx++;
          this.charPos = 0;
          this.pageIdx++;
          this.pageDone = false;
        } else if (this.paragraph < this.lines.length - 1) {
          this.paragraph++;
          this.charPos = 0;
          this.lineIdx = 0;
          this.pageIdx = 0;
          this.pageDone = false;
          this.state = 0;
          this.scrollOffset = 0;
          this.textDone = false;
        } else {
          this.textDone = true;
        }
      }
    }
    return this.textDone;
  }

  /** Skip the typewriter effect for the current page. */
  public final void skip() {
    if (this.pageDone) {
      this.state = 1;
    } else {
      // Stops one character short of the end, so the next advance reveals the last one.
      this.charPos = this.lines[this.paragraph][this.lineIdx].length() - 1;
    }
  }

  private int countLines(String path) {
    int count = 0;
    try {
      InputStream is = this.getClass().getResourceAsStream(path);
      is.read(); is.read(); // skip the two leading bytes
      int b1;
      while ((b1 = is.read()) >= 0) {
        int b2 = is.read();
        // Each character is built from two bytes, low byte first. The result is one more than the
        // number of newlines, which gives one slot per entry.
        char c = (char)((b2 << 8) | b1);
        if (c == '\n') count++;
      }
      is.close();
      System.gc();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return count + 1;
  }

  private void loadText(String path, Font f, int w) {
    try {
      this.lines = new String[this.countLines(path)][];
      this.pageInfo = new int[this.lines.length][2];
      InputStream is = this.getClass().getResourceAsStream(path);
      is.read(); is.read();
      StringBuffer sb = new StringBuffer();
      int lineIndex = 0;
      int b1;
      while ((b1 = is.read()) >= 0) {
        int b2 = is.read();
        char c = (char)((b2 << 8) | b1);
        if (c == ':') {
          this.pageInfo[lineIndex][0] = Integer.parseInt(sb.toString());
          if (lineIndex == 0) {
            this.pageInfo[lineIndex][1] = 0;
          } else if (this.pageInfo[lineIndex][0] != this.pageInfo[lineIndex - 1][0]) {
            this.pageInfo[lineIndex][1] = 1 - this.pageInfo[lineIndex - 1][1];
          } else {
            this.pageInfo[lineIndex][1] = this.pageInfo[lineIndex - 1][1];
          }
          sb.delete(0, sb.length());
        } else if (c == '\n') {
          String s = sb.toString();
          // The last character before the newline is dropped and '|' is appended so that wrapText
          // returns the final wrapped line.
          this.lines[lineIndex] = GfxUtil.wrapText(s.substring(0, s.length() - 1) + "|", f, w);
          lineIndex++;
          sb.delete(0, sb.length());
        } else {
          sb.append(c);
        }
      }
      String lastStr = sb.toString();
      this.lines[lineIndex] = GfxUtil.wrapText(lastStr + "|", f, w);
      sb.delete(0, sb.length());
      is.close();
      System.gc();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
