package com.mivorio.dev451694.app910472;

/**
 * Switches for the screens' optional actions.
 */
public final class FeatureFlags {
	private FeatureFlags() {
	}

	/**
	 * Setting photos as wallpaper is enabled in this app.
	 */
	public static boolean isWallpaperDisabled() {
		return false;
	}
}
