/*
 * Drives the photo screen in Robolectric, started as the app starts it. The index extra picks the
 * first page, the title shows with the caption hidden, and Glide's bitmap is ARGB_8888. Sharing
 * from the options menu and the context menu goes through a chooser with a provider URI. Setting a
 * wallpaper asks for storage, saves the photo to MediaStore and opens an ATTACH_DATA chooser; with
 * no app for that, the screen sets the wallpaper itself or opens the system picker. The caption's
 * hidden state must survive recreation.
 */
package com.mivorio.dev821064.app1036245;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo screen, started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * setup() takes the activity through create, start, resume and visible, and idling the main
     * looper then runs the work those steps posted.
     */
    private static Gallery218512_Content start(Intent intent) {
        Gallery218512_Content activity = Robolectric.buildActivity(Gallery218512_Content.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent nextStarted() {
        // Pops the next intent the app started, or null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View page(Gallery218512_Content activity) {
        // Asks the pager's adapter for the fragment at the current item and returns that
        // fragment's view.
        return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, activity.pager.getCurrentItem())).getView();
    }

    @Test
    public void opensOnThePhotoOfTheIndexWithItsTitleAndHiddenCaption() throws Exception {
        Gallery218512_Content activity = start(new Intent().putExtra("index_position", 2));
        assertEquals(2, activity.pager.getCurrentItem());
        // null shows that the activity cleared the target once the page was selected.
        assertNull(activity.pager.pendingTarget);
        View page = page(activity);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        TextView caption = (TextView) page.findViewById(R.id.caption);
        assertEquals("A blue photo", caption.getText().toString());
        assertEquals(View.GONE, caption.getVisibility());
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Glide decodes off the main thread, so this waits up to 250 rounds of 20 ms, about 5
        // seconds, and idles the looper each round so the result is delivered.
        for (int i = 0; i < 250 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // GlideConfiguration asks for ARGB_8888 where Glide 3 would take RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());

        // Without an intent, the pager opens on the first photo.
        assertEquals(0, start(null).pager.getCurrentItem());
    }

    private static Intent chosen(Intent chooser, String action) {
        // Unwraps a chooser: checks the chooser's action, then checks and returns the wrapped
        // intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static byte[] photoBytes(int index) throws IOException {
        // Indexes are 0-based and file names 1-based, so index 1 reads photo_2.jpg.
        return read(RuntimeEnvironment.getApplication().getAssets().open("Gallery218512/gallery_2/photo_" + (index + 1) + ".jpg"));
    }

    private static android.app.AlertDialog openContextMenu(Gallery218512_Content activity) {
        // The long press must be handled, and the context menu is then read back as the latest
        // dialog.
        assertTrue(page(activity).findViewById(R.id.photo).performLongClick());
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(android.app.AlertDialog menu, int index) {
        shadowOf(menu).clickOnItem(index);
        // Idling runs what the click posted before the test looks at the started intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharesFromTheMenuAndTheContextMenu() throws Exception {
        Gallery218512_Content activity = start(new Intent().putExtra("index_position", 1));
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = chosen(nextStarted(), Intent.ACTION_SEND);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream comes from the app's file provider authority and must read back the
        // same bytes as the asset.
        assertEquals("com.mivorio.dev821064.app1036245.provider", uri.getAuthority());
        assertArrayEquals(photoBytes(1), read(activity.getContentResolver().openInputStream(uri)));

        android.app.AlertDialog menu = openContextMenu(activity);
        ListAdapter items = menu.getListView().getAdapter();
        // The two items come in this order, so item 1 below is share, and item 0 later is set as
        // wallpaper.
        assertEquals(2, items.getCount());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), items.getItem(0).toString());
        assertEquals(activity.getString(R.string.photo_context_menu_share), items.getItem(1).toString());
        click(menu, 1);
        send = chosen(nextStarted(), Intent.ACTION_SEND);
        uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(photoBytes(1), read(activity.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void setsTheWallpaperThroughTheChooserOnceStorageIsGranted() throws Exception {
        Gallery218512_Content activity = start(new Intent().putExtra("index_position", 2));
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 marks the storage request. Robolectric also records the request as a
        // started activity, which has to be popped before the chooser can be seen.
        assertEquals(2, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());

        // A denied result must start nothing.
        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted());

        // The grant is also set in the shadow, so a permission check made while handling the
        // result passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent attach = chosen(nextStarted(), Intent.ACTION_ATTACH_DATA);
        // Dropping the trailing row id, as in .../images/media/42, leaves the images collection
        // URI that the photo was inserted into.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), attach.getData().toString().replaceAll("/\\d+$", ""));
        // Exactly one file is saved under the public Pictures directory, and it holds the bytes of
        // photo index 2.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "Eminem Lyrics").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(photoBytes(2), read(new FileInputStream(saved[0])));

        // With the permission granted, the context menu's wallpaper item reaches the same chooser.
        click(openContextMenu(activity), 0);
        chosen(nextStarted(), Intent.ACTION_ATTACH_DATA);
    }

    @Test
    public void withoutAnAttachDataAppItSetsTheWallpaperItselfOrOpensThePicker() throws Exception {
        Gallery218512_Content activity = start(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From here on, an intent that no activity resolves fails, so nothing is started and the
        // screen must set the system wallpaper bitmap itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertNull(nextStarted());
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two WALLPAPER_CHANGED broadcasts must still give a single success toast.
        for (int i = 0; i < 2; i++) {
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // Once an activity resolves ACTION_SET_WALLPAPER, the same menu item starts that intent
        // instead.
        ComponentName picker = new ComponentName("android", "android.WallpaperPicker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, nextStarted().getAction());
    }

    @Test
    public void theCaptionStateSurvivesRecreation() {
        ActivityController<Gallery218512_Content> controller = Robolectric.buildActivity(Gallery218512_Content.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, the rebuilt page must still show its caption as GONE.
        assertEquals(View.GONE, page(controller.get()).findViewById(R.id.caption).getVisibility());
    }
}
