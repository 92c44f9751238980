/*
 * Tracks a cursor on a grid of square cells, holding a target cell in grid coordinates and a drawn
 * position in pixels. setBounds must run first, because setPosition divides by the cell size and
 * every move is checked against the grid limits. moveTo jumps straight to a cell. moveBy only
 * changes the target cell and the speed, so step must then be called repeatedly to slide the pixel
 * position there until it reports arrival.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cursor {
	public final void setBounds(int cellSize, int x, int y, int x2, int y2) {
		this.cellSize = cellSize;
		minX = x;
		this.maxX = x2;
		minY = y;
		this.maxY = y2;
	}

	public final void setPosition(int x, int y) {
		pixelX = x;
		pixelY = y;
		// The pixel position is truncated to the cell it lies in, so pixel 40 with cell size 16
		// gives grid 2.
		gridX = pixelX / cellSize;
		gridY = pixelY / cellSize;
	}

	public final void moveTo(int x, int y) {
		if (x < minX || x > maxX)
			return;
		if (y < minY || y > maxY)
			return;
		gridX = x;
		gridY = y;
		pixelX = gridX * cellSize;
		pixelY = gridY * cellSize;
	}

	/**
	 * Each axis moves speed pixels toward its target and clamps on overshoot: with target 32,
	 * pixel 16 and speed 5 it goes 21, 26, 31, then 36 clamps to 32. With speed 0 nothing moves,
	 * and the earlier reached flags decide the result.
	 */
	public final boolean step() {
		if (speed > 0) {
			// X-axis movement
			if (pixelX < gridX * cellSize) {
				reachedX = false;
				pixelX += speed;
				if (pixelX >= gridX * cellSize) {
					pixelX = gridX * cellSize;
					reachedX = true;
				}
			} else if (pixelX > gridX * cellSize) {
				reachedX = false;
				pixelX -= speed;
				if (pixelX <= gridX * cellSize) {
					pixelX = gridX * cellSize;
					reachedX = true;
				}
			} else {
				reachedX = true;
			}

			// Y-axis movement
			if (pixelY < gridY * cellSize) {
				reachedY = false;
				pixelY += speed;
				if (pixelY >= gridY * cellSize) {
					pixelY = gridY * cellSize;
					reachedY = true;
				}
			} else if (pixelY > gridY * cellSize) {
				reachedY = false;
				pixelY -= speed;
				if (pixelY <= gridY * cellSize) {
					pixelY = gridY * cellSize;
					reachedY = true;
				}
			} else {
				reachedY = true;
			}
		}

		if (reachedX && reachedY) {
			speed = 0;
			return true;
		}
		return false;
	}

	public final void moveBy(int x, int y, int speed) {
		this.speed = speed;
		int newGridX = gridX + x;
		int newGridY = gridY + y;

		if (newGridX < minX || newGridX > maxX)
			return;
		if (newGridY < minY || newGridY > maxY)
			return;

		gridX = newGridX;
		gridY = newGridY;
	}

	public final int getGridX() {
		return gridX;
	}

	public final int getGridY() {
		return gridY;
	}

	public final int getPixelX() {
		return pixelX;
	}

	public final int getPixelY() {
		return pixelY;
	}

	public final void drawCursor(Graphics graphics, int colorSet, int offsetX, int offsetY) {
		graphics.setClip(pixelX + offsetX, pixelY + offsetY, cellSize, cellSize);
		switch (colorSet) {
			case 0:
				graphics.setColor(255);
				break;
			case 1:
				graphics.setColor(16711680);
				break;
		}
		// The width and height are cellSize - 1 so that the right and bottom edges stay inside the
		// one-cell clip.
		graphics.drawRect(pixelX + offsetX, pixelY + offsetY, cellSize - 1, cellSize - 1);
	}

	public final void drawCursorImage(Graphics graphics, Image image, int x, int y) {
		graphics.setClip(pixelX + x, pixelY + y, cellSize, cellSize);
		graphics.drawImage(image, pixelX + x, pixelY + y, Graphics.TOP | Graphics.LEFT);
	}

	private int cellSize;
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private int gridX;
	private int gridY;
	private int pixelX;
	private int pixelY;
	private int speed;
	private boolean reachedX = true;
	private boolean reachedY = true;
}
