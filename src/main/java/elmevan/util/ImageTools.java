package elmevan.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, scaling, clipping and JPEG encoding.
 */
public class ImageTools {

    /**
     * Only the bounds are read: outWidth and outHeight as stored in the file.
     */
    public static BitmapFactory.Options getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * As getImageSize, with width and height swapped when the EXIF orientation turns the picture
     * by 90 or 270 degrees.
     */
    public static BitmapFactory.Options getImageSizeAppliedRoate(String path) {
        BitmapFactory.Options options = getImageSize(path);
        int degree = readRotateDegree(path);
        if (degree == 90 || degree == 270) {
            int width = options.outWidth;
            options.outWidth = options.outHeight;
            options.outHeight = width;
        }
        return options;
    }

    public static Bitmap decodeFile(String path, int maxWidthOrHeight, Context context) {
        return decodeFile(path, maxWidthOrHeight, context, Bitmap.Config.RGB_565);
    }

    /**
     * Decodes the file turned upright by its EXIF orientation, with the longer side at most
     * maxWidthOrHeight. For example, a 4000x3000 file with 1920 gives 1920x1440. Returns null when
     * the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int maxWidthOrHeight, Context context, Bitmap.Config config) {
        BitmapFactory.Options options = getImageSize(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        // A power-of-two sample size first keeps the decoded bitmap small; the exact size comes from
        // the scale below.
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= maxWidthOrHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        if (bm == null) {
            return null;
        }
        int degree = readRotateDegree(path);
        float rate = rate(bm.getWidth(), bm.getHeight(), maxWidthOrHeight);
        if (rate >= 1 && degree == 0) {
            return bm;
        }
        Matrix matrix = new Matrix();
        if (rate < 1) {
            matrix.postScale(rate, rate);
        }
        matrix.postRotate(degree);
        Bitmap result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        if (result != bm) {
            bm.recycle();
        }
        return result;
    }

    /**
     * Decodes the whole file at its stored size.
     */
    public static Bitmap decodeSourceFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    /**
     * Rate that fits the longer side to maxSize. For example, 1440x720 with 720 gives 0.5.
     */
    public static float rate(int width, int height, float maxSize) {
        return maxSize / Math.max(width, height);
    }

    public static Bitmap scale(Bitmap bm, float rate) {
        return scale(bm, Math.round(bm.getWidth() * rate), Math.round(bm.getHeight() * rate));
    }

    public static Bitmap scale(Bitmap bm, int width, int height) {
        return Bitmap.createScaledBitmap(bm, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * Square of the shorter side, cut from the middle when center is true, otherwise from the
     * top left corner.
     */
    public static Bitmap clip2square(Bitmap bm, boolean center) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int size = Math.min(width, height);
        int x = center ? (width - size) / 2 : 0;
        int y = center ? (height - size) / 2 : 0;
        return Bitmap.createBitmap(bm, x, y, size, size);
    }

    /**
     * JPEG bytes, starting at quality and lowering it by 10 while the result is larger than
     * maxBytes, down to 10.
     */
    public static byte[] toBytes(Bitmap bm, int quality, long maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * Writes the bitmap as a JPEG of at most maxBytes (as toBytes) to path, creating its folder.
     * Returns false when the file cannot be written.
     */
    public static boolean save(Bitmap bm, String path, long maxBytes) throws IOException {
        byte[] bytes = toBytes(bm, 100, maxBytes);
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * EXIF latitude and longitude as {latitude, longitude}; null when the file has none.
     */
    public static float[] readGeoInfo(String path) {
        try {
            float[] latLong = new float[2];
            if (new ExifInterface(path).getLatLong(latLong)) {
                return latLong;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int readRotateDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
