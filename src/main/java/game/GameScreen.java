/*
 * Main menu: UP and DOWN move a wrapping cursor over four entries. FIRE on EXIT flags the canvas
 * to exit, and FIRE elsewhere stores the chosen mode in GameStore and sets canvas state 11.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
	private static final String[] ITEMS = new String[]{"1 PLAYER", "2 PLAYERS", "DEMO", "EXIT"};
	private GameCanvas canvas;
	private int selected;
	private String wins = "";

	public GameScreen(GameCanvas canvas, GameStore store) {
		this.canvas = canvas;
	}

	public final void init() {
		this.selected = 0;
	}

	public final void refresh() {
		// The tally stays empty in draw until this runs.
		this.wins = "WINS " + GameStore.slots[0].wins + " - " + GameStore.slots[1].wins;
	}

	public final void dispose() {
		this.wins = "";
	}

	public final void draw(Graphics graphics) {
		graphics.setColor(20, 10, 100);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		for(int i = 0; i < 5; ++i) {
			graphics.setColor(i == this.selected ? 0xFFFF00 : 0xFFFFFF);
			// Row 4 is the win tally; selected only takes 0 to 3, so it is never highlighted.
			graphics.drawString(i < 4 ? ITEMS[i] : this.wins, GameCanvas.screenWidth >> 1, 50 + i * 30, Graphics.HCENTER | Graphics.TOP);
		}

	}

	public final void onKeyPressed(int keyCode, int gameAction) {
		if(gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
			// Adding 3 mod 4 steps back one, so UP from 0 wraps to EXIT.
			this.selected = (this.selected + (gameAction == Canvas.UP ? 3 : 1)) % 4;
		} else if(gameAction == Canvas.FIRE && this.selected == 3) {
			this.canvas.exitRequested = true;
		} else if(gameAction == Canvas.FIRE) {
			// 1 PLAYER is against the computer, DEMO the computer against itself.
			GameStore.againstComputer = this.selected != 1;
			GameStore.demoMode = this.selected == 2;
			this.canvas.state = 11;
		}

	}
}
