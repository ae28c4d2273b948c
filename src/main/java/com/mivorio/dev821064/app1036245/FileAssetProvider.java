/*
 * Serves bundled asset files through content URIs whose path, minus its leading slash, names the
 * asset. query opens the asset only to read its length, then returns a one-row cursor whose
 * display name and data columns both hold the URI's last path segment. openAssetFile and
 * openTypedAssetFile hand the opened descriptor itself to the caller. All three share the
 * AssetManager cached in onCreate. Every entry is reported as image/jpeg whatever its contents,
 * and the write operations change nothing.
 */
package com.mivorio.dev821064.app1036245;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Read-only provider that serves files from the app's assets, reporting them as JPEG images.
 */
public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate and read by query and the open methods, which rely on onCreate having run
     * first.
     */
    private AssetManager assets;

    @Override
    public boolean onCreate()
    {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        // Fixed type for every URI, matching the MIME column that query reports.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        long file_size = 0;
        // Drops the leading slash, so a URI path of /img/a.jpg becomes the asset path img/a.jpg.
        String path = uri.getPath().substring( 1 );
        if ( path != null ) {
            try {
                AssetFileDescriptor afd = assets.openFd( path );
                if( afd != null ) {
                    // Stays 0 if openFd throws, which leaves the size column out below.
                    file_size = afd.getLength();
                    try {
                        // Only the length is needed, so the descriptor is closed at once; a close
                        // failure is ignored because the length is already read.
                        afd.close();
                    } catch (IOException e) {
                    }
                }

            }
            catch (IOException e) {
            }
        }

        // The size column is only reported when the asset's length is known
        String[] columns;
        // A genuine length of 0 also takes this branch, so an empty asset is reported without a
        // size.
        if( file_size == 0 ) {
            columns = new String[]{ OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Images.Media.DATA };
        } else {
            columns = new String[]{ OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Images.Media.DATA };
        }

        MatrixCursor cursor = new MatrixCursor( columns );

        if( file_size == 0) {
            // Display name and data both use the last path segment, so for img/a.jpg both are
            // a.jpg.
            cursor.addRow( new Object[]{ uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() } );
        } else {
            cursor.addRow( new Object[]{ uri.getLastPathSegment(), file_size, "image/jpeg", uri.getLastPathSegment() } );
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile (Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().substring( 1 );
        if ( path == null ) {
            throw new FileNotFoundException( unableToOpenMessage(uri) );
        }
        AssetFileDescriptor afd;
        try {
            // The caller receives the open descriptor and is responsible for closing it.
            afd = assets.openFd( path );
        }
        catch (IOException e) {
            // Any IOException, such as a missing asset, becomes a FileNotFoundException whose
            // message includes the URI.
            throw new FileNotFoundException( unableToOpenMessage(uri) );
        }
        return afd;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile( Uri uri, String mimeTypeFilter, Bundle opts ) throws FileNotFoundException{
        // Same lookup as openAssetFile; mimeTypeFilter and opts are not consulted.
        String path = uri.getPath().substring( 1 );
        if ( path == null ) {
            throw new FileNotFoundException( unableToOpenMessage(uri) );
        }
        AssetFileDescriptor afd;
        try {
            afd = assets.openFd( path );
        }
        catch (IOException e) {
            throw new FileNotFoundException( unableToOpenMessage(uri) );
        }
        return afd;
    }

    private static String unableToOpenMessage( final Uri uri ) {
        // Formats a string resource with the URI as its argument.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
