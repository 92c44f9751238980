/**
 * Keeps a rectangle given by x, y, width and height, and derives from it a horizontal strip whose
 * row sits 8 units above the rectangle's bottom edge. reset stores every argument and, only when
 * total is positive, computes the strip's start, its width and a length proportional to remaining
 * minus step over total, then lowers remaining by step. move shifts the rectangle and rebuilds the
 * start points for the stored mode while keeping drawWidth and offset. Mode 0 puts the render
 * point at the strip's left end and mode 1 at its right end minus offset; other modes leave the
 * derived fields unchanged.
 */
final class Projectile {
    private GfxUtil gfx;
    int x;
    int y;
    int width;
    int height;
    int drawX;
    int drawY;
    int drawWidth;
    int frameWidth;
    int renderX;
    int renderY;
    int offset;
    int frame;
    int remaining;
    int total;
    private int step;
    int frameColor;
    int fillColor;
    int changeColor;
    private int mode;
    int duration;
    private int style;

    public Projectile() {
        this.gfx = new GfxUtil();
    }

    public final void reset(int mode, int x, int y, int width, int height, int remaining, int total, int step, int frameColor, int fillColor, int changeColor, int style, int duration) {
        this.mode = mode;
        this.frameColor = frameColor;
        this.fillColor = fillColor;
        this.changeColor = changeColor;
        this.step = step;
        this.remaining = remaining;
        this.total = total;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The check keeps the divisions by total below from dividing by zero; with total 0 or
        // less, the derived fields keep whatever values they held before.
        if (this.total > 0) {
            switch (mode) {
                case 0:
                    this.drawX = this.x + 1;
                    this.drawY = (this.y + this.height) - 8;
                    this.drawWidth = this.width - 3;
                    this.frameWidth = 5;
                    this.renderX = this.drawX;
                    this.renderY = this.drawY;
                    // Uses remaining minus step, so the length matches the value remaining is
                    // about to take. Example: width 53 gives drawWidth 50; remaining 80, step 20
                    // and total 100 give offset 50*60/100 = 30, and remaining then becomes 60.
                    this.offset = (this.drawWidth * (this.remaining - this.step)) / this.total;
                    this.frame = this.frameWidth;
                    this.remaining -= step;
                    break;
                case 1:
                    this.drawX = this.x + 1;
                    this.drawY = (this.y + this.height) - 8;
                    this.drawWidth = this.width - 3;
                    this.frameWidth = 5;
                    this.offset = (this.drawWidth * (this.remaining - this.step)) / this.total;
                    this.frame = this.frameWidth;
                    // Right-anchored: with x 10, drawX is 11, and with drawWidth 50 and offset 30
                    // the render point is 11 + 50 - 30 = 31, so a segment of length 30 ends at the
                    // strip's right end.
                    this.renderX = (this.drawX + this.drawWidth) - this.offset;
                    this.renderY = this.drawY;
                    this.remaining -= step;
                    break;
            }
        }
        this.style = style;
        this.duration = duration;
    }

    /**
     * Copies every field except gfx, so each instance keeps its own GfxUtil.
     */
    public final void copyFrom(Projectile projectile) {
        this.mode = projectile.mode;
        this.x = projectile.x;
        this.drawX = projectile.drawX;
        this.renderX = projectile.renderX;
        this.y = projectile.y;
        this.drawY = projectile.drawY;
        this.renderY = projectile.renderY;
        this.width = projectile.width;
        this.drawWidth = projectile.drawWidth;
        this.offset = projectile.offset;
        this.height = projectile.height;
        this.frameWidth = projectile.frameWidth;
        this.frame = projectile.frame;
        this.remaining = projectile.remaining;
        this.total = projectile.total;
        this.step = projectile.step;
        this.frameColor = projectile.frameColor;
        this.fillColor = projectile.fillColor;
        this.changeColor = projectile.changeColor;
        this.style = projectile.style;
        this.duration = projectile.duration;
    }

    /**
     * Subtracts the deltas, so positive dx and dy move the rectangle toward smaller coordinates.
     * offset, drawWidth and remaining are not recomputed, so repeated calls only translate the
     * existing geometry.
     */
    public final void move(int dx, int dy) {
        this.x -= dx;
        this.y -= dy;
        if (this.total > 0) {
            switch (this.mode) {
                case 0:
                    this.drawX = this.x + 1;
                    this.drawY = (this.y + this.height) - 8;
                    this.renderX = this.drawX;
                    this.renderY = this.drawY;
                    break;
                case 1:
                    this.drawX = this.x + 1;
                    this.drawY = (this.y + this.height) - 8;
                    this.renderX = (this.drawX + this.drawWidth) - this.offset;
                    this.renderY = this.drawY;
                    break;
            }
        }
    }
}
