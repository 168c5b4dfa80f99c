/*
 * Hands out colors from a fixed palette of 40 in round-robin order, one per getColor call; reset
 * makes the next call start again at the first entry.
 */
package com.ixrivel.travel.journey.edit.util;

public class CityColorsPicker {

	public static final int[] colors = new int[]{
			0xFCCA3F,
			0xFAAD41,
			0xF79143,
			0xF57645,
			0xF25D46,
			0xF0484B,
			0xE52E49,
			0xD91A50,
			0xF2C13A,
			0xF5A83D,
			0xF08B3E,
			0xED7140,
			0xEB5842,
			0xE84346,
			0xDE2A45,
			0xD1174C,
			0xEBBA36,
			0xEDA239,
			0xE8853A,
			0xE56C3C,
			0xE3533D,
			0xE03F42,
			0xD62741,
			0xC91448,
			0xE3B432,
			0xE59C35,
			0xE08036,
			0xDE6737,
			0xDB4F39,
			0xD93B3D,
			0xCF233D,
			0xC21143,
			0xDBAD2E,
			0xDE9631,
			0xD97A32,
			0xD66233,
			0xD44A35,
			0xD13639,
			0xC72039,
			0xBA0F3F
	};
	public static final int colorSize = colors.length;

	private int index = -1;

	public int getColor() {
		index++;
		// After the last entry (index 39) the index wraps back to 0.
		if (index >= colorSize) {
			index = 0;
		}
		// Palette entries are RGB only; OR-ing 0xFF000000 makes them opaque, e.g. 0xFCCA3F becomes
		// 0xFFFCCA3F.
		return 0xFF000000 | colors[index];
	}

	public void reset() {
		index = -1;
	}
}
