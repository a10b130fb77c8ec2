package com.mivorio.dev451694.app910472;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that one screen opens.
 */
public final class Navigator {
	private Navigator() {
	}

	public static void start(Activity from, Intent intent) {
		from.startActivity(intent);
	}
}
