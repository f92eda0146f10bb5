/*
 * Static helpers that derive grid sizes from the current configuration and display metrics. Every
 * call reads them afresh, so results change after rotation.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Sizes of the chooser's grid cells. A cell is the screen width divided by its grid's columns:
 * folders 2 in portrait and 3 in landscape, images 3 and 4.
 */
public class ScreenUtils {

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static int getFolderCellWidth(Context context) {
		// Integer division, e.g. 1080 px in portrait gives 540 px cells, and any remainder pixels
		// are dropped.
		return getScreenWidth(context) / (isPortrait(context) ? 2 : 3);
	}

	public static int getImageCellWidth(Context context) {
		return getScreenWidth(context) / getImageColumns(context);
	}

	public static int getImageColumns(Context context) {
		return isPortrait(context) ? 3 : 4;
	}

	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel, e.g. 16 dp at density 2.625 gives 42.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	private static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
