/*
 * Plays one MIDI resource at a time. Asking for the track already in progress does nothing, and
 * update closes a player that has stopped so the track can start again.
 */
package game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
	public int pausedTrack;
	private Player player;
	private int track = -1;

	// The upper bits of a sound are its track, the two low bits how it plays: 3 loops forever.
	public final void play(int sound) {
		// Sound 23 is track 5 looping forever; sound 4 is track 1 played once.
		if(this.track == sound >> 2) {
			return;
		}

		this.stop();
		this.track = sound >> 2;

		try {
			this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + this.track + ".mid"), "audio/midi");
			if((sound & 3) == 3) {
				this.player.setLoopCount(-1);
			}

			this.player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void stop() {
		if(this.player != null) {
			this.player.close();
			this.player = null;
		}

		this.track = -1;
	}

	public final void update() {
		if(this.player != null && this.player.getState() != Player.STARTED) {
			this.stop();
		}

	}

	public final int currentTrack() {
		return this.track;
	}
}
