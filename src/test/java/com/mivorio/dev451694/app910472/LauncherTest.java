/*
 * Starts the app under Robolectric the way a launcher would and checks its home screen. The
 * package manager's launch intent names the home activity, which is built and taken through setup.
 * galleryList then pulls the gallery list out of that activity's content frame. The first test
 * checks the five gallery titles in order. The second taps one row, builds the gallery screen from
 * the intent that the tap started, and presses Up, which must lead back to the home screen and
 * finish the gallery.
 */
package com.mivorio.dev451694.app910472;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Starts the app from its launcher entry, as a launcher would, and prints what it shows.
	 */
	@Test
	public void launcherListsTheFiveGalleries() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher entry is resolved from the manifest, so this test follows whichever
		// activity the manifest marks as the launcher rather than naming a class itself.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The component's class is loaded by reflection and asSubclass throws unless it is an
		// Activity; setup() runs the lifecycle through resume so the list is filled before it is
		// read.
		Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ListView list = galleryList(home);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			shown.add(list.getItemAtPosition(i).toString());
		}
		// The printout only goes to the test log; the assertion below alone decides pass or fail.
		System.out.println(home.getTitle() + "\n  " + String.join("\n  ", shown));
		assertEquals(Arrays.asList("Beaches", "Palm Trees", "Sunsets", "Islands", "Lagoons"), shown);
	}

	@Test
	public void aTapOpensThatGalleryAndUpLeadsBack() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = galleryList(home);
		// Position 2 is the third row, which the first test pins as Sunsets; under Robolectric the
		// click only records the started intent, and getNextStartedActivity hands it back.
		shadowOf(list).performItemClick(2);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(Gallery190170.class.getName(), opened.getComponent().getClassName());

		// The gallery is built from the captured intent, so it starts with exactly the extras that
		// the home screen sent.
		Gallery190170 gallery = Robolectric.buildActivity(Gallery190170.class, opened).setup().get();
		assertEquals("Sunsets", gallery.getSupportActionBar().getTitle().toString());
		// android.R.id.home is the action bar's Up item; clickMenuItem is true only when the
		// activity reports the item as handled.
		assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
		Intent up = shadowOf(gallery).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
		// The flag is tested with a mask because other flags may be set alongside
		// FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(gallery.isFinishing());
	}

	/**
	 * Assumes the activity's content view is the ListView itself, as the first child of the
	 * content frame; any other layout fails this cast.
	 */
	private static ListView galleryList(Activity home) {
		return (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
	}
}
