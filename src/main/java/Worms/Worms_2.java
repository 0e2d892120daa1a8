/*
 * MIDlet entry point: the first startApp builds, initializes, shows and starts the game canvas,
 * later calls resume it, pauseApp pauses it, and destroyApp just tells the host it is destroyed.
 */
package Worms;

import game.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Worms_2 extends MIDlet {
	private GameCanvas canvas;

	public final void startApp() {
		// A later call is the host resuming after pauseApp.
		if(this.canvas != null) {
			this.canvas.resumeGame();
			return;
		}

		this.canvas = new GameCanvas(this);
		this.canvas.init();
		Display.getDisplay(this).setCurrent(this.canvas);
		this.canvas.initialized = true;
		this.canvas.start();
	}

	public final void pauseApp() {
		this.canvas.pauseGame();
	}

	public final void destroyApp(boolean unconditional) {
		this.notifyDestroyed();
	}
}
