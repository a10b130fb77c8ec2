/*
 * Shows a grid of bundled photo assets and lets the user open a photo, share it, or set it as
 * wallpaper from a long-press menu. PhotoAdapter lists thumbnails from one string array and loads
 * them through ImageCache. A tap goes to onPhotoClick, and a long press builds a menu whose item
 * id is the adapter position and whose group id is the action. The wallpaper action first checks
 * storage write permission, keeping the position in selectedPhotoIndex so
 * onRequestPermissionsResult can resume it. It then copies the asset into a public Pictures folder
 * and offers it through an ACTION_ATTACH_DATA chooser, or writes it straight through
 * WallpaperManager on old platforms or as a fallback. A receiver, registered in onCreate and
 * unregistered in onDestroy, shows a success toast only while wallpaperPending is set by one of
 * those direct writes.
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

public class Gallery190169 extends MivorioActivity implements ItemClickListener {
    /**
     * Read by PhotoViewHolder to decide whether the share item is added and whether a context menu
     * is attached at all.
     */
    private static boolean shareEnabled = true;
    /**
     * Fixed once, when the class loads; it gates the menu item, the menu handler and
     * setPhotoAsWallpaper itself.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static MivorioActivity.NavigationChecker navigationHelper = new MivorioActivity.NavigationChecker();
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 before the rationale dialog is shown, because the dialog's OK listener reads this
     * field later to pick the request code.
     */
    int permissionRequestCode;
    /**
     * Holds the long-pressed position across the asynchronous permission request, so
     * onRequestPermissionsResult knows which photo to use.
     */
    private int selectedPhotoIndex;
    /**
     * -1 means no id assigned yet; onCreate fills it only in that case.
     */
    int activityId = -1;
    private int defaultIndex = -1;
    /**
     * True only between a direct WallpaperManager write and the WALLPAPER_CHANGED broadcast that
     * confirms it; the chooser path never sets it.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Both are computed in onCreate from the display size, and the adapter uses the final square
     * edge for every thumbnail.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a GridLayoutManager with spacing; 0 or any other value gives a plain list.
     */
    private int layoutMode = 1;

    /**
     * Takes one of two routes. On platforms below GINGERBREAD it writes the asset stream straight
     * to WallpaperManager. Otherwise it copies the file to public storage, resolves a MediaStore
     * content URI, and hands it to a chooser, falling back to WallpaperFallback or a direct write
     * if no activity starts.
     */
    private void setPhotoAsWallpaper(int i) {
        if(!wallpaperEnabled) {
            return;
        }

        // Old platforms set the wallpaper directly from the asset stream.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.useChooser()) {
            String photoAssetPath = this.getPhotoAssetPath(i);
            if(photoAssetPath != "") {
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast that the write
                    // triggers finds it true and shows the success toast.
                    this.wallpaperPending = true;
                    InputStream stream = this.getResources().getAssets().open(photoAssetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        // Closing in finally releases the asset stream even when setStream throws.
                        stream.close();
                    }
                    this.getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Cleared so a later wallpaper change made elsewhere does not show a success
                    // toast.
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            return;
        }

        String photoAssetPath;
        if(wallpaperEnabled && (photoAssetPath = this.getPhotoAssetPath(i)) != "") {
            // If the copy failed, the file has already been deleted and a toast shown, so the
            // lookup below finds no row, f.exists() is false, finalContentUri stays null and
            // nothing is launched.
            Uri photoUri = this.copyPhotoToGallery(i, wallpaperEnabled);
            File f = new File(photoUri.getPath());
            String filePath = f.getAbsolutePath();
            // Looks up the MediaStore row by absolute path through the DATA column. The scan
            // broadcast sent by the copy is asynchronous and may not have added the row yet, which
            // is why the insert branch exists.
            Cursor imageCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
            Uri finalContentUri;
            if(imageCursor != null && imageCursor.moveToFirst()) {
                int imageId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                // For example, _ID 42 gives EXTERNAL_CONTENT_URI with "/42" appended, a content
                // URI other apps can open with the read grant.
                finalContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            } else if(f.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                // Registers the file with only its path and uses the URI that insert returns; a
                // null return leaves the chooser unlaunched.
                finalContentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                finalContentUri = null;
            }
            if(imageCursor != null) {
                imageCursor.close();
            }

            if(finalContentUri != null) {
                Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                attachIntent.setDataAndType(finalContentUri, "image/*");
                attachIntent.putExtra("mimeType", "image/*");
                // The grants let the chosen app open the image.
                attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent wrapperIntent = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chosen handler run in its own task.
                wrapperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getActivityTitleForAnalytics();

                try {
                    this.startActivity(wrapperIntent);
                } catch (ActivityNotFoundException e) {
                    // Used only when no activity could be started for the chooser: a
                    // WallpaperFallback screen if one is available, otherwise the same direct
                    // write as the old-platform branch.
                    if(WallpaperFallback.isAvailable()) {
                        WallpaperFallback.show(this);
                    } else {
                        try {
                            if(photoAssetPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream stream = this.getResources().getAssets().open(photoAssetPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    this.getActivityTitleForAnalytics();
                                } catch (IOException ioException) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        } catch (NullPointerException ignored) {
                            // nothing to set
                        }
                    }
                }
            }
        }

    }

    /**
     * Streams the asset in 8 KB chunks until read returns -1. The return inside the loop still
     * runs finally, which closes input and then output; closing the BufferedOutputStream flushes
     * its last partial buffer to the file. Errors are logged and rethrown so the caller can delete
     * the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        OutputStream output = null;
        BufferedInputStream input = null;

        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(assetFileDescriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));

            while(true) {
                int numRead = input.read(buffer);
                if(numRead == -1) {
                    return;
                }

                output.write(buffer, 0, numRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(input != null) {
                    input.close();
                }

                if(output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Reads photo_files on each call and prefixes the asset folder, so an entry "a.jpg" becomes
     * the folder path plus "/a.jpg", and a blank entry gives "". The index comes from positions in
     * photo_index_files, so both arrays must list photos in the same order and with the same
     * length, or indexing throws.
     */
    private String getPhotoAssetPath(int i) {
        String filePath = "";
        Resources res = this.getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery190169_photo_files);
        String f = photoFiles[i];
        if(!"".equals(f)) {
            filePath = "Gallery190169/gallery_910472_451694_190169/" + f;
        }

        return filePath;
    }

    private Uri copyPhotoToGallery(int i, boolean forWallpaper) {
        File savedFile = null;
        Uri uri = null;
        String photoAssetPath = this.getPhotoAssetPath(i);
        if(photoAssetPath != "") {
            Uri sourceUri = Uri.parse(photoAssetPath);
            if(sourceUri != null) {
                // The last path segment is the file name, for example "a.jpg"; the extension below
                // keeps its dot, giving ".jpg".
                String imageFileName = sourceUri.getLastPathSegment();
                String extension = imageFileName.substring(imageFileName.lastIndexOf("."));
                String baseFileName;
                // Wallpaper copies all share the base name "wallpaper" with the original
                // extension, so repeated saves become wallpaper.jpg, wallpaper1.jpg and so on.
                if(forWallpaper) {
                    if(imageFileName != null && !"".equals(imageFileName)) {
                        baseFileName = "wallpaper";
                        extension = imageFileName.substring(imageFileName.lastIndexOf("."));
                    } else {
                        baseFileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if(imageFileName != null && !"".equals(imageFileName)) {
                    baseFileName = imageFileName;
                } else {
                    baseFileName = "image";
                    extension = ".jpg";
                }

                File saveDir;
                // FROYO added getExternalStoragePublicDirectory; older platforms build the same
                // Pictures path under the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tropical Wallpapers 2019");
                } else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tropical Wallpapers 2019");
                }

                if(!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                String savePath = saveDir.getAbsolutePath();
                if(savePath != null) {
                    savePath = buildUniqueFileUrl(savePath, baseFileName, extension);
                }

                if(savePath != null) {
                    uri = Uri.parse(savePath);
                    if(uri != null) {
                        savedFile = new File(uri.getPath());
                    }
                }

                if(savedFile != null) {
                    try {
                        // AssetManager.openFd only opens assets stored uncompressed; a compressed
                        // asset makes it throw IOException, which is reported below.
                        AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(photoAssetPath);
                        copyAssetToFile(descriptor, savedFile);
                        // The scan broadcast lets MediaStore and gallery apps index the new file.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        this.sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so no file is offered as the wallpaper.
                        savedFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return uri;
    }

    // Appends a counter to the base name until no file of that name exists.
    private static String buildUniqueFileUrl(String directory, String baseFileName, String extension) {

        String filename = baseFileName + extension;
        File file = new File(directory, filename);
        int i = 0;

        while(file.exists()) {
            ++i;
            filename = baseFileName + i + extension;
            file = new File(directory, filename);
        }

        return "file://" + directory + File.separator + filename;
    }

    @Override
    public final void onPhotoClick(int index) {
        try {
            Class contentClass = Class.forName("com.mivorio.dev451694.app910472.Gallery190169_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            Navigator.start(this, intent);
        } catch (ClassNotFoundException e) {
            // no content activity to open
        }

    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery190169_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Item id carries the photo position and group id the action: 1 for wallpaper, 3 for share,
     * matching onCreateContextMenu. An id of RecyclerView.NO_POSITION goes to super.
     */
    public boolean onContextItemSelected(MenuItem item) {
        Intent shareIntent = null;
        int index = item.getItemId();
        if(index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        } else {
            switch(item.getGroupId()) {
                case 1:
                    if(wallpaperEnabled) {
                        // Must be set before the dialog appears, since the listener reads the
                        // field only when OK is pressed.
                        this.permissionRequestCode = 2;
                        this.selectedPhotoIndex = index;
                        // The copy to public Pictures needs write access.
                        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = this.getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel leaves the request unsent.
                                        if(which != DialogInterface.BUTTON_POSITIVE) {
                                            return;
                                        }
                                        ActivityCompat.requestPermissions(Gallery190169.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // Uses the same code 2 as the dialog path, so both requests land
                                // in case 2 of onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }

                            return true;
                        }

                        // Permission is already held, so the wallpaper is set at once.
                        this.setPhotoAsWallpaper(this.selectedPhotoIndex);
                        return true;
                    }
                    // Breaking here reaches the final return true, so the item counts as handled
                    // even when the feature is off.
                    break;
                case 2:
                    break;
                case 3:
                    if(shareEnabled) {
                        if(shareEnabled) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // The MIME type is fixed as image/jpeg whatever the asset's extension.
                            sendIntent.setType("image/jpeg");
                            String shareFilePath = this.getPhotoAssetPath(index);
                            if(shareFilePath != "") {
                                // The stream URI points at the app's asset provider with the asset
                                // path appended, so the receiving app reads the asset through that
                                // provider; no file copy is made for sharing.
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app910472.provider.FileAssetProvider" + "/" + shareFilePath));
                                shareIntent = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
                            }
                        }

                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on every creation and paired with the unregister in onDestroy.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, wallpaperChangedFilter);
        if(this.activityId == -1) {
            this.activityId = ActivityIdProvider.getId(this);
        }

        this.setToolbarTitle(R.string.Gallery190169_activity_title);
        this.recyclerView = this.findViewById(R.id.recycler);
        if(this.recyclerView != null) {
            Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example for a 1080x1920 portrait display: min(360, 640) gives 360, 1080/360
            // gives 3 columns with no remainder, and the size stays 360. For 1920x1080: min(640,
            // 360) is 360, and 1920/360 is 5 in integer math.
            this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbnailSize;
            // Comparing the integer quotient with the exact quotient catches a remainder; in the
            // landscape case 5 < 5.33, so columnCount becomes 6.
            if(this.columnCount < (double)defaultDisplay.getWidth() / this.thumbnailSize) {
                ++this.columnCount;
            }

            // Shrinks the size so the columns fill the width exactly, so 1920/6 gives 320 in
            // landscape.
            this.thumbnailSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch(this.layoutMode) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
            }

            this.recyclerView.setLayoutManager(this.layoutManager);
            // The activity itself is the click listener, so taps reach onPhotoClick.
            this.photoAdapter = new PhotoAdapter(this, this.thumbnailSize, this);
            if(this.layoutMode == 1) {
                // Spacing is added only in grid mode.
                this.recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            this.recyclerView.setAdapter(this.photoAdapter);
        }

        AdLoader.load(this, this.findViewById(R.id.contentAdLayout));
    }

    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Only one permission is requested, so only result[0] is checked. A denial, or an empty result
     * from a cancelled request, leaves the wallpaper unset without a message.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] result) {
        switch(requestCode) {
            case 2:
                if(result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setPhotoAsWallpaper(this.selectedPhotoIndex);
                }

                return;
            default:
                super.onRequestPermissionsResult(requestCode, permission, result);
        }
    }

    /**
     * Hears every wallpaper change, from any source, but toasts only while wallpaperPending is
     * true. It then clears the flag, so each direct write gives at most one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if(Gallery190169.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery190169.this.wallpaperPending = false;
            }

        }
    }

    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ItemClickListener clickListener;
        private ImageCache imageLoader = null;
        Resources res;
        String[] photoFiles;
        private int thumbnailSize;
        /**
         * The thumbnail list, separate from photo_files, which wallpaper and share use; positions
         * in the two must correspond.
         */
        int photoArrayResId = R.array.Gallery190169_photo_index_files;

        public PhotoAdapter(Context context, int tSize, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.res = context.getResources();
            this.photoFiles = this.res.getStringArray(this.photoArrayResId);
            this.thumbnailSize = tSize;
            this.clickListener = listener;
        }

        public final int getItemCount() {
            // One grid cell per entry in photo_index_files, blank entries included.
            return this.photoFiles.length;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;
            if(vh != null && vh.thumbnail != null) {
                String photoPath = "Gallery190169/gallery_910472_451694_190169/" + this.photoFiles[position];
                ImageLoadCallback imageLoadCallback = new ImageLoadCallback(vh.thumbnail, photoPath);
                // The tag holds the path while a load is pending. It is cleared when the cache
                // returns a drawable at once; otherwise the image arrives through
                // ImageLoadCallback, which was given the same view and path.
                vh.thumbnail.setTag(photoPath);
                BitmapDrawable thumbnailDrawable = this.imageLoader.getDrawable(photoPath, imageLoadCallback);
                if(thumbnailDrawable != null) {
                    vh.thumbnail.setImageDrawable(thumbnailDrawable);
                    vh.thumbnail.setTag(null);
                }
            }

        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
        }

        /**
         * Holds one grid cell. Taps and long presses read getAdapterPosition at event time rather
         * than at bind time, so a recycled view always reports the position it currently shows.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
                super(itemView);
                this.clickListener = listener;
                itemView.setOnClickListener(this);
                // When both features are off, no context menu listener is attached and a long
                // press does nothing.
                if(Gallery190169.wallpaperEnabled || Gallery190169.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if(this.thumbnail != null) {
                    // The thumbnail is sized as a square of the computed edge;
                    // LinearLayout.LayoutParams assumes its parent in index_grid_entry is a
                    // LinearLayout.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    this.thumbnail.setLayoutParams(layoutParams);
                }

            }

            public final void onClick(View view) {
                if(this.clickListener != null) {
                    // May be RecyclerView.NO_POSITION (-1) during a layout change; it is passed on
                    // unchanged.
                    int clickIndex = this.getAdapterPosition();
                    this.clickListener.onPhotoClick(clickIndex);
                }

            }

            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // An item id of NO_POSITION here makes onContextItemSelected hand the selection to
                // super.
                int photoIndex = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(Gallery190169.wallpaperEnabled) {
                    // Group ids 1 and 3 are the cases that onContextItemSelected switches on; the
                    // order argument 0 keeps items in insertion order.
                    menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
                }

                if(Gallery190169.shareEnabled) {
                    menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
                }

            }
        }
    }
}
