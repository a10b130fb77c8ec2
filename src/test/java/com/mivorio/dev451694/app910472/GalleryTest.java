/*
 * Robolectric tests for the gallery grid screens, the photo pager screens, caption state and image
 * loading callbacks. Tests build real activities, then read the pager's current fragment through
 * currentPage and pageText. waitFor runs the main looper until Glide's asynchronous load delivers
 * a drawable.
 */
package com.mivorio.dev451694.app910472;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	static final Class<?>[] GALLERIES = {Gallery190168.class, Gallery190169.class, Gallery190170.class, Gallery190171.class, Gallery194365.class};

	@Test
	public void thumbnailsAppearInASpacedGridAndTheGridLetsGoOfItsAdapter() {
		ActivityController<Gallery190169> controller = Robolectric.buildActivity(Gallery190169.class).setup();
		RecyclerView recycler = controller.get().findViewById(R.id.recycler);
		assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
		// The grid shows 3 cells, and the grid's spacing is a single item decoration.
		assertEquals(3, recycler.getChildCount());
		assertEquals(1, recycler.getItemDecorationCount());
		for (int i = 0; i < 3; i++) {
			ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
			waitFor(() -> thumbnail.getDrawable() != null);
			// Each thumbnail is decoded as ARGB_8888, and each cell is as wide as it is tall.
			assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getConfig());
			assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
		}
		controller.pause().stop().destroy();
		// Destroying the screen must leave the RecyclerView with no adapter.
		assertNull(recycler.getAdapter());
	}

	/** A third of the short side, rounded up to whole columns that fill the width. */
	@Test
	public void columnsAndSquareCellsFollowTheScreen() {
		RuntimeEnvironment.setQualifiers("w1000dp-h1920dp-mdpi");
		// 4 columns of 250 fill the 1000 dp width, and 3 columns of 360 fill 1080; at mdpi, dp and
		// px are equal.
		assertGrid(4, 250);
		RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
		assertGrid(3, 360);
	}

	private static void assertGrid(int columns, int cellSize) {
		RecyclerView recycler = Robolectric.buildActivity(Gallery194365.class).setup().get().findViewById(R.id.recycler);
		assertEquals(columns, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(cellSize, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
	}

	@Test
	public void aTapOnAThumbnailOpensThePhotoScreenAtThatPhoto() throws Exception {
		for (Class<?> gallery : GALLERIES) {
			Activity grid = Robolectric.buildActivity(gallery.asSubclass(Activity.class)).setup().get();
			RecyclerView recycler = grid.findViewById(R.id.recycler);
			// Taps the second cell, so the started intent must target the gallery's "_Content"
			// class with index 1.
			recycler.getChildAt(1).performClick();
			Intent opened = shadowOf(grid).getNextStartedActivity();
			assertEquals(gallery.getName() + "_Content", opened.getComponent().getClassName());
			assertEquals(1, opened.getIntExtra("index_position", -1));

			// Starts the photo screen with the captured intent, so it opens at the tapped page.
			Activity photos = Robolectric.buildActivity(Class.forName(gallery.getName() + "_Content").asSubclass(Activity.class), opened).setup().get();
			ViewPager pager = photos.findViewById(R.id.pager);
			assertEquals(1, pager.getCurrentItem());
			// Looks up each gallery's titles array by name, so one loop covers all five galleries.
			String[] titles = photos.getResources().getStringArray(photos.getResources().getIdentifier(gallery.getSimpleName() + "_photo_titles", "array", photos.getPackageName()));
			assertEquals(titles[1], pageText(pager, R.id.title));
		}
	}

	@Test
	public void swipingToTheNextPhotoShowsItsTitleAndPhoto() {
		Gallery190170_Content photos = Robolectric.buildActivity(Gallery190170_Content.class).setup().get();
		ViewPager pager = photos.findViewById(R.id.pager);
		assertEquals("Orange Sky", pageText(pager, R.id.title));
		// Idling the main looper lets the animated page change finish before the new page's text
		// is read.
		pager.setCurrentItem(1, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Evening Tide", pageText(pager, R.id.title));
		assertEquals("The tide comes in at dusk.", pageText(pager, R.id.caption));
		ImageView photo = currentPage(pager).getView().findViewById(R.id.photo);
		// Passes only once the asynchronous photo load has put a drawable in the view.
		waitFor(() -> photo.getDrawable() != null);
	}

	/** Captions start hidden; the hidden state still holds on pages reached after recreation. */
	@Test
	public void theCaptionStateSurvivesRecreation() {
		ActivityController<Gallery194365_Content> controller = Robolectric.buildActivity(Gallery194365_Content.class).setup();
		ViewPager pager = controller.get().findViewById(R.id.pager);
		assertEquals(View.GONE, currentPage(pager).getView().findViewById(R.id.captions).getVisibility());
		// captionsDefault is false, so the saved state is false. After recreation, page 1 is built
		// through getItem with that false value and stays hidden.
		controller.recreate();
		pager = controller.get().findViewById(R.id.pager);
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, currentPage(pager).getView().findViewById(R.id.captions).getVisibility());
	}

	@Test
	public void captionsShowAndHideWithAFadeWhenAsked() {
		Gallery190168_Content photos = Robolectric.buildActivity(Gallery190168_Content.class).setup().get();
		PhotoViewerFragment page = currentPage(photos.findViewById(R.id.pager));
		View captions = page.getView().findViewById(R.id.captions);
		// Animating must both set VISIBLE and attach a fade; the call without animation only
		// changes visibility.
		page.setCaptionsVisible(true, true);
		assertEquals(View.VISIBLE, captions.getVisibility());
		assertNotNull(captions.getAnimation());
		page.setCaptionsVisible(false, false);
		assertEquals(View.GONE, captions.getVisibility());
	}

	/** A long press while the grid has no position for the cell gives the id -1: nothing happens. */
	@Test
	public void aMenuItemForNoGridPositionIsLeftAlone() {
		Gallery190171 grid = Robolectric.buildActivity(Gallery190171.class).setup().get();
		RoboMenuItem share = new RoboMenuItem(-1);
		// Group 3 is the share group that the content screens use; the grid screen must start
		// nothing for id -1.
		share.setGroupId(3);
		grid.onContextItemSelected(share);
		assertNull(shadowOf(grid).getNextStartedActivity());
	}

	@Test
	public void aLoadedImageIsNotShownInAViewReusedForAnotherPath() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setTag("Gallery190168/gallery_910472_451694_190168/photo_2.jpg");
		BitmapDrawable loaded = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// The view waits for photo_2, so a result for photo_1 is dropped; only the matching
		// callback sets the drawable.
		new ImageLoadCallback(view, "Gallery190168/gallery_910472_451694_190168/photo_1.jpg").onImageLoaded(loaded);
		assertNull(view.getDrawable());
		new ImageLoadCallback(view, "Gallery190168/gallery_910472_451694_190168/photo_2.jpg").onImageLoaded(loaded);
		assertEquals(loaded, view.getDrawable());
	}

	static PhotoViewerFragment currentPage(ViewPager pager) {
		// For a page the adapter already holds, instantiateItem returns that fragment.
		return (PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	static String pageText(ViewPager pager, int id) {
		return ((TextView) currentPage(pager).getView().findViewById(id)).getText().toString();
	}

	/** Glide decodes off the main thread and delivers on it. */
	static void waitFor(BooleanSupplier condition) {
		// Polls every 10 ms for up to 10 seconds. Each pass idles the main looper so that Glide's
		// delivery can run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
