package com.mivorio.dev451694.app910472;

import android.app.Activity;

/**
 * Gives each screen class a stable id.
 */
public final class ActivityIdProvider {
	private ActivityIdProvider() {
	}

	public static int getId(Activity activity) {
		return activity.getClass().getName().hashCode();
	}
}
