/*
 * Shows the app's bundled photos in a swipeable pager, one PhotoViewerFragment per page, built
 * from three parallel resource arrays (file names, titles, captions) that share the same index.
 * The options and context menus let the user toggle captions, share the current photo through a
 * content URI, or set it as wallpaper. The wallpaper path checks storage permission, copies the
 * asset into a public Pictures folder, registers it with the media store and offers an attach-data
 * chooser. If no app handles the chooser, it falls back to WallpaperFallback or to writing the
 * asset straight into WallpaperManager. Caption state lives in captionsVisible, survives restarts
 * under "CaptionState", and reaches pages through the adapter's weak-reference map.
 */
package com.mivorio.dev451694.app910472;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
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

public class Gallery190170_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Request code used by the rationale dialog's permission request; ensureStoragePermission sets
	 * it to 2 to match the code onRequestPermissionsResult accepts.
	 */
	private int permissionRequestCode;
	/**
	 * When true, onCreate jumps the pager to the page named by the "index_position" intent extra.
	 */
	private boolean restoreIndexFromIntent = true;
	/**
	 * Read once per instance from FeatureFlags; it decides whether the wallpaper menu entries
	 * exist and whether setPhotoAsWallpaper does anything.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared by the receiver or on an
	 * IOException, so only wallpaper changes this activity started produce the success toast.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Shared caption state for every page; a fresh start takes captionsEnabled (false), but
	 * restored state defaults to true when the key is missing.
	 */
	private boolean captionsVisible = captionsEnabled;
	private ImageCache imageCache = null;
	/**
	 * Static, so one checker serves every instance of this activity.
	 */
	private static NavigationChecker navigationChecker = new NavigationChecker();

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int selectedIndex = -1;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
	 * exists.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery190170_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId()
	{
		int baseResId = super.getDetailOverridesResId();
		// Maps the two unpinned detail styles to their pinned counterparts; any other style from
		// the base class passes through unchanged.
		if (baseResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		if (baseResId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return baseResId;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return navigationChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group
		// 2 is consumed with no action.
		int currentItem = pager.getCurrentItem();
		if (currentItem != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperEnabled)
					{
						// The permission check goes on to set the wallpaper once
						// WRITE_EXTERNAL_STORAGE is held, either at once or after the prompt.
						ensureStoragePermission();
					}
					return true;
				case 2:
					return true;
				case 3:
					if (shareEnabled)
					{
						Intent shareIntent = createShareIntent(currentItem);
						// createShareIntent returns null when sharing is off or the page has no
						// file name, and then nothing is started.
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery190170_activity_title);
		// A saved bundle without the key turns captions on; a fresh start uses captionsEnabled.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		imageCache = ImageCache.getInstance(this);
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// 16 dp converted to pixels for the current screen density; at density 2.0 this gives a 32
		// px gap between pages.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		// The activity receives page callbacks itself so it can keep each page's captions in sync.
		pager.setOnPageChangeListener(this);
		if (restoreIndexFromIntent)
		{
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null)
			{
				index = extras.getInt("index_position", -1);
			}
			// -1 means the extra is absent, which leaves the pager on its default first page.
			if (index != -1)
			{
				pager.setCurrentItem(index, false);
			}
		}
		AdLoader.load(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			// Groups 1 and 3 here are the values onContextItemSelected switches on; item id and
			// order are both 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			// The inflated menu is trimmed, so the captions and wallpaper entries appear only when
			// their flags are on.
			if (!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled)
		{
			// Added in code under R.id.share, which onOptionsItemSelected handles by sharing the
			// current page.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null)
			{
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

	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.load(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.captions:
				captionsVisible = !captionsVisible;
				int currentItem = pager.getCurrentItem();
				// Only the visible page animates its caption change; the loop below switches the
				// others without animation.
				updateFragmentCaptions(currentItem, captionsVisible, true);
				// Walks every position but updates only fragments still reachable through the
				// adapter's weak map. Pages created later pick up captionsVisible in getItem.
				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					Fragment fragment = null;
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragments.get(i);
					if (fragmentRef != null)
					{
						fragment = fragmentRef.get();
					}
					PhotoViewerFragment adjacentFragment = (PhotoViewerFragment) fragment;
					if (i != currentItem && adjacentFragment != null)
					{
						adjacentFragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				ensureStoragePermission();
				return true;
			case R.id.share:
				startActivity(createShareIntent(pager.getCurrentItem()));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onPageSelected(int position)
	{
		// Resets the pager's currentTarget whenever a new page settles, before its captions are
		// synced.
		pager.currentTarget = null;
		updateFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// While dragging, both the page at position and the one to its right can be on screen, so
		// both get the current state; updateFragmentCaptions ignores position + 1 past the last
		// page.
		updateFragmentCaptions(position, captionsVisible, false);
		updateFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	protected void onPause()
	{
		super.onPause();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only request code 2 belongs to the storage request made here; every other code goes to
		// the superclass.
		if (requestCode != 2)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// An empty result array, as after a cancelled prompt, or a denial leaves the wallpaper
		// unchanged.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			setPhotoAsWallpaper(pager.getCurrentItem());
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Same default as onCreate: a bundle without the key turns captions on.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onResume()
	{
		super.onResume();
	}

	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// The key read back in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	protected void onStart()
	{
		super.onStart();
	}

	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	private void ensureStoragePermission()
	{
		permissionRequestCode = 2;
		// Three outcomes: if permission is already held, the wallpaper is set at once; if a
		// rationale is due, a dialog explains first; otherwise the system prompt appears directly.
		// Either prompt reports to onRequestPermissionsResult.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String permissionRequestText = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
				{
					public final void onClick(DialogInterface dialog, int which)
					{
						// One listener serves both buttons, so only the positive one goes on to
						// request the permission. The other just closes the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							ActivityCompat.requestPermissions(Gallery190170_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(permissionRequestText)
						.setPositiveButton(android.R.string.ok, dialogListener)
						.setNegativeButton(android.R.string.cancel, dialogListener)
						.create().show();
				return;
			}
			// Literal 2 is the same code permissionRequestCode carries, so the result is routed to
			// the wallpaper step.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			return;
		}
		setPhotoAsWallpaper(pager.getCurrentItem());
	}

	/**
	 * Gets the fragment at index through instantiateItem, which creates it if needed and records
	 * it in the weak map, then sets its captions. Negative indexes and ones at or past getCount
	 * are skipped, as with position + 1 on the last page.
	 */
	private void updateFragmentCaptions(int index, boolean captionsVisible, boolean animate)
	{
		if (index >= 0)
		{
			if (index < pagerAdapter.getCount())
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
				if (fragment != null)
				{
					fragment.setCaptionsVisible(captionsVisible, animate);
				}
			}
		}
	}

	/**
	 * Builds pages on demand from the resource arrays and keeps a weak reference to each live
	 * fragment by position, so the activity can reach pages without keeping them alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position; destroyItem clears the referent but leaves the key, so lookups
		 * can return a reference whose get() is null.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragmentRef = fragments.get(position);
			if (fragmentRef != null)
			{
				fragmentRef.clear();
			}
		}

		public final int getCount()
		{
			Resources resources = getResources();
			// The page count is the length of the file-name array; titles and captions are read at
			// the same positions, so they must be at least this long.
			return resources.getStringArray(R.array.Gallery190170_photo_files).length;
		}

		public final Fragment getItem(int position)
		{
			Resources resources = getResources();
			if (resources != null)
			{
				String[] photoFiles = resources.getStringArray(R.array.Gallery190170_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery190170_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery190170_photo_captions);
				if (photoFiles != null)
				{
					if (photoTitles != null)
					{
						if (photoCaptions != null)
						{
							// Each fragment gets the asset path (the fixed folder prefix plus its
							// file name, the same prefix getPhotoPath builds), its title and
							// caption, the current caption state and the shared image cache.
							return PhotoViewerFragment.newInstance("Gallery190170/gallery_910472_451694_190170/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
						}
					}
				}
			}
			return null;
		}

		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The base adapter can hand back a fragment it already holds, so the map entry is
			// refreshed on every call, not only on creation.
			Object object = super.instantiateItem(container, position);
			if (object != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> fragmentRef = fragments.get(position);
				if (fragmentRef != null)
				{
					// The old reference is cleared before being replaced by one to the fragment
					// now at this position.
					fragmentRef.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}
	}

	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	/**
	 * Returns an asset-relative path, or "" for an index out of range or an empty file name;
	 * callers test for "" to stop. For example, index 0 with file "a.jpg" yields the folder prefix
	 * followed by "a.jpg".
	 */
	private String getPhotoPath(int index)
	{
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery190170_photo_files);
		if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]))
		{
			return "Gallery190170/gallery_910472_451694_190170/" + photoFiles[index];
		}
		return "";
	}

	private Intent createShareIntent(int index)
	{
		if (shareEnabled)
		{
			Intent shareIntent = null;
			if (shareEnabled)
			{
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String filePath = getPhotoPath(index);
				// An empty path discards the intent, so the caller receives null.
				if (filePath != "")
				{
					// The asset path is appended to a content URI for the app's file asset
					// provider, so the receiving app reads the photo through that provider.
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app910472.provider.FileAssetProvider/" + filePath));
				}
				else
				{
					shareIntent = null;
				}
			}
			if (shareIntent != null)
			{
				// Wrapped in a chooser titled with share_using, so the user picks the target app.
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
	}

	private void setPhotoAsWallpaper(int index)
	{
		if (wallpaperEnabled)
		{
			// The chooser path runs on Gingerbread and later, or when
			// WallpaperFallback.useChooser() asks for it; otherwise control drops to the direct
			// stream write further down.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.useChooser())
			{
				if (wallpaperEnabled)
				{
					String filePath = getPhotoPath(index);
					if (filePath != "")
					{
						// The photo is copied to public storage first so it can be given a
						// media-store URI that other apps can open.
						Uri savedFileUri = savePhotoToGallery(index, wallpaperEnabled);
						File file = new File(savedFileUri.getPath());
						String path = file.getAbsolutePath();
						Uri fileUri = null;
						// Looks for an existing media-store row whose DATA column equals the saved
						// file's absolute path.
						Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
						if (cur != null && cur.moveToFirst())
						{
							fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID))));
						}
						else if (file.exists())
						{
							// When the file exists but is not yet indexed, a new row is inserted
							// so it gets a content URI.
							ContentValues cv = new ContentValues();
							cv.put(MediaStore.Images.Media.DATA, path);
							fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
						}
						if (cur != null)
						{
							cur.close();
						}
						if (fileUri != null)
						{
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(fileUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The read and write grants go to whichever app the user picks to
							// handle the image.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try
							{
								startActivity(chooserIntent);
								return;
							}
							catch (ActivityNotFoundException e)
							{
								// When no app takes the chooser, WallpaperFallback is tried first;
								// the direct WallpaperManager write is used only when it is not
								// available.
								if (WallpaperFallback.isAvailable())
								{
									WallpaperFallback.show(this);
									return;
								}
								// No app handles the chooser: set the wallpaper directly
								try
								{
									if (filePath != "")
									{
										try
										{
											// Set before the write so the receiver, which fires on
											// the resulting wallpaper change, shows the success
											// toast.
											wallpaperSetPending = true;
											InputStream inputStream = getResources().getAssets().open(filePath);
											try
											{
												WallpaperManager.getInstance(this).setStream(inputStream);
											}
											finally
											{
												inputStream.close();
											}
											getActivityTitleForAnalytics();
											return;
										}
										catch (IOException e2)
										{
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											return;
										}
									}
									return;
								}
								catch (NullPointerException e2)
								{
									return;
								}
							}
						}
						else
						{
							return;
						}
					}
					return;
				}
				return;
			}
			// Pre-Gingerbread devices without the chooser option stream the asset straight into
			// WallpaperManager, with the same pending flag and failure toast.
			String filePath = getPhotoPath(index);
			if (filePath != "")
			{
				try
				{
					wallpaperSetPending = true;
					InputStream inputStream = getResources().getAssets().open(filePath);
					try
					{
						WallpaperManager.getInstance(this).setStream(inputStream);
					}
					finally
					{
						inputStream.close();
					}
					getActivityTitleForAnalytics();
					return;
				}
				catch (IOException e)
				{
					wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
	}

	private Uri savePhotoToGallery(int index, boolean isWallpaper)
	{
		Uri uri = null;
		Uri originalFileUri = null;
		String filePath = getPhotoPath(index);
		if (filePath != "")
		{
			originalFileUri = Uri.parse(filePath);
			if (originalFileUri != null)
			{
				String originalName = originalFileUri.getLastPathSegment();
				// The extension keeps its leading dot, e.g. ".png", so it can be appended directly
				// to the base name.
				String fileExt = originalName.substring(originalName.lastIndexOf("."));
				String fileName;
				if (isWallpaper)
				{
					if (originalName == null || "".equals(originalName))
					{
						fileName = "wallpaper";
						fileExt = ".jpg";
					}
					else
					{
						fileName = "wallpaper";
						fileExt = originalName.substring(originalName.lastIndexOf("."));
					}
				}
				else if (originalName == null || "".equals(originalName))
				{
					fileName = "image";
					fileExt = ".jpg";
				}
				else
				{
					fileName = originalName;
				}
				File savedImagesDirectory;
				// From Froyo the public Pictures directory comes from the platform API; older
				// versions build the same folder path from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					savedImagesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tropical Wallpapers 2019");
				}
				else
				{
					savedImagesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tropical Wallpapers 2019");
				}
				if (!savedImagesDirectory.exists())
				{
					// Creates the folder and any missing parent directories before the copy.
					savedImagesDirectory.mkdirs();
				}
				File newFile;
				String directoryPath = savedImagesDirectory.getAbsolutePath();
				if (directoryPath != null)
				{
					String uniqueFileUri = buildUniqueFileUri(directoryPath, fileName, fileExt);
					if (uniqueFileUri != null)
					{
						uri = Uri.parse(uniqueFileUri);
						if (uri != null)
						{
							newFile = new File(uri.getPath());
							if (newFile != null)
							{
								try
								{
									copyStream(getResources().getAssets().openFd(filePath), newFile);
									// Asks the media scanner to index the new file so gallery apps
									// can list it.
									Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
									sendBroadcast(broadcastIntent);
									return uri;
								}
								catch (IOException e)
								{
									e.printStackTrace();
									// A partial copy is removed, so no file is offered as the
									// wallpaper.
									newFile.delete();
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									return uri;
								}
							}
							return uri;
						}
					}
				}
				return null;
			}
		}
		return null;
	}

	private static String buildUniqueFileUri(String dirPath, String originalName, String extension)
	{
		String filename = originalName + extension;
		File file = new File(dirPath, filename);
		int nameAppendCount = 0;
		while (file.exists())
		{
			nameAppendCount++;
			filename = originalName + nameAppendCount + extension;
			file = new File(dirPath, filename);
		}
		return "file://" + dirPath + File.separator + filename;
	}

	/**
	 * Streams the asset into dest in 8 KB chunks. Any IOException is printed and rethrown, so
	 * savePhotoToGallery can delete the partial file and show the failure toast.
	 */
	private static void copyStream(AssetFileDescriptor input, File dest)
			throws IOException
	{
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try
		{
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(input.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(dest));
			while (true)
			{
				// A read of -1 marks the end of the asset and ends the loop; every other count is
				// written out in full.
				int bytesRead = inputStream.read(buffer);
				if (bytesRead != -1)
				{
					outputStream.write(buffer, 0, bytesRead);
				}
				else
				{
					break;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Input is closed before output; closing the buffered output writes its last bytes, so
			// a failure there is rethrown like a copy error.
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (outputStream != null)
				{
					outputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
}
