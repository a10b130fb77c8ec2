/*
 * Shows bundled asset photos in a swipeable pager, one page per entry in a string-array resource,
 * with optional captions, sharing, and setting a photo as the wallpaper. The adapter builds each
 * page from three parallel resource arrays and keeps weak references to live fragments, which the
 * caption toggle uses to update pages other than the current one. Caption visibility is one
 * activity-wide flag that is saved in the instance state and pushed to pages on scroll, selection
 * and toggle. Setting a wallpaper first checks the storage permission. It then copies the asset to
 * public storage, finds or inserts its media-store row, and offers an attach-data chooser, with a
 * direct WallpaperManager stream as a fallback. A receiver for wallpaper-change broadcasts shows a
 * success toast only while a direct set is pending.
 */
package com.mivorio.dev451694.app910472;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev451694.app910472.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery190168_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable asks
	 * it about the "material" parent.
	 */
	private static MivorioActivity.NavigationChecker navigationChecker = new MivorioActivity.NavigationChecker();

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int selectedIndex = -1;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" intent extra.
	 */
	private boolean readIndexFromExtras = true;
	/**
	 * Read once when the activity is constructed. It gates the wallpaper menu item, the wallpaper
	 * context-menu entry and applyWallpaper itself.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsDefault = false;
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager stream set and cleared on IOException or by
	 * WallpaperSetReceiver. The success toast therefore follows only wallpapers this activity set
	 * directly, not those set through the chooser.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Written as 2 in setWallpaperWithPermission and passed by the rationale dialog.
	 * onRequestPermissionsResult compares against the literal 2, so the values must stay equal.
	 */
	private int storagePermissionRequestCode;
	/**
	 * captionsDefault is declared above, so its value is already assigned when this initializer
	 * runs.
	 */
	private boolean captionsShown = captionsDefault;
	/**
	 * Obtained in onCreate and passed to every fragment that getItem creates.
	 */
	private ImageCache imageCache = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery190168_activity_title);

		// A saved bundle without the key falls back to true, while a fresh start uses
		// captionsDefault; the same key and default are used in onRestoreInstanceState.
		captionsShown = savedInstanceState != null
				? savedInstanceState.getBoolean("CaptionState", true)
				: captionsDefault;

		imageCache = ImageCache.getInstance(this);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks.
		registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16dp to pixels for the gap between pages; for example, a display density of 2.0
		// gives a 32 px margin.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16.0f,getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if (readIndexFromExtras)
		{
			Bundle extras = this.getIntent().getExtras();
			// -1 stands for both a missing bundle and a missing key, and in either case the pager
			// stays on its first page.
			int index = extras != null ? extras.getInt("index_position", -1) : -1;
			if (index != -1)
			{
				// false jumps straight to the page without a smooth-scroll animation.
				pager.setCurrentItem(index,false);
			}
		}
		// The same placement is loaded again from onDelayedAdLoad.
		AdLoader.load(this,this.findViewById(R.id.contentAdLayout),AdPlacement.CONTENT);
	}

    @Override
	public String[] getParentClassNamesArray()
	{
        return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() { return navigationChecker.isReachable(this,"material"); }

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery190168_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Applies the current caption state to page position and the page after it, without
		// animation; when position is the last page, position+1 is dropped by the bounds check in
		// setFragmentCaptionState.
		setFragmentCaptionState(position,captionsShown,false);
		setFragmentCaptionState(position+1,captionsShown,false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.currentTarget = null;
		setFragmentCaptionState(position,captionsShown,false);
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps each position to its current fragment. References are weak so the map does not keep
		 * destroyed pages alive, and destroyItem clears entries without removing them, so a
		 * looked-up referent can be null.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment already attached for this position or creates
			// one through getItem. The cast relies on getItem only producing PhotoViewerFragment.
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null)
			{
				PhotoViewerFragment frag = (PhotoViewerFragment)fragment;
				WeakReference<Fragment> fragmentWeakReference = fragments.get(position);
				if (fragmentWeakReference != null)
				{
					// Clears the previous reference for this slot before replacing it, so a stale
					// fragment is not reachable through the map.
					fragmentWeakReference.clear();
				}
				fragments.put(position,new WeakReference<Fragment>(frag));
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The key stays in the map with a cleared referent; the caption toggle checks for a
			// null referent before using it.
			WeakReference<Fragment> fragmentWeakReference = fragments.get(position);
			if (fragmentWeakReference != null)
			{
				fragmentWeakReference.clear();
			}
		}

		@Override
		public Fragment getItem(int position)
		{
			// The three arrays are parallel and indexed by position; titles and captions need at
			// least as many entries as files, since getCount uses the files length. The path
			// prefix must match getPhotoAssetPath. Passing captionsShown makes newly created pages
			// start in the current caption state.
			final Resources resources = getResources();
			if (null != resources)
			{
				String[] files = resources.getStringArray(R.array.Gallery190168_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery190168_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery190168_photo_captions);
				if (files != null && titles != null && captions != null)
				{
					return PhotoViewerFragment.newInstance("Gallery190168" + "/gallery_910472_451694_190168" + "/" + files[position], titles[position], captions[position], captionsShown, imageCache);
				}
			}

			return null;
		}

		@Override
		public int getCount()
		{
			final Resources resources = getResources();
			// The page count comes only from the files array.
			return resources.getStringArray(R.array.Gallery190168_photo_files).length;
		}
	}

	@Override
	protected int getDetailOverridesResId()
	{
		// Swaps each unpinned detail style for its pinned counterpart; any other style is returned
		// unchanged.
		int resBase = super.getDetailOverridesResId();
		if (resBase == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resBase == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return resBase;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The caption toggle is offered only when captionsDefault is true; with its current
			// false value the item is removed.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// The share item is added in code rather than inflated, with a fixed icon, and is
			// always shown in the action bar.
			MenuItem shareItem = menu.add(0,R.id.share,0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;
			case R.id.captions:
				// Flips the shared flag. The current page animates its change and other live pages
				// switch without animation; pages missing from the map pick the state up from
				// getItem or from the scroll and selection callbacks.
				captionsShown = !captionsShown;
				int selectedPage = pager.getCurrentItem();
				setFragmentCaptionState(selectedPage,captionsShown,true);
				for (int i = 0; i < adapter.getCount(); i++)
				{
					boolean otherPage = i != selectedPage;
					PhotoViewerFragment pf = (PhotoViewerFragment) (adapter.fragments.get(i)!=null?adapter.fragments.get(i).get():null);
					if (otherPage && pf != null)
					{
						pf.setCaptionsVisible(captionsShown,false);
					}
				}
				return true;
			case R.id.share:
				startActivity(createShareIntent(pager.getCurrentItem()));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void setFragmentCaptionState(int position, boolean visible, boolean animate)
	{
		// The bounds check keeps out-of-range positions such as position+1 on the last page away
		// from instantiateItem, which would otherwise create a fragment for them.
		if (position >= 0 && position < adapter.getCount()) {
			// instantiateItem serves as a lookup here. It returns the attached fragment for the
			// position, or creates one through getItem if none exists.
			PhotoViewerFragment photoViewFragment = (PhotoViewerFragment)
					adapter.instantiateItem(pager,position);
			if (photoViewFragment != null) {
				photoViewFragment.setCaptionsVisible(visible,animate);
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
    {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// This key must match the one read in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsShown);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// The caption state is restored before calling super.
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState",true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.load(this, findViewById(R.id.contentAdLayout),AdPlacement.CONTENT);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index = pager.getCurrentItem();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		// Group ids follow onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
		// with no action.
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					setWallpaperWithPermission();
				}
				return true;
			case 2:
				return true;
			case 3:
				if (shareEnabled)
				{
					Intent shareIntent = createShareIntent(index);
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
								ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Item group ids are what onContextItemSelected switches on, so the two methods must
			// agree.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperChangedReceiver);
	}

	private void setWallpaperInternal(int imageIndex)
	{
		// An empty path means the index has no photo, and nothing is done. The asset stream is
		// closed in the inner finally whether or not setStream succeeds; an IOException from
		// either step clears wallpaperPending and shows a failure toast.
		String asset = getPhotoAssetPath(imageIndex);
		if (asset != "")
		{
			try
			{
				wallpaperPending = true;
				InputStream in = getResources().getAssets().open(asset);
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				try
				{
					wallpaperManager.setStream(in);
				}
				finally
				{
					in.close();
				}

				getActivityTitleForAnalytics();
			}
			catch (IOException ex)
			{
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void applyWallpaper(int imageIndex)
	{
		if (wallpaperEnabled)
		{
			// On API 9 and above, or when WallpaperFallback asks for the chooser, the image is
			// handed to another app. Otherwise the wallpaper is set directly from the asset
			// stream.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.useChooser())
			{
				if (wallpaperEnabled)
				{
					String photoAssetPath = getPhotoAssetPath(imageIndex);
					if (photoAssetPath != "")
					{
						Uri fileUri = saveImageToStorage(imageIndex,wallpaperEnabled);
						File image = new File(fileUri.getPath());
						String imagePath = image.getAbsolutePath();
						Uri imageUri = null;

						ContentResolver resolver = getContentResolver();
						// Looks for an existing media-store row with this path and builds a
						// content Uri from its _ID. If there is none but the file exists, a new
						// row is inserted, giving the receiving app a content Uri rather than a
						// file path.
						Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.ImageColumns._ID },
								MediaStore.Images.ImageColumns.DATA + "=? ",
								new String[] { imagePath }, null);
						if (cursor != null && cursor.moveToFirst())
						{
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (image.exists())
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null)
						{
							cursor.close();
						}

						if (imageUri != null)
						{
							// ATTACH_DATA with an image type lists apps that can use the picture,
							// such as wallpaper setters. The grant flags let the chosen app read
							// the media-store Uri.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(imageUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try
							{
								startActivity(chooser);
							}
							catch (ActivityNotFoundException e)
							{
								// Reached when no activity can handle the chooser. The fallback
								// dialog is shown if one is available; otherwise the wallpaper is
								// set directly, and a NullPointerException from that attempt is
								// ignored.
								if (WallpaperFallback.isAvailable())
								{
									WallpaperFallback.show(this);
								}
								else {
									try {
										setWallpaperInternal(imageIndex);
									} catch (NullPointerException ex) {
									}
								}
							}
						}
					}
				}
			}
			else
			{
				setWallpaperInternal(imageIndex);
			}
		}
	}

	private static void copyAssetToFile(AssetFileDescriptor fd, File dest) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try {
			// Copies in 8 KB chunks until read returns -1. Any IOException is logged and rethrown
			// so the caller can delete the partial file, and close errors are handled the same
			// way.
			byte[] buf = new byte[8192];
			in = new BufferedInputStream(fd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			int len;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	private Uri saveImageToStorage(int i,boolean wallpaper)
	{
		String photoAssetPath = getPhotoAssetPath(i);
		String photoStorageUrl = null;
		Uri photoStorageUri = null;

		if (photoAssetPath != "")
		{
			Uri assetUri = Uri.parse(photoAssetPath);
			if (assetUri != null)
			{
				String assetName = assetUri.getLastPathSegment();
				// The extension is taken from the last dot onward, so "beach.jpg" gives ".jpg".
				String assetExtension = assetName.substring(assetName.lastIndexOf("."));

				// For wallpapers the base name becomes "wallpaper" and the extension is kept, so
				// "beach.jpg" is saved as "wallpaper.jpg", then "wallpaper1.jpg" and so on. Other
				// saves keep the asset's own name.
				if (wallpaper)
				{
					if (assetName != null && !("".equals(assetName)))
					{
						assetExtension = assetName.substring(assetName.lastIndexOf("."));
						assetName = "wallpaper";
					}
					else
					{
						assetName = "wallpaper";
						assetExtension = ".jpg";
					}
				}
				else
				{
					if (assetName != null && !("".equals(assetName)))
					{
					}
					else
					{
						assetName = "image";
						assetExtension = ".jpg";
					}
				}

				File imageDir;
				// API 8 and above ask the platform for the public Pictures directory, while older
				// builds assemble the same location by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator + "Tropical Wallpapers 2019");
				}
				else
				{
					imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tropical Wallpapers 2019");
				}

				if (!imageDir.exists())
				{
					// Creates any missing parent directories so the copy below can open its output
					// file.
					imageDir.mkdirs();
				}
				String photoDirName = imageDir.getAbsolutePath();
				if (photoDirName != null)
				{
					photoStorageUrl = buildUniqueFileUrl(photoDirName,assetName,assetExtension);
				}

				if (photoStorageUrl != null)
				{
					photoStorageUri = Uri.parse(photoStorageUrl);
				}

				File photoStorageFile = null;
				if (photoStorageUri != null)
				{
					photoStorageFile = new File(photoStorageUri.getPath());
				}

				if (photoStorageFile != null)
				{
					AssetManager assetManager = getResources().getAssets();
					try
					{
						AssetFileDescriptor assetDescriptor = assetManager.openFd(photoAssetPath);
						copyAssetToFile(assetDescriptor,photoStorageFile);

						// Asks the media scanner to index the new file so it appears in the
						// gallery and the media store.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoStorageUri));
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
						// Deletes the partial copy and shows the failure toast; the Uri is still
						// returned, pointing at a file that no longer exists.
						photoStorageFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}

				}
			}
		}
		// Null when the index has no asset or no storage URL was built; the file is missing if the
		// copy failed, as a partial copy is deleted.
		return photoStorageUri;
	}

	private static String buildUniqueFileUrl(final String baseDirectory, String basename, String extension)
	{
		String result = basename + extension;
		File file = new File(baseDirectory,result);
		int counter = 0;
		while (file.exists())
		{
			counter++;
			result = basename + counter + extension;
			file = new File(baseDirectory,result);
		}
		return "file://" + baseDirectory + File.separator + result;
	}

	private String getPhotoAssetPath(int photoIndex)
	{
		// Stays empty for an out-of-range index or a blank array entry; callers treat the empty
		// string as "no photo".
		String photoAssetPath = "";

		String[] files = getResources().getStringArray(R.array.Gallery190168_photo_files);
		if (photoIndex >= 0 && photoIndex < files.length)
		{
			if (!"".equals(files[photoIndex]))
			{
				photoAssetPath = "Gallery190168" + "/gallery_910472_451694_190168" + "/" + files[photoIndex];
			}
		}
		return photoAssetPath;
	}

	private Intent createShareIntent(int imageIndex)
	{
		Intent result = null;

		// Returns null when sharing is off or the index has no asset. Otherwise it returns a
		// chooser around an ACTION_SEND of image/jpeg whose stream is a content Uri made of the
		// app's provider authority followed by the asset path.
		if (shareEnabled) {
			Intent intent = null;

			if (shareEnabled)
			{
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");

				String photoAssetPath = getPhotoAssetPath(imageIndex);
				if (photoAssetPath != "")
				{
					intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("content://com.mivorio.dev451694.app910472.provider.FileAssetProvider/" + photoAssetPath));
				}
				else
				{
					intent = null;
				}
			}

			if (intent != null) {
				String title = getString(R.string.share_using);
				result = Intent.createChooser(intent, title);
			}
		}

		return result;
	}

	private void setWallpaperWithPermission()
	{
		storagePermissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			// When a rationale should be shown, the request is made only after the user taps OK;
			// Cancel does nothing, so no wallpaper is set.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String rationale = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery190168_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										storagePermissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};
				(new android.support.v7.app.AlertDialog.Builder(this))
						.setMessage(rationale)
						.setPositiveButton(android.R.string.ok, onClickListener)
						.setNegativeButton(android.R.string.cancel, onClickListener)
						.create().show();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			// With the permission already granted, the wallpaper is applied at once to the page
			// showing now.
			applyWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 2)
		{
			// Only the first result is checked. A denial or an empty result from a cancelled
			// request leaves the wallpaper unset, and the current page is read at callback time,
			// so it may differ from the page shown when the request began.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				applyWallpaper(pager.getCurrentItem());
			}
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any wallpaper-change broadcast received while a direct set is pending counts as
			// success. The flag is then cleared, so a later change from elsewhere shows no toast.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
