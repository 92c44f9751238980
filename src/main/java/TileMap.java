/*
 * Renders a scrolling two-layer tile map for MIDP: loadMap reads an LZSS-packed layer file and
 * optional hide and animation tables, then fills an off-screen image that acts as a wrap-around
 * ring of tiles slightly larger than the view. moveTo sets a goal and per-frame updateMove calls
 * scrollBy, which redraws one tile column or row into the ring slot that has just scrolled out.
 * paint copies the ring to the screen in up to four pieces and then overdraws animated tiles whose
 * frame comes from the counter that tickAnimation advances. Without buffering, paint draws the
 * visible tiles straight from the layer arrays. findHideCells and drawCells let callers redraw
 * upper-layer tiles over sprites.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 瓦片地图：缓存绘制、滚动和图块动画 */
public final class TileMap{
/*____________________________________________________________________________*/
	
	private boolean useBuffer;                     // Use double buffering?

	/**
	 * Set in the constructor to the view size rounded up to whole tiles plus bufferMargin, then
	 * cut to the map size in loadMap when the map is smaller. It is always a whole number of
	 * tiles, so ring slots wrap on tile boundaries.
	 */
	private int bufferWidth, bufferHeight;      // 缓存宽高
	private int bufferCols, bufferRows;         // 缓存的列数和行数
	private final int vw;   // View width	
	private final int vh;  // View height

	/**
	 * Map pixel x of the leftmost tile column held in the buffer. It starts at 0 and only changes
	 * in tileSize steps, so it stays a multiple of tileSize. Its slot in the image is
	 * bufferOffsetX % bufferWidth.
	 */
	private int bufferOffsetX;       // Buffer offset x
	private int bufferOffsetY;       // Buffer offset y
	
	/**
	 * scrollBy keeps this within 0..mapLastX. Assigning it directly skips the buffer column and
	 * row updates that scrollBy performs.
	 */
	public int scrollX;                // Left position on map
 	public int scrollY;                // Top position on map
	
	private Image bufferImage;          // The buffer image
	private Graphics g;                 // The graphics object
	
	private final int bufferMargin;				// 缓存边距（两个图块）
	
	private Image tileImage;            // 图块图片

	private int tileSize, tilesPerRow; // 地图块尺寸, 图块图片每行的块数
	
	private int mapCols, mapRows;       // 地图块的列数和行数

	/**
	 * Largest scroll positions: the map size in pixels minus the view, floored at 0. Example: 40
	 * columns of 16 px with a 176 px view give 464.
	 */
	public int mapLastX, mapLastY;                 // Map last x and y
	 /** 地图 二维数组  底板   上层 */
	private byte[][] floor, upper;
		
	/**
	 * Only tickAnimation advances this, and only while animation is enabled. resolveAnimTile picks
	 * a frame from it by modulo.
	 */
	private int fpsCounter;                  // Frame counter
	
	/**
	 * Rows of the _ani table. Element 0 is the tile id to replace, and the whole row, element 0
	 * included, is cycled as frames. Null when the table is absent.
	 */
	private byte[][] mapAni;              // 图块动画帧
	/**
	 * Rows of the _hide table, read by findHideIndices and findHideCells. Null when the table
	 * could not be loaded, and then findHideCells returns null.
	 */
	private byte[][] mapHide;           // Which cells should be hidden?
	private boolean animEnabled;             // Can the map animate?
	
	    
/*____________________________________________________________________________*/

	private int goalX, goalY;
    /**
     * Pixels per updateMove step. moveTo sets it to a quarter tile, and it is cleared to 0 when
     * the move ends.
     */
    private int mvStep;
    /**
     * Direction code per axis: 2 moves toward larger scroll values, 1 toward smaller ones, and 0
     * means idle.
     */
    private int direcX, direcY;
    private boolean moveDone;
	

	/**
	 * Rounds each view dimension up to whole tiles and adds two tiles of margin, so a column or
	 * row can be refilled before it comes into view. Example: a 170x200 view with 16 px tiles
	 * gives 176+32 = 208 by 208+32 = 240, which is 13 columns and 15 rows. When buffering is off,
	 * the 1x1 image keeps g usable for drawAll without allocating a full buffer.
	 */
	private TileMap( int viewWidth, int viewHeight, int tileSize, int extra, boolean bBuf ) {

		this.useBuffer = bBuf;
		vw = viewWidth;
		this.vh = viewHeight;
		this.tileSize = tileSize;

		this.bufferMargin = tileSize<< 1;	
		int w;
		for( w = 0; w < vw; w += tileSize );
		bufferWidth = w + this.bufferMargin;
		int h;
		for( h = 0; h < vh; h += tileSize );
		bufferHeight = h + this.bufferMargin;
		this.bufferCols = bufferWidth / tileSize;
		this.bufferRows = bufferHeight / tileSize;
		
		if( useBuffer ) {
			this.bufferImage = Image.createImage( bufferWidth, bufferHeight );
		} else {
			this.bufferImage = Image.createImage( 1, 1 );
		}
		this.g = this.bufferImage.getGraphics();
	}

	public TileMap( int viewWidth, int viewHeight, int tileSize, boolean bBuf) {
		this (viewWidth, viewHeight, tileSize,2,bBuf);
	}
	
	/**
	 * Must run before paint, scrolling or cell queries, because it builds the layer arrays. A
	 * failed image load keeps the previous tileImage. A missing hide or animation table prints a
	 * message and leaves that field as it was. tilesPerRow has to be set before drawAll, because
	 * the tile offset helpers divide by it.
	 */
	public final void loadMap( String imageName, String mapID, boolean animated) {
		this.animEnabled = animated;
		
		try {
			this.tileImage = Image.createImage( imageName );
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
				
		String sTemp = "/" + mapID + ".map";
		loadLayers(sTemp);	// 读取 底板 和上层
		try {
		   sTemp = "/" + mapID + "_hide.txt" ;
		   this.mapHide = parseCsv( sTemp );
		} catch ( Exception e ) {
		   System.out.println( "没有读取到地图遮罩资源文件" );
		}
		try {
		   sTemp = "/" + mapID + "_ani.txt" ;
		   this.mapAni = parseCsv( sTemp );
		} catch ( Exception e ) {
		   System.out.println( "没有读取到地图动画资源文件" );
		}
		this.mapRows = floor.length;
		this.mapCols = floor[0].length;
		// A map smaller than the buffer shrinks the buffer to the map, so drawAll stays inside the
		// layer arrays.
		if (this.mapCols < bufferCols) {
			bufferCols = this.mapCols;
			bufferWidth = bufferCols * tileSize;
		}
		if (this.mapRows < this.bufferRows) {
			this.bufferRows = this.mapRows;
			this.bufferHeight = this.bufferRows * tileSize;
		}
		mapLastX = mapCols * tileSize - vw;
		mapLastY = mapRows * tileSize - vh;
		if (mapLastX < 0) {
			mapLastX = 0;
		} 
		if (mapLastY < 0) {
			mapLastY = 0;
		}
		//地图图片宽度/块尺寸=每行的块数
		tilesPerRow = this.tileImage.getWidth() / this.tileSize;
		//画地图
		drawAll();
	}
	
	public final void startAnimation() {
		this.animEnabled = true;
	}
	
	public final void stopAnimation() {
		this.animEnabled = false;
	}
	
	/**
	 * The tile-drawing methods return early while tileImage is null, so they do nothing until
	 * setTileImage supplies an image. Buffered paint still copies whatever the buffer already
	 * holds.
	 */
	public final void releaseImage() {
		this.tileImage = null;
		System.gc();
	}

	public final void setTileImage( Image tileImg) {
	   if( tileImg == null )
		   return;
	   tileImage = tileImg;
	}
	
	//初始化_绘制整个地图到缓存
	private void drawAll() {
		if( tileImage == null ) {
			return;
		}
		for( int i = 0; i < bufferRows; i++ ) {            //每行
			for( int j = 0; j < bufferCols; j++ ) {        //每个块
				int xTmp = tileOffsetX( floor, i, j );
				int yTmp = tileOffsetY( floor, i, j );
				int tmpX = this.tileSize * j;
				int tmpY = this.tileSize * i;
				this.g.setClip( tmpX, tmpY, this.tileSize, this.tileSize );
				this.g.drawImage( tileImage, tmpX - xTmp, tmpY - yTmp, Graphics.LEFT | Graphics.TOP );
				if ( upper[i][j] != 0 ) {
					xTmp = tileOffsetX( upper, i ,j );
					yTmp = tileOffsetY( upper, i, j );
					this.g.drawImage( tileImage, tmpX - xTmp, tmpY - yTmp,
						Graphics.LEFT | Graphics.TOP );
				}
			}
		}
	}
	
	/**
	 * Applies a delta, then keeps the ring buffer in step with it. If either new coordinate is out
	 * of range, that axis is clamped and the method returns at once, leaving the other axis and
	 * the buffer unchanged for this call. Otherwise each axis shifts the buffer window by at most
	 * one tile per call. Moving more than two tiles past bufferOffsetX loads the next map column
	 * into the slot of the column leaving on the left. Dropping below bufferOffsetX redraws the
	 * new leftmost column. Rows work the same way.
	 */
	private void scrollBy( int x, int y ) {
		try {
		 x += scrollX;
		 y += this.scrollY;
		 if( x < 0) {
			scrollX = 0; return;
		}
		 if( y < 0) {
			this.scrollY = 0; return;
		}
		 if( x > mapLastX ) {
			scrollX = mapLastX; return;
		}
		 if( y > mapLastY ) {
			scrollY = mapLastY; return;
		}
		 
		 this.scrollY = y;
		 this.scrollX = x;
		 if( this.scrollX > this.bufferOffsetX + this.bufferMargin )//地图走到右边缓存处
		 {
			 // Map column just past the buffer's right edge. It is loaded only if it exists, so
			 // bufferOffsetX stops advancing at the map's end. Example: bufferOffsetX 32,
			 // bufferWidth 208 and tileSize 16 give column 15.
			 int tmpX = (this.bufferOffsetX + this.bufferWidth) / this.tileSize; 
			 if (tmpX < this.mapCols) {
				 if( useBuffer ) {
				     drawColumn( tmpX, this.getTileRow(), this.getRowsLeft(),
					 this.getPixelX(), this.getPixelY());
				 }
				 bufferOffsetX += this.tileSize;
			 }
		 }
		 if( this.scrollX < this.bufferOffsetX )
		 {
			 this.bufferOffsetX -= this.tileSize;
			 if( useBuffer ) 
				 drawColumn( this.getTileCol(), this.getTileRow(), this.getRowsLeft(),
             this.getPixelX(), this.getPixelY());
		 }
		 if( this.scrollY > this.bufferOffsetY + this.bufferMargin )
		 {
			 int tmpY = (this.bufferOffsetY + this.bufferHeight) / this.tileSize;
			 if (tmpY < this.mapRows) {
				 if (useBuffer) {
				     drawRow( this.getTileCol(), tmpY, this.getColsLeft(),
					 this.getPixelX(), this.getPixelY());
				 }
				 this.bufferOffsetY += this.tileSize;
			 }
		 }
		 if ( this.scrollY < this.bufferOffsetY )
		 {
			 this.bufferOffsetY -= this.tileSize;
			 if( useBuffer )
				 drawRow( this.getTileCol(), this.getTileRow(), this.getColsLeft(),
             this.getPixelX(), this.getPixelY());
		 }
		} catch( ArrayIndexOutOfBoundsException ex) {
			System.out.println("x = "+x);
			System.out.println("mapLastx  = "+mapLastX);
			System.out.println("y = "+y);
			System.out.println("mapLasty  = "+mapLastY);
			System.out.println("carx = "+this.bufferOffsetX+" buffSize = "+ this.bufferMargin);
			System.out.println("---------------");
		}
	}
	
	/**
	 * x and y are tile offsets from the current scroll tile. A target outside the map leaves that
	 * axis on the current tile, one past the last scroll position stops at it, and 0 moves back to
	 * the tile boundary. Example: tileSize 16, scrollX 40 and x 3 give tile 2 + 3 = 5, so goalX is
	 * 80.
	 */
	public final void moveTo( int x, int y, int mvSpeed ) {
		if (x < 0) {
			x = ((x * this.tileSize + this.scrollX) >= 0) ?
			(x + (this.scrollX / this.tileSize)) : (this.scrollX / this.tileSize);
		} else if ((x > 0) && ((x * this.tileSize + this.scrollX) < mapLastX + this.tileSize)) {
			x = (x + (this.scrollX / this.tileSize));
		} else {
			x = (this.scrollX / this.tileSize);
		}

		if (y < 0) {
			y = ((y * this.tileSize + this.scrollY) >= 0) ?
			(y + (this.scrollY / this.tileSize)) : (this.scrollY / this.tileSize);
		} else if ((y > 0) && ((y * this.tileSize + this.scrollY) < mapLastY + this.tileSize)) {
			y = (y + (this.scrollY / this.tileSize));
		} else {
			y = (this.scrollY / this.tileSize);
		}

		goalX = Math.min(x * this.tileSize, mapLastX);
		goalY = Math.min(y * this.tileSize, mapLastY);
		// A quarter tile, e.g. 4 px for 16 px tiles, so a one-tile move takes four updateMove
		// calls. When an axis is already at its goal, its direction code is left as it was and the
		// next updateMove clears it.
		mvStep = this.tileSize>>2;
		if (this.scrollX < goalX) {
			direcX = 2;
		} else if (this.scrollX > goalX) {
			direcX = 1;
		}
		
		if (this.scrollY < goalY) {
			direcY = 2;
		} else if (this.scrollY > goalY) {
			direcY = 1;
		}
	}

/**
 * Call once per frame after moveTo. Each moving axis steps by mvStep through scrollBy and snaps to
 * its goal on overshoot. The method returns true once both direction codes are 0. Example: scrollX
 * 0, goalX 16 and mvStep 4 reach the goal on the fourth call. With no move pending it returns true
 * at once.
 */
public final boolean updateMove() {
	switch (direcX) {
		case 1:
			if (this.scrollX > goalX) {
				this.scrollBy(-mvStep, 0);
				if (this.scrollX <= goalX) {
					this.scrollX = goalX;
				}
			}
			break;

		case 2:
			if (this.scrollX < goalX) {
				this.scrollBy(mvStep, 0);
				if (this.scrollX >= goalX) {
					this.scrollX = goalX;
				}
			}
			break;
	}
	
	switch (direcY) {
		case 1:
			if (this.scrollY > goalY) {
				this.scrollBy(0, -mvStep);
				if (this.scrollY <= goalY) {
					this.scrollY = goalY;
				}
			}
			break;

		case 2:
			if (this.scrollY < goalY) {
				this.scrollBy(0, mvStep);
				if (this.scrollY >= goalY) {
					this.scrollY = goalY;
				}
			}
			break;
	}
	
	if (goalX == this.scrollX) {
		direcX = 0;
	}
	
	if (goalY == this.scrollY) {
		direcY = 0;
	}
	
	if ((direcX == 0) && (direcY == 0)) {
		moveDone = true;
		mvStep = 0;
	} else {
		moveDone = false;
	}
	return moveDone;
}	
	
private int getTileCol() {
	return bufferOffsetX / tileSize;
}

private int getTileRow() {
	return bufferOffsetY / tileSize;
}

/**
 * Buffer x of the slot that holds map column bufferOffsetX/tileSize. The ring wraps every
 * bufferWidth pixels.
 */
private int getPixelX() {
	return bufferOffsetX % bufferWidth;
}

private int getPixelY() {
	return bufferOffsetY % bufferHeight;
}

/**
 * Tile rows from the first buffered row's slot down to the bottom edge of the image, after which
 * drawColumn wraps to the top. Example: bufferHeight 240, bufferOffsetY 48 and tileSize 16 give
 * (240-48)/16 = 12.
 */
private int getRowsLeft() {
	return (( bufferHeight - (bufferOffsetY % bufferHeight) ) / tileSize);
}

private int getColsLeft() {
	return ((bufferWidth - (bufferOffsetX % bufferWidth)) / tileSize);
}

/**
 * Redraws map column col into buffer slot pixelX, taking bufferRows map rows from row onward. The
 * first loop fills slots from pixelY down to the image's bottom edge. The second continues with
 * the following map rows from the top of the image, matching how paint unwraps the ring
 * vertically.
 */
private void drawColumn( int col, int row, int rows, int pixelX, int pixelY ) {
	int n;
	int xTmp;
	int yTmp;
	if( tileImage == null ) {
		return;
	}
	for( n = 0; n < rows; ++n ) {
		xTmp = tileOffsetX(floor, (row + n), col);
		yTmp = tileOffsetY(floor, (row + n), col);
		g.setClip( pixelX, (pixelY + (n * tileSize)),
		tileSize, tileSize );
		g.drawImage( this.tileImage, (pixelX - xTmp), (pixelY + (n * tileSize)) - yTmp, Graphics.LEFT | Graphics.TOP );
		if ( upper[(row + n)][col] != 0 ) {
			xTmp = tileOffsetX( upper, (row + n), col );
			yTmp = tileOffsetY( upper, (row + n), col );
			g.drawImage( tileImage, (pixelX - xTmp),
			(pixelY + (n * tileSize)) - yTmp, Graphics.LEFT | Graphics.TOP );
		}// end if
		
	 }// end for
	 for( n = rows; n < bufferRows; ++n ) {
		xTmp = tileOffsetX( floor,row + n, col );
		yTmp = tileOffsetY( floor, row + n, col );
		g.setClip( pixelX, (n - rows) * tileSize, tileSize, tileSize );
		g.drawImage( tileImage, pixelX - xTmp, (n - rows) * tileSize - yTmp,
		 Graphics.LEFT | Graphics.TOP );
		if( upper[row + n][col] != 0 ) {
			xTmp = tileOffsetX( upper, row + n, col );
			yTmp = tileOffsetY( upper, row + n, col );
			g.drawImage( tileImage, pixelX - xTmp, (n - rows) * tileSize - yTmp,
			Graphics.LEFT | Graphics.TOP );
		}
	 }
}

/**
 * Row counterpart of drawColumn. It draws bufferCols map columns from col onward into the slot row
 * at pixelY, first rightward from pixelX to the image's right edge, then wrapping to x 0.
 */
private void drawRow( int col, int row, int cols, int pixelX, int pixelY ) {
	int n;
	int xTmp;
	int yTmp;
	if( tileImage == null ) {
		return;
	}
	for( n = 0; n < cols; ++n ) {
		xTmp = tileOffsetX( floor, row, col + n );
		yTmp = tileOffsetY( floor, row, col + n );
		this.g.setClip( (pixelX + (n * tileSize)), pixelY, tileSize, tileSize );
		g.drawImage( tileImage, (pixelX + (n * tileSize)) - xTmp,
		pixelY - yTmp, Graphics.LEFT | Graphics.TOP );
		if ( upper[row][col + n] != 0 ) {
			xTmp = tileOffsetX( upper, row, col + n );
			yTmp = tileOffsetY( upper, row, col + n );
			g.drawImage( tileImage, (pixelX + (n * tileSize)) - xTmp,
			pixelY - yTmp, Graphics.LEFT | Graphics.TOP );
		}
	}
	for( n = cols; n < this.bufferCols; ++n ) {
		xTmp = tileOffsetX( floor, row, col + n );
		yTmp = tileOffsetY( floor, row, col + n );
		g.setClip( (n - cols) * tileSize, pixelY, tileSize, tileSize );
		g.drawImage( tileImage, (n - cols) * tileSize - xTmp, pixelY - yTmp,
		Graphics.LEFT | Graphics.TOP );
		if ( upper[row][col + n] != 0 ) {
			xTmp = tileOffsetX( upper, row, col + n );
			yTmp = tileOffsetY( upper, row, col + n );
			g.drawImage( tileImage, (n - cols) * tileSize - xTmp, pixelY - yTmp,
			Graphics.LEFT | Graphics.TOP );
		}
	}
}

/**
 * Advances one animation frame per call while enabled, so callers set the animation rate by how
 * often they call it.
 */
public final void tickAnimation() {
   if ( this.animEnabled ) {
	   this.fpsCounter++;
   }
}

                                 
/**
 * Returns the current frame for an animated tile id, or the id unchanged. The quick range test
 * uses the first ids of the first and last rows, so it admits every listed id only when the rows
 * are ordered by that id. Example: row {7, 8, 9} with fpsCounter 4 gives index 4 % 3 = 1, which is
 * frame 8.
 */
private int resolveAnimTile( int mapTileId ) {

	if (mapAni == null) return mapTileId;
	if (((mapTileId >= mapAni[0][0]) && mapTileId <= mapAni[mapAni.length - 1][0])) {
		for (int i = 0; i < mapAni.length; ++i) {
			if (mapTileId == mapAni[i][0]) {
				return mapAni[i][(fpsCounter % mapAni[i].length)];
			}
		}
		return mapTileId;
	} else {
		return mapTileId;
	}
}
	
/**
 * Finds map cells whose upper tile should be redrawn over whatever occupies region. The region is
 * given as x, y, width and height in screen space, with the map drawn at mapX, mapY. The region
 * becomes a tile range whose end is rounded up and exclusive. Each cell in that range with a
 * nonzero upper id is then tested against its mapHide rules. Returns {row, col} pairs, an empty
 * array when none match, or null when there is no hide table.
 */
public final int[][] findHideCells( int mapX, int mapY, int[] region ) {
	if( mapHide == null ) return null;
	Vector vec = new Vector();
	int x1 = region[0];
	int y1 = region[1];
	int x2 = region[2];
	int y2 = region[3];

	// Example: tileSize 16, mapX 0, scrollX 32, region x 10 and width 20 give startX 42/16 = 2.
	// endX is 62/16 = 3, raised to 4 by the remainder 14, so columns 2 and 3 are tested.
	int startX = (x1 - mapX + scrollX) / tileSize;
	if (startX < 0) startX = 0;
	int endX = (x1+x2 - mapX + scrollX) / tileSize;
	if (((x1+x2 - mapX + scrollX) % tileSize) > 0)
		endX++;
    if (endX > floor[0].length)
		endX = floor[0].length;
	else if (endX < 0) endX = 0;
	int startY = (y1 - mapY + scrollY) / tileSize;
	if (startY < 0)
		startY = 0;
	int endY = (y1+y2 - mapY + scrollY) / tileSize;
	if (((y1+y2 - mapY + scrollY) % tileSize) > 0)
	   endY++;
    if (endY > floor.length)
	   endY = floor.length;
    else if (endY < 0) endY = 0;

	for( int i = startY; i < endY; i++ ) {
		for( int j = startX; j < endX; j++ ) {
             int posY = i * tileSize - scrollY + mapY;
			 // The tile height cut at the view's bottom edge. It widens the bottom test in the
			 // rule below.
			 int h = tileSize;
                if( posY + h > vh)
						h = vh - posY;
			if (upper[i][j] != 0) {
				int[] rIdx = findHideIndices(upper[i][j]);
				if (rIdx != null) {
					for (int k = 0; k < rIdx.length; k++) {
						int idx = rIdx[k];
						// Each mapHide row holds an upper id, a column offset, a row offset and
						// an id to match. The cell is listed when the offset cell is off the map,
						// or when that cell's id magnitude equals the match id and the region's
						// bottom is not below that cell's top plus h.
						int nMx = mapHide[idx][1] + j;
						int nMy = mapHide[idx][2] + i;
						byte mainId = mapHide[idx][3];

                    if ((nMy >= 0) && (nMy < upper.length)) {
                        if ((nMx < 0) || (nMx >= upper[nMy].length) ) {
							vec.addElement(
								new int[] {i, j});
						} else {
							int uIdx = abs(upper[nMy][nMx]);
							if (((uIdx == mainId)) && ((y1 + y2) <= ((nMy * tileSize) - scrollY + mapY + h)))
								vec.addElement(
									new int[] {i, j});
						}
				    } else {
						vec.addElement(
							new int[] {i, j});
					}
                }
            }
		}
		}
    }
		int[][] retVal = new int[vec.size()][2];
		for (int k = 0; k < retVal.length; k++) {
			int[] cLoc = (int[])vec.elementAt(k);
			System.arraycopy(cLoc, 0, retVal[k], 0, cLoc.length);
		}
		return retVal;
	}
	
	/**
	 * Redraws the upper tile of each {row, col} pair, such as those from findHideCells, straight
	 * onto g at the map's screen offset. The clip is trimmed at the view's right and bottom edges.
	 * With animation on, a tile whose frame differs is drawn from the frame's atlas position. Only
	 * that branch resets the clip to the full view; the others leave it on the last cell.
	 */
	public final void drawCells( Graphics g, int offX, int offY, int[][] nMapCells ) {

	 if( tileImage == null ) {
		 return;
	 }
	 if( nMapCells == null ) {
		 return;
	 }
	 if( nMapCells.length == 0 ) {
		 return;
	 }

	 for( int i = 0; i < nMapCells.length; i++ ) {
		 int row = nMapCells[i][0];
		 int col = nMapCells[i][1];
		 int posX = col * this.tileSize - scrollX + offX;
         int posY = row * this.tileSize - scrollY + offY;
		 int w = this.tileSize, h = this.tileSize;
         if( posX + w > vw)
			w = vw - posX;
		 if( posY + h > this.vh)
			h = this.vh - posY;
		 
		 g.setClip( posX, posY, w, h );
		 int xTmp = tileOffsetX( upper, row ,col );
		 int yTmp = tileOffsetY( upper, row, col );
		 byte bb = upper[row][col];
		     if (bb != 0) {
		             if (animEnabled) {
			                 int animId = resolveAnimTile( bb);
			                 if (((bb != animId))) {
				                int srcX = (abs(animId) - 1) % this.tilesPerRow * this.tileSize;
				                int srcY = (abs(animId) - 1) / this.tilesPerRow * this.tileSize;
		                         g.drawImage( tileImage, posX - srcX, posY - srcY, Graphics.LEFT | Graphics.TOP );
				                 g.setClip( 0, 0, vw, this.vh );
			                  } else {
								g.drawImage( tileImage, posX - xTmp, posY - yTmp,
							        Graphics.LEFT | Graphics.TOP );
			                     }
		             } else {
				         g.drawImage( tileImage, posX - xTmp, posY - yTmp,
			         Graphics.LEFT | Graphics.TOP );
		         }
	    }
	}
}
	
/**
 * Counts the mapHide rows whose first element equals mainId, then collects their indices in a
 * second pass. Returns null when there are none, which findHideCells treats as no rule.
 */
private int[] findHideIndices( byte mainId ) {
	int i = 0;
	for( int j = 0; j < mapHide.length; j++ ) {
		if( mainId == mapHide[j][0]) {
			 i++;
		}
	}
	if( i > 0 ) {
			int[] k = new int[i];
		int idx = 0;
		for( int j = 0; j < mapHide.length; j++ ) {
			if( mainId == mapHide[j][0]) {
				k[idx++] = j;
			}
		 }
	     return k;
	  }
	  return null;
}

//重新画一个格子的地图
public final void drawCell(Graphics g,int cellX,int cellY,int id
		,int offX,int offY,int clipw,int cliph) {
	if( tileImage == null ) {
		return;
	}
	//_______________________图块在图片中的位置
	int xTmp = (( id - 1) % tilesPerRow) * this.tileSize;
	int yTmp = (( id - 1) / tilesPerRow) * this.tileSize;
    int posX = cellX * this.tileSize - scrollX + offX;
    int posY = cellY * this.tileSize - scrollY + offY;
	int w = this.tileSize, h = this.tileSize;
	if( posX + w > vw)
		w = vw - posX;
	if( posY + h > vh)
		h = vh - posY;		
    g.setClip( posX, posY, w, h );
    g.drawImage( tileImage, posX - xTmp, posY - yTmp,Graphics.LEFT | Graphics.TOP );
    // Sets the clip to 0, 0, clipw, cliph as given by the caller.
    g.setClip( 0, 0, clipw, cliph );
}	


//根据地图的块编号 得到图块在图片中的x坐标
private int tileOffsetX( byte[][] layer, int cellY, int cellX ) {
	// The sign of an id marks passability, so its magnitude picks the atlas tile, counting from 1
	// left to right and then top to bottom. Example: id -5 with tilesPerRow 4 and tileSize 16
	// gives (5-1) % 4 = 0, so x 0.
	return (( layer[cellY][cellX] > 0 ? 
	layer[cellY][cellX] : -layer[cellY][cellX]) - 1 ) % tilesPerRow * tileSize;
}

//根据地图的块编号 得到图块在图片中的y坐标
private int tileOffsetY( byte[][] layer, int cellY, int cellX ) {
	// Same numbering as tileOffsetX: id 5 with 4 tiles per row gives (5-1)/4 = 1, so y 16.
	return ((( layer[cellY][cellX] > 0 ? 
	layer[cellY][cellX] : -layer[cellY][cellX] ) - 1 ) / tilesPerRow) * tileSize;
}

/**
 * Buffered mode unwraps the ring. The view's top-left sits at scrollX % bufferWidth, scrollY %
 * bufferHeight. The first piece runs to the image's right and bottom edges, then come the parts
 * wrapped from x 0, from y 0 and from the corner. drawClipped drops pieces of non-positive size.
 * Example: bufferWidth 208, view 176 and scrollX 100 give srcX 100 and restW 108, so the second
 * piece copies 68 px from x 0 to offX+108.
 */
public final void paint( Graphics g, int offX, int offY) {
	int srcX = this.scrollX % this.bufferWidth;
	int srcY = this.scrollY % this.bufferHeight;
	int restW = this.bufferWidth - srcX;
	int restH = this.bufferHeight - srcY;
	if( useBuffer ) {
		drawClipped( g, bufferImage, srcX, srcY, restW, restH, 0, offX, offY, 0 );
		if (this.bufferWidth > vw) {
			drawClipped( g, this.bufferImage, 0, srcY, vw - restW, restH, 0,
			     (offX + restW), offY, 0 );
		}
		if (this.bufferHeight > vh) {
			drawClipped(g, this.bufferImage, srcX, 0, restW, vh - restH, 0,
				offX, (offY + restH), 0);
		}
		if( ( this.bufferWidth > vw) && (bufferHeight > vh )) {
			drawClipped( g, this.bufferImage, 0, 0, vw - restW, vh - restH, 0,
			offX + restW, offY + restH, 0 );
		}
	} else {
		// Unbuffered mode draws visible tiles straight from the layers, with one extra row and
		// column for partial tiles, stopping at the map's edge.
		for( int row = scrollY / this.tileSize; row < ( scrollY / tileSize + vh / tileSize + 1 ) && row < floor.length; ++row ) {
			for( int col = scrollX / this.tileSize; col < ( scrollX / tileSize + vw / tileSize + 1 ) && col < floor[0].length; ++col ) {
				//底板____________________ 地图分布
				int xTmp = 0, yTmp = 0, posX = 0, posY = 0;
				if( tileImage != null ) {
					xTmp = this.tileOffsetX( floor, row, col );
					yTmp = this.tileOffsetY( floor, row, col );
					posX = col * this.tileSize - scrollX + offX;
					posY = row * this.tileSize - scrollY + offY;
					g.setClip( posX, posY,this.tileSize, this.tileSize );
					g.drawImage( tileImage, posX - xTmp, posY - yTmp, Graphics.LEFT | Graphics.TOP );
				}
				//上层
				if( (tileImage != null) && (upper[row][col] != 0) ) {
					xTmp = this.tileOffsetX( upper, row, col );
					yTmp = this.tileOffsetY( upper, row, col );
					posX = col * this.tileSize - scrollX + offX;
					posY = row * this.tileSize - scrollY + offY;
					g.setClip( posX, posY, this.tileSize, this.tileSize );
					g.drawImage( tileImage, posX - xTmp, posY -  yTmp,
						 Graphics.LEFT | Graphics.TOP );
				}
			}
		}
	}
	// The buffer holds only static tiles, so every cell of the buffer window is checked each frame
	// and animated tiles are overdrawn. Cells starting right of or below the view are skipped, and
	// the clip is cut at the view edge.
	if( animEnabled ) {
		if( tileImage != null ) {
			int tileRow = this.getTileRow();
			int tileCol = this.getTileCol();
			for( int c = 0; c < this.bufferCols; ++c ) {
				for( int r = 0; r < this.bufferRows; ++r ) {
					byte tileId = floor[tileRow + r][tileCol + c];
					int animId = this.resolveAnimTile( tileId);
					int posX;
					int posY;
					if( (( tileId != animId)) ) {
						int animX = (( abs( animId) - 1 ) % this.tilesPerRow) * this.tileSize;
						int animY = (( abs( animId) - 1 ) / this.tilesPerRow) * this.tileSize;
						posX = (tileCol + c) * this.tileSize - this.scrollX + offX;
						posY = (tileRow + r) * this.tileSize - this.scrollY + offY;
						if( (( posX < this.vw )) && ((posY < this.vh)) ) {
							int w = this.tileSize, h = this.tileSize;
							if( posX + w > this.vw) {
								w = this.vw - posX;
							}
							if( posY + h >this.vh) {
								h = this.vh - posY;
							}
							g.setClip( posX, posY, w, h );
							g.drawImage( this.tileImage, posX - animX, posY - animY,
								 Graphics.LEFT | Graphics.TOP );
							g.setClip( 0, 0, this.vw, this.vh );
						}
					}
					// For an animated upper tile, the floor tile is drawn and then the current
					// frame, replacing the buffered static upper image. A static upper tile is
					// redrawn so it stays above any animated floor frame drawn just before.
					tileId = upper[tileRow + r][tileCol + c];
					if( tileId != 0 ) {
						animId = this.resolveAnimTile( tileId );
						if( (( tileId != animId) ) ) {
							int tileX = this.tileOffsetX( floor, tileRow + r, tileCol + c );
							int tileY = this.tileOffsetY( floor, tileRow + r, tileCol + c );
							posX = (tileCol + c) * this.tileSize - this.scrollX + offX;
							posY = (tileRow + r) * this.tileSize - this.scrollY + offY;
							if( (posX < this.vw) && ((posY < this.vh)) ) {
								int w = this.tileSize;
								int h = this.tileSize;
								if( posX + w > this.vw) {
									w = this.vw - posX;
								}
								if( posY + h > this.vh) {
									h = this.vh - posY;
								}
								g.setClip( posX, posY, w, h );
								g.drawImage( this.tileImage, posX - tileX, posY - tileY,
									Graphics.LEFT | Graphics.TOP );
								tileX = (( abs( animId) - 1) % this.tilesPerRow) * this.tileSize;
								tileY = (( abs( animId ) - 1 ) / this.tilesPerRow) * this.tileSize;
								g.drawImage( this.tileImage, posX - tileX, posY - tileY,
								Graphics.LEFT | Graphics.TOP );
								g.setClip( 0, 0, this.vw, this.vh );
							}
						} else {
							int tileX = this.tileOffsetX( upper, tileRow + r, tileCol + c );
							int tileY = this.tileOffsetY( upper, tileRow + r, tileCol + c );
							posX = (tileCol + c) * this.tileSize - this.scrollX + offX;
							posY = (tileRow + r) * this.tileSize - this.scrollY + offY;
							if( (posX < this.vw) && (posY < this.vh) ) {
								int w = this.tileSize;
								int h = this.tileSize;
								if( posX + w > this.vw) {
									w = vw - posX;
								}
								if( posY + h > vh) {
									h = vh - posY;
								}
								g.setClip( posX, posY, w, h );
								g.drawImage( tileImage, posX - tileX, posY - tileY,
									Graphics.LEFT | Graphics.TOP );
								g.setClip( 0, 0, vw, vh );
							}
						}
					}
				}
		    }
    	}
	}
}
	
/**
 * Copies a region of img with no transform and a top-left anchor. Negative sources and empty sizes
 * are skipped, and the size is capped at the view, which limits paint's first piece when more than
 * a view's width remains before the image edge.
 */
private void drawClipped( Graphics g, Image img, int srcX, int srcY, int w, int h,
                          int transform, int xx, int yy, int anchor ) {
	if( (srcX < 0) || (srcY < 0) ) {
		return;
	}
	if( (w <= 0) || (h <= 0) ) {
		return;
	}
	if( w > this.vw) {
		w = this.vw;
	}
	if( h > this.vh) {
		h = this.vh;
	}
	g.drawRegion( img, srcX, srcY, w, h, 0, xx, yy, 0 );
	}

//___________________________ Functions __________________________________________
 // LZSS 解压：4096 字节环形缓冲区，起始写入位置 4078
 private static int lzssdecompress( ByteArrayInputStream bais,
	                                        ByteArrayOutputStream baos, int selector ) {
		// Flag bytes are stored as b | 0xff00 and shifted right once per token, so bit 8 falls to
		// 0 after eight tokens and a new flag byte is read. A set low bit means a literal byte; a
		// clear one means a two-byte back reference into the 4096-byte ring.
		int N = 4096;
		int nState = 0;
		int nLength = 0;
		int nPosition = 0;
		int nResult = 0;
		int nCounter = 0;
		int nCount = 0;
		int nTextEnd = 4078;
		int nFlags = 0;
		byte[] textBuffer = new byte[4113];
		while(true) {
			// Copies one byte per pass from the ring at nPosition onward and also writes it at
			// nTextEnd, so a reference may overlap the bytes it is producing.
			if ((nState == 2) && (nCount <= nLength)) {
				nCounter = nPosition + nCount;
				nCounter = textBuffer[nCounter & (N - 1)];
				textBuffer[nTextEnd] = ( byte )nCounter;
			 baos.write( ( byte )nCounter );
				nTextEnd ++;
				nTextEnd &= (N - 1);
				nCount++;
				nResult++;
				continue;
			}
			nFlags >>>= 1;
			if ((nFlags & 256) == 0) {
				int b;
				if ((b = bais.read()) == -1) {
					break;
				}
				nFlags = b | 0xff00;
			}
			if ((nFlags & 1) == 1) {
				int b;
				if ((b = bais.read()) != -1) {
					textBuffer[nTextEnd] = (byte) b;
					nTextEnd++;
					nTextEnd &= (N - 1);
					baos.write( (byte)b);
					nResult++;
					nState = 1;
					continue;
				}
			} else {
				int b1;
				int b2;
				if ((b1 = bais.read()) != -1 &&
					(b2 = bais.read()) != -1) {
				   // The position has 12 bits: b1 is the low byte and b2's upper nibble gives the
				   // high bits. The length is b2's low nibble plus 2, and the copy loop runs while
				   // nCount <= nLength, so it writes 3 to 18 bytes. Example: b1 0x34 and b2 0x15
				   // give position 0x134 and length 7, which copies 8 bytes.
				   nPosition = b1 | (b2 & 240) << 4;
				   nLength = (b2 & 15) + 2;
				   nCount = 0;
			       nState = 2;
				   continue;
				}
			}

			break;
		}
		// Decoding ends when the input runs out. Returns the count of bytes written, or -1 if none
		// were.
		if (nResult == 0) {
			nResult = -1;
		}
		return nResult;
}

/**
 * Skips a 4-byte prefix, then LZSS-decodes the rest. If reading throws, the input array is
 * returned unchanged.
 */
private byte[] decompress( byte[] src ) {
	ByteArrayInputStream bais = new ByteArrayInputStream( src );
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	try {
		byte[] nbyte = new byte[4];
		bais.read( nbyte );
		lzssdecompress( bais, baos, 0 );
		src = baos.toByteArray();
	}catch( Exception ex ) {
	}
	return src;
}

private static int abs( int b) {
	return ( b > 0 ? b : -b );
}

/**
 * Opens the resource twice: first for nine header bytes, then to read the file into an array of
 * 2*(header[5]*header[6])+10 bytes. After decompression, byte 0 is the column count and byte 1 the
 * row count. Cell data starts at byte 4 and alternates floor and upper ids per cell in row-major
 * order. Example: a 20x15 map needs 4 + 600 bytes.
 */
private void loadLayers(String nFileName ) {
	byte[] source = null;
		int[] header = new int[9];
		try {
			InputStream input = getClass().getResourceAsStream(nFileName);
			for (int i = 0; i < header.length; i++)
				header[i] = input.read();
			input.close();
			input = getClass().getResourceAsStream(nFileName);
			source = new byte[2 * (header[5] * header[6]) + 10];
			input.read(source);
			input.close();
		} catch (Exception ies) {}
		source = decompress(source);
		int readLength = 0;
		readLength++;
		int sMap_X = source[0];
		readLength++;
		int sMap_Y = source[1];
		readLength++;

		readLength += 1;
		floor = new byte[sMap_Y][sMap_X];
		upper = new byte[sMap_Y][sMap_X];
		for (int i = 0; i < sMap_Y; i++) {
			for (int j = 0; j < sMap_X; j++) {
				floor[i][j] = source[readLength++];
				upper[i][j] = source[readLength++];
			}
		}
	}

/**
 * x is the column and y the row. A negative id in either layer blocks the cell. Coordinates
 * outside the map raise ArrayIndexOutOfBoundsException.
 */
public final boolean isPassable( int x, int y ) {
	if( floor[y][x] < 0 || upper[y][x] < 0 ) {
		return false;
	} else {
		return true;
	}
}
/**
 * Parses a UTF-16 little-endian text resource of comma-separated byte values. The first two bytes
 * are skipped and each char is built low byte first. Three passes over fresh streams count the
 * lines, size each row by its commas, then parse the values. At each line feed the last char of
 * the field is dropped, which removes the carriage return of a CRLF ending, and the final line is
 * parsed after the loop. Values outside -128..127 throw NumberFormatException, which loadMap
 * catches.
 */
private byte[][] parseCsv( String csvName ) {
   try {
	 InputStream input = getClass().getResourceAsStream( csvName );
	 input.read();
	 input.read();
   	char ch;
	int i;
	int j;
	int nMaxRow = 0;
	while( (( i = input.read() ) >= 0) ) {
	   j = input.read();
	   ch = (( char )(( j << 8) | i ));
	   if( ch == 0x000A ) {
		  nMaxRow++;
	   }
	}
	byte[][] nData = new byte[nMaxRow + 1][];
	int nRow = 0;
	int nCol = 0;
	input.close();
	System.gc();

	input = getClass().getResourceAsStream( csvName );
	input.read();
	input.read();
	while( (( i = input.read() ) >= 0 ) ) {
	   j = input.read();
	   ch = (( char ) (( j << 8 ) | i ));
	   if( ch == 0x002C ) {
		nCol++;
	   } else if( ch == 0x000A ) {
		nData[nRow] = new byte[nCol + 1];
		nRow++;
		nCol = 0;
	   }
	}
	nData[nRow] = new byte[nCol + 1];
	input.close();
	System.gc();

	input = getClass().getResourceAsStream( csvName );
	input.read();
	input.read();
	nRow = 0;
	nCol = 0;
	StringBuffer sb = new StringBuffer();
	while( (( i = input.read() ) >= 0 ) ) {
	   j = input.read();
	   ch = (( char ) (( j << 8 ) | i ));
	   if( ch == 0x002C ) {
		  nData[nRow][nCol++] = Byte.parseByte( sb.toString() );
		  sb.delete( 0, sb.length() );
	   } else if( ch == 0x000A ) {
		nData[nRow][nCol] = Byte.parseByte(sb.toString().substring( 0, sb.length() - 1 ) );
		sb.delete( 0, sb.length() );
		nRow++;
		nCol = 0;
	   } else {
		sb.append(ch);
	   }
	}
	nData[nRow][nCol] = Byte.parseByte( sb.toString() );
	input.close();
    return nData;

   } catch( IOException e ) {
	e.printStackTrace();
	return null;
   }
}

/**
 * Both this and getMapRows return 0 before a map is loaded.
 */
public final int getMapCols() {
	return (floor != null) ? floor[0].length : 0;
}

public final int getMapRows() {
	return (floor != null) ? floor.length : 0;
}

/**
 * Lists cells whose upper id equals tileId as {col, row} pairs, the reverse of findHideCells'
 * order. The layer holds bytes, so ids outside -128..127 never match. Returns an empty array when
 * there is no upper layer.
 */
public final int[][] findTileCells( int tileId ) {
	if ((upper == null)) return new int[0][2];
   Vector v = new Vector();
   for( int i = 0; i < upper.length; i++ ) {
       for( int j = 0; j < upper[i].length; j++ ) {
          if( upper[i][j] == tileId ) {
             v.addElement( new int[] {j, i});
		 }
	   }
	}
	int[][] locs = new int[v.size()][2];
	for( int i = 0; i < v.size(); i++ ) {
	    int[] rr = ( int[] )v.elementAt( i );
		locs[i][0] = rr[0];
		locs[i][1] = rr[1];
    }
		return locs;
	}
}
