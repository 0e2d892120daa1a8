/*
 * Draws one cell of a sprite sheet loaded from a resource. setFrames must run first to cut the
 * image into a grid of equal cells, and drawFrame numbers the cells row by row.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageButton {
	private Image image;
	private int columns;
	private int frameWidth;
	private int frameHeight;

	public ImageButton(GameCanvas canvas, GameStore store, String file) {
		try {
			this.image = Image.createImage("/" + file);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void setFrames(int columns, int rows) {
		this.columns = columns;
		this.frameWidth = this.image.getWidth() / columns;
		this.frameHeight = this.image.getHeight() / rows;
	}

	public final void drawFrame(Graphics graphics, int frame, int x, int y) {
		// Frame 5 with 3 columns is the cell at column 2, row 1.
		graphics.drawRegion(this.image, frame % this.columns * this.frameWidth, frame / this.columns * this.frameHeight, this.frameWidth, this.frameHeight, Sprite.TRANS_NONE, x, y, 0);
	}
}
