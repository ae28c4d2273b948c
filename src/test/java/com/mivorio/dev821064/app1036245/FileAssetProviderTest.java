/*
 * Checks the asset content provider through the ContentResolver. A known photo must report its
 * name, size and JPEG type in one query row and open to the same bytes as the asset read directly.
 * A path with no asset must fail to open with the app's message, and its row must have no size.
 */
package com.mivorio.dev821064.app1036245;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The read-only provider over the app's assets, reached through the app's ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * Everything after this base is taken as the asset path.
     */
    private static final String BASE = "content://com.mivorio.dev821064.app1036245.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static byte[] read(AssetFileDescriptor descriptor) throws IOException {
        try (InputStream in = descriptor.createInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void servesAPhotoWithItsNameSizeAndType() throws Exception {
        Uri uri = Uri.parse(BASE + "Gallery218512/gallery_2/photo_2.jpg");
        byte[] photo;
        // The expected bytes come straight from AssetManager, so the provider's output is compared
        // with the asset itself.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Gallery218512/gallery_2/photo_2.jpg")) {
            photo = in.readAllBytes();
        }
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            // Columns 2 and 3 are read by position, so this pins the column order: MIME type
            // third, file name fourth.
            assertEquals("image/jpeg", cursor.getString(2));
            assertEquals("photo_2.jpg", cursor.getString(3));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        assertArrayEquals(photo, read(resolver.openAssetFileDescriptor(uri, "r")));
        assertArrayEquals(photo, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null)));
    }

    @Test
    public void aPathThatIsNoAssetIsNotFoundAndHasNoSize() throws Exception {
        Uri uri = Uri.parse(BASE + "Gallery218512/missing.jpg");
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message is the unable_to_open_file string formatted with the requested URI.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The size column is left out for a missing asset, yet the display name is still the
            // last path segment.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
    }
}
