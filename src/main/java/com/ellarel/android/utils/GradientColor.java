package com.ellarel.android.utils;

/**
 * A colour ramp through the given colours; only RGB is interpolated, the result is opaque.
 */
public class GradientColor {

	private final int[] colors;

	public GradientColor(int[] colors) {
		this.colors = colors;
	}

	/** fraction 0 gives the first colour, 1 the last. */
	public int getGradientColor(float fraction) {
		if (colors.length == 1 || Float.isNaN(fraction)) {
			return 0xFF000000 | colors[0];
		}
		float position = Math.max(0f, Math.min(1f, fraction)) * (colors.length - 1);
		int i = Math.min((int) position, colors.length - 2);
		float t = position - i;
		int from = colors[i];
		int to = colors[i + 1];
		int color = 0xFF000000;
		for (int shift = 0; shift <= 16; shift += 8) {
			int a = (from >> shift) & 0xFF;
			int b = (to >> shift) & 0xFF;
			color |= Math.round(a + (b - a) * t) << shift;
		}
		return color;
	}
}
