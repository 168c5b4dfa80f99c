package com.ixrivel.travel;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;

/**
 * A plain stand-in for the phone's gallery app (another program of the phone), which answers the
 * picture pick the app starts without naming an activity (ACTION_PICK of image/*): the newest
 * picture of the media store whose file is there, as its content address with RESULT_OK, or
 * RESULT_CANCELED when the store holds none.
 */
final class GalleryApp {

    static boolean answers(Intent intent) {
        return Intent.ACTION_PICK.equals(intent.getAction()) && "image/*".equals(intent.getType());
    }

    static ActivityResult answer() {
        Cursor pictures = AppRunner.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA}, null, null, BaseColumns._ID + " DESC");
        Intent picked = null;
        while (picked == null && pictures.moveToNext()) {
            // a row whose file is gone shows no picture
            if (new File(pictures.getString(1)).exists()) {
                picked = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.getLong(0)));
            }
        }
        pictures.close();
        return new ActivityResult(picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
    }
}
