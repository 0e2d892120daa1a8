/*
 * Per-worm state: computer control, win count, position on the ground, health.
 */
package game;

public final class Slot {
	public boolean automatic;
	public int wins;
	public int x;
	public int y;
	public int health;
}
