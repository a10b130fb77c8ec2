/*
 * Shows a grid of images bundled as app assets and lets the user open one, set it as wallpaper or
 * share it. A tap sends the item's position to a detail activity. A long press opens a context
 * menu whose item id is that same position. The wallpaper action first checks the storage
 * permission, then copies the asset into the public Pictures folder. It then finds or creates a
 * MediaStore entry for the copy and offers an ATTACH_DATA chooser, with a direct WallpaperManager
 * stream as the fallback. A receiver registered in onCreate and unregistered in onDestroy shows a
 * success toast only while the wallpaperPending flag is set.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is also the adapter's ItemClickListener, so holder taps come back to onPhotoClick
 * here.
 */
public class Gallery194365 extends MivorioActivity implements ItemClickListener {
	/**
	 * These flags are static so the static nested holder can read them when it decides whether to
	 * attach a context menu and which entries to add.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads; a change to the feature flag afterwards has no effect
	 * on this field.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

	/**
	 * Shared by every instance; only isParentReachable uses it.
	 */
	private static MivorioActivity.NavigationChecker navigationChecker = new MivorioActivity.NavigationChecker();
	ThumbnailAdapter adapter;
	/**
	 * Set to 2 before any permission request, which is the case onRequestPermissionsResult
	 * handles.
	 */
	int permissionRequestCode;
	/**
	 * Keeps the chosen position across the asynchronous permission request so the grant callback
	 * knows which image to use.
	 */
	private int selectedPosition;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	int activityId = -1;
	private int selectedIndex = -1;
	/**
	 * Set to true just before a direct setStream call and cleared by the receiver or by a failed
	 * read, so only those changes produce the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Both values stay 0 until onCreate derives them from the display size.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
	 */
	private int layoutType = 1;

	private Uri exportToGallery(int currentIndex, boolean isWallpaper) {
		Uri uri;
		File dst = null;
		String src = getAssetPath(currentIndex);

		if ((!"".equals(src)) && (uri = Uri.parse(src)) != null) {
			String sourceFileName = uri.getLastPathSegment();
			String baseName = sourceFileName;
			String extension = baseName.substring(baseName.lastIndexOf("."));

			// A wallpaper export always uses the base name "wallpaper" and keeps the source
			// extension, so "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" if that
			// already exists.
			if (isWallpaper) {
				if ((sourceFileName != null) && (!"".equals(sourceFileName))) {
					baseName = "wallpaper";
					extension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
				}
				else {
					baseName = "wallpaper";
					extension = ".jpg";
				}
			}
			else {
				if ((sourceFileName == null) || ("".equals(sourceFileName))) {
					baseName = "image";
					extension = ".jpg";
				}
			}
			File fileDir;

			// API 8 and later use the platform's public Pictures directory; older builds build the
			// same path from the storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tropical Wallpapers 2019");
			}
			else {
				fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tropical Wallpapers 2019");
			}

			// The folder tree must exist before FileOutputStream can create the target file.
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}

			String fileUri = fileDir.getAbsolutePath();

			if (fileUri != null) {
				fileUri = uniqueFileUri(fileUri, baseName, extension);
			}

			Uri returnUri = null;

			if (fileUri != null) {
				returnUri = Uri.parse(fileUri);

				if (returnUri != null) {
					dst = new File(returnUri.getPath());
				}
			}

			// A failed copy is deleted and reported; the planned URI is still returned.
			// setAsWallpaper checks that the file exists before using it.
			if (dst != null) {
				try {
					AssetFileDescriptor source = getResources().getAssets().openFd(src);
					copyAssetToFile(source, dst);
					// Asks the scanner to index the new file; setAsWallpaper later looks it up in
					// MediaStore by this path.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri));
				}
				catch (IOException e) {
					e.printStackTrace();
					dst.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return returnUri;
		}
		return null;
	}

	private static String uniqueFileUri(String path, String fileBaseName, String fileExt) {
		String fileName = fileBaseName + fileExt;
		File file = new File(path, fileName);
		int i = 0;

		while (file.exists()) {
			i++;
			fileName = fileBaseName + i + fileExt;
			file = new File(path, fileName);
		}

		return "file://" + path + File.separator + fileName;
	}

	/**
	 * Streams the asset into dst through buffered streams in 8 KB chunks. Any IOException is
	 * logged and rethrown so the caller can delete the partial file and report the failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File dst) throws IOException {
		OutputStream out = null;
		InputStream in = null;
		try {
			byte[] buf = new byte[8192];
			int len;
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Fires on every system wallpaper change, but toasts only when this activity set
	 * wallpaperPending. Changes made through the chooser path leave the flag false and show
	 * nothing here.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Maps a grid position to an asset path by indexing the photo_files array and prefixing the
	 * gallery folder. An empty entry stays "", which every caller treats as "no image".
	 */
	private String getAssetPath(int index) {
		String fullFileName = "";
		String[] imagePaths = getResources().getStringArray(R.array.Gallery194365_photo_files);
		fullFileName = imagePaths[index];

		if (!"".equals(fullFileName)) {
			fullFileName = "Gallery194365/gallery_910472_451694_194365/" + fullFileName;
		}
		return fullFileName;
	}

	/**
	 * Two routes are taken. On API 9+ (or when the fallback chooser is in use), the asset is
	 * exported, resolved to a MediaStore content URI and offered through a chooser. On older
	 * builds, the asset stream goes straight to WallpaperManager with no file copy.
	 */
	private void setAsWallpaper(int index) {
		String fullFileName = "";

		if (wallpaperEnabled) {
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperFallback.useChooser()) {
				if (wallpaperEnabled) {
					fullFileName = getAssetPath(index);

					if (!"".equals(fullFileName)) {
						Uri uri = exportToGallery(index, wallpaperEnabled);
						File imageFile = new File(uri.getPath());

						String filePath = imageFile.getAbsolutePath();
						// Looks for an existing MediaStore row whose DATA column equals the
						// exported path; a hit gives a content URI built from its _ID.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
								new String[] { filePath }, null);

						if ((cursor != null) && (cursor.moveToFirst())) {
							int idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int id = cursor.getInt(idx);
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);

							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						else {
							// No row and no file means the copy failed, so nothing is launched.
							uri = null;
						}
						if (cursor != null) {
							cursor.close();
						}
						if (uri != null) {
							// ATTACH_DATA with an image MIME type lets the user pick which app
							// sets the image; the grant flags give that app access to the content
							// URI.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try {
								startActivity(chooserIntent);
								// A successful launch ends the method; the later fallback runs
								// only when no activity can handle the chooser.
								return;
							}
							catch (ActivityNotFoundException e) {
								// With no handler for the chooser, the app's own fallback is shown
								// if available. Otherwise the raw asset is streamed directly to
								// WallpaperManager.
								if (WallpaperFallback.isAvailable()) {
									WallpaperFallback.show(this);
								}
								else {
									try {
										if (!"".equals(fullFileName)) {
											// The flag must be set before setStream, because the
											// resulting WALLPAPER_CHANGED broadcast is what
											// triggers the toast.
											wallpaperPending = true;
											InputStream inputStream = getResources().getAssets().open(fullFileName);
											WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
											try {
												wallpaperManager.setStream(inputStream);
											}
											finally {
												inputStream.close();
											}
											getActivityTitleForAnalytics();
										}
									}
									catch (IOException e2) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
									catch (NullPointerException e2) {
									}
								}
							}
						}
					}
				}
			}
			else {
				// This route sets the wallpaper from the asset stream itself, so it needs no
				// export and no MediaStore entry.
				fullFileName = getAssetPath(index);

				if (!"".equals(fullFileName)) {
					try {
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(fullFileName);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(inputStream);
						}
						finally {
							inputStream.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e2) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public final void onPhotoClick(int index) {
		Class<?> classHandle = null;

		try {
			classHandle = Class.forName("com.mivorio.dev451694.app910472.Gallery194365_Content");

			Intent intent = new Intent(this, classHandle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", index);
			Navigator.start(this, intent);
		}
		catch (ClassNotFoundException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperIntentFilter = new IntentFilter();
		wallpaperIntentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		// The id is fetched only while it still holds its initial -1.
		if (activityId == -1) {
			activityId = ActivityIdProvider.getId(this);
		}
		setToolbarTitle(R.string.Gallery194365_activity_title);
		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// The start size is a third of the shorter side, and the column count is rounded up.
			// Example: a 1000x1920 display gives min(333,640)=333 and 1000/333=3. Since 3 < 3.003,
			// that becomes 4 columns, and the final size is 1000/4=250, so the row fills the width
			// exactly.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < ((double) display.getWidth() / thumbnailSize))
				columnCount++;
			thumbnailSize = display.getWidth() / columnCount;

			// improve performance if you know that changes in content
			// cannot change the layout size of the RecyclerView
			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
				case 0 :
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1 :
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default :
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);

			// specify an adapter
			adapter = new ThumbnailAdapter(this, thumbnailSize, this);
			if (layoutType == 1) {
				// Spacing is added only in grid mode; list mode draws items edge to edge.
				recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}
		// Loads the ad into the content ad container; onDelayedAdLoad repeats the same call.
		AdLoader.load(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2 :
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(selectedPosition);
				}
				break;
			default :
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position; the group id picks the action: 1 is wallpaper and 3
		// is share, while group 2 is consumed with no action.
		int index = item.getItemId();

		// A holder whose position is unknown adds menu items with RecyclerView.NO_POSITION as
		// the item id. Such selections are passed to the superclass.
		if (index != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1 : // Wallpaper
					if (wallpaperEnabled) {
						permissionRequestCode = 2;
						selectedPosition = index;
						// The export writes into public external storage, so the wallpaper action
						// needs WRITE_EXTERNAL_STORAGE first. When it is already granted, the
						// action runs at once.
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// When the system advises a rationale, a dialog explains it first. OK
							// starts the request with the stored code, and Cancel only dismisses
							// the dialog.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE : {
												ActivityCompat.requestPermissions(Gallery194365.this,
														new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
														permissionRequestCode);
											}
											break;
											case DialogInterface.BUTTON_NEGATIVE : {
												// Close the dialog.
											}
											break;
										}
									}
								};
								new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener).create().show();
							}
							else {
								ActivityCompat.requestPermissions(this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										permissionRequestCode);
							}
						}
						else {
							setAsWallpaper(index);
						}
					}
					break;
				case 2 :
					break;
				case 3 : // Share
					if (shareEnabled) {
						Intent shareCommandIntent = null;
						if (shareEnabled) {
							shareCommandIntent = new Intent(android.content.Intent.ACTION_SEND);
							// Sharing needs no copy. The URI appends the asset path to the file
							// asset provider's authority, so the receiving app reads the asset
							// through that provider. An empty asset entry leaves the intent null
							// and nothing starts.
							shareCommandIntent.setType("image/jpeg");
							String imagePath = getAssetPath(index);

							if (!"".equals(imagePath)) {
								Uri imageUri = Uri
										.parse("content://com.mivorio.dev451694.app910472.provider.FileAssetProvider/"
												+ imagePath);
								shareCommandIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
								shareCommandIntent = Intent.createChooser(shareCommandIntent,
										getString(R.string.share_using));
							}
							else {
								shareCommandIntent = null;
							}
						}
						if (shareCommandIntent != null) {
							startActivity(shareCommandIntent);
						}
					}
					break;
				default :
					// Groups not handled here are passed to the superclass.
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.load(this, findViewById(R.id.contentAdLayout));
	}

	/**
	 * Binds thumbnails listed in the photo_index_files array. A position here is also used as the
	 * index into photo_files for the full image, so the two arrays are read in the same order.
	 */
	public static final class ThumbnailAdapter extends RecyclerView.Adapter {
		private ItemClickListener listener;
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		Resources resources;
		int fileListId = R.array.Gallery194365_photo_index_files;
		private int thumbnailSize;

		String[] files;

		public ThumbnailAdapter(Context context, int size, ItemClickListener listener) {
			super();
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			files = resources.getStringArray(fileListId);
			// Every holder gets this edge length as a square layout size.
			thumbnailSize = size;
			this.listener = listener;
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			// The item count comes from the thumbnail list, so it decides which positions can be
			// tapped.
			return files.length;
		}

		// Invoked by the layout manager to replace the contents of the
		// views
		// This is done by adapting the contents of a view to display the new
		// entry ("replacing" actually means you take the view and render new data in
		// it instead of keeping separate views for each data item).
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
			if (holder != null) {
				if (holder.thumbnail != null) {
					String thumbnailPath = "Gallery194365/gallery_910472_451694_194365/"
							+ files[position];
					ImageLoadCallback cb = new ImageLoadCallback(holder.thumbnail, thumbnailPath);
					// The path is stored as the view's tag before the cache lookup, and the
					// callback gets both view and path for a load that finishes later. On a cache
					// hit, the drawable is shown at once and the tag is cleared.
					holder.thumbnail.setTag(thumbnailPath);

					BitmapDrawable image = imageCache.getDrawable(thumbnailPath, cb);

					if (image != null) {
						holder.thumbnail.setImageDrawable(image);
						holder.thumbnail.setTag(null);
					}
				}
			}
		}

		// Create new views (invoked by the layout manager)
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// The view is not attached to the parent here; RecyclerView adds it itself.
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);

			return new ThumbnailHolder(v, thumbnailSize, listener);
		}

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder
				implements
					View.OnClickListener,
					View.OnCreateContextMenuListener {
			private ItemClickListener listener;
			ImageView thumbnail = null;

			/**
			 * Each thumbnail gets square LinearLayout params of the given size. The context menu
			 * listener is attached only when at least one menu action is enabled.
			 */
			public ThumbnailHolder(View itemView, int size, ItemClickListener listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					thumbnail.setLayoutParams(params);
				}
			}

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The current adapter position is read at click time, because a recycled
					// holder's position can change.
					int position = getAdapterPosition();

					listener.onPhotoClick(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// Group ids 1 and 3 match the cases in onContextItemSelected, and the position
					// travels as the item id.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The class names come from a resource array, so they can be changed without code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

// MivorioActivity method overrides

	@Override
	protected boolean isParentReachable() {
		// Reachability is delegated to the shared checker with the fixed key "material".
		return navigationChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		// These fixed answers to the base activity's hooks mean: toolbar on, no detail behaviour,
		// and no custom window colour.
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		// A constant type label paired with the localized title from getActivityTitleForAnalytics.
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// Also called from setAsWallpaper after a launch or a direct set.
		return getString(R.string.Gallery194365_activity_title);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
