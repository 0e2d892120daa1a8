/*
 * Draws the match HUD: one health bar per slot at a pixel per point, and the current player with
 * the turn's seconds left.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Overlay {
	private GameCanvas canvas;

	public Overlay(GameCanvas canvas, GameStore store) {
		this.canvas = canvas;
	}

	public final void draw(Graphics graphics) {
		for(int i = 0; i < GameStore.slots.length; ++i) {
			graphics.setColor(GameLevel.COLORS[i]);
			graphics.fillRect(5 + i * (GameCanvas.screenWidth - 110), 5, Math.max(0, GameStore.slots[i].health), 6);
		}

		graphics.setColor(GameLevel.COLORS[GameLevel.currentSlot]);
		// Adding 999 rounds up, so 1 ms left shows 1, and the max shows 0 once time is out.
		graphics.drawString("PLAYER " + (GameLevel.currentSlot + 1) + "  " + Math.max(0, this.canvas.level.turnTimeLeft() + 999) / 1000, GameCanvas.screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
	}
}
