/*
 * Shows a swipeable pager of photos that ship as app assets and are listed in string-array
 * resources. The user can toggle captions, share the current photo, or set it as wallpaper. The
 * pager adapter builds one viewer fragment per entry and keeps weak references to the live
 * fragments, so a caption change can reach pages already on screen. Setting a wallpaper first
 * passes the storage write permission check. Once it is granted, the asset is either streamed
 * straight into the wallpaper manager, or copied to the public pictures folder, found or
 * registered in the media store, and offered through a "set as" chooser.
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
import android.support.v4.content.ContextCompat;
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

/**
 * Acts as its own page change listener, so caption visibility is applied again to each page as it
 * scrolls into view.
 */
public class Gallery190169_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * One checker is shared by every instance of this activity and is used only by
     * isParentReachable.
     */
    private static MivorioActivity.NavigationChecker navigationChecker = new MivorioActivity.NavigationChecker();
    int selectedPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * While true, onCreate jumps the pager to the index passed in the launching intent.
     */
    private boolean restorePosition = true;
    /**
     * Read once when the activity is constructed. It gates the wallpaper entries in both menus and
     * the whole body of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Seeds captionState when there is no saved state. It also decides whether the captions item
     * stays in the options menu: while it is false, the item is removed.
     */
    private boolean defaultCaptionState = false;
    /**
     * Created with the activity, registered in onCreate for wallpaper-changed broadcasts, and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before a direct wallpaper write. It is lowered when that write fails, or when
     * the receiver reports the change.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility applied to every page. It is saved and restored under the key
     * "CaptionState".
     */
    private boolean captionState = this.defaultCaptionState;
    /**
     * Obtained in onCreate and handed to each fragment that getItem creates.
     */
    private ImageCache imageCache = null;
    /**
     * Set to 2 before a permission request. It must match case 2 in onRequestPermissionsResult, or
     * a grant would not lead to setting the wallpaper.
     */
    private int permissionRequestCode;

    private static String buildUniqueFileUri(String folderPath, String baseName, String extension) {
        String name = baseName + extension;
        File file = new File(folderPath, name);
        int suffix = 0;
        while (file.exists()) {
            suffix ++;
            name = baseName + suffix + extension;
            file = new File(folderPath, name);
        }

        // Returned as a file-scheme string so the caller can parse it into a Uri and read the
        // plain path back from it.
        return "file://" + folderPath + File.separator + name;
    }

    /**
     * Copies the asset for the given page into the public pictures folder under a name that does
     * not clash, and returns the destination file Uri. It returns null when the page has no asset
     * path. With setAsWallpaper the base name becomes "wallpaper" and the original extension is
     * kept, so photo.png is saved as wallpaper.png, then as wallpaper1.png on the next call.
     */
    private Uri copyPhotoToStorage(int position, boolean setAsWallpaper) {
        String assetPath = this.getPhotoAssetPath(position);
        File file = null;
        if(assetPath == "") {
            return null;
        }

        Uri assetUri = Uri.parse(assetPath);
        if(assetUri == null) {
            return null;
        }

        String baseName = assetUri.getLastPathSegment();
        // The extension keeps its leading dot, for example ".png" from "photo.png".
        String extension = baseName.substring(baseName.lastIndexOf("."));

        if(setAsWallpaper) {
            if(baseName != null && !"".equals(baseName)) {
                extension = baseName.substring(baseName.lastIndexOf("."));
                baseName = "wallpaper";
            }
            else {
                baseName = "wallpaper";
                extension = ".jpg";
            }
        }
        else {
            if (baseName == null || "".equals(baseName)) {
                baseName = "image";
                extension = ".jpg";
            }
        }

        // Pick the destination folder on the external storage.
        File folder;
        // On FROYO (API 8) and later the system pictures directory is used. Older releases build
        // the same folder from the storage root plus "Pictures".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Tropical Wallpapers 2019");
        }
        else {
            folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                    File.separator + "Tropical Wallpapers 2019");
        }

        // Creates any missing parent folders before a free name is looked for inside them.
        if(!folder.exists()) {
            folder.mkdirs();
        }

        String fileUri = null;
        if ((fileUri = folder.getAbsolutePath()) != null) {
            fileUri = buildUniqueFileUri(fileUri, baseName, extension);
        }

        Uri assetDestUri = null;
        if(fileUri != null) {
            assetDestUri = Uri.parse(fileUri);
            if(assetDestUri != null) {
                // The File is rebuilt from the parsed Uri's path, so the copy and the returned Uri
                // point at the same location.
                file = new File(assetDestUri.getPath());
            }
        }

        if(file != null) {
            try {
                // openFd works only for assets stored uncompressed in the package; a compressed
                // asset throws an IOException that lands in the catch below. The media scan that
                // follows runs asynchronously, which is why setAsWallpaper may still have to
                // insert the media store row itself.
                copyAssetToFile(getResources().getAssets().openFd(assetPath), file);

                // Notify the media scanner of the new file
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetDestUri));
            }
            catch (IOException e) {
                // The returned URI is set whenever a destination was chosen; a partial copy is
                // deleted, so setAsWallpaper finds no file to offer, and the failure is shown.
                e.printStackTrace();
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return assetDestUri;
    }

    /**
     * Streams the asset into dstFile, overwriting any existing content. IOExceptions from reading,
     * writing or closing are printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFD, File dstFile) throws IOException {

        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(assetFD.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dstFile));

            // Each read fills up to 8192 bytes and returns -1 at the end of the stream. Only the
            // bytes actually read in each pass are written.
            byte[] data = new byte[8192];
            int read = 0;
            while ((read = is.read(data)) != -1) {
                os.write(data, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing the buffered output stream flushes its last partial buffer, so the file on
            // disk is complete only after this block has run.
            try {
                if(is != null) {
                    is.close();
                }

                if(os != null) {
                    os.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Entry point for both wallpaper menu paths. If the write permission is already granted, it
     * sets the wallpaper for the current page at once. Otherwise it requests the permission, first
     * explaining why in a dialog when the system says a rationale should be shown. The grant
     * itself is handled in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;

        // If we don't have storage permission, ask for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = this.getString(R.string.file_save_permission_request);
                // One listener serves both dialog buttons: OK issues the permission request, and
                // Cancel only closes the dialog.
                final DialogInterface.OnClickListener listener = (dialogInterface, i) -> {
                    switch(i) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery190169_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    Gallery190169_Content.this.permissionRequestCode);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Nothing to do, just close the dialog.
                            break;
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create().show();
            } else {
                // Uses the literal 2, the same value just stored in permissionRequestCode.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        // If we already have storage permission, perform the action.
        else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Ignores indices outside 0 to count-1, such as position + 1 while on the last page.
     * instantiateItem returns the fragment the adapter already holds for that position, or creates
     * one through getItem, and records it in fragmentReferences.
     */
    private void applyCaptionState(int i, boolean showCaptions, boolean fadeEffect) {
        if(i >= 0 && i < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, i);
            if(fragment != null) {
                fragment.setCaptionsVisible(showCaptions, fadeEffect);
            }
        }
    }

    /**
     * Builds an ACTION_SEND for image/jpeg whose stream is a content Uri made of the app's asset
     * provider authority plus the asset path, wrapped in a chooser. It returns null when sharing
     * is off or the page has no asset.
     */
    private Intent createShareIntent(int i) {
        if (this.shareEnabled) {
            Intent shareIntent = null;
            if (this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String assetPath = this.getPhotoAssetPath(i);
                if(assetPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app910472.provider.FileAssetProvider/" + assetPath));
                }
                else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page index to its relative asset path inside the gallery folder. It returns an empty
     * string for an index outside the array or a blank entry, and callers treat that as "no
     * photo".
     */
    private String getPhotoAssetPath(int i) {
        Resources res = this.getResources();
        String photoPath = "";

        String[] photosPaths = res.getStringArray(R.array.Gallery190169_photo_files);
        if(i >= 0 && i < photosPaths.length && !"".equals(photosPaths[i])) {
            // This prefix is built the same way in PhotoPagerAdapter.getItem, so the two must
            // change together or sharing and wallpaper would point at a different file from the
            // one displayed.
            photoPath = "Gallery" + "190169" + "/gallery_" + "910472" + "_" + "451694" + "_" + "190169" + "/" + photosPaths[i];
        }

        return photoPath;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a drag both the outgoing page and the incoming one are visible, so both get
     * captionState without a fade. If position + 1 is past the end, applyCaptionState ignores it.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.applyCaptionState(position, this.captionState, false);
        this.applyCaptionState(position + 1, this.captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's currentTarget each time a new page is selected, then applies the
        // caption state to that page.
        this.pager.currentTarget = null;
        this.applyCaptionState(position, this.captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery190169_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps each of the two unpinned detail styles to its pinned counterpart. Any other style id is
     * returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesId = super.getDetailOverridesResId();
        if (detailOverridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else {
            return detailOverridesId == R.style.DetailOverrides_UnpinnedNoImage ?
                    R.style.DetailOverrides_PinnedNoImage : detailOverridesId;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Uses the shared static checker with the key "material".
        return navigationChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids added in onCreateContextMenu: group 1 sets the wallpaper and
     * group 3 shares. Group 2 is consumed without doing anything, and other groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.pager.getCurrentItem();
        if(currentItem != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(this.wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(this.shareEnabled) {
                        Intent shareIntent = this.createShareIntent(currentItem);
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * captionState is settled before the adapter is created, because getItem passes it to every
     * new fragment. The receiver registered here must stay registered until onDestroy unregisters
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery190169_activity_title);

        if(savedInstanceState != null) {
            // If the saved bundle lacks the key, captions default to visible, unlike the default
            // false for a fresh start.
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            this.captionState = this.defaultCaptionState;
        }
        this.imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        
        this.pager = this.findViewById(R.id.pager);

        // set DP to pixels
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                this.getResources().getDisplayMetrics()));

        // The adapter is attached before the listener and before the jump below, so setCurrentItem
        // has pages to move to.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);

        if(this.restorePosition) {
            Bundle extras = this.getIntent().getExtras();
            int targetIndex = -1;
            if (extras != null) {
                // A missing "index_position" extra yields -1, which leaves the pager on page 0.
                // Otherwise the pager jumps to that page without animation.
                targetIndex = extras.getInt("index_position", -1);
            }
            if (targetIndex != -1) {
                this.pager.setCurrentItem(targetIndex, false);
            }
        }

        // Ad Loader
        AdLoader.load(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * The items differ only by group id (1 for wallpaper, 3 for share), which must match the cases
     * in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            // With defaultCaptionState false the captions item is always removed, so the captions
            // case in onOptionsItemSelected is reachable only if that default changes.
            if (!this.defaultCaptionState) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            // The share item is added in code with the id R.id.share, so onOptionsItemSelected
            // handles it like an inflated item, and it is always shown as an action.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the content ad again into the same layout that onCreate uses.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Ad Loader
        AdLoader.load(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Each instance registers its receiver exactly
        // once.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * The captions item flips captionState and fades the current page. Every other page still
     * alive in fragmentReferences switches at once. Fragments that were already collected are
     * skipped, and they pick up the new state from getItem when they are recreated.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                this.captionState = !this.captionState;
                int currentIndex = this.pager.getCurrentItem();
                this.applyCaptionState(currentIndex, this.captionState, true);
                int i = 0;
                while(i < this.pagerAdapter.getCount()) {
                    Fragment fragment = null;
                    // A reference cleared in destroyItem, or a fragment already collected, yields
                    // null, and the page is skipped.
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentReferences.get(i);
                    if(reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                    if(i != currentIndex && photoFragment != null) {
                        photoFragment.setCaptionsVisible(this.captionState, false);
                    }
                    ++i;
                }

                return true;
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            case R.id.share:
                Intent shareIntent = this.createShareIntent(this.pager.getCurrentItem());
                this.startActivity(shareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    protected void onPause() {
        super.onPause();
    }

    // Handles the result of the storage write permission request
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one used by checkStoragePermission. On a grant, the wallpaper is set for
        // the page that is current when the result arrives. A denial, or an empty result from a
        // cancelled request, does nothing.
        switch(requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Restores captionState again after onCreate, using the same default of true when the
            // key is missing.
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the caption state
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Stored after the superclass has saved its state, under the key read back in onCreate
            // and onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the photo_main layout, which holds the pager and the content ad layout looked
        // up in onCreate.
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Below GINGERBREAD (API 9), and unless the fallback asks for a chooser, the asset is streamed
     * directly into the wallpaper manager. Otherwise the photo is copied to storage, looked up or
     * inserted in the media store, and offered through an ACTION_ATTACH_DATA chooser. If no
     * activity can start it, the fallback screen is shown, or the asset is written directly.
     */
    private void setAsWallpaper(int i) {
        if(this.wallpaperEnabled) {
            // On old devices without the fallback, set the wallpaper directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.useChooser()) {
                String assetPath = this.getPhotoAssetPath(i);
                if (assetPath != "" ) {
                    try {
                        // Raised before setStream so that the wallpaper-changed broadcast arriving
                        // afterwards shows the success toast.
                        this.wallpaperPending = true;
                        InputStream is = this.getResources().getAssets().open(assetPath);
                        WallpaperManager m = WallpaperManager.getInstance(Gallery190169_Content.this);
                        try {
                            m.setStream(is);
                        } finally {
                            is.close();
                        }
                        this.getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Otherwise hand the image to a "set as" chooser
            else if(this.wallpaperEnabled) {
                String assetPath = this.getPhotoAssetPath(i);
                if(assetPath != "" ) {
                    // wallpaperEnabled is true on this path, so the copy is named wallpaper,
                    // wallpaper1 and so on, keeping the asset's extension.
                    Uri savedUri = this.copyPhotoToStorage(i, this.wallpaperEnabled);
                    File file = new File(savedUri.getPath());
                    String absolutePath = file.getAbsolutePath();

                    String[] projection = new String[] {MediaStore.Images.Media._ID };

                    // Match on the file path
                    String selection = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectionArgs = new String[] { absolutePath};
                    ContentResolver contentResolver = getContentResolver();
                    // Looks up the image's row id by matching the DATA column against the copied
                    // file's absolute path.
                    Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);
                    Uri imageUri = null;
                    if (c != null && c.moveToFirst()) {
                        // We found the ID.
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Builds the row's content Uri; for example, id 42 gives the external
                        // images content Uri with /42 appended.
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if(file.exists()) {
                        // File exists but is not in the media store, so add it
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, absolutePath);
                        // The inserted row carries only the file path, and the insert returns the
                        // new row's content Uri.
                        imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed whichever branch supplied the Uri.
                    if(c != null) {
                        c.close();
                    }

                    if(imageUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the app picked in the chooser open the media store
                        // Uri.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent wrapper = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        wrapper.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        this.getActivityTitleForAnalytics();

                        boolean setWallpaperUnsupported = false;
                        try {
                            this.startActivity(wrapper);
                        }
                        catch (ActivityNotFoundException ex) {
                            // Set only when starting the chooser throws ActivityNotFoundException;
                            // in that case one of the two fallbacks below runs.
                            setWallpaperUnsupported = true;
                        }

                        if(setWallpaperUnsupported) {
                            // Check if the fallback wallpaper setter should be used.
                            if(WallpaperFallback.isAvailable()) {
                               WallpaperFallback.show(this);
                            }
                            else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // As on the direct path, the flag is raised before the
                                            // write and lowered if the write fails.
                                            this.wallpaperPending = true;
                                            InputStream is = this.getResources().getAssets().open(assetPath);
                                            WallpaperManager m = WallpaperManager.getInstance(this);
                                            try {
                                                m.setStream(is);
                                            } finally {
                                                is.close();
                                            }
                                            this.getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch(NullPointerException ne) {
                                    // Do not crash.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * FragmentStatePagerAdapter drops off-screen fragments and keeps their saved state.
     * fragmentReferences maps each position to a weak reference to the fragment last instantiated
     * there, so the activity can reach live pages without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The reference is cleared but the map entry stays, so later lookups find it and get
            // null from get().
            WeakReference<Fragment> reference = this.fragmentReferences.get(position);
            if(reference != null) {
                reference.clear();
            }
        }

        public final int getCount() {
            // The arrays are read again on every call. The titles and captions arrays are indexed
            // by the same position, so each needs at least as many entries as the files array.
            return Gallery190169_Content.this.getResources().getStringArray(R.array.Gallery190169_photo_files).length;
        }

        public final Fragment getItem(int index) {
            Fragment fragment = null;
            Resources res = Gallery190169_Content.this.getResources();
            if (res != null) {
                String[] photosUrls = res.getStringArray(R.array.Gallery190169_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery190169_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery190169_photo_captions);
                if (photosUrls != null && photoTitles != null && photoCaptions != null) {
                    // Unlike getPhotoAssetPath, this does not skip blank entries; a blank one
                    // yields the bare folder path.
                    String photoUrl = "Gallery" + "190169" + "/gallery_" + "910472" + "_" + "451694" + "_" + "190169" + "/" + photosUrls[index];
                    fragment = PhotoViewerFragment.newInstance(photoUrl, photoTitles[index], photoCaptions[index],
                            Gallery190169_Content.this.captionState, Gallery190169_Content.this.imageCache);
                }
            }

            return fragment;
        }

        /**
         * Returns the fragment the adapter already holds for the position, or a new one from
         * getItem. Any older reference for that position is cleared and replaced.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if(object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> reference = this.fragmentReferences.get(position);
                if(reference != null) {
                    reference.clear();
                }

                this.fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }
    }

    /**
     * The receiver is an inner class so it can read and lower the activity's pending flag.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // The toast is shown once per direct write. Lowering the flag keeps wallpaper changes
            // made elsewhere from showing it.
            if (Gallery190169_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery190169_Content.this.wallpaperPending = false;
            }
        }
    }
}
