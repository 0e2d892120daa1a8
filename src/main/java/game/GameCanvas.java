/*
 * Runs the game on one full-screen canvas. A worker thread started by start() loops: each pass
 * runs one step of a byte-coded state machine in updateState, sleeps to hold about a 35 ms frame,
 * then repaints and waits for paint to finish. The same state number decides which screen object
 * updates, draws and gets keys, so updateState, paint and keyPressed must agree on the numbering.
 * init must run before the loop, because it builds the store and the screens and sets the first
 * state, 16 (sound choice). Static flags shared with other classes track pause, level loading and
 * transitions, and hideNotify and resumeGame keep count of the time spent paused.
 */
package game;

import Worms.Worms_2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	public boolean exitRequested;
	public long pauseStartTime;
	public boolean initialized;
	/**
	 * run keeps looping only while the running thread is the one stored here, so storing a new
	 * thread makes any older loop stop at its next check; volatile makes that change visible to
	 * the loop.
	 */
	private volatile Thread thread;
	private Worms_2 midlet;
	private long frameStart;
	private long frameEnd;
	public long frameTime;
	/**
	 * Steady states repeat every frame (1 intro, 4 start, 7 result, 10 game screen, 12 loading, 13
	 * play, 16 sound choice), while the others do one action and move on.
	 */
	public byte state;
	public static int screenHeight;
	public static int screenWidth;
	private int frameCount;
	/**
	 * Milliseconds collected toward the current second; frameCount restarts each time this passes
	 * 1000.
	 */
	private int secondMillis;
	private StartScreen startScreen;
	private GameScreen gameScreen;
	public GameStore gameStore;
	private ResultScreen resultScreen;
	private TitleScreen introScreen;
	public GameLevel level;
	public long freeMemoryAtStart;
	public static boolean suspended;
	public static boolean wasSoundOn;
	public static boolean loadingLevel;
	public static boolean transitioning;

	public GameCanvas(Worms_2 midlet) {
		this.frameCount = 0;
		this.secondMillis = 0;
		this.pauseStartTime = 0L;
		this.freeMemoryAtStart = Runtime.getRuntime().freeMemory();
		this.midlet = midlet;
		this.initialized = false;
		this.exitRequested = false;
		this.startScreen = null;
		this.gameStore = null;
		this.gameScreen = null;
		this.resultScreen = null;
		this.introScreen = null;
		suspended = false;
		loadingLevel = false;
		super.setFullScreenMode(true);
	}

	public final void init() {
		// The game always lays out for 320 by 240, whatever the real canvas size is.
		screenWidth = 320;
		screenHeight = 240;
		this.introScreen = new TitleScreen(this);
		this.gameStore = new GameStore(this, "rpWoRmS2RMS_18");
		GameStore.soundOnOffButton = new ImageButton(this, this.gameStore, "sound_onoff.png");
		GameStore.soundOnOffButton.setFrames(2, 1);
		GameStore.soundNoteButton = new ImageButton(this, this.gameStore, "sound_note.png");
		GameStore.soundNoteButton.setFrames(1, 1);
		this.startScreen = new StartScreen(this, this.gameStore);
		this.resultScreen = new ResultScreen(this, this.gameStore);
		this.gameScreen = new GameScreen(this, this.gameStore);
		this.gameScreen.init();
		// Sound choice comes first, and keyPressed moves on to state 0 from here.
		this.state = 16;
	}

    @Override
	public final void run() {
		while(Thread.currentThread() == this.thread) {
			this.frameStart = System.currentTimeMillis();
			// The state step and the sleep come before the repaint, so the frameTime measured
			// below includes the sleep.
			this.limitFrameRate();
			super.repaint(0, 0, screenWidth, screenHeight);
			// serviceRepaints blocks until paint returns, so drawing never overlaps the next
			// updateState.
			super.serviceRepaints();
			this.frameEnd = System.currentTimeMillis();
			this.frameTime = this.frameEnd - this.frameStart;
			this.secondMillis = (int)(this.secondMillis + this.frameTime);
			++this.frameCount;
			// The remainder carries over, for example 1020 becomes 20, so no milliseconds are lost
			// between seconds.
			if(this.secondMillis > 1000) {
				this.secondMillis -= 1000;
				this.frameCount = 0;
			}

			// On exit, sound is silenced and the game screen and level are disposed before
			// destroyApp; the break ends this thread.
			if(this.exitRequested) {
				GameStore.soundEnabled = false;
				this.gameStore.soundPlayer.stop();
				if(this.gameScreen != null) {
					this.gameScreen.dispose();
				}

				if(this.level != null) {
					this.level.dispose();
				}

				this.midlet.destroyApp(false);
				break;
			}
		}

	}

	private void limitFrameRate() {
		this.updateState();

		try {
			// Sleeps for the rest of 35 ms based on the last measured frame, for example 15 ms
			// after a 20 ms frame, and only yields once a frame reaches 35 ms or more.
			if(this.frameTime < 35L) {
				Thread.sleep(35L - this.frameTime);
			} else {
				Thread.yield();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateState() {
		switch (this.state) {
			case 0:
				this.introScreen.startLoading(88);
				this.state = 1;
				break;
			case 1:
				this.gameStore.loadNext();
				this.introScreen.step();
				super.repaint(0, 0, screenWidth, screenHeight);
				break;
			case 2:
				this.state = 6;
				break;
			case 3:
				this.startScreen.init();
				this.state = 4;
				break;
			case 4:
				super.repaint(0, 0, screenWidth, screenHeight);
				break;
			case 5:
				this.startScreen.dispose();
				this.startScreen = null;
				this.state = 9;
				break;
			case 6:
				this.state = 7;
				break;
			case 7:
				super.repaint(0, 0, screenWidth, screenHeight);
				break;
			case 8:
				// Pending store changes are committed and then reloaded, and only when the flag is
				// non-zero.
				if(GameStore.storeFlag != 0) {
					GameStore.commitStore();
					GameStore.reloadStore();
				}

				this.resultScreen = null;
				this.state = 3;
				break;
			case 9:
				this.state = 10;
				loadingLevel = false;
				break;
			case 10:
				// Asks the player for track 23 on every game-screen frame while sound is on and
				// the game is not suspended.
				if(GameStore.soundEnabled && !suspended) {
					this.gameStore.soundPlayer.play(23);
				}

				super.repaint(0, 0, screenWidth, screenHeight);
				break;
			case 11:
				this.gameStore.overlay = null;
				// Because the flag is set just before the test, the loading branch is always
				// taken; other classes read loadingLevel while a level loads.
				loadingLevel = true;
				if(loadingLevel) {
					// The value passed to startLoading depends on the mode: 18 for a demo against
					// the computer, 69 for a normal game against the computer, and 25 otherwise.
					if(GameStore.againstComputer) {
						if(GameStore.demoMode) {
							this.introScreen.startLoading(18);
						} else {
							this.introScreen.startLoading(69);
						}
					} else {
						this.introScreen.startLoading(25);
					}

					this.gameStore.overlay = new Overlay(this, this.gameStore);
					if(GameStore.soundEnabled) {
						this.gameStore.soundPlayer.stop();
					}

					this.level = new GameLevel(this, this.gameStore);
					GameLevel.prepare();
					this.state = 12;
					return;
				}
				break;
			case 12:
				// Keep loading the level until it reports completion
				if(this.level.load()) {
					this.state = 13;
					return;
				}

				// The progress display advances only on passes where load has not yet finished.
				this.introScreen.step();
				break;
			case 13:
				// The current slot's automatic flag picks which update runs. Suspension freezes
				// level logic, but the sound player still updates.
				if(GameStore.slots[GameLevel.currentSlot].automatic) {
					if(!suspended) {
						this.level.updateAutomatic();
					}
				} else if(!suspended) {
					this.level.updateManual();
				}

				if(GameStore.soundEnabled) {
					this.gameStore.soundPlayer.update();
				}

				// Frame time in seconds as a fixed-point value
				this.level.frameStep = MathUtil.toFixed((int)this.frameTime);
				// Dividing by the fixed-point form of 1000 turns milliseconds into seconds, so a
				// 35 ms frame gives the fixed-point form of 0.035.
				this.level.frameStep = MathUtil.div(this.level.frameStep, MathUtil.toFixed(1000));
				break;
			case 14:
				this.state = 9;
				break;
			case 15:
				// The game screen is refreshed once, and then state 10 takes over drawing it.
				this.gameScreen.refresh();
				this.state = 10;
		}

	}

    @Override
	public final void paint(Graphics graphics) {
		// Nothing is drawn until initialized is true; state 11 also draws nothing.
		if(this.initialized) {
			switch (this.state) {
				case 1:
					this.introScreen.draw(graphics);
					break;
				case 4:
					this.startScreen.draw(graphics);
					break;
				case 7:
					this.resultScreen.draw(graphics);
					break;
				case 10:
					this.gameScreen.draw(graphics);
					break;
				case 11:
					break;
				case 12:
					this.introScreen.draw(graphics);
					break;
				case 13: //Level play
					this.level.draw(graphics);
					break;
				case 16: { //Sound on/off selection
					int[] topColor = new int[]{20, 10, 100};
					int[] bottomColor = new int[]{102, 91, 196};

					// Paints a vertical gradient one row at a time, blending from topColor at row
					// 0 to bottomColor at screenHeight. Each row is filled one pixel higher, at
					// row minus 1.
					for(int row = 0; row <= screenHeight; ++row) {
						int[] color = GameStore.interpolateColor(topColor, bottomColor, screenHeight, row);
						graphics.setColor(color[0], color[1], color[2]);
						graphics.fillRect(0, row - 1, screenWidth, 1);
					}

					graphics.drawImage(GameStore.logoImage, (screenWidth >> 1) - 48, 20, 0);
					GameStore.soundNoteButton.drawFrame(graphics, 0, (screenWidth >> 1) - 10, (screenHeight >> 1) - 8);
					GameStore.soundOnOffButton.drawFrame(graphics, 1, 5, screenHeight - 30);
					GameStore.soundOnOffButton.drawFrame(graphics, 0, screenWidth - 33, screenHeight - 30);
					break;
				}
			}

		}
	}

    @Override
	public final void keyPressed(int keyCode) {
		// getGameAction throws for key codes that are not valid, and then -666 stays as the marker
		// for no game action.
		int gameAction = -666;

		try {
			gameAction = this.getGameAction(keyCode);
		} catch (Exception e) { }

		switch (this.state) {
			case 4:
				this.startScreen.onKeyPressed();
				break;
			case 7:
				this.resultScreen.onKeyPressed(keyCode, gameAction);
				break;
			case 10:
				this.gameScreen.onKeyPressed(keyCode, gameAction);
				break;
			case 11:
				break;
			case 13:
				this.level.onKeyPressed(keyCode, gameAction);
				break;
			case 16:
				// Key -6 starts with sound off and -7 with sound on; both go to state 0, which
				// begins intro loading.
				if(keyCode == -6) {
					GameStore.soundEnabled = false;
					this.state = 0;
				}

				if(keyCode == -7) {
					GameStore.soundEnabled = true;
					this.state = 0;
				}
		}

	}

    @Override
	public final void keyReleased(int keyCode) {
		switch (this.state) {
			case 13:
				this.level.onKeyReleased();
			default:
		}
	}

	/**
	 * Collects garbage twice and then pauses for half a second; it runs only when a pause stops
	 * the music.
	 */
	private static void collectGarbage() {
		try {
			System.gc();
			System.gc();
			Thread.sleep(500L);
		} catch (Exception e) { }

	}

	public final synchronized void start() {
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final synchronized void yieldIfRunning() {
		if(this.thread != null) {
			Thread.yield();
		}

	}

    @Override
	public final void hideNotify() {
		this.pauseGame();
	}

	public final void pauseGame() {
		// Only level play or the game screen can be paused. The suspended check stops a repeated
		// hideNotify from overwriting pauseStartTime or wasSoundOn.
		if(!suspended && (this.state == 13 || this.state == 10)) {
			wasSoundOn = GameStore.soundEnabled;
			if(wasSoundOn) {
				GameStore.soundEnabled = false;
				// The playing track is saved before stopping so that resumeGame can decide what to
				// restart.
				this.gameStore.soundPlayer.pausedTrack = this.gameStore.soundPlayer.currentTrack();
				this.gameStore.soundPlayer.stop();
				collectGarbage();
			}

			suspended = true;
			transitioning = false;
			this.pauseStartTime = System.currentTimeMillis();
		}
	}

	public final void resumeGame() {
		if(suspended) {
			suspended = false;
			// pauseStartTime now holds how long the pause lasted: for example, a pause from 10000
			// to 13500 adds 3500 to pausedTime.
			this.pauseStartTime = System.currentTimeMillis() - this.pauseStartTime;
			GameStore.pausedTime += this.pauseStartTime;
			transitioning = false;
			// Sound comes back only if the pause turned it off, and track 23 plays again only when
			// the saved track was 5.
			if(!GameStore.soundEnabled && wasSoundOn) {
				GameStore.soundEnabled = true;
				if(this.gameStore.soundPlayer.pausedTrack == 5) {
					this.gameStore.soundPlayer.play(23);
				}
			}

		}
	}
}
