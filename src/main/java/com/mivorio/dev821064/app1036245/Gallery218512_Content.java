/*
 * Shows the photos bundled as app assets in a swipeable pager, each with a title and caption, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. PhotoPagerAdapter
 * builds one PhotoViewerFragment per entry of the photo file array and keeps weak references to
 * the live fragments by position. The caption toggle walks those references to update pages that
 * are off screen. Share and wallpaper actions come from either the options menu or the context
 * menu, and each turns the current pager item into an asset path through getPhotoAssetPath.
 * Sharing copies the asset into private storage and sends a provider URI. Setting wallpaper first
 * checks storage permission, then either streams the asset to WallpaperManager or copies it to
 * public pictures storage and offers it through a media store URI.
 */
package com.mivorio.dev821064.app1036245;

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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev821064.app1036245.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page change listener, so scrolling and selection reapply the caption
 * state to pages as they come into view.
 */
public class Gallery218512_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance of this activity; isParentReachable asks it about the "material"
     * parent.
     */
    private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();
    /**
     * Pages come from three parallel string arrays indexed by position. Only the file array sets
     * the count, so the title and caption arrays need at least as many entries for getItem to
     * index them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. An entry can outlive its fragment: destroyItem clears the
         * reference but keeps the key, and a cleared or collected reference returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Each page gets the current captionsVisible value and the shared captionHelper when it is
         * built, so a newly created page starts in the current caption state. For example,
         * position 0 with file entry "a.jpg" loads asset "Gallery218512/gallery_2/a.jpg".
         */
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery218512_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery218512_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery218512_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    return PhotoViewerFragment.newInstance("Gallery218512/gallery_2/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, captionHelper);
                }
            }
            // Reached only when resources are unavailable or an array lookup returned null.
            return null;
        }

        /**
         * Reads the array again on every call, so the count always matches the file array.
         */
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery218512_photo_files).length;
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The key stays in the map with a cleared reference, and the caption loop in
            // onOptionsItemSelected treats that as no fragment.
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        /**
         * Returns the fragment the manager holds for the position, or a new one from getItem. The map
         * entry is replaced every time so it always points at the live instance.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                // The cast holds because getItem only ever creates PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Holds the request code for the rationale dialog callback;
     * ensureStoragePermissionAndSetWallpaper sets it to 2 before the dialog can fire.
     */
    private int storagePermissionRequestCode;
    int selectedIndex = -1;
    /**
     * While true, onCreate jumps to the page named by the "index_position" intent extra.
     */
    private boolean useIndexFromIntent = true;
    /**
     * Read once when the activity is constructed. It gates the wallpaper menu item, the context
     * menu entry and both wallpaper paths.
     */
    private boolean wallpaperSupported = (!DeviceSupport.isWallpaperDisabled());
    private boolean shareEnabled = true;
    /**
     * Gives the caption state for a fresh start, and also decides whether the captions toggle
     * stays in the options menu.
     */
    private boolean defaultCaptionState = false;
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct setStream call. The receiver shows the success toast only while
     * this is set, so wallpaper changes from elsewhere show no toast here.
     */
    private boolean wallpaperPending = false;
    /**
     * Overwritten in onCreate from the saved bundle or the default, before any page is built.
     */
    private boolean captionsVisible = this.defaultCaptionState;
    private CaptionHelper captionHelper = null;

    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // Clearing the flag after the toast makes one direct wallpaper set produce at most one
            // toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    protected boolean isParentReachable() {
        return parentResolver.isReachable(this, "material");
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart and passes any other style through
     * unchanged. For example, UnpinnedNoImage becomes PinnedNoImage.
     */
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        return detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage ? R.style.DetailOverrides_PinnedWithBackgroundImage : detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : detailOverridesResId;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery218512_activity_title);
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Order matters here: captionsVisible and captionHelper are set before the adapter exists,
     * because getItem passes both into every new page.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery218512_activity_title);
        if (bundle != null) {
            // When a saved bundle lacks the key, captions default to shown, not to
            // defaultCaptionState.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.defaultCaptionState;
        }
        this.captionHelper = CaptionHelper.create(this);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(this.wallpaperSetReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp page gap to pixels. At density 2.0 this gives 32 px.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            // A missing extra, or an explicit -1, leaves the pager on the item it starts at.
            if (index != -1) {
                this.pager.showItem(index, false);
            }
        }
        // Loaded again in onDelayedAdLoad into the same layout.
        AdDisplay.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperSetReceiver);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdDisplay.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    // Copies the photo asset into the app's files directory and shares it through the file provider.
    private Intent createShareIntent(int position) {
        // With sharing disabled, no file is copied and the caller gets null.
        if (!this.shareEnabled) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        String photoAssetPath = getPhotoAssetPath(position);
        // The path is empty for an out-of-range position or a blank file entry, and then the
        // method returns null without copying.
        if (photoAssetPath != "") {
            // The extension keeps its dot: "a.jpg" gives ".jpg", so the copy is named like
            // "12345.jpg" from the current time in milliseconds. Asset file names are expected to
            // contain a dot.
            String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
            long currentTimeMillis = System.currentTimeMillis();
            File file = new File(getFilesDir(), currentTimeMillis + extension);
            Uri uri;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = getAssets().open(photoAssetPath);
                byte[] buffer = new byte[1024];
                fileOutputStream = new FileOutputStream(file);
                int read;
                while (true) {
                    // Copies in 1 KB chunks and stops at the first read of 0 or -1 bytes.
                    read = inputStream.read(buffer, 0, 1024);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                // On success the streams are closed here; the catch closes them only on the
                // failure path.
                fileOutputStream.close();
                inputStream.close();
                // The authority is the package name plus ".provider", and must match the file
                // provider the app declares.
                uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                // Lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.STREAM", uri);
                return intent;
            } catch (Exception e) {
                closeQuietly(inputStream);
                closeQuietly(fileOutputStream);
            }
        }
        return null;
    }

    /**
     * Returns null when sharing is off or no intent could be built; both callers check for null
     * before starting an activity.
     */
    private Intent createShareChooser(int position) {
        if (this.shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery218512_photo_files);
        // For example, with three files, position 3 or -1 gives "", and position 1 gives
        // "Gallery218512/gallery_2/" plus the second file name.
        return (position < 0 || position >= photoFiles.length || photoFiles[position].isEmpty()) ? "" : "Gallery218512/gallery_2/" + photoFiles[position];
    }

    /**
     * Out-of-range positions are ignored, which lets callers pass position + 1 at the last page.
     * Going through instantiateItem also refreshes the fragmentRefs entry for the position.
     */
    private void updatePhotoFragment(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Applies the current caption state, without animation, to this page and the next one.
        updatePhotoFragment(position, this.captionsVisible, false);
        updatePhotoFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears pager.pendingTarget before applying the caption state to the selected page.
        this.pager.pendingTarget = null;
        updatePhotoFragment(position, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * defaultCaptionState is false and never changes, so the captions toggle is always removed
     * from this menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.defaultCaptionState) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item is added in code, not inflated, and uses R.id.share so
            // onOptionsItemSelected can route it.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // Only the current page animates the change. The other live pages switch without
                // animation, and pages built later take the new value from getItem or
                // onPageScrolled.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                updatePhotoFragment(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment photoViewerFragment;
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(i);
                    if (weakReference == null) {
                        photoViewerFragment = null;
                    } else {
                        photoViewerFragment = (PhotoViewerFragment) weakReference.get();
                    }
                    // The current page is skipped because it was already updated with animation
                    // above.
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                ensureStoragePermissionAndSetWallpaper();
                return true;
            case R.id.share:
                // Shares whatever page is showing when the item is tapped.
                Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    private void ensureStoragePermissionAndSetWallpaper() {
        // Request code 2 must match the check in onRequestPermissionsResult.
        this.storagePermissionRequestCode = 2;
        // When the permission is already granted, the wallpaper is set at once. Otherwise the
        // request result later arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button leads to the permission request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery218512_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery218512_Content.this.storagePermissionRequestCode);
                        }
                    }
                });
            } else {
                // Without a rationale, the request goes straight out with the same code 2.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
            return;
        }
        setWallpaper(this.pager.getCurrentItem());
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, which filters on the button id, so cancel only
        // dismisses the dialog.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // An empty grantResults array or a denial does nothing. The wallpaper is set for the
            // page showing when the result arrives.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(this.pager.getCurrentItem());
            }
        } else {
            // Other request codes are passed on to MivorioActivity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperSupported) {
            // Context actions are told apart by group id: 1 for wallpaper, 3 for share. Every item
            // id is 0.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        // With no current item, the event is passed on to MivorioActivity unhandled.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperSupported) {
                    ensureStoragePermissionAndSetWallpaper();
                }
                break;
            // Group 2 is accepted and reported handled, but does nothing.
            case 2:
                break;
            case 3:
                if (this.shareEnabled) {
                    Intent createShareChooser = createShareChooser(currentItem);
                    if (createShareChooser != null) {
                        startActivity(createShareChooser);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    private void setWallpaper(int position) {
        if (this.wallpaperSupported) {
            // The direct stream path runs only below Gingerbread when WallpaperHelper.useIntent is
            // false. Every other case goes through setWallpaperViaIntent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useIntent()) {
                InputStream inputStream = null;
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // finds it set and shows the success toast.
                        this.wallpaperPending = true;
                        inputStream = getResources().getAssets().open(photoAssetPath);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    } finally {
                        // Runs on both the success and the failure return, so the asset stream is
                        // always closed.
                        closeQuietly(inputStream);
                    }
                }
                return;
            }
            setWallpaperViaIntent(position);
        }
    }

    // Saves the photo to public storage and offers it to "set as" handlers; falls back to setting it directly.
    private void setWallpaperViaIntent(int position) {
        if (this.wallpaperSupported) {
            InputStream inputStream = null;
            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                Uri imageUri = prepareImageUri(position, this.wallpaperSupported);
                Uri mediaUri = getMediaStoreUri(this, new File(imageUri.getPath()));
                // A null media URI, for example when the copy failed and the file was deleted,
                // ends the wallpaper request silently.
                if (mediaUri != null) {
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants both read and write URI permission to the handler.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // When no app handles ATTACH_DATA, WallpaperHelper may take over.
                        // Otherwise this falls back to streaming the asset to WallpaperManager,
                        // the same way setWallpaper does.
                        if (WallpaperHelper.hasMissingActivityHandler()) {
                            WallpaperHelper.handleMissingActivity(this);
                            return;
                        }
                        try {
                            if (photoAssetPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    inputStream = getResources().getAssets().open(photoAssetPath);
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                    getActivityTitleForAnalytics();
                                    return;
                                } catch (IOException e2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                } finally {
                                    closeQuietly(inputStream);
                                }
                            }
                            return;
                        } catch (NullPointerException e3) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the image's media store row by its absolute path in the "_data" column and returns
     * the row's content URI. For example, row id 42 gives the images URI with "/42" appended.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        // A missing file yields null. An existing file with no row gets a new row whose URI is
        // returned, so the result does not depend on the media scan having finished.
        if (!file.exists()) {
            return null;
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
    }

    // Copies the photo asset to a new file in the public pictures folder and returns its file URI.
    private Uri prepareImageUri(int position, boolean forWallpaper) {
        Uri uri;
        File file = null;
        String photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "") {
            uri = Uri.parse(photoAssetPath);
            if (uri != null) {
                String lastPathSegment = uri.getLastPathSegment();
                // Takes the extension from the last path segment, keeping the dot: "sunset.png"
                // gives ".png".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // For wallpaper, the base name becomes "wallpaper", so repeated calls produce
                // "wallpaper.png", "wallpaper1.png" and so on through uniqueFilePath.
                if (forWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File directory;
                // On Froyo and later, the public Pictures directory comes from the platform API.
                // Earlier versions build the same layout under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory("Pictures"), File.separator + "Eminem Lyrics");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Eminem Lyrics");
                }
                // The result of mkdirs is not checked. If the directory cannot be created, the
                // copy below throws an IOException, which is logged, and no file is left.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFilePath(absolutePath, lastPathSegment, extension);
                }
                Uri fileUri;
                if (absolutePath != null) {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        // openFd fails with an IOException for assets stored compressed in the
                        // package, which leads to the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), file);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
                // The URI is returned even when the copy failed. getMediaStoreUri then finds no
                // file and returns null, which stops the intent path.
                return fileUri;
            }
        }
        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing to do
            }
        }
    }

    private static String uniqueFilePath(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the whole asset in 8 KB buffered chunks until read returns -1. Errors are printed and
     * rethrown so prepareImageUri can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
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
                    outputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Uses the "CaptionState" key, the same key that onCreate and onRestoreInstanceState read.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Set before super runs so any fragment restore that follows sees the saved state; a
            // missing key means captions are shown.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    /**
     * These lifecycle overrides only delegate to MivorioActivity.
     */
    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
}
