/*
 * Runs the MIDlet in a headless emulator on a daemon thread at 320 by 240. The tests drive the
 * real canvas with synthetic keys, host pause and resume calls, and polling. They share the static
 * host and canvas and run in name order.
 */
package game;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// One game under the host, from its start to EXIT; each test goes on from where the last left it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	static MIDletAccess host;
	static GameCanvas canvas;

	@BeforeClass
	public static void start() {
		Thread thread = new Thread(() -> Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "320", "240", "Worms.Worms_2"}));
		thread.setDaemon(true);
		thread.start();
		// Waits for both a MIDlet and its current screen, and captures the canvas when it appears.
		until(() -> MIDletBridge.getCurrentMIDlet() != null && (canvas = (GameCanvas)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()) != null);
		host = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
	}

	static void until(BooleanSupplier condition) {
		for(long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.yield()) {
			// Fails the test after 20 seconds of polling.
			assertTrue(System.currentTimeMillis() < end);
		}
	}

	static void press(int state, int... gameActions) {
		for(int gameAction : gameActions) {
			// Game actions are MIDP Canvas constants (1 UP, 6 DOWN, 8 FIRE), turned into this
			// device's key codes.
			canvas.keyPressed(canvas.getKeyCode(gameAction));
		}

		until(() -> canvas.state == state);
	}

	@Test
	public void test01SoundPrompt() {
		until(() -> canvas.initialized && canvas.state == 16);
		Image screen = Image.createImage(320, 240);
		canvas.paint(screen.getGraphics());
		int[] pixel = new int[1];
		// Reads the bottom-left pixel of the painted screen.
		screen.getRGB(pixel, 0, 1, 0, 239, 1, 1);
		assertEquals(0x665BC4, pixel[0] & 0xFFFFFF);
		host.pauseApp();
		press(16, 1);
		// A key after a host pause must resume the canvas while it stays in state 16.
		assertFalse(GameCanvas.suspended);
		canvas.keyPressed(-7);
		assertTrue(GameStore.soundEnabled);
	}

	@Test
	public void test02Loading() {
		until(() -> canvas.state == 7);
		// The fresh store has no record yet.
		assertEquals(1, GameStore.storeFlag);
	}

	@Test
	public void test03Results() {
		press(4, 8);
		// Reaching state 4 has saved the wins once.
		assertEquals(0, GameStore.storeFlag);
	}

	@Test
	public void test04StartScreen() {
		press(10, 8);
		until(() -> canvas.gameStore.soundPlayer.currentTrack() == 5);
	}

	@Test
	public void test05Menu() {
		// UP goes round to EXIT, DOWN twice is 2 PLAYERS.
		press(13, 1, 6, 6, 8);
		assertFalse(GameStore.againstComputer || GameStore.slots[1].automatic);
		canvas.keyPressed(-7);
		until(() -> canvas.state == 10);
	}

	@Test
	public void test06DemoPlaysByItself() {
		// The cursor is still on 2 PLAYERS from the last test, so one DOWN picks DEMO.
		press(13, 6, 8);
		until(() -> GameLevel.currentSlot == 1);
		// Both computer worms must shoot; the wait also ends if the match is over.
		until(() -> GameLevel.currentSlot == 0 || canvas.state != 13);
		canvas.keyPressed(-7);
		until(() -> canvas.state == 10);
	}

	@Test
	public void test07HumanTurn() throws Exception {
		// Two UPs from DEMO land on 1 PLAYER, leaving slot 0 manual.
		press(13, 1, 1, 8);
		int left = canvas.level.turnTimeLeft();
		host.pauseApp();
		Thread.sleep(1000);
		host.startApp();
		// A 1-second pause must not use up turn time; 800 ms of slack allows for scheduling.
		assertTrue(canvas.level.turnTimeLeft() > left - 800);
		press(13, 8);
		// FIRE held for 800 ms charges a shot, which is released here; the computer answers and
		// the turn comes back.
		Thread.sleep(800);
		canvas.keyReleased(0);
		until(() -> GameLevel.currentSlot == 1);
		until(() -> GameLevel.currentSlot == 0);
	}

	@Test
	public void test07Explosion() {
		Slot worm = GameStore.slots[1];
		worm.health = 100;
		// A blast 40 pixels above is out of range, one 20 to the side costs 17, and one at the
		// feet costs 50 and lowers the ground.
		canvas.level.explode(worm.x, worm.y - 40);
		canvas.level.explode(worm.x + 20, worm.y);
		assertEquals(83, worm.health);
		int ground = worm.y;
		canvas.level.explode(worm.x, worm.y);
		assertTrue(worm.health == 33 && worm.y > ground);
		// 0.035 in 16.16 is 2293 after truncation.
		assertEquals(2293, MathUtil.div(MathUtil.toFixed(35), MathUtil.toFixed(1000)));
	}

	@Test
	public void test08MatchEndSavesWins() {
		// A shot without power falls at the worm's own feet; the win is saved and read back.
		GameStore.slots[0].health = 1;
		press(13, 8);
		canvas.keyReleased(0);
		until(() -> canvas.state == 10);
		// Clearing the count first proves it is read back from the store.
		GameStore.slots[1].wins = 0;
		GameStore.reloadStore();
		assertEquals(1, GameStore.slots[1].wins);
	}

	@Test
	public void test09PauseInMenu() throws Exception {
		until(() -> canvas.gameStore.soundPlayer.currentTrack() == 5);
		long pausedTime = GameStore.pausedTime;
		host.pauseApp();
		// Pausing stops the music, and resuming restarts the same track.
		assertEquals(-1, canvas.gameStore.soundPlayer.currentTrack());
		Thread.sleep(200);
		host.startApp();
		assertEquals(5, canvas.gameStore.soundPlayer.currentTrack());
		// The 200 ms pause is added to pausedTime.
		assertTrue(GameStore.pausedTime - pausedTime >= 200);
	}

	@Test
	public void test10Exit() {
		// Three DOWNs from 1 PLAYER reach EXIT.
		press(10, 6, 6, 6, 8);
		until(() -> MIDletBridge.getMIDletContext(host.midlet) == null);
		assertFalse(GameStore.soundEnabled);
	}
}
