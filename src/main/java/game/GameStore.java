/*
 * Keeps the shared game state in static fields (the two slots, mode and sound flags, paused time
 * and logo) and saves the slots' win counts in a record store. The constructor creates the slots
 * and opens the store, so reloadStore and commitStore rely on it having run. storeFlag becomes 1
 * when a load finds no record and 0 after a save succeeds.
 */
package game;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameStore {
	public static ImageButton soundOnOffButton;
	public static ImageButton soundNoteButton;
	public static boolean soundEnabled;
	public static int storeFlag;
	public static boolean againstComputer;
	public static boolean demoMode;
	public static Slot[] slots;
	public static long pausedTime;
	public static Image logoImage;
	private static RecordStore store;
	private GameCanvas canvas;
	public SoundPlayer soundPlayer;
	public Overlay overlay;

	public GameStore(GameCanvas canvas, String storeName) {
		this.canvas = canvas;
		this.soundPlayer = new SoundPlayer();
		slots = new Slot[]{new Slot(), new Slot()};

		try {
			logoImage = Image.createImage("/logo.png");
			store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void loadNext() {
		reloadStore();
		this.canvas.state = 2;
	}

	// Record 1 holds each slot's wins, a byte each.
	public static void reloadStore() {
		try {
			if(store.getNumRecords() == 0) {
				storeFlag = 1;
			} else {
				for(int i = 0; i < slots.length; ++i) {
					// Wins are read back unsigned, 0 to 255.
					slots[i].wins = store.getRecord(1)[i] & 0xFF;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void commitStore() {
		byte[] data = new byte[slots.length];
		for(int i = 0; i < slots.length; ++i) {
			// The cast keeps the low 8 bits, so 256 wins is saved as 0.
			data[i] = (byte)slots[i].wins;
		}

		try {
			if(store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}

			storeFlag = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static int[] interpolateColor(int[] from, int[] to, int height, int row) {
		int[] color = new int[3];
		for(int i = 0; i < 3; ++i) {
			// Linear blend truncated toward zero: from 0 to 120 over height 240 gives 60 at row
			// 120.
			color[i] = from[i] + (to[i] - from[i]) * row / height;
		}

		return color;
	}
}
