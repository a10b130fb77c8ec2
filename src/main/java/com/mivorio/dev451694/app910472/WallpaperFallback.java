package com.mivorio.dev451694.app910472;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's wallpaper picker, shown when no app takes the "set as" chooser.
 */
public final class WallpaperFallback {
	private WallpaperFallback() {
	}

	/**
	 * Whether to take the chooser route even below API 9: only when a failed chooser can fall
	 * back to the picker.
	 */
	public static boolean useChooser() {
		return isAvailable();
	}

	public static boolean isAvailable() {
		return pickerIntent().resolveActivity(MivorioApplication.getAppContext().getPackageManager()) != null;
	}

	public static void show(Activity activity) {
		activity.startActivity(pickerIntent());
	}

	private static Intent pickerIntent() {
		return new Intent(Intent.ACTION_SET_WALLPAPER);
	}
}
