/*
 * Shows a grid of photo thumbnails read from packaged assets and lets the user open a photo, share
 * it, or set it as wallpaper. onCreate sizes the thumbnails from the display and builds a
 * RecyclerView around PhotoAdapter. Its view holders pass taps to onPhotoClick and build a context
 * menu whose item ids carry adapter positions. A wallpaper request runs through
 * onContextItemSelected, a storage permission check (request code 2, with pendingPosition kept
 * across the prompt) and setAsWallpaper. That method copies the asset to public storage and offers
 * an attach-data chooser, or falls back to WallpaperManager, while wallpaperPending and
 * WallpaperReceiver report success.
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

public class Gallery190171 extends MivorioActivity implements ItemClickListener {
    /**
     * Read once when the class loads; static so the static nested PhotoViewHolder can read it when
     * deciding which context menu entries to add.
     */
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private static boolean canShare = true;
    /**
     * Shared by every instance of this activity; isParentReachable delegates to it.
     */
    private static MivorioActivity.NavigationChecker parentChecker = new MivorioActivity.NavigationChecker();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * -1 means no id has been assigned yet; onCreate then fills it from ActivityIdProvider.
     */
    int activityId = -1;
    /**
     * Holds the request code for the rationale dialog's listener, which reads it later;
     * onContextItemSelected sets it to 2, the code onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    PhotoAdapter photoAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int columnCount = 0;
    private int lastIndex = -1;
    /**
     * 1 gives a grid with columnCount columns; 0 and any other value give a single-column list.
     */
    private int layoutStyle = 1;
    /**
     * Remembers the tapped position across the permission prompt so onRequestPermissionsResult can
     * finish the wallpaper action.
     */
    private int pendingPosition;
    private int thumbnailSize = 0;
    /**
     * Set just before a direct WallpaperManager write and cleared by WallpaperReceiver or by a
     * failed write, so the success toast appears only for changes made here.
     */
    private boolean wallpaperPending = false;


    private Uri copyPhotoToGallery(int position, boolean forWallpaper) {
        String assetPath = getPhotoAssetPath(position);
        File file = null;
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String baseName = uri.getLastPathSegment();
                // The extension keeps its dot: "beach.png" gives ".png".
                String extension = baseName.substring(baseName.lastIndexOf("."));
                if (forWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
                File directory;
                // API 8 and later use the public Pictures directory; older builds assemble the
                // same path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tropical Wallpapers 2019");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tropical Wallpapers 2019");
                }
                // The folder is created on first use.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String path = directory.getAbsolutePath();
                if (path != null) {
                    // Picks a name not yet taken in the folder, so an earlier copy is never
                    // overwritten.
                    path = uniqueFilePath(path, baseName, extension);
                }
                Uri fileUri;
                if (path != null) {
                    fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        // openFd gives an AssetFileDescriptor for the packaged file; its bytes are
                        // streamed into the new file.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        // Asks the media scanner to index the copy so gallery apps and MediaStore
                        // can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    // The URI is returned whether or not the copy threw; a failed copy is deleted,
                    // and setAsWallpaper checks that the file exists before inserting a MediaStore
                    // row.
                    return fileUri;
                }
                return fileUri;
            }
        }
        return null;
    }

    // Appends a counter to the base name until no file of that name exists.
    private static String uniqueFilePath(String directory, String baseName, String extension) {
        // Example: if wallpaper.jpg and wallpaper1.jpg both exist, the loop tries wallpaper1.jpg,
        // then stops at wallpaper2.jpg; the counter starts at 1 after the plain name.
        String fileName = baseName + extension;
        int i = 0;
        File file = new File(directory, fileName);
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }

        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset into the file in 8 KB chunks until read returns -1. Errors are logged and
     * rethrown so the caller can delete a partial file and show a message.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        byte[] buf = new byte[8192];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true)
            {
                int bytesRead = inputStream.read(buf);
                if (bytesRead == -1) break;
                outputStream.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    // Closing the buffered output stream flushes its last partial buffer to disk,
                    // so the copy is only complete after this close.
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path under the gallery folder, reading the same index
     * of Gallery190171_photo_files that the adapter reads from Gallery190171_photo_index_files. An
     * empty entry yields "", which callers treat as no photo.
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery190171_photo_files);
        String path = "";
        if (!"".equals(photoFiles[position]))
            path = "Gallery190171/gallery_910472_451694_190171/" + photoFiles[position];
        return path;
    }

    /**
     * On Gingerbread and later, or when WallpaperFallback.useChooser() is true, copies the photo
     * to public storage, resolves a MediaStore content URI and offers an ACTION_ATTACH_DATA
     * chooser. On older builds it writes the asset straight to WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (!canSetWallpaper)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.useChooser()) {
            if (canSetWallpaper) {
                String assetPath = getPhotoAssetPath(position);
                InputStream inputStream;
                if (assetPath == "")
                    return;
                Uri imageUri = copyPhotoToGallery(position, canSetWallpaper);
                File file = new File(imageUri.getPath());
                String filePath = file.getAbsolutePath();
                // Looks for an existing MediaStore image row whose DATA column equals the copy's
                // absolute path.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Images.Media._ID
                        }, MediaStore.Images.Media.DATA + "=? ", new String[]{
                                filePath
                        }, null);
                // An existing row is reused: id 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else {
                    // With no row, one is inserted only if the copy exists on disk; otherwise
                    // there is nothing to offer and the chooser is skipped.
                    if (file.exists()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.Images.Media.DATA, filePath);
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        imageUri = null;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grants let the chosen app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // When no app answers the chooser, WallpaperFallback is shown first if
                        // available; only otherwise is the wallpaper written directly.
                        if (WallpaperFallback.isAvailable()) {
                            WallpaperFallback.show(this);
                            return;
                        }
                        // No app handles the chooser: set the wallpaper directly.
                        try {
                            if (assetPath != "") {
                                // Set before setStream so the WALLPAPER_CHANGED broadcast caused
                                // by the write finds it and shows the success toast.
                                wallpaperPending = true;
                                inputStream = getResources().getAssets().open(assetPath);

                            } else {
                                return;
                            }
                            try {
                                WallpaperManager.getInstance(this).setStream(inputStream);
                            } finally {
                                inputStream.close();
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException ex) {
                            // Cleared on failure so a later wallpaper change made elsewhere does
                            // not show a success toast.
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException npe) {

                        }
                    }
                }

                return;
            }
        } else {
            // Pre-Gingerbread route: no chooser, just the same direct write with the same pending
            // flag handling.
            String path = getPhotoAssetPath(position);
            if (path == "")
                return;
            try {
                wallpaperPending = true;
                InputStream input = getResources().getAssets().open(path);
                try {
                    WallpaperManager.getInstance(this).setStream(input);
                } finally {
                    input.close();
                }
                getActivityTitleForAnalytics();
            } catch (IOException ex) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the detail activity, found by class name, with the tapped position in the
     * "index_position" extra; CLEAR_TOP clears any activities above an existing instance in the
     * task. If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            Class detailClass = Class.forName("com.mivorio.dev451694.app910472.Gallery190171_Content");
            Intent detailIntent = new Intent(this, detailClass);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", position);
            Navigator.start(this, detailIntent);
        } catch (ClassNotFoundException e) {

        }
    }

    /**
     * Title shown in the toolbar and used for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery190171_activity_title);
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
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    /**
     * Reachability of the parent screen is decided by the shared static checker under the
     * "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action: 1 is wallpaper, 3 is share. RecyclerView.NO_POSITION comes from a
        // holder no longer bound.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    // Code and position are stored before the permission check so the immediate
                    // path, the dialog listener and the permission callback all use the same
                    // values.
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // A rationale dialog is shown first when the platform says the user
                        // declined the permission before; the request only follows a tap on OK.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                public final void onClick(DialogInterface dialog, int which)
                                {
                                    // Only the positive button asks for the permission.
                                    switch (which)
                                    {
                                        default:
                                            return;

                                        // Cancel also reaches this listener and does nothing.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery190171.this, new String[] {
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, permissionRequestCode);
                                            break;
                                    }
                                }


                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            return true;
                        }
                        // Literal 2 matches the case handled in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this, new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 2);
                        return true;

                    }

                        // Permission already granted: the wallpaper is set at once.
                        setAsWallpaper(pendingPosition);
                }
                break;

            // No menu entry built in onCreateContextMenu uses group 2; such an item is consumed
            // without action.
            case 2:
                break;

            case 3:
                if (canShare) {
                    Intent chooser = null;
                    if (canShare) {
                        // Shares the asset through a content URI made of the asset provider's
                        // authority followed by the asset path, so the receiving app reads the
                        // packaged file without a copy to storage.
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String assetPath = getPhotoAssetPath(position);
                        if (assetPath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app910472.provider.FileAssetProvider/" + assetPath));
                            chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    // The chooser stays null when the position has no asset path; the item is
                    // still consumed.
                    if (chooser != null) {
                        startActivity(chooser);
                        return true;
                    }
                    break;
                }
                // With sharing switched off, the item is consumed without action.
                return true;

            default:
                return super.onContextItemSelected(item);
        }
        return true;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for system wallpaper changes to confirm writes made in setAsWallpaper; paired
        // with the unregister in onDestroy.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        if (activityId == -1) {
            activityId = ActivityIdProvider.getId(this);
        }
        setToolbarTitle(R.string.Gallery190171_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Thumbnail side starts at a third of the shorter display edge. Example on a 1000x1600
            // display: min(333, 533) = 333, and 1000 / 333 = 3 columns.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width does not divide evenly: 3 < 1000 / 333.0 =
            // 3.003, so the example above gets 4 columns.
            if (columnCount < (double)display.getWidth() / thumbnailSize)
            {
                columnCount = columnCount + 1;
            }
            // Recomputes the side so the columns span the width: 1000 / 4 = 250 pixels in the
            // example; on 1080x1920 it stays 360 with 3 columns.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch(layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;

            }

            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing between cells is added only for the grid layout.
            if (layoutStyle == 1) recyclerView.addItemDecoration(new SpacingItemDecoration(this,4f));
            recyclerView.setAdapter(photoAdapter);

        }
        // Loads an ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here; it sets the wallpaper for pendingPosition when the
     * first result is a grant. A denial or an empty result array does nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                return;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies photo_index_main as the layout, which holds the recycler and the ad container that
     * onCreate looks up.
     */
    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one thumbnail per entry of Gallery190171_photo_index_files, loading bitmaps through
     * the shared ImageCache; the item count is that array's length.
     */
    public static final class PhotoAdapter extends android.support.v7.widget.RecyclerView.Adapter {


        String[] photoNames;
        Resources resources;
        int photoArrayId;

        private ImageCache thumbnailCache;
        private int thumbnailSize;
        private final LayoutInflater inflater;
        private ItemClickListener clickListener;


        public PhotoAdapter(Context context, int size, ItemClickListener clickListener) {
            thumbnailCache = null;
            photoArrayId = R.array.Gallery190171_photo_index_files;
            inflater = LayoutInflater.from(context);
            thumbnailCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoNames = resources.getStringArray(photoArrayId);
            thumbnailSize = size;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder pvh = (PhotoViewHolder)holder;
            if(pvh != null && pvh.thumbnailView != null)
            {
                // The view is tagged with the path while a load may be outstanding; a hit from the
                // cache sets the drawable at once and clears the tag.
                String path = "Gallery190171/gallery_910472_451694_190171/" + photoNames[position];
                ImageLoadCallback imageLoadCallback = new ImageLoadCallback(pvh.thumbnailView, path);
                pvh.thumbnailView.setTag(path);
                BitmapDrawable drawable = thumbnailCache.getDrawable(path, imageLoadCallback);
                if(drawable != null)
                {
                    pvh.thumbnailView.setImageDrawable(drawable);
                    pvh.thumbnailView.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);


            return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
        }

        /**
         * Gives each cell a square thumbnail, passes taps to the click listener and builds the
         * long-press menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnailView = null;
            private ItemClickListener clickListener;


            public PhotoViewHolder(View view, int size,
                                   ItemClickListener listener)
            {
                super(view);
                this.clickListener = listener;
                view.setOnClickListener(this);
                // The long-press menu is attached only when at least one of wallpaper or share is
                // enabled.
                if ((Gallery190171.canSetWallpaper) || (Gallery190171.canShare)) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnailView = view.findViewById(R.id.thumbnail);
                if (this.thumbnailView != null) {
                    // Makes the thumbnail a square of the side computed in onCreate.
                    this.thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View view)
            {
                if (this.clickListener != null)
                {
                    // The position is read at tap time, so it follows inserts and moves; after the
                    // holder is unbound it is RecyclerView.NO_POSITION and is passed on unchanged.
                    int position = getAdapterPosition();
                    this.clickListener.onPhotoClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes each item's id, and the group id (1 for wallpaper, 3 for
                // share) picks the action in onContextItemSelected.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery190171.canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery190171.canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner class so it can read and reset the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {

        private WallpaperReceiver()
        {
        }

        public final void onReceive(Context context, Intent intent)
        {
            // Wallpaper changes not started by this activity are ignored.
            if (!wallpaperPending) {
                return;
            }
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            // Reset so each direct write yields at most one success toast.
            wallpaperPending = false;
        }
    }
}
