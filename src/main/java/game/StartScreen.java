/*
 * Press-any-key screen: init renders a gradient once into an offscreen image, draw copies it under
 * the logo and prompt, and any key sets canvas state 5.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartScreen {
	private GameCanvas canvas;
	private Image background;

	public StartScreen(GameCanvas canvas, GameStore store) {
		this.canvas = canvas;
	}

	public final void init() {
		// Built once so each frame copies one image instead of a line per row; draw needs init to
		// have run.
		this.background = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		Graphics graphics = this.background.getGraphics();
		for(int row = 0; row < GameCanvas.screenHeight; ++row) {
			// Black at the top, fading to dark green at the bottom.
			int[] color = GameStore.interpolateColor(new int[]{0, 0, 0}, new int[]{40, 120, 40}, GameCanvas.screenHeight, row);
			graphics.setColor(color[0], color[1], color[2]);
			graphics.drawLine(0, row, GameCanvas.screenWidth, row);
		}

	}

	public final void draw(Graphics graphics) {
		graphics.drawImage(this.background, 0, 0, 0);
		graphics.drawImage(GameStore.logoImage, (GameCanvas.screenWidth >> 1) - 48, 40, 0);
		graphics.setColor(0xFFFFFF);
		graphics.drawString("PRESS ANY KEY", GameCanvas.screenWidth >> 1, 160, Graphics.HCENTER | Graphics.TOP);
	}

	public final void onKeyPressed() {
		this.canvas.state = 5;
	}

	public final void dispose() {
		this.background = null;
	}
}
