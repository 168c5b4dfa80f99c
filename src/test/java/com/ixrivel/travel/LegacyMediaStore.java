package com.ixrivel.travel;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * A stand-in for the phone's media store as a legacy (target 23) app sees it: Robolectric's own
 * media store (FakeMediaProvider), which refuses a file's path (_data) as the phone does for apps
 * targeting Android 11 and later, except that an insert keeps the path it is given and, for a path
 * it already holds, updates that row, as the phone's store does.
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
