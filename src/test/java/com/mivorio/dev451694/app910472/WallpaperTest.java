/*
 * Tests the set-as-wallpaper flow from gallery grids and photo screens. With storage permission
 * granted, the photo is copied from the assets into a file under an album folder in the public
 * Pictures directory. The copy is recorded as a media store row and offered through a chooser that
 * wraps ACTION_ATTACH_DATA; assertChooserCarriesCopy checks all three steps. Other tests cover the
 * permission request and its rationale, an existing file name, and a photo the media store already
 * knows. They also cover having no chooser target, write failures and an empty photo entry. The
 * WallpaperService shadow stands in for WallpaperManager and keeps static state, so
 * recordMediaStoreRows clears it before every test.
 */
package com.mivorio.dev451694.app910472;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.WallpaperService.class)
public class WallpaperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The app targets API 28, whose media store takes a row's file path. Robolectric's fake media
	 * store refuses that as Android does for later targets, so the rows are recorded instead.
	 */
	@Before
	public void recordMediaStoreRows() {
		// With a null provider for the media store authority, inserts go to the shadow resolver,
		// which records them as insert statements. The id each insert gets equals the number of
		// inserts so far, and assertChooserCarriesCopy checks the offered URI against that count.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		// These fields are static and would otherwise carry one test's stream, or its refusal,
		// into the next.
		WallpaperService.streamed = null;
		WallpaperService.given = null;
		WallpaperService.refuse = false;
	}

	@Test
	public void fromAGridsLongPressMenuTheCopyGoesToTheSetAsChooser() throws IOException {
		grantStorage();
		Gallery190168 grid = Robolectric.buildActivity(Gallery190168.class).setup().get();
		// Child 2 is the third photo, hence photo_3.jpg; in an album with no copies yet, the copy
		// is named wallpaper.jpg.
		longPressAndChoose(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(2), "Set as wallpaper");
		assertChooserCarriesCopy(grid, "Gallery190168/gallery_910472_451694_190168/photo_3.jpg", "wallpaper.jpg");
	}

	@Test
	public void fromAPhotoScreensToolbarTheCopyGoesToTheSetAsChooser() throws IOException {
		grantStorage();
		Intent open = new Intent(app, Gallery190171_Content.class).putExtra("index_position", 1);
		Gallery190171_Content photos = Robolectric.buildActivity(Gallery190171_Content.class, open).setup().get();
		assertTrue(shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper));
		assertChooserCarriesCopy(photos, "Gallery190171/gallery_910472_451694_190171/photo_2.jpg", "wallpaper.jpg");
	}

	@Test
	public void withoutThePermissionItIsRequestedAndAGrantCarriesOnWithThePhoto() throws IOException {
		Gallery190169 grid = Robolectric.buildActivity(Gallery190169.class).setup().get();
		longPressAndChoose(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(1), "Set as wallpaper");
		ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
		// The activity asks with request code 2, and both results below are delivered with that
		// same code.
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());
		// A denial comes first: no copy is written and nothing starts, yet the photo chosen before
		// must still be used when the later grant arrives.
		grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertFalse(saved("wallpaper.jpg").exists());
		assertNull(shadowOf(grid).getNextStartedActivity());

		// The permission is granted in the shadow before the second result, so the copy made after
		// the grant can be checked like any other.
		grantStorage();
		grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertChooserCarriesCopy(grid, "Gallery190169/gallery_910472_451694_190169/photo_2.jpg", "wallpaper.jpg");
	}

	@Test
	public void theRationaleComesFirstAndItsOkMakesTheRequest() {
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		Gallery190170_Content photos = Robolectric.buildActivity(Gallery190170_Content.class).setup().get();
		assertTrue(shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper));
		// While the rationale dialog is up, nothing has been requested yet; the dialog's button
		// handler runs through the main looper, which is why the looper is idled after the click.
		assertNull(shadowOf(photos).getLastRequestedPermission());
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(photos).getLastRequestedPermission().requestCode);
	}

	@Test
	public void copiesAreNumberedAndNeverOverwrite() throws IOException {
		grantStorage();
		// A different wallpaper.jpg already sits in the album. It must come out unchanged, so the
		// new copy takes the next number and becomes wallpaper1.jpg.
		saved("").mkdirs();
		Files.write(saved("wallpaper.jpg").toPath(), new byte[]{1, 2, 3});
		Gallery194365_Content photos = Robolectric.buildActivity(Gallery194365_Content.class).setup().get();
		assertTrue(shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper));
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved("wallpaper.jpg").toPath()));
		assertChooserCarriesCopy(photos, "Gallery194365/gallery_910472_451694_194365/photo_1.jpg", "wallpaper1.jpg");
	}

	/** With no app for the chooser and no fallback screen, the photo is streamed in directly. */
	@Test
	public void withNoChooserThePhotoIsStreamedAndTheBroadcastShowsSuccessOnce() throws IOException {
		grantStorage();
		// checkActivities(true) makes starting an intent that nothing resolves throw, as on a
		// device, so the chooser cannot be started here.
		shadowOf(app).checkActivities(true);
		Gallery190171 grid = Robolectric.buildActivity(Gallery190171.class).setup().get();
		longPressAndChoose(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(0), "Set as wallpaper");
		// setStream must receive the asset's exact bytes, and the stream must be closed once the
		// call returns.
		assertArrayEquals(read(app.getAssets().open("Gallery190171/gallery_910472_451694_190171/photo_1.jpg")), WallpaperService.streamed);
		assertClosed(WallpaperService.given);
		// No toast appears before the system reports the change; two ACTION_WALLPAPER_CHANGED
		// broadcasts must still give exactly one success toast.
		assertEquals(0, ShadowToast.shownToastCount());
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoChooserTheFallbackScreenIsShownWhenThereIsOne() {
		grantStorage();
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "android";
		picker.activityInfo.name = "WallpaperPicker";
		// Registering a resolvable ACTION_SET_WALLPAPER target makes a fallback screen available.
		// With it the app starts that screen and hands nothing to setStream.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		shadowOf(app).checkActivities(true);
		Gallery190168_Content photos = Robolectric.buildActivity(Gallery190168_Content.class).setup().get();
		assertTrue(shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper));
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(photos).getNextStartedActivity().getAction());
		assertNull(WallpaperService.streamed);
	}

	@Test
	public void aPhotoThatCannotBeSetShowsTheFailureToast() {
		grantStorage();
		// The shadow's setStream now throws; after the broadcast and looper run, exactly one toast
		// appears, the failure one, and the stream handed in must still be closed.
		WallpaperService.refuse = true;
		shadowOf(app).checkActivities(true);
		Gallery190169_Content photos = Robolectric.buildActivity(Gallery190169_Content.class).setup().get();
		assertTrue(shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("The wallpaper could not be set", ShadowToast.getTextOfLatestToast());
		assertClosed(WallpaperService.given);
	}

	@Test
	public void aPhotoTheMediaStoreKnowsIsOfferedByItsRowAndTheLookupIsClosed() {
		grantStorage();
		// Queries on the external images URI get one row with _ID 7, so this photo counts as
		// already in the media store.
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
		row.setResults(new Object[][]{{7}});
		shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Gallery190170 grid = Robolectric.buildActivity(Gallery190170.class).setup().get();
		longPressAndChoose(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(0), "Set as wallpaper");
		Intent setAs = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The offered URI is that row's own URI, no new row is inserted, and the lookup cursor
		// must have been closed.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", setAs.getData().toString());
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
		assertTrue(row.isClosed());
	}

	/** Storage that cannot be written: the album's name is taken by a file. */
	@Test
	public void aCopyThatCannotBeWrittenShowsTheFailureAndOffersNothing() throws IOException {
		grantStorage();
		// A plain file is created where the album folder should be, so the copy cannot be written;
		// the app must show the failure toast, start nothing and insert no row.
		saved("").getParentFile().mkdirs();
		assertTrue(saved("").createNewFile());
		Gallery190168_Content photos = Robolectric.buildActivity(Gallery190168_Content.class).setup().get();
		assertTrue(shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper));
		assertEquals("The wallpaper could not be set", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(photos).getNextStartedActivity());
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void anEmptyPhotoEntryIsNeitherSetNorShared() {
		grantStorage();
		Gallery190171 grid = Robolectric.buildActivity(WithAnEmptyFirstPhoto.class).setup().get();
		View first = ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(0);
		longPressAndChoose(first, "Set as wallpaper");
		// Both actions are tried on the same empty entry; neither may start anything or even
		// create the album folder.
		longPressAndChoose(first, "Share");
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertFalse(saved("").exists());
	}

	/** Gallery190171 whose photo_files array has an empty first entry, as Resources reads it. */
	public static class WithAnEmptyFirstPhoto extends Gallery190171 {
		/**
		 * Built on first use and then kept, so every call returns the same wrapping Resources.
		 */
		private Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources real = super.getResources();
				// The wrapper shares the real assets, display metrics and configuration, so only
				// getStringArray behaves differently.
				resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public String[] getStringArray(int id) {
						String[] items = super.getStringArray(id);
						if (id == R.array.Gallery190171_photo_files) {
							// A new String object is written into the array that super returned,
							// so the entry is empty but is not the same object as the literal "".
							items[0] = new String("");
						}
						return items;
					}
				};
			}
			return resources;
		}
	}

	/**
	 * The device's wallpaper service: keeps what is streamed to it, or refuses it. (Robolectric's
	 * own shadow names an API 36 class and cannot load on API 35.)
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperService {
		/**
		 * streamed holds the bytes setStream read, given the stream it was handed, and refuse
		 * makes it throw; all three are static, so each test starts by resetting them.
		 */
		static byte[] streamed;
		static InputStream given;
		static boolean refuse;

		@Implementation
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
			// The stream is kept before any throw, so tests can still check that it was closed
			// when setting fails.
			given = data;
			if (refuse) {
				throw new IOException("cannot be set");
			}
			// The stream is read without closing it, so if it is closed afterwards, the app closed
			// it.
			streamed = readOpen(data);
			return 1;
		}
	}

	private void grantStorage() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static File saved(String name) {
		// Every copy goes to one fixed album folder under the public Pictures directory; saved("")
		// is that folder itself.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tropical Wallpapers 2019/" + name);
	}

	private void assertChooserCarriesCopy(Activity activity, String assetPath, String savedName) throws IOException {
		File copy = saved(savedName);
		// The copy must hold the asset's bytes, and the last insert must record the copy's
		// absolute path in the DATA column.
		assertArrayEquals(read(app.getAssets().open(assetPath)), Files.readAllBytes(copy.toPath()));
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
		assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// The offered URI ends with the id the shadow gave the last insert, which equals the
		// number of inserts; after one insert it is EXTERNAL_CONTENT_URI/1.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + inserts.size(), setAs.getData().toString());
	}

	/**
	 * Reads to the end and then closes, for streams the test opens itself.
	 */
	static byte[] read(InputStream in) throws IOException {
		byte[] bytes = readOpen(in);
		in.close();
		return bytes;
	}

	private static byte[] readOpen(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads 8192-byte chunks until read returns -1; a chunk may be shorter than the buffer, so
		// only the n bytes just read are written out.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A closed asset stream refuses to be read. */
	private static void assertClosed(InputStream stream) {
		try {
			// A read that returns instead of throwing means the stream is still open.
			stream.read();
		} catch (IOException | IllegalStateException closed) {
			return;
		}
		throw new AssertionError("the asset stream was left open");
	}

	/** Long-presses the view and picks the item of that title from the context menu it opens. */
	static void longPressAndChoose(View view, String title) {
		assertTrue(view.performLongClick());
		// The context menu dialog is shown through the main looper, so the looper is idled before
		// the latest dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The context menu is cast to the framework AlertDialog, not the support one the rationale
		// test uses, to reach its item list.
		ListView items = ((android.app.AlertDialog) menu).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItemAtPosition(i).toString().equals(title)) {
				shadowOf(items).performItemClick(i);
				// Idling again lets the chosen item's handler run before the caller checks its
				// effects.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no item in the menu has that exact title.
		throw new AssertionError("no menu item " + title);
	}
}
