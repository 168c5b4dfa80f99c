package com.ixrivel.travel;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * A plain stand-in for the phone's camera app (a device), which answers the intents the app starts
 * without naming an activity: a picture taken (ACTION_IMAGE_CAPTURE) is a plain 640x480 shot of one
 * colour written to EXTRA_OUTPUT; a crop (com.android.camera.action.CROP) is the middle square of
 * the picture given, at outputX by outputY, written to "output". Either answers RESULT_OK, or
 * RESULT_CANCELED for a picture it can't read.
 */
public final class CameraApp {

    private static final String ACTION_CROP = "com.android.camera.action.CROP";

    static boolean answers(Intent intent) {
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || ACTION_CROP.equals(intent.getAction());
    }

    public static Instrumentation.ActivityResult answer(Intent intent) {
        ContentResolver resolver = AppRunner.app().getContentResolver();
        try {
            Bitmap picture;
            Uri output;
            if (ACTION_CROP.equals(intent.getAction())) {
                InputStream in = resolver.openInputStream(intent.getData());
                Bitmap given = BitmapFactory.decodeStream(in);
                in.close();
                int side = Math.min(given.getWidth(), given.getHeight());
                picture = Bitmap.createScaledBitmap(Bitmap.createBitmap(given, (given.getWidth() - side) / 2,
                        (given.getHeight() - side) / 2, side, side), intent.getIntExtra("outputX", side), intent.getIntExtra("outputY", side), true);
                output = intent.getParcelableExtra("output");
            } else {
                picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.rgb(0x34, 0x98, 0xDB));
                output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            }
            OutputStream out = resolver.openOutputStream(output);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
        } catch (FileNotFoundException e) {
            // a picture it can't read: the crop gives up, as a phone's does
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
