/*
 * Shows a grid of photo thumbnails stored in the app's assets and lets the user open a photo, set
 * it as wallpaper, or share it. onCreate registers a wallpaper-changed receiver, sizes square
 * cells from the display and binds PhotoAdapter, whose holders send taps to onPhotoClick and build
 * a context menu whose group id picks the action. The wallpaper action first checks storage write
 * permission, keeping the position in pendingItemId so onRequestPermissionsResult can resume it.
 * setPhotoAsWallpaper either streams the asset into WallpaperManager or copies it to public
 * picture storage, finds a MediaStore content URI and launches a Set As chooser.
 * wallpaperSetPending is shared with the receiver, which shows one success toast after this
 * activity changes the wallpaper.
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

public class Gallery190170 extends MivorioActivity implements ItemClickListener {
	/**
	 * Static, so it applies to every instance; ThumbnailHolder reads it to decide whether a share
	 * menu entry exists.
	 */
	private static boolean shareEnabled = true;
		
	/**
	 * Evaluated once, when the class loads, from FeatureFlags; it gates the wallpaper menu entry
	 * and all of setPhotoAsWallpaper.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

	private static MivorioActivity.NavigationChecker parentChecker = new NavigationChecker();
	
	protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
    /**
     * Set to 2 before the rationale dialog, whose positive button passes it to requestPermissions;
     * onRequestPermissionsResult only handles code 2.
     */
    int permissionRequestCode;
    
    /**
     * -1 means unassigned; onCreate fills it from ActivityIdProvider only in that case.
     */
    int activityId = -1;
    
    private int selectedIndex = -1;
    /**
     * Raised just before a direct WallpaperManager write and cleared on IOException or by
     * WallpaperChangeReceiver after its toast.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Holds the adapter position across the asynchronous permission request, because
     * onRequestPermissionsResult receives no item.
     */
    private int pendingItemId;
    
    /**
     * Both values stay 0 until onCreate derives them from the display size.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with item spacing; 0 or any other value gives a vertical list.
     */
    private int layoutMode = 1;
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery190170_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the static checker shared by all instances, with the fixed key "material".
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	// Copies a file from the android assets to the given destination
	private static void copyStream(AssetFileDescriptor assetFd, File dst) throws IOException {
		   InputStream is = null;
		   OutputStream os = null;
		   try {
		      is = new BufferedInputStream(assetFd.createInputStream());
		      os = new BufferedOutputStream(new FileOutputStream(dst));
		      
		      byte[] b = new byte[8192];
		      int r;
		      while ((r = is.read(b)) != -1) {
		         // Only r bytes are written, so a short final read of, say, 1000 bytes does not
		         // write stale buffer content.
		         os.write(b, 0, r);
		      }
		   } catch (IOException e) {
		         e.printStackTrace();
		         throw e;
		   } finally {
		         try {
		            if (is != null) {
		               is.close();
		            }
		            if (os != null) {
		               os.close();
		            }   
		         } catch (IOException e) {
		            e.printStackTrace();
		            throw e;
		         }
		   }                   
		}
	
	// Saves the specified photo to the public pictures directory
	private Uri savePhotoToGallery(int photoIndex, boolean forWallpaper)
	{
		// Calculate the final file name, based on the original filename
		
		Uri photoUri = null;
		// An empty path means the index has no asset file, and the method then returns null.
		String assetPath = getPhotoPath(photoIndex);

		if(assetPath != "")
			photoUri = Uri.parse(assetPath);
		
		File wallpaperFile = null;

		if(photoUri != null)
		{
			String photoFn = photoUri.getLastPathSegment();
			String baseFn = photoFn;
			// The extension keeps its dot, e.g. "beach.png" gives ".png".
			String fnExtension = baseFn.substring(baseFn.lastIndexOf("."));
			// For wallpapers the base name becomes "wallpaper" and the extension is kept, so
			// "beach.png" is saved as wallpaper.png, or wallpaper1.png if that name is taken.
			if(forWallpaper)
			{
				if(baseFn != null && !"".equals(baseFn))
				{
					fnExtension = baseFn.substring(baseFn.lastIndexOf("."));
					baseFn = "wallpaper";
				}
				else
				{
					fnExtension = ".jpg";
					baseFn = "wallpaper";
				}
			}
			else
			{
				if(baseFn == null || "".equals(baseFn))
				{
					fnExtension = ".jpg";
					baseFn = "image";
				}
			}
			
			File destinationPath;
			// API 8 and later use the public pictures directory; older builds assemble the same
			// folder under the external storage root.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				destinationPath = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + "Tropical Wallpapers 2019");
			else
				destinationPath = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tropical Wallpapers 2019");
			
			// Creates the folder, with any missing parents, on the first save.
			if(!destinationPath.exists())
				destinationPath.mkdirs();
				
			
			String destPrefix = destinationPath.getAbsolutePath();
	
			String newUri = null;
			if(destPrefix != null)
				newUri = Gallery190170.buildUniqueFileUri(destPrefix, baseFn, fnExtension);
			
			Uri photoFileUri = null;
			if(newUri != null)
			{
				photoFileUri = Uri.parse(newUri);
				if(photoFileUri != null)
					wallpaperFile = new File(photoFileUri.getPath());
			}
				
			if(wallpaperFile != null)
			{
				try
				{
					AssetManager am = getResources().getAssets();
					AssetFileDescriptor afd = am.openFd(assetPath);
					Gallery190170.copyStream(afd, wallpaperFile);
					
	    			// Ask the media scanner to scan the new file
	    			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoFileUri);
    				// The scan runs asynchronously, so setPhotoAsWallpaper's MediaStore query may
    				// not see the file yet; that case is handled there by inserting a row itself.
    				this.sendBroadcast(scanIntent);						
				}
				catch(IOException ex)
				{
					ex.printStackTrace();
					// A partial copy is removed, so no file is offered as the wallpaper.
					wallpaperFile.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			
			// The URI is returned even after a failed copy; the file was deleted then, so the
			// caller's exists() check skips inserting a MediaStore row.
			return photoFileUri;
		}
		
		return null;
	}
	

	// Helper function that builds a unique file path using the destination path, base name and file extension
	private static String buildUniqueFileUri(String destPrefix, String baseFn, String fileNameSuffix)
	{
		// Tries the plain name first, then appends an increasing counter: wallpaper.jpg,
		// wallpaper1.jpg, wallpaper2.jpg, returning the first that does not exist.
		int copyNumber = 0; 
		String newFileName = baseFn + fileNameSuffix;  
		File destFile = new File (destPrefix, newFileName);  
		while (destFile.exists()) 
		{  
			copyNumber++;      
			newFileName = baseFn + copyNumber + fileNameSuffix;  
			destFile = new File(destPrefix, newFileName);  
		}

		return "file://" + destPrefix + File.separator + newFileName;   // The final URI must be of the form file://...
	}
	
	// Builds the asset path of the photo at the given index
	private String getPhotoPath(int index)
	{
		// Positions come from the adapter, which lists R.array.Gallery190170_photo_index_files, so
		// this array must keep the same order and have at least as many entries.
		String [] photoAssetFiles = getResources().getStringArray(R.array.Gallery190170_photo_files);

		if(!"".equals(photoAssetFiles[index]))
		{
			return "Gallery190170/gallery_910472_451694_190170/" + photoAssetFiles[index];
		}
		else
		{
			return "";
		}
	}
	
	// Attempts to set the photo of the given index as the current wallpaper
	private void setPhotoAsWallpaper(int index)
	{
		if(wallpaperEnabled)
		{
			// The direct write is used only below API 9 when WallpaperFallback does not ask for
			// the chooser; every other case saves a copy and goes through the chooser.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.useChooser())
			{
				// On APIs < 9, set the wallpaper directly from the asset file
				String assetPath = getPhotoPath(index);

				if(assetPath != "")
				{
					try
					{
						// Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
						// caused by the write finds it true and shows the success toast.
						wallpaperSetPending = true;
								
						AssetManager am = getResources().getAssets();
						InputStream is = am.open(assetPath);
		
					    WallpaperManager wm = WallpaperManager.getInstance(this);
					    // The finally block closes the asset stream whether setStream succeeds or
					    // throws.
					    try {
					        wm.setStream(is);
					    } finally {
					        is.close();
					    }
					    this.getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}					
			}
			else 
			{
				// Save the photo to disk and trigger the set as wallpaper intent from the Android SDK
				if(wallpaperEnabled)
				{
					String assetPath = getPhotoPath(index);
					if(assetPath != "")
					{
						// wallpaperEnabled is true on this path, so the copy is named "wallpaper"
						// plus the original extension.
						Uri photoUri = savePhotoToGallery(index, wallpaperEnabled);
						
		    			File wallpaperFile = new File(photoUri.getPath());
		    			// The absolute path is matched against the MediaStore DATA column to find
		    			// an existing row for this file.
		    			String fileUriString = wallpaperFile.getAbsolutePath();
		    			
		    			// query external storage media for the content provider URI
		    			Cursor photoCursor = getContentResolver().query(
		    					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
		    					new String[] { MediaStore.Images.Media._ID }, 
		    					MediaStore.Images.Media.DATA + "=? ", 
		    					new String[] { fileUriString }, 
		    					null);
		    			// Stays null when no row is found and the file is missing, in which case
		    			// no chooser is shown and no message appears.
		    			Uri photoContentUri = null;
		    			
		    			// moveToFirst returns false for an empty result, which sends control to
		    			// the insert branch.
		    			if (photoCursor != null && photoCursor.moveToFirst()) 
		    			{ 	// media was found
		    				// The first matching row's id is appended to the images URI, e.g. id
		    				// 42 gives .../images/media/42.
		    				int id = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.MediaColumns._ID)); 
		    				photoContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		    			} 
		    			else if (wallpaperFile.exists()) 
		    			{ 	// media wasn't found, but the file exists on disk
		    				ContentValues values = new ContentValues();
		    				values.put(MediaStore.Images.Media.DATA, fileUriString);
		    				// Registers the file with only its DATA path so a content URI can be
		    				// handed to other apps.
		    				photoContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    			}
		    			// The cursor is closed after both branches, whether or not a row matched.
		    			if (photoCursor != null)
		    				photoCursor.close();

		    			if(photoContentUri != null)
		    			{
		    				// Construct and launch the intent to trigger the "Set As" activity chooser
		    				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);    			
		    				// ACTION_ATTACH_DATA with an image type lets receiving apps offer to
		    				// use the picture, such as setting it as wallpaper.
		    				intent.setDataAndType(photoContentUri, "image/*");
		    				intent.putExtra("mimeType", "image/*");
		    				// Grants the chosen app access to the content URI for this request.
		    				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		    				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title)); 
		    				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    				// Update Analytics
		    				this.getActivityTitleForAnalytics();

		    				try {
    							startActivity(chooser);									
    						} catch (ActivityNotFoundException ex) {
	    						// Reached when no activity can handle the chooser; the fallback
	    						// screen is preferred over writing the wallpaper directly.
	    						if(WallpaperFallback.isAvailable())
	    						{
	    							// The wallpaper chooser isn't available on the device
	    							WallpaperFallback.show(this);
	    						}
	    						else
	    						{
	    							try
	    							{
										String assetPath2 = getPhotoPath(index);
										if(assetPath2 != "")
										{
											try
											{
												// Same direct write as the pre-API-9 branch, with
												// the flag raised for the receiver's toast.
												wallpaperSetPending = true;
														
												AssetManager am = getResources().getAssets();
												InputStream is = am.open(assetPath2);
								
											    WallpaperManager wm = WallpaperManager.getInstance(this);
											    try {
											        wm.setStream(is);
											    } finally {
											        is.close();
											    }
											    this.getActivityTitleForAnalytics();
											}
											catch (IOException e)
											{
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
	    							}
	    							catch(NullPointerException npe)
	    							{
	    								// Ignored: the wallpaper is simply not set
	    							}
	    						}
    						}
		    			}
					}
				}

			}
		}
	}
	
	// Opens the photo content screen at the given index
	@Override
	public final void onPhotoClick(int index) {					
		// The content screen is resolved by name at runtime; if the class is absent the exception
		// is swallowed and the tap does nothing.
		Class contentClass = null;
		try {
			contentClass = Class.forName("com.mivorio.dev451694.app910472.Gallery190170_Content");
			
			Intent intent = new Intent(this, contentClass);
			// CLEAR_TOP reuses a content screen already in the task instead of stacking another
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	// The adapter position travels under the "index_position" key.
	    	intent.putExtra("index_position", index);
			
			Navigator.start(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	// The broadcast receiver that processes the wallpaper changed events
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Changes made by other apps arrive while the flag is false and are ignored; clearing
			// it limits each set to a single toast.
			if(wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Register a broadcast receiver to handle the "wallpaper changed" event
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; moving either call needs the other to move
		// too.
		this.registerReceiver(wallpaperReceiver, intentFilter);

		// Assign the activity id, unless already set
		if(activityId == -1)
			activityId = ActivityIdProvider.getId(this);
    	
		setToolbarTitle(R.string.Gallery190170_activity_title);

		recyclerView = this.findViewById(R.id.recycler);
		if(recyclerView != null) {
			WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
	
			// A third of the shorter screen side, e.g. 1080x1920 gives min(360, 640) = 360.
			itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			
			// Rounds the column count up, then shrinks cells to fill the width exactly: at 1920
			// wide with itemSize 360, 1920/360 = 5 but 5 < 5.33, so 6 columns and itemSize 1920/6
			// = 320.
			spanCount = display.getWidth() / itemSize;
			if(spanCount < (double)display.getWidth() / itemSize) 
				spanCount++;
			itemSize = display.getWidth() / spanCount;

	        // The item count is fixed by a resource array, so the list's size does not change with
	        // its content.
	        recyclerView.setHasFixedSize(true);
	        
	        switch (layoutMode) {
	        case 0:
	        	layoutManager = new LinearLayoutManager(this);
        		break;
        		
	        case 1:
	        	layoutManager = new GridLayoutManager(this, spanCount);
	        	break;

	        default:
	        	layoutManager = new LinearLayoutManager(this);
	        	break;
	        }
	        
	    	recyclerView.setLayoutManager(layoutManager);
	        
	        // itemSize makes thumbnails square and this activity receives taps through
	        // ItemClickListener.
	        adapter = new PhotoAdapter(this, itemSize, this);
	        if(layoutMode == 1)
		        recyclerView.addItemDecoration(new SpacingItemDecoration (this, 4.0f));
	        recyclerView.setAdapter(adapter);
		}
    	
    	AdLoader.load(this, this.findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position and the group id carries the action (1
		// wallpaper, 3 share), as added in ThumbnailHolder.onCreateContextMenu. A position of
		// RecyclerView.NO_POSITION is passed on to the superclass.
		int selectedIndex = item.getItemId();
		
		if(selectedIndex != RecyclerView.NO_POSITION)
		{
	    	switch (item.getGroupId()) 
	    	{
	        case 1:
	        	if(Gallery190170.wallpaperEnabled) {
	        		// Code 2 ties the later permission result back to the wallpaper action.
	        		permissionRequestCode = 2;
	        		pendingItemId = selectedIndex;
	        		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        		if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
	        			// True when the user has denied the permission before, so an explanation
	        			// is shown before asking again.
	        			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	
	        				// show an explanation to the user
	        				// wait for the response before asking for the permission again.
	
			                String msg = getString(R.string.file_save_permission_request);
			            	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			            		public final void onClick(DialogInterface dialog, int which) {
			            			switch (which) {
			            			case DialogInterface.BUTTON_POSITIVE:
			            				ActivityCompat.requestPermissions(Gallery190170.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
			            				break;
			            			// Cancel drops the request; pendingItemId remains but nothing
			            			// is set.
			            			case DialogInterface.BUTTON_NEGATIVE:
			            				break;
			            			}
			            		}
			            	};
			            	AlertDialog.Builder builder = new AlertDialog.Builder(Gallery190170.this);
			            	builder.setMessage(msg).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
	        			} else {
	        				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
	        			}
	        			// Consumes the selection now; the wallpaper is set later in
	        			// onRequestPermissionsResult if access is granted.
	        			return true;
	        		}
	        		else {
	
		        		// With permission already held, the wallpaper is set at once.
		        		setPhotoAsWallpaper(pendingItemId);
	        		}
	        	}
	            return true;
	        // ThumbnailHolder adds no group 2 entry; the case only consumes the event.
	        case 2:
	            return true;
	        case 3:
	        	if(Gallery190170.shareEnabled) {
	    	    	Intent shareIntent = null;
	    	    	
	    	    	String assetPath = null;
	        		
	        		if(Gallery190170.shareEnabled) {
	        			shareIntent = new Intent(Intent.ACTION_SEND);
	        			shareIntent.setType("image/jpeg");
	        	       	
						assetPath = getPhotoPath(selectedIndex);
	        	       	if(assetPath != "")
	        	       	{
	        	       		// The asset path follows the provider authority, e.g.
	        	       		// .../FileAssetProvider/Gallery190170/gallery_910472_451694_190170/beach.jpg,
	        	       		// so no copy to storage is needed for sharing.
	        	       		Uri photoUri = Uri.parse("content://com.mivorio.dev451694.app910472.provider.FileAssetProvider/" + assetPath);
	        	       		shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
	        	       		// Wraps the send intent in a chooser titled with the share_using
	        	       		// string.
	        	       		shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
	        	       	}
	        	       	else
	        	       	{
	        	       		shareIntent = null;
	        	       	}
	        		}
	    	    	
		    		if(shareIntent != null) {
		    			startActivity(shareIntent);
		    			return true;
		    		}
	        	}
	        	// The selection is consumed even when no share intent could be built for an empty
	        	// asset path.
	        	return true;
	    	}
		}
		
		// Reached for NO_POSITION and for group ids outside 1, 2 and 3.
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Unregister the receiver for wallpaper changed events
		this.unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
    protected void onStop() {
        super.onStop();
    }
	
	@Override
    public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();
    	// Retries the ad load in the same container used by onCreate.
    	AdLoader.load(this, this.findViewById(R.id.contentAdLayout));
    }
    
    // Build an adapter for our photo index (just an array of images)
	public final static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {
		private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        /**
         * Lists the thumbnail assets; getPhotoPath reads the separate full-size array at the same
         * position.
         */
        int itemsArrayId = R.array.Gallery190170_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbSize;
        private ItemClickListener clickListener;
        
        public PhotoAdapter(Context context, int thumbSize, ItemClickListener clickListener) {
        	inflater = LayoutInflater.from(context);
        	this.imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(itemsArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }
        
        @Override
        public final int getItemCount() {
            // The grid shows one cell per thumbnail entry.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(ThumbnailHolder holder, int position) {
            if(holder != null && holder.thumbnail != null) {
	            // Built under the same asset folder getPhotoPath uses for full-size files.
	            String thumbAssetPath = "Gallery190170/gallery_910472_451694_190170/" + photoFiles[position];
				ImageLoadCallback ilc = new ImageLoadCallback(holder.thumbnail, thumbAssetPath);
	            // The tag is set before the lookup and cleared when the cache returns a drawable
	            // at once, so a tag left on the view marks a cell still waiting for ilc.
	            holder.thumbnail.setTag(thumbAssetPath);
	            
	            BitmapDrawable image = this.imageCache.getDrawable(thumbAssetPath, ilc);
	            // A null result leaves the image for the callback ilc to supply.
	            if(image != null)
	            {
	            	holder.thumbnail.setImageDrawable(image);
	            	holder.thumbnail.setTag(null);
	            }
            }
        }
        
        @Override
        public final ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v, thumbSize, clickListener);
    	}
        
        public final static class ThumbnailHolder extends RecyclerView.ViewHolder 
        		implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
            private ItemClickListener listener;
			
			public ThumbnailHolder(View itemView, int thumbSize, ItemClickListener listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);
				// Without any enabled action no context menu listener is attached, so a long press
				// opens no menu.
				if(Gallery190170.wallpaperEnabled || Gallery190170.shareEnabled)
					itemView.setOnCreateContextMenuListener(this);
				
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if(thumbnail != null) {
					// Square thumbSize by thumbSize cells, matching the width computed in
					// onCreate.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
					thumbnail.setLayoutParams(lp);
				}
			}

            public final void onClick(View view) {
                if (listener != null)
                	listener.onPhotoClick(getAdapterPosition());
            }
			
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// A detached holder reports RecyclerView.NO_POSITION here, and that value becomes
				// the menu item id.
				int selectedIndex = getAdapterPosition();
									
			    menu.setHeaderTitle(R.string.photo_context_menu_title);
			    if(Gallery190170.wallpaperEnabled)
			    	menu.add(1, selectedIndex, 0, R.string.photo_context_menu_wallpaper);
			    if(Gallery190170.shareEnabled)
			    	menu.add(3, selectedIndex, 0, R.string.photo_context_menu_share);
			}
        }
    }

	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
			String[] permissions, int[] grantResults) {
		// Only code 2, the wallpaper request, is handled here; other codes go to the superclass.
		if (permsRequestCode != 2)
			super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
		else {
            // An empty result array, as from an interrupted request, counts as denial; a denial
            // shows no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		setPhotoAsWallpaper(pendingItemId);
            }
		}
	}


}
