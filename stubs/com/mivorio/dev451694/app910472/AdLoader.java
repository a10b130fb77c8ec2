package com.mivorio.dev451694.app910472;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev451694.app910472.ads.AdPlacement;

/**
 * Stand-in for the ad network, which is not part of this project: it shows no ad and leaves the
 * ad layout empty.
 */
public final class AdLoader {
	private AdLoader() {
	}

	public static void load(Activity activity, LinearLayout adLayout) {
		load(activity, adLayout, null);
	}

	public static void load(Activity activity, LinearLayout adLayout, AdPlacement placement) {
	}
}
