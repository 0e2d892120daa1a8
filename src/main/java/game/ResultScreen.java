/*
 * Shows both slots' saved win counts on a black screen; any key press, whatever the key, sets the
 * canvas state to 8.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen {
	private GameCanvas canvas;

	public ResultScreen(GameCanvas canvas, GameStore store) {
		this.canvas = canvas;
	}

	public final void draw(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(0xFFFFFF);
		graphics.drawString("WINS " + GameStore.slots[0].wins + " - " + GameStore.slots[1].wins, GameCanvas.screenWidth >> 1, 100, Graphics.HCENTER | Graphics.TOP);
	}

	public final void onKeyPressed(int keyCode, int gameAction) {
		this.canvas.state = 8;
	}
}
