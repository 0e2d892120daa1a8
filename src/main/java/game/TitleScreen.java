/*
 * Draws a progress bar of done out of steps, under the logo or, while a level loads, the word
 * LOADING; step counts up to the total and stops there.
 */
package game;

import javax.microedition.lcdui.Graphics;

// The loading screen of the startup and of a level
public final class TitleScreen {
	private int steps;
	private int done;

	public TitleScreen(GameCanvas canvas) {
	}

	public final void startLoading(int steps) {
		this.steps = steps;
		this.done = 0;
	}

	public final void step() {
		if(this.done < this.steps) {
			++this.done;
		}

	}

	public final void draw(Graphics graphics) {
		int width = GameCanvas.screenWidth;
		int height = GameCanvas.screenHeight;
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(0xFFFFFF);
		if(GameCanvas.loadingLevel) {
			graphics.drawString("LOADING", width >> 1, height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			graphics.drawImage(GameStore.logoImage, (width >> 1) - 48, 20, 0);
		}

		graphics.drawRect(40, height - 40, width - 80, 8);
		// steps must be above zero; on a 320-wide screen the bar is 240 wide, and 3 of 12 steps
		// fills 60.
		graphics.fillRect(40, height - 40, (width - 80) * this.done / this.steps, 8);
	}
}
