/*
 * Shows a fixed set of bundled asset photos in a swipeable pager and lets the user share the
 * current photo or set it as wallpaper. Each page is one PhotoViewerFragment, built from the same
 * index in the photo_files, photo_titles and photo_captions string arrays. A caption toggle is
 * kept in captionState, saved across recreation, and pushed to live fragments as pages are
 * scrolled or selected. Setting a wallpaper first passes a storage-permission check. It then
 * either writes the asset straight to WallpaperManager, or copies it into Pictures, finds or
 * inserts its MediaStore row and offers an attach chooser. A receiver for wallpaper-changed
 * broadcasts confirms success only while wallpaperSetPending is set by a direct write.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

public class Gallery194365_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so every instance of this activity shares one checker; only isParentReachable
     * consults it.
     */
    private static MivorioActivity.NavigationChecker navigationChecker = new MivorioActivity.NavigationChecker();
    PhotoViewPager photoPager;
    PhotoPagerAdapter photoAdapter;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the page given by the index_position extra of the launching
     * Intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Read from FeatureFlags once per instance. It decides whether the wallpaper entries appear in
     * both menus and whether setAsWallpaper does anything.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Controls both share entries and whether createShareIntent builds anything at all.
     */
    private boolean shareEnabled = true;
    /**
     * Start value of captionState when there is no saved state. While false, onCreateOptionsMenu
     * removes the captions item, so the toggle cannot be reached from the menu.
     */
    private boolean captionsEnabledByDefault = false;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, which is why it
     * is a final field.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * True only from the start of a direct WallpaperManager write until the next wallpaper-changed
     * broadcast or a failed write. The chooser route never sets it, so no success message appears
     * there.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Current caption visibility given to new fragments and pushed to live ones; stored under the
     * key "CaptionState".
     */
    private boolean captionState;
    /**
     * Obtained in onCreate and handed to each fragment that getItem creates.
     */
    private ImageCache imageCache;
    /**
     * Set to 2 just before the rationale dialog, the same value that onRequestPermissionsResult
     * switches on.
     */
    private int permissionRequestCode;

    /**
     * Copies the asset for photoIndex into a public Pictures subfolder without overwriting, then
     * notifies the media scanner. Returns null when the index has no asset path. Otherwise the Uri
     * is returned once a name is picked, whether or not the copy succeeds; a failed copy is
     * deleted and reported.
     */
    private Uri saveImageToPictures(int photoIndex, boolean prefixWithWallpaper) {
        String filePath = this.getPhotoAssetPath(photoIndex);
        Uri savedFileUri = null;
        File destinationFile = null;
        if(!"".equals(filePath)) {
            Uri sourceFileUri = Uri.parse(filePath);
            if(sourceFileUri != null) {
                String sourceFileName = sourceFileUri.getLastPathSegment();
                // The extension keeps everything from the last dot, so "beach.png" gives ".png".
                String fileExtension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                // With the prefix, the base name is replaced by "wallpaper" but the source
                // extension is kept, so "beach.png" is saved as "wallpaper.png", then as
                // "wallpaper1.png" once that name exists.
                if(prefixWithWallpaper) {
                    if(sourceFileName != null && !"".equals(sourceFileName)) {
                        fileExtension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                        sourceFileName = "wallpaper";
                    } else {
                        sourceFileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if(sourceFileName == null || "".equals(sourceFileName)) {
                    sourceFileName = "image";
                    fileExtension = ".jpg";
                }

                File wallpaperDir;
                // From FROYO on, the public Pictures directory comes from the platform. Older
                // releases build the same Pictures path from the storage root by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tropical Wallpapers 2019");
                } else {
                    wallpaperDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tropical Wallpapers 2019");
                }

                // Creates the folder chain on first save. A failed creation shows up later as an
                // IOException from the copy, which is reported.
                if(!wallpaperDir.exists()) {
                    wallpaperDir.mkdirs();
                }

                String wallpaperDirectoryPath = wallpaperDir.getAbsolutePath();
                String destinationFilePath = null;
                if(wallpaperDirectoryPath != null) {
                    destinationFilePath = uniqueFileUri(wallpaperDirectoryPath, sourceFileName, fileExtension);
                }

                if(destinationFilePath != null) {
                    savedFileUri = Uri.parse(destinationFilePath);
                    if(savedFileUri != null) {
                        destinationFile = new File(savedFileUri.getPath());
                    }
                } else {
                    destinationFile = null;
                }

                if(destinationFile != null) {
                    try {
                        // Any IOException from opening the asset descriptor, or from the copy,
                        // lands in the catch below.
                        AssetFileDescriptor srcFd = this.getResources().getAssets().openFd(filePath);
                        copyAssetToFile(srcFd, destinationFile);
                        // The broadcast is delivered asynchronously, so the MediaStore row may not
                        // exist yet when setAsWallpaper queries it; in that case it inserts one
                        // itself.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedFileUri);
                        this.sendBroadcast(mediaScannerIntent);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                        // Removes the partly written file, so no broken image stays in Pictures
                        // and its name is free for the next try.
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return savedFileUri;
    }

    private static String uniqueFileUri(String basePath, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(basePath, fileName);
        int counter = 0;

        for(; file.exists(); file = new File(basePath, fileName)) {
            ++counter;
            fileName = baseName + counter + extension;
        }

        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Entry point for both wallpaper menu paths. With WRITE_EXTERNAL_STORAGE already granted, it
     * sets the current page at once. Otherwise it asks for the permission, first through an
     * explanation dialog when the platform wants a rationale. onRequestPermissionsResult resumes
     * the flow under request code 2.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionMessage = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            // Only the positive button requests the permission; any other button
                            // just closes the dialog.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery194365_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery194365_Content.this.permissionRequestCode);
                            default:
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(permissionMessage)
                        .setPositiveButton(android.R.string.ok, permissionListener)
                        .setNegativeButton(android.R.string.cancel, permissionListener);
                builder.create().show();
            } else {
                // The literal 2 matches permissionRequestCode and the case in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(this.photoPager.getCurrentItem());
        }

    }

    protected String getActivityTitleForAnalytics() { return this.getString(R.string.Gallery194365_activity_title); }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned base style for its pinned counterpart, with or without a background
     * image. Any other style id is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int baseId = super.getDetailOverridesResId();
        if(baseId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            baseId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(baseId == R.style.DetailOverrides_UnpinnedNoImage) {
            baseId = R.style.DetailOverrides_PinnedNoImage;
        }

        return baseId;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Applies caption visibility to the fragment at index. Indexes outside the adapter range are
     * ignored, which lets onPageScrolled pass position + 1 on the last page. The base
     * instantiateItem returns the fragment the adapter already holds, or creates one through
     * getItem, so this call can build a fragment.
     */
    private void refreshFragment(int index, boolean enableCaptions, boolean animate) {
        if(index >= 0 && index < this.photoAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment)this.photoAdapter.instantiateItem(this.photoPager, index);
            if(frag != null) {
                frag.setCaptionsVisible(enableCaptions, animate);
            }
        }

    }

    /**
     * Copies the asset into destFile in 8192-byte chunks until read returns -1. The finally block
     * closes both streams; closing the buffered output writes its last chunk. An IOException there
     * is rethrown too, so the caller still deletes the file and reports the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor fileToCopy, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(fileToCopy.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            int read;
            while((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException copyException) {
            copyException.printStackTrace();
            throw copyException;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }

                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }

    }

    /**
     * Wraps an ACTION_SEND of type image/jpeg in a chooser titled share_using. Returns null when
     * sharing is off or the index has no asset path.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent shareIntent = null;
        if(this.shareEnabled) {
            if(this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String imagePath = this.getPhotoAssetPath(photoIndex);
                if(!"".equals(imagePath)) {
                    // The stream is the FileAssetProvider content URI with the asset path
                    // appended, so the receiving app reads the bundled file through that provider.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app910472.provider.FileAssetProvider/" + imagePath));
                } else {
                    shareIntent = null;
                }
            }

            if(shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Maps an index into photo_files to its path under the gallery asset folder, so "beach.jpg"
     * becomes "Gallery194365/gallery_910472_451694_194365/beach.jpg". An out-of-range index or an
     * empty entry gives "", which each caller here treats as no photo.
     */
    private String getPhotoAssetPath(int photoIndex) {
        String photoFile = "";
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery194365_photo_files);
        if(photoIndex >= 0 && photoIndex < photoFiles.length) {
            photoFile = photoFiles[photoIndex];
            if(!"".equals(photoFile)) {
                photoFile = "Gallery194365/gallery_910472_451694_194365" + "/" + photoFile;
            }
        }

        return photoFile;
    }

    /**
     * Below GINGERBREAD, unless WallpaperFallback.useChooser asks for the chooser, the asset
     * stream goes straight to WallpaperManager. Otherwise the image is saved to Pictures and its
     * MediaStore content URI is found or inserted. An ACTION_ATTACH_DATA chooser then lets another
     * app set it. When no activity handles the chooser, WallpaperFallback or a direct write takes
     * over.
     */
    private void setAsWallpaper(int photoIndex) {
        if(this.wallpaperEnabled) {
            Intent attachIntent;
            Uri savedFileUri;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.useChooser()) {
                String assetPath = this.getPhotoAssetPath(photoIndex);
                if("".equals(assetPath)) {
                    return;
                }

                try {
                    // Set before writing, so the wallpaper-changed broadcast that follows a
                    // successful setStream finds it true; the catch clears it again.
                    this.wallpaperSetPending = true;
                    InputStream photoAsset = this.getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(photoAsset);
                    } finally {
                        photoAsset.close();
                    }
                    this.getActivityTitleForAnalytics();
                    return;
                } catch (IOException ioException) {
                    this.wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if(!this.wallpaperEnabled) {
                return;
            }

            String assetPath = this.getPhotoAssetPath(photoIndex);
            if("".equals(assetPath)) {
                return;
            }

            // wallpaperEnabled is true on this path, so the copy is saved under the name
            // "wallpaper" plus the source extension.
            savedFileUri = this.saveImageToPictures(photoIndex, this.wallpaperEnabled);
            // The asset path was checked non-empty just above, and the save method documents null
            // only for an empty path.
            File savedFile = new File(savedFileUri.getPath());
            String savedFilePath = savedFile.getAbsolutePath();
            Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{savedFilePath}, null);
            Uri uri = null;
            if(cursor != null && cursor.moveToFirst()) {
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            } else if(savedFile.exists()) {
                // No row yet, typically because the scan broadcast has not been handled. If the
                // copy exists, a row holding only its path is inserted, and the insert returns the
                // URI.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, savedFilePath);
                uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if(cursor != null) {
                cursor.close();
            }

            // If no row is found or created, nothing is launched; only a failed copy has shown a
            // message.
            if(uri != null) {
                attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                attachIntent.setDataAndType(uri, "image/*");
                attachIntent.putExtra("mimeType", "image/*");
                // The grant flags let whichever app is picked read the image through the
                // MediaStore URI.
                attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getActivityTitleForAnalytics();

                try {
                    this.startActivity(chooser);
                } catch (ActivityNotFoundException notFoundException) {
                    if(WallpaperFallback.isAvailable()) {
                        WallpaperFallback.show(this);
                        return;
                    }

                    // no activity can handle the chooser, so set the wallpaper directly
                    try {
                        if(!"".equals(assetPath)) {
                            try {
                                this.wallpaperSetPending = true;
                                InputStream photoAsset = this.getResources().getAssets().open(assetPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(photoAsset);
                                } finally {
                                    photoAsset.close();
                                }
                                this.getActivityTitleForAnalytics();
                            } catch (IOException ioException) {
                                this.wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    } catch (NullPointerException nullPointerException) {
                    }
                }
            }
        }

    }

    /**
     * captionState and imageCache are set before the adapter is attached, because getItem reads
     * both whenever the pager builds a fragment. The ad is loaded here and again in
     * onDelayedAdLoad.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery194365_activity_title);
        // A saved state without the key falls back to true, the same default as
        // onRestoreInstanceState; a fresh start uses captionsEnabledByDefault.
        this.captionState = savedInstanceState != null?savedInstanceState.getBoolean("CaptionState", true):this.captionsEnabledByDefault;
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set from this screen, so the first direct write
        // is already confirmed.
        this.registerReceiver(this.wallpaperReceiver, wallpaperFilter);
        this.photoAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.photoPager = this.findViewById(R.id.pager);
        // 16 dp are converted to pixels through the display metrics.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
        this.photoPager.setPageMargin(pageMargin);
        this.photoPager.setAdapter(this.photoAdapter);
        this.photoPager.setOnPageChangeListener(this);
        // -1 marks a missing extra, in which case the pager stays on its first page; a found index
        // is shown without a scroll animation.
        if(this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            int indexFromIntent = -1;
            if(extras != null) {
                indexFromIntent = extras.getInt("index_position", -1);
            }

            if(indexFromIntent != -1) {
                this.photoPager.setCurrentItem(indexFromIntent, false);
            }
        }

        AdLoader.load(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return navigationChecker.isReachable(this, "material");
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * The group id identifies the action, 1 for wallpaper and 3 for share; both items have item id
     * 0, so onContextItemSelected switches on the group.
     */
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

    public boolean onContextItemSelected(MenuItem item) {
        int photoIndex = this.photoPager.getCurrentItem();
        if(photoIndex != -1) {
            // Group 2 is consumed without action. Unknown groups and a current item of -1 go to
            // the superclass.
            switch(item.getGroupId()) {
                case 1:
                    if(this.wallpaperEnabled) {
                        this.checkStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(this.shareEnabled) {
                        Intent intent = this.createShareIntent(photoIndex);
                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Removes the captions item while captions are off by default, and the wallpaper item when
     * wallpapers are disabled. The share item is added in code as an always-visible action with an
     * icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int currentIndex;
        switch(item.getItemId()) {
            // Only reachable while wallpaperEnabled, since onCreateOptionsMenu removes this item
            // otherwise.
            case R.id.set_as_wallpaper:
                this.checkStoragePermission();
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent(this.photoPager.getCurrentItem()));
                break;
            // The change is animated on the current page. It is applied without animation to every
            // other fragment still held in fragmentRefs, skipping entries whose reference is
            // empty.
            case R.id.captions:
                this.captionState = !this.captionState;
                currentIndex = this.photoPager.getCurrentItem();
                this.refreshFragment(currentIndex, this.captionState, true);

                for(int i = 0; i < this.photoAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragWeakRef = this.photoAdapter.fragmentRefs.get(i);
                    if(fragWeakRef != null) {
                        fragment = fragWeakRef.get();
                    }

                    PhotoViewerFragment inactiveFrag = (PhotoViewerFragment)fragment;
                    if(i != currentIndex && inactiveFrag != null) {
                        inactiveFrag.setCaptionsVisible(this.captionState, false);
                    }
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Code 2 is the storage request from checkStoragePermission. On a grant, the flow resumes with
     * the page current at that moment; a denial or an empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.photoPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void onPageScrollStateChanged(int position) {
    }

    /**
     * During a swipe, the page at position and the one to its right are both set to captionState,
     * so the page sliding into view already matches.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.refreshFragment(position, this.captionState, false);
        this.refreshFragment(position + 1, this.captionState, false);
    }

    public void onPageSelected(int position) {
        this.photoPager.currentTarget = null;
        this.refreshFragment(position, this.captionState, false);
    }

    /**
     * Pairs with the registration in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("CaptionState", this.captionState);
        }

    }

    /**
     * Sets captionState before the superclass restores view state, with the same true default that
     * onCreate uses.
     */
    protected void onRestoreInstanceState(Bundle state) {
        if(state != null) {
            this.captionState = state.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(state);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Shows the success message only for a change started by a direct WallpaperManager write. It
     * then clears the flag, so later changes from the chooser route or elsewhere stay silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if(Gallery194365_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery194365_Content.this.wallpaperSetPending = false;
            }

        }
    }

    /**
     * One page per photo_files entry. fragmentRefs maps each position to a weak reference, so the
     * caption toggle can reach live fragments without keeping destroyed ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The array is read again on each call, so the page count always equals its current
         * length.
         */
        public final int getCount() {
            String[] photoFiles = Gallery194365_Content.this.getResources().getStringArray(R.array.Gallery194365_photo_files);
            return photoFiles.length;
        }

        /**
         * The titles and captions arrays are indexed by the same i as photo_files, so they need at
         * least as many entries.
         */
        public final Fragment getItem(int i) {
            Resources resources = Gallery194365_Content.this.getResources();
            if(resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery194365_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery194365_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery194365_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Gallery194365/gallery_910472_451694_194365/" + photoFiles[i], photoTitles[i], photoCaptions[i], Gallery194365_Content.this.captionState, Gallery194365_Content.this.imageCache);
                }
            }

            return null;
        }

        /**
         * Records whatever the base class returns, reused or new, and clears and replaces any
         * earlier reference held for that position.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            PhotoViewerFragment objFragment;
            if(obj != null) {
                objFragment = (PhotoViewerFragment)obj;
            } else {
                objFragment = null;
            }

            if(objFragment != null) {
                WeakReference<Fragment> fragWeakRef = this.fragmentRefs.get(position);
                if(fragWeakRef != null) {
                    fragWeakRef.clear();
                }

                fragWeakRef = new WeakReference<Fragment>(objFragment);
                this.fragmentRefs.put(position, fragWeakRef);
            }

            return obj;
        }

        /**
         * Clears the reference but keeps the map entry, so later lookups get null from get() and
         * skip that position.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragWeakRef = this.fragmentRefs.get(position);
            if(fragWeakRef != null) {
                fragWeakRef.clear();
            }

        }
    }
}
