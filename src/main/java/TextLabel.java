import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single text item that keeps its own position, anchor and colors; copyFrom makes one label match
 * another field by field.
 */
final class TextLabel {
  private GfxUtil gfx = new GfxUtil();
  String text;
  int x;
  int y;
  int anchor;
  int color;
  int outlineColor;
  int duration;

  public TextLabel() {
  }

  /** Copy all fields from another TextLabel. */
  public final void copyFrom(TextLabel other) {
    this.text = other.text;
    this.x = other.x;
    this.y = other.y;
    this.anchor = other.anchor;
    this.color = other.color;
    this.outlineColor = other.outlineColor;
    this.duration = other.duration;
  }

  /** Shift the label position by the given delta. */
  public final void move(int deltaX, int deltaY) {
    // The delta is subtracted, so a positive deltaX moves the label left and a positive deltaY
    // moves it up.
    this.x -= deltaX;
    this.y -= deltaY;
  }

  /** Draw the text with an outline. */
  public final void draw(Graphics g) {
    if (this.text == null || this.text.length() <= 0) return;
    GfxUtil.drawOutlinedFontString(g, Fonts.labelFont, this.text, this.color, this.x, this.y, this.anchor, this.outlineColor);
  }

  /** Draw text as image-based symbols (digits, signs) mixed with font glyphs. */
  public final void drawWithImage(Graphics g, Image img) {
    if (this.text == null || this.text.length() <= 0 || img == null) return;
    // drawSymbolText places from the top-left, so x is moved back by half the text width and y up by
    // one font height.
    if (this.anchor == (Graphics.HCENTER | Graphics.BASELINE)) {
      this.gfx.drawSymbolText(g, img, this.text, this.x - (Fonts.normalFont.stringWidth(this.text) >> 1), this.y - Fonts.normalFont.getHeight(), this.color, this.outlineColor);
    } else {
      this.gfx.drawSymbolText(g, img, this.text, this.x, this.y, this.color, this.outlineColor);
    }
  }
}
