/*
 * Shows the gallery's photos as swipeable pages, starting at the page given by the
 * "index_position" extra, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per entry of the photo_files array.
 * Every page reads the activity's captionsShown flag, which is kept across recreation through the
 * saved-state bundle. Both the options menu and the context menu lead to the same share and
 * wallpaper paths, and wallpaper requests go through the storage permission check first. The
 * wallpaperPending flag links a direct WallpaperManager call to the broadcast receiver, which is
 * registered in onCreate and unregistered in onDestroy.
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

/**
 * The swipeable photo screen of gallery 190171, opened by Gallery190171 at "index_position".
 */
public class Gallery190171_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Prefix that getPhotoAssetPath joins to a photo_files entry to get a path inside the app's
     * assets.
     */
    private static final String ASSET_FOLDER = "Gallery190171/gallery_910472_451694_190171/";
    /**
     * Static, so one checker serves every instance of this screen; isParentReachable asks it
     * whether getParentClassNamesArray names a loadable class.
     */
    private static MivorioActivity.NavigationChecker parentChecker = new MivorioActivity.NavigationChecker();
    /**
     * FeatureFlags.isWallpaperDisabled returns false, so this starts true; it decides whether the
     * wallpaper menu items are offered and whether setAsWallpaper does anything.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * Starting caption state on a fresh screen; the captions menu item is kept only when this is
     * true.
     */
    private boolean captionsDefault = false;
    /**
     * Shared by all pages: new pages get it in getItem, and live pages are updated when it is
     * toggled.
     */
    private boolean captionsShown = captionsDefault;
    /**
     * True from a direct setStream call until the WALLPAPER_CHANGED broadcast arrives or the call
     * fails.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper changes
     * while this screen exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private ImageCache imageCache;
    /**
     * Package-private so pages and callbacks in this file can reach the pager and adapter
     * directly.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs MivorioActivity's setup: it sets the photo_main layout and the
        // toolbar. setToolbarTitle and findViewById below only work after that.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery190171_activity_title);
        // A recreated screen takes its saved caption state, and a missing key reads as true; a
        // fresh screen uses captionsDefault.
        captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        // One shared cache; each page gets it through getItem, so a photo decoded once is reused
        // when its page is rebuilt.
        imageCache = ImageCache.getInstance(this);
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a density of 3 this gives 48, and
        // the cast drops any fraction.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        Bundle extras = getIntent().getExtras();
        // With no extras, or no "index_position" key, the index is -1 and the pager stays on page
        // 0.
        int index = extras != null ? extras.getInt("index_position", -1) : -1;
        if (index != -1) {
            // Jumps without the scroll animation, so no intermediate pages are scrolled through on
            // open.
            pager.setCurrentItem(index, false);
        }
        AdLoader.load(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the same CONTENT placement into the same layout as onCreate does, when the base
        // class allows a later load.
        AdLoader.load(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the screen is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CaptionState", captionsShown);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same key and the same true default as onCreate.
        captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery190171_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * MivorioActivity tries these names in order and makes the first loadable class the Up target.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned variant for its pinned twin and leaves every other style unchanged;
        // the base default UnpinnedNoImage becomes PinnedNoImage.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        return resId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : resId;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the page on the left and the one entering from the right show the
        // current caption state; on the last page, position + 1 falls outside the adapter and
        // setFragmentCaptions skips it.
        setFragmentCaptions(position, captionsShown, false);
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        // A newly selected page drops the previous page's target view.
        pager.currentTarget = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    // Positions outside the pages, such as position + 1 on the last page, are ignored.
    private void setFragmentCaptions(int position, boolean visible, boolean animate) {
        // For a page the adapter already holds, instantiateItem returns that fragment.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            ((PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position)).setCaptionsVisible(visible, animate);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // captionsDefault is false here, so the captions toggle is not offered.
        if (!captionsDefault) {
            menu.removeItem(R.id.captions);
        }
        if (!canSetWallpaper) {
            menu.removeItem(R.id.set_as_wallpaper);
        }
        if (canShare) {
            // Added in code rather than inflated, and always shown as an action icon when sharing
            // is on.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page fades; the other live pages switch at once.
                captionsShown = !captionsShown;
                // Only the current page gets the fade; the loop skips it so it is not set a second
                // time.
                int current = pager.getCurrentItem();
                setFragmentCaptions(current, captionsShown, true);
                // The map holds only pages that are currently instantiated. Weak references may
                // already be cleared, hence the null check. Pages created later get the new state
                // through getItem.
                for (Map.Entry<Integer, WeakReference<Fragment>> page : pagerAdapter.fragments.entrySet()) {
                    PhotoViewerFragment fragment = (PhotoViewerFragment) page.getValue().get();
                    if (page.getKey() != current && fragment != null) {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
            default:
                // Other items, including Up, go to MivorioActivity, which resolves the parent
                // screen.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            // Both items use id 0, so onContextItemSelected tells them apart only by group.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 1 is wallpaper and 3 is share, as added in onCreateContextMenu.
        switch (item.getGroupId()) {
            case 1:
                // Checked again here, because the item can still arrive when wallpaper is switched
                // off.
                if (canSetWallpaper) {
                    setWallpaperWithPermission();
                }
                return true;
            case 3:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                // createShareIntent returns null when sharing is off or the page has no photo
                // path.
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private String getPhotoAssetPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery190171_photo_files);
        // Returns "" for a position outside the array or an empty entry; every caller treats "" as
        // no photo. With 5 files, position 5 gives "".
        return position >= 0 && position < files.length && !files[position].isEmpty() ? ASSET_FOLDER + files[position] : "";
    }

    private Intent createShareIntent(int position) {
        String assetPath = getPhotoAssetPath(position);
        if (!canShare || assetPath.isEmpty()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // The stream URI is the provider authority followed by the asset path, so the receiving
        // app reads the photo straight from the assets.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app910472.provider.FileAssetProvider/" + assetPath));
        return Intent.createChooser(intent, getString(R.string.share_using));
    }

    // Request code 2 is the one onRequestPermissionsResult handles.
    private void setWallpaperWithPermission() {
        // If the permission is already granted, the wallpaper is set at once. If Android says a
        // rationale is due, a dialog explains it and only OK makes the request. Otherwise the
        // request is made directly. The answer comes back to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pager.getCurrentItem());
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(Gallery190171_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                }
            };
            new AlertDialog.Builder(this).setMessage(R.string.file_save_permission_request)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the base class. A denial or an empty result array, as on a
        // cancelled request, does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Copies the photo to the Pictures folder and offers its MediaStore row to a "set as" chooser.
     * When no app takes it, the fallback screen is shown if there is one, else the photo is
     * streamed into WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        String assetPath = getPhotoAssetPath(position);
        // Stops when wallpaper is switched off or the position has no photo.
        if (!canSetWallpaper || assetPath.isEmpty()) {
            return;
        }
        // The chooser route is taken on API 9 and above, and below that only when the system
        // wallpaper picker resolves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.useChooser()) {
            // copyPhotoToGallery returns the file's URI even when the copy failed and the file was
            // deleted.
            File file = new File(copyPhotoToGallery(assetPath).getPath());
            String filePath = file.getAbsolutePath();
            Uri imageUri = null;
            // Looks up an existing MediaStore row for the copied file's path. If one exists its id
            // gives the content URI; if not, a new row is inserted, but only when the file exists.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) {
                cursor.close();
            }
            // No MediaStore URI means no copy to offer, so nothing is done and no stream fallback
            // is tried.
            if (imageUri == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // The receiving app needs these grants to open the MediaStore URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                // If no app can take the chooser, the system picker is shown when it resolves.
                // Otherwise control falls through to the direct stream below.
                startActivity(chooser);
                return;
            } catch (ActivityNotFoundException e) {
                if (WallpaperFallback.isAvailable()) {
                    WallpaperFallback.show(this);
                    return;
                }
            }
        }
        try {
            // Set before setStream so the WALLPAPER_CHANGED broadcast that follows shows the toast.
            wallpaperPending = true;
            // The asset is streamed from the APK, not from the copy. The finally block closes the
            // stream even when setStream throws.
            InputStream stream = getResources().getAssets().open(assetPath);
            try {
                WallpaperManager.getInstance(this).setStream(stream);
            } finally {
                stream.close();
            }
            getActivityTitleForAnalytics();
        } catch (IOException e) {
            // The flag is cleared on failure, so a later wallpaper change started by another app
            // does not show the success toast.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    // Saves the asset as wallpaper.jpg in the Pictures folder, or wallpaper1.jpg and so on when taken.
    private Uri copyPhotoToGallery(String assetPath) {
        // Public Pictures subfolder, so the copy stays visible to other apps and to MediaStore.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tropical Wallpapers 2019");
        directory.mkdirs();
        // Keeps the asset's own extension, from the last dot: "a/photo.jpg" gives ".jpg".
        String extension = assetPath.substring(assetPath.lastIndexOf("."));
        File file = new File(directory, "wallpaper" + extension);
        // Never overwrites an existing copy: if wallpaper.jpg and wallpaper1.jpg exist, the file
        // becomes wallpaper2.jpg.
        for (int i = 1; file.exists(); i++) {
            file = new File(directory, "wallpaper" + i + extension);
        }
        Uri fileUri = Uri.fromFile(file);
        try {
            // Copies in 8 KB chunks until read returns -1.
            AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
            InputStream in = new BufferedInputStream(descriptor.createInputStream());
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Both streams are closed whether or not the copy finished.
                in.close();
                out.close();
            }
            // Asks the media scanner to index the new file so that it appears in MediaStore.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
        } catch (IOException e) {
            // A partial copy is removed, so setAsWallpaper finds no file to offer.
            e.printStackTrace();
            file.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
        // Returned on success and on failure alike; the caller checks whether the file exists.
        return fileUri;
    }

    /**
     * One PhotoViewerFragment per photo_files entry; fragments holds weak references to the live
     * pages.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Filled in instantiateItem and emptied in destroyItem, so it
         * holds only the live pages.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is the photo_files length. The titles and captions arrays are read at
            // the same positions, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery190171_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            String[] titles = getResources().getStringArray(R.array.Gallery190171_photo_titles);
            String[] captions = getResources().getStringArray(R.array.Gallery190171_photo_captions);
            // Each new page starts with the caption state the screen has at that moment.
            return PhotoViewerFragment.newInstance(getPhotoAssetPath(position), titles[position], captions[position], captionsShown, imageCache);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Any earlier entry for the same position is replaced.
            fragments.put(position, new WeakReference<>((Fragment) fragment));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removed so the caption toggle loop no longer visits a destroyed page.
            fragments.remove(position);
        }
    }

    /**
     * Turns the system's WALLPAPER_CHANGED broadcast into a success toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change this screen started gets the toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
