/*
 * Converts to, multiplies and divides 16.16 values, widening to long so intermediates do not
 * overflow.
 */
package game;

// 16.16 fixed point.
public final class MathUtil {
	public static int toFixed(int value) {
		return value << 16;
	}

	public static int div(int dividend, int divisor) {
		return (int)(((long)dividend << 16) / divisor);
	}

	public static int mul(int first, int second) {
		return (int)((long)first * second >> 16);
	}
}
