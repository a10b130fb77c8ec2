/*
 * Checks sharing a photo from two places: a gallery grid's long-press menu and a photo screen's
 * toolbar. Both must start a chooser that wraps an ACTION_SEND intent for image/jpeg. That
 * intent's stream is a content URI on the app's asset provider. assertSharedStreamIs then resolves
 * the URI the way a receiving app would. It queries the provider's openable columns and reads the
 * stream, and compares both with the asset read directly. A last test covers a path with no asset
 * behind it, which must still answer a query but fail to open.
 */
package com.mivorio.dev451694.app910472;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Shared URIs are this authority followed by the asset's path inside the assets folder, so the
	 * path can be compared directly with the asset name.
	 */
	private static final String AUTHORITY = "com.mivorio.dev451694.app910472.provider.FileAssetProvider";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void fromAGridsLongPressMenuTheSharedStreamReadsBackAsThePhoto() throws IOException {
		Gallery190170 grid = Robolectric.buildActivity(Gallery190170.class).setup().get();
		// Child 1 of the recycler is the second photo, hence photo_2.jpg below; longPressAndChoose
		// is the helper that WallpaperTest also uses.
		WallpaperTest.longPressAndChoose(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(1), "Share");
		assertSharedStreamIs(grid, "Gallery190170/gallery_910472_451694_190170/photo_2.jpg");
	}

	@Test
	public void fromAPhotoScreensToolbarTheSharedStreamReadsBackAsThePhoto() throws IOException {
		// An index_position of 1 picks the second photo on the photo screen too, matching
		// photo_2.jpg in the check below.
		Intent open = new Intent(app, Gallery194365_Content.class).putExtra("index_position", 1);
		Gallery194365_Content photos = Robolectric.buildActivity(Gallery194365_Content.class, open).setup().get();
		assertTrue(shadowOf(photos).clickMenuItem(R.id.share));
		assertSharedStreamIs(photos, "Gallery194365/gallery_910472_451694_194365/photo_2.jpg");
	}

	/** Another app reads the stream: the provider is exported, as the share grants it nothing. */
	private void assertSharedStreamIs(Activity activity, String assetPath) throws IOException {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI path is the asset path verbatim, so its last segment is the file name, which the
		// query must report as DISPLAY_NAME.
		assertEquals("content://" + AUTHORITY + "/" + assetPath, stream.toString());
		assertTrue(app.getPackageManager().resolveContentProvider(AUTHORITY, 0).exported);

		byte[] photo = WallpaperTest.read(app.getAssets().open(assetPath));
		ContentResolver resolver = app.getContentResolver();
		try (Cursor row = resolver.query(stream, null, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(stream.getLastPathSegment(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			// SIZE must equal the asset's byte count as read from the asset manager, e.g. a photo
			// of N bytes reports exactly N.
			assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
			assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
		}
		// The bytes read through the content resolver must match the asset byte for byte.
		assertArrayEquals(photo, WallpaperTest.read(resolver.openInputStream(stream)));
	}

	@Test
	public void anUnknownPathHasNoSizeAndFailsToOpenWithTheUnableToOpenMessage() {
		Uri unknown = Uri.parse("content://" + AUTHORITY + "/Gallery190168/none.jpg");
		try (Cursor row = app.getContentResolver().query(unknown, null, null, null, null)) {
			// For a missing asset, the cursor leaves the SIZE column out, so getColumnIndex gives
			// -1. It still has one row, with the name taken from the path.
			assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
			assertTrue(row.moveToFirst());
			assertEquals("none.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		}
		try {
			app.getContentResolver().openInputStream(unknown);
			fail("opened an unknown path");
		} catch (FileNotFoundException e) {
			// The message is checked exactly: the words "Unable to open " followed by the full URI
			// string.
			assertEquals("Unable to open " + unknown, e.getMessage());
		}
	}
}
