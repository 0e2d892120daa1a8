/*
 * Plays one match between two worms on rolling ground. load fills the ground a chunk per call,
 * then places the worms and starts slot 0's turn. After that, updateManual or updateAutomatic
 * moves or aims the current worm, and update moves a 16.16 fixed-point shell under gravity. A
 * landing shell digs a crater and hurts both worms, then either ends the match with a saved win or
 * passes the turn. Turns last 30 seconds, not counting time added to GameStore.pausedTime.
 */
package game;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameLevel {
	/**
	 * One color per slot, indexed like GameStore.slots; Overlay uses it too.
	 */
	static final int[] COLORS = new int[]{0xFF4040, 0x4040FF};
	private static final int GRAVITY = 200;
	/**
	 * Slot whose turn it is; the opponent is currentSlot ^ 1.
	 */
	public static int currentSlot;
	/**
	 * 16.16 fixed-point step set from outside; every motion term is scaled by it.
	 */
	public int frameStep;
	private GameCanvas canvas;
	private Random random = new Random();
	/**
	 * Surface y per screen column; a larger value is lower on screen.
	 */
	private int[] ground = new int[GameCanvas.screenWidth];
	private int hills = this.random.nextInt(1000);
	private int loaded;
	private long turnStart;
	private int angle;
	// Above 0 while FIRE is held, in fixed point like the shell's place and speed
	private int power;
	private int walk;
	private boolean flying;
	private int shellX;
	private int shellY;
	private int speedX;
	private int speedY;

	public GameLevel(GameCanvas canvas, GameStore store) {
		this.canvas = canvas;
	}

	public static void prepare() {
		currentSlot = 0;
		// Slot 0 is computer-run only in demo, slot 1 whenever playing against the computer.
		GameStore.slots[0].automatic = GameStore.againstComputer && GameStore.demoMode;
		GameStore.slots[1].automatic = GameStore.againstComputer;
		GameStore.slots[0].health = GameStore.slots[1].health = 100;
	}

	public final boolean load() {
		if(this.loaded < this.ground.length) {
			for(int end = this.loaded + 16; this.loaded < end; ++this.loaded) {
				// Heights stay within 140 to 200, and hills shifts the sine so each level differs.
				this.ground[this.loaded] = 170 + (int)(30.0 * Math.sin((this.loaded + this.hills) / 30.0));
			}

			// Sixteen columns per call, so a 320-wide screen takes 20 calls returning false before
			// the worms are placed.
			return false;
		}

		for(int i = 0; i < 2; ++i) {
			// Worms stand 40 pixels in from each edge, for example at x 40 and 280 on a 320-wide
			// screen.
			GameStore.slots[i].x = 40 + i * (this.ground.length - 80);
			GameStore.slots[i].y = this.ground[GameStore.slots[i].x];
		}

		this.startTurn(currentSlot);
		return true;
	}

	private void startTurn(int slot) {
		currentSlot = slot;
		// Storing start minus paused time lets turnTimeLeft skip pauses, because a 1-second pause
		// raises pausedTime as much as the clock.
		this.turnStart = System.currentTimeMillis() - GameStore.pausedTime;
		this.angle = 45;
		this.power = 0;
		this.flying = false;
	}

	final int turnTimeLeft() {
		return (int)(30000L - System.currentTimeMillis() + GameStore.pausedTime + this.turnStart);
	}

	public final void updateManual() {
		Slot worm = GameStore.slots[currentSlot];
		// The charge stops growing once it reaches 300 in fixed point.
		if(this.power > 0 && this.power < MathUtil.toFixed(300)) {
			this.power += 150 * this.frameStep;
		}

		if(!this.flying) {
			// Walks 40 * frameStep >> 16 pixels a step, clamped to the ground's columns, then
			// snaps to the surface.
			worm.x = Math.max(0, Math.min(this.ground.length - 1, worm.x + this.walk * (40 * this.frameStep >> 16)));
			worm.y = this.ground[worm.x];
		}

		this.update();
	}

	public final void updateAutomatic() {
		// The computer waits one second into its turn, then fires at the 45 degrees set by
		// startTurn.
		if(!this.flying && this.turnTimeLeft() < 29000) {
			// At 45 degrees a shell flies its speed squared over gravity; the error is up to a tenth.
			int distance = Math.abs(GameStore.slots[currentSlot ^ 1].x - GameStore.slots[currentSlot].x);
			// For d = 240, sqrt(200 * 240) is about 219, which at 100 percent becomes 219 in fixed
			// point and lands exactly 240 away.
			this.fire((int)(Math.sqrt(GRAVITY * distance) * (90 + this.random.nextInt(21)) * 655.36));
		}

		this.update();
	}

	private void update() {
		if(this.flying) {
			this.speedY += GRAVITY * this.frameStep;
			this.shellX += MathUtil.mul(this.speedX, this.frameStep);
			this.shellY += MathUtil.mul(this.speedY, this.frameStep);
			int x = this.shellX >> 16;
			// The shell lands when it leaves the screen sideways or reaches the ground in its
			// column.
			if(x < 0 || x >= this.ground.length || this.shellY >> 16 >= this.ground[x]) {
				this.explode(x, this.shellY >> 16);
				for(int i = 0; i < 2; ++i) {
					// Slot 0 is checked first, so if both worms fall the win goes to slot 1.
					if(GameStore.slots[i].health <= 0) {
						++GameStore.slots[i ^ 1].wins;
						GameStore.commitStore();
						this.canvas.state = 15;
						return;
					}
				}

				this.startTurn(currentSlot ^ 1);
			}
		} else if(this.turnTimeLeft() <= 0) {
			this.startTurn(currentSlot ^ 1);
		}

	}

	final void explode(int x, int y) {
		for(int column = Math.max(0, x - 20); column < Math.min(this.ground.length, x + 20); ++column) {
			// Crater of radius 20: the centre column sinks to at least y + 20, a column 12 away to
			// y + 16, and none goes below the screen's bottom.
			int depth = y + (int)Math.sqrt(400 - (column - x) * (column - x));
			this.ground[column] = Math.min(GameCanvas.screenHeight, Math.max(this.ground[column], depth));
		}

		for(int i = 0; i < 2; ++i) {
			Slot worm = GameStore.slots[i];
			int distance = (int)Math.sqrt((worm.x - x) * (worm.x - x) + (worm.y - y) * (worm.y - y));
			// Damage is 50 at the centre and falls by 5/3 per pixel, to none from 30 pixels out;
			// at 20 pixels it is 17.
			worm.health -= Math.max(0, 50 - distance * 5 / 3);
			worm.y = this.ground[worm.x];
		}

		if(GameStore.soundEnabled) {
			// Sound 4 plays track 1 once.
			this.canvas.gameStore.soundPlayer.play(4);
		}

	}

	private void fire(int power) {
		Slot worm = GameStore.slots[currentSlot];
		this.shellX = MathUtil.toFixed(worm.x);
		// The shell leaves from the top of the worm's 10-pixel body.
		this.shellY = MathUtil.toFixed(worm.y - 10);
		this.speedX = this.aim(power, true);
		// Negated because screen y grows downward, so a positive sine sends the shell up.
		this.speedY = -this.aim(power, false);
		this.power = 0;
		this.flying = true;
	}

	// Along x or y, facing the other worm
	private int aim(int length, boolean alongX) {
		// x takes the cosine, signed toward the opponent, and y the sine; with the opponent at the
		// same x it aims right.
		double angle = Math.toRadians(this.angle);
		if(alongX) {
			return (int)((GameStore.slots[currentSlot ^ 1].x < GameStore.slots[currentSlot].x ? -length : length) * Math.cos(angle));
		}

		return (int)(length * Math.sin(angle));
	}

	public final void onKeyPressed(int keyCode, int gameAction) {
		// This key code sets state 14 even mid-flight or on a computer turn.
		if(keyCode == -7) {
			this.canvas.state = 14;
		} else if(!GameStore.slots[currentSlot].automatic && !this.flying) {
			if(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
				this.walk = gameAction == Canvas.LEFT ? -1 : 1;
			} else if(gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				// Five degrees a press, held between 0 and 90.
				this.angle = Math.max(0, Math.min(90, this.angle + (gameAction == Canvas.UP ? 5 : -5)));
			} else if(gameAction == Canvas.FIRE) {
				// 1 starts the charge that updateManual grows each step.
				this.power = 1;
			}
		}

	}

	public final void onKeyReleased() {
		// Releasing any key stops walking and fires a charged shot.
		this.walk = 0;
		if(this.power > 0) {
			this.fire(this.power);
		}

	}

	public final void draw(Graphics graphics) {
		graphics.setColor(0x80C0FF);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(0x806040);
		for(int x = 0; x < this.ground.length; ++x) {
			graphics.drawLine(x, this.ground[x], x, GameCanvas.screenHeight);
		}

		for(int i = 0; i < 2; ++i) {
			graphics.setColor(COLORS[i]);
			graphics.fillRect(GameStore.slots[i].x - 3, GameStore.slots[i].y - 10, 7, 10);
		}

		Slot worm = GameStore.slots[currentSlot];
		// The aim line grows one pixel per 8 whole units of charge, to about 37 at full charge.
		int length = 20 + (this.power >> 19);
		graphics.setColor(0);
		graphics.drawLine(worm.x, worm.y - 10, worm.x + this.aim(length, true), worm.y - 10 - this.aim(length, false));
		if(this.flying) {
			graphics.fillRect((this.shellX >> 16) - 2, (this.shellY >> 16) - 2, 4, 4);
		}

		// The HUD is drawn last so it stays on top.
		this.canvas.gameStore.overlay.draw(graphics);
	}

	public final void dispose() {
		this.ground = null;
	}
}
