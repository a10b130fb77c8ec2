/*
 * Shows a grid of photos bundled as assets, where a tap opens a detail screen and a long press
 * offers to set the photo as wallpaper or to share it. onCreate sizes square columns from the
 * display and builds PhotoAdapter, which loads thumbnails through ImageCache. Context menu items
 * carry the adapter position as their id and the action as their group, and onContextItemSelected
 * reads both back. Setting a wallpaper may first go through the storage permission request. It
 * then either streams the asset to WallpaperManager or saves a copy, registers it with the media
 * store and offers a "set as" chooser. The wallpaperPending flag is shared with WallpaperReceiver,
 * which shows a success toast when the system reports the wallpaper change.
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
import android.content.res.AssetManager;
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
 * The main photo grid activity
 * <p/>
 * Handels setting wallpapers and sharing content.  The facility for setting wallpapers has to be managed based upon version of Android.
 */
@SuppressWarnings("ConstantConditions")
public class Gallery190168 extends MivorioActivity implements ItemClickListener {
	private static final boolean canShare = true;
	/**
	 * Fixed once when the class loads. Together with canShare it decides whether long presses get
	 * a context menu and which entries it holds.
	 */
	private static final boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static final MivorioActivity.NavigationChecker parentChecker = new MivorioActivity.NavigationChecker();
	/**
	 * Assigned only while still -1, so a value set before onCreate is kept.
	 */
	int activityId = -1; //initialized in onCreate()
	private int lastIndex = -1;
	/**
	 * Raised just before a stream-based wallpaper set and lowered on IOException or when
	 * WallpaperReceiver reports the change. This limits the success toast to changes that happen
	 * while a set is pending.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	protected RecyclerView recyclerView = null;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter photoAdapter;
	/**
	 * Both column values are computed in onCreate. columnWidth becomes the side of each square
	 * thumbnail.
	 */
	private int columnWidth = 0;
	private int columnCount = 0;
	/**
	 * Never reassigned here, so the grid branch and the spacing decoration are the ones used.
	 */
	private int layoutMode = 1; //0 = list, 1 = grid
	/**
	 * Holds the long-pressed position while the permission dialog is up, so
	 * onRequestPermissionsResult can continue with it.
	 */
	private int selectedPosition; //position waiting for the storage permission
	/**
	 * Set to 2 before the rationale dialog. Its listener reads it, and onRequestPermissionsResult
	 * handles code 2.
	 */
	int permissionRequestCode;

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		if (activityId == -1) activityId = ActivityIdProvider.getId(this);

		setToolbarTitle(R.string.Gallery190168_activity_title);

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// start from a third of the shorter screen side, then stretch the columns to fill the whole width
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			// Integer division is followed by rounding up. For a 1000x1600 display the width
			// starts at min(333, 533) = 333. 1000/333 gives 3, but 1000/333.0 is about 3.003, so
			// the count becomes 4 and each column 1000/4 = 250. A 1080x1920 display divides evenly
			// into 3 columns of 360.
			columnCount = display.getWidth() / columnWidth;
			if (columnCount < (double) display.getWidth() / columnWidth) {
				columnCount = columnCount + 1;
			}
			columnWidth = (display.getWidth() / columnCount);

			// The adapter's contents never change the RecyclerView's own size, which lets it skip
			// relayout of itself.
			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
				case 0: // list
					layoutManager = new LinearLayoutManager(this);
					break;

				case 1: // grid
					layoutManager = new GridLayoutManager(this, columnCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// This activity is both the context and the ItemClickListener that receives taps from
			// every view holder.
			photoAdapter = new PhotoAdapter(this, columnWidth, this);
			if (layoutMode == 1)
				recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
			recyclerView.setAdapter(photoAdapter);
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// The same ad load runs again in onDelayedAdLoad.
		AdLoader.load(this, contentAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentAdLayout);
	}

	/**
	 * @return a String title to use in logging analytices data
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery190168_activity_title);
	}

	/**
	 * @return a String type to use in logging analytices data
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private Uri saveImage(final int position, final boolean forWallpaper) {
		String assetPath = photoPath(position);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				String saveFilename;
				String saveExtension;
				String assetFilename = assetUri.getLastPathSegment();
				int lastDot = assetFilename.lastIndexOf(".");
				// The extension keeps its dot, so "beach.jpg" gives ".jpg" and a wallpaper copy is
				// named "wallpaper.jpg".
				saveExtension = assetFilename.substring(lastDot);
				if (forWallpaper) {
					if (assetFilename != null && !"".equals(assetFilename)) {
						lastDot = assetFilename.lastIndexOf(".");
						saveExtension = assetFilename.substring(lastDot);
						saveFilename = "wallpaper";
					} else {
						saveFilename = "wallpaper";
						saveExtension = ".jpg";
					}
				} else {
					if (assetFilename != null && !"".equals(assetFilename)) {
						saveFilename = assetFilename;
					} else {
						saveFilename = "image";
						saveExtension = ".jpg";
					}
				}

				File saveDir;
				// The public pictures directory API is used from FROYO on. Older versions build
				// the same path by hand from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tropical Wallpapers 2019");
				} else {
					saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tropical Wallpapers 2019");
				}

				// The folder is created on the first save and reused afterwards.
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}

				String saveFolderPath = saveDir.getAbsolutePath();
				String saveFilePath = null;
				if (saveFolderPath != null) {
					saveFilePath = uniqueFileUri(saveFolderPath, saveFilename, saveExtension);
				}
				Uri saveImageUri = null;
				File saveFile = null;
				if (saveFilePath != null) {
					saveImageUri = Uri.parse(saveFilePath);
					if (saveImageUri != null) {
						saveFile = new File(saveImageUri.getPath());
					}
				}
				if (saveFile != null) {
					try {
						AssetFileDescriptor assetFile = getResources().getAssets().openFd(assetPath);
						copyAsset(assetFile, saveFile);

						// Asks the media scanner to index the new file, which lets setWallpaper
						// find it by its path in the media store.
						Intent notificationIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveImageUri);
						this.sendBroadcast(notificationIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so setWallpaper finds no file to offer.
						saveFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return saveImageUri;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private static String uniqueFileUri(final String folderPath, final String fileName, final String fileExtension) {
		String fileNameTemplate = fileName + fileExtension;

		File targetFile = new File(folderPath, fileNameTemplate);
		int index = 0;
		while (targetFile.exists()) {
			index++;
			fileNameTemplate = fileName + index + fileExtension;
			targetFile = new File(folderPath, fileNameTemplate);
		}

		return "file://" + folderPath + File.separator + fileNameTemplate;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally. Exceptions
	 * are logged and rethrown so that saveImage can delete the partial file.
	 */
	private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];

			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));

			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Code 2 matches both permission requests in onContextItemSelected. Only a grant
			// continues with the stored selectedPosition, and a denial does nothing.
			case 2: // storage permission for saving the wallpaper
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(selectedPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Returns the asset path of the full-size photo, or "" for an empty entry, which callers check
	 * to skip the action. Positions come from the adapter, which reads a different array, so the
	 * two arrays are relied on to line up index by index.
	 */
	private String photoPath(final int index) {
		String[] assetPaths = getResources().getStringArray(R.array.Gallery190168_photo_files);
		if (!"".equals(assetPaths[index])) {
			return "Gallery190168/gallery_910472_451694_190168/" + assetPaths[index];
		} else return "";
	}

	@Override
	public final void onPhotoClick(int index) {
		try {
			// The detail activity is loaded by name. If the class is missing, the tap is ignored.
			final Class<?> detailActivityClass = Class.forName("com.mivorio.dev451694.app910472.Gallery190168_Content");
			Intent displayPhoto = new Intent(this, detailActivityClass);
			// CLEAR_TOP removes any activities stacked above an existing detail instance in the
			// task.
			displayPhoto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			displayPhoto.putExtra("index_position", index);
			Navigator.start(this, displayPhoto);
		} catch (ClassNotFoundException ignored) {
		}
	}

	/**
	 * The item count and thumbnail paths come from the photo index array. Each bind asks
	 * ImageCache for the thumbnail and applies it at once when it is already cached.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private ItemClickListener clickListener;
		Resources resources;
		String[] photoFiles;
		int photoFilesRes = R.array.Gallery190168_photo_index_files;
		private ImageCache imageLoader = null;
		private int thumbnailSize;

		public PhotoAdapter(final Context context, final int size, ItemClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesRes);

			thumbnailSize = size;

			clickListener = listener;
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			/**
			 * Fixes the thumbnail to a size x size square. A context menu listener is attached
			 * only when at least one long-press action is enabled.
			 */
			public PhotoViewHolder(final View itemView, final int size, final ItemClickListener listener) {
				super(itemView);

				clickListener = listener;
				itemView.setOnClickListener(this);

				if (canSetWallpaper || canShare) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					ViewGroup.LayoutParams thumbLayout = new LinearLayout.LayoutParams(size, size);
					thumbnail.setLayoutParams(thumbLayout);
				}
			}

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// getAdapterPosition may be NO_POSITION (-1) while the adapter is updating.
					// That value is passed on unchanged.
					int position = getAdapterPosition();
					clickListener.onPhotoClick(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				//this code runs if a long click occurs
				int position = getAdapterPosition();
				// The item id carries the adapter position, and the group id picks the action (1
				// wallpaper, 3 share) for onContextItemSelected.
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
			if (holder != null && holder.thumbnail != null) {
				String assetPath = "Gallery190168/gallery_910472_451694_190168/" + photoFiles[i];
				ImageLoadCallback asyncCallback = new ImageLoadCallback(holder.thumbnail, assetPath);

				// The view's tag holds the asset path while the image is still pending. It is
				// cleared when a cached drawable is applied directly.
				holder.thumbnail.setTag(assetPath);

				BitmapDrawable thumbnail = imageLoader.getDrawable(assetPath, asyncCallback);
				if (thumbnail != null) {
					holder.thumbnail.setImageDrawable(thumbnail);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// Inflates with the parent's context, not the adapter's stored inflater.
			final View view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.index_grid_entry, viewGroup, false);

			return new PhotoViewHolder(view, thumbnailSize, clickListener);
		}
	}

	/**
	 * Uses one of two strategies. Before GINGERBREAD, unless WallpaperFallback asks for a chooser,
	 * the asset is streamed straight to WallpaperManager. Otherwise a saved copy is offered
	 * through a "set as" chooser. If no activity takes the chooser, WallpaperFallback is shown
	 * when available, or else the stream approach is used.
	 */
	private void setWallpaper(int position) {
		if (canSetWallpaper) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.useChooser()) {
				//for older Android OS, just call the setWallpaper with a stream
				String assetPath = photoPath(position);
				if (assetPath != "") {
					try {
						// Raised before setStream so the wallpaper-changed broadcast produces the
						// success toast. It is lowered again when the asset can't be read.
						wallpaperPending = true;
						InputStream wallpaperInputStream;
						AssetManager assets = getResources().getAssets();
						wallpaperInputStream = assets.open(assetPath);
						try {
							WallpaperManager.getInstance(Gallery190168.this).setStream(wallpaperInputStream);
						} finally {
							wallpaperInputStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException ignored) {
						wallpaperPending = false;
						Toast.makeText(Gallery190168.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (canSetWallpaper) {
				String assetPath = photoPath(position);
				if (assetPath != "") {
					// save the asset to the pictures folder and hand it to a "set as" chooser through the media store
					Uri imageUri = saveImage(position, canSetWallpaper);
					File file = new File(imageUri.getPath());
					String filePath = file.getAbsolutePath();
					// Looks up the saved file by its absolute path. An existing row gives a URI
					// like EXTERNAL_CONTENT_URI/42 for id 42. Otherwise, if the file exists, a row
					// holding only its path is inserted.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.Media._ID},
							MediaStore.Images.Media.DATA + "=? ",
							new String[]{filePath}, null);

					Uri imageFileUri = null;
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						imageFileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (file.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) cursor.close();

					if (imageFileUri != null) {
						final Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
						i.setDataAndType(imageFileUri, "image/*");
						i.putExtra("mimeType", "image/*");
						// Lets the app that picks up the chooser read the media store URI.
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						final Intent createChooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
						// NEW_TASK makes the chooser start in its own task.
						createChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();

						try {
							startActivity(createChooser);
						} catch (ActivityNotFoundException e) {
							if (WallpaperFallback.isAvailable()) {
								WallpaperFallback.show(Gallery190168.this);
							} else {
								//no chooser available, just call the setWallpaper with a stream
								try {
									if (assetPath != "") {
										InputStream wallpaperInputStream;
										wallpaperPending = true;
										AssetManager assets = getResources().getAssets();
										wallpaperInputStream = assets.open(assetPath);
										try {
											WallpaperManager.getInstance(Gallery190168.this).setStream(wallpaperInputStream);
										} finally {
											wallpaperInputStream.close();
										}
										getActivityTitleForAnalytics();
									}
								} catch (NullPointerException ignored) {
								} catch (IOException ignored) {
									wallpaperPending = false;
									Toast.makeText(Gallery190168.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		// An id of NO_POSITION comes from a long press while the adapter position was unknown, so
		// the item is not handled here.
		if (index == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);
		String shareAssetPath = "";
		Intent intentSendToShare = null;
		// The group id set in onCreateContextMenu picks the action, and the item id is the adapter
		// position.
		switch (item.getGroupId()) {
			case 1:
				//set wallpaper
				if (canSetWallpaper) {
					// When the permission is already granted, the wallpaper is set at once.
					// Otherwise a rationale dialog, where only OK asks for the permission, or a
					// direct request leads to onRequestPermissionsResult with code 2.
					permissionRequestCode = 2;
					selectedPosition = index;
					int storagePermissionCheck = ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					// Permission not granted yet
					if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = Gallery190168.this.getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, final int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery190168.this, new
													String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
											break;
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(Gallery190168.this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create().show();
						} else {
							ActivityCompat.requestPermissions(this, new
									String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					} else {
						setWallpaper(selectedPosition);
					}
				}
				return true;
			// Group 2 is consumed without any action.
			case 2:
				return true;
			case 3:
				//share
				Intent shareChooser = null;
				if (canShare) {
					if (canShare) {
						// Shares a content URI whose path is the asset path. FileAssetProvider
						// recovers the asset from that path by dropping the leading slash. The
						// share case always returns true, whether or not a chooser was started.
						intentSendToShare = new Intent(Intent.ACTION_SEND);
						intentSendToShare.setType("image/jpeg");
						shareAssetPath = photoPath(index);
						if (shareAssetPath != "") {
							intentSendToShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app910472.provider.FileAssetProvider" + "/" + shareAssetPath));
							shareChooser = Intent.createChooser(intentSendToShare,
									Gallery190168.this.getString(R.string.share_using));
						}
						if (shareChooser != null) {
							startActivity(shareChooser);
							return true;
						} else return true;
					} else {
						return true;
					}
				} else return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No menu item is handled here, so every selection goes to the base activity.
		switch (item.getItemId()) {
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Reads and clears the activity's wallpaperPending. Any wallpaper change while the flag is set
	 * shows the success toast once.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
