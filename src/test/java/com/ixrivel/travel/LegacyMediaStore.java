package com.ixrivel.travel;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * A stand-in for the phone's media store as a legacy (target 23) app sees it: Robolectric's own
 * media store (FakeMediaProvider), which refuses a file's path (_data) as the phone does for apps
 * targeting Android 11 and later, except that an insert keeps the path it is given and, for a path
 * it already holds, updates that row, and that a file's scan (MediaStore.scanFile) answers the
 * file's row, as the phone's store does.
 */
public class LegacyMediaStore extends ContentProvider {

    private final ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            return store.insert(uri, values);
        }
        ContentValues rest = new ContentValues(values);
        rest.remove(MediaStore.MediaColumns.DATA);
        Cursor held = store.query(uri, new String[]{BaseColumns._ID}, MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null);
        Uri row = held.moveToFirst() ? ContentUris.withAppendedId(uri, held.getLong(0)) : store.insert(uri, rest);
        held.close();
        rest.put(MediaStore.MediaColumns.DATA, path);
        store.update(row, rest, null, null);
        return row;
    }

    /**
     * The scan that Android asks for a file:// EXTRA_OUTPUT of a camera intent (MediaStore.scanFile):
     * the file's row, which the phone's store answers and the wrapped one does not.
     */
    @Override
    public Bundle call(String authority, String method, String arg, Bundle extras) {
        if (!MediaStore.SCAN_FILE_CALL.equals(method)) {
            return store.call(authority, method, arg, extras);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), values));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return store.openFile(uri, mode);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return store.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return store.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return store.update(uri, values, selection, selectionArgs);
    }
}
