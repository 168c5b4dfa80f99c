/*
 * Static, stateless helpers for photos. They re-encode an image as JPEG at a quality chosen from
 * its file size, scale a bitmap down by its longer side, read EXIF GPS tags into a signed decimal
 * LatLng, and open a POI or destination page from a location type string. getPhotoLocation relies
 * on the private rational parser to turn degree, minute and second fractions into one number.
 */
package com.ixrivel.travel.shine.wanfa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.easemob.util.LatLng;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;

import elmevan.util.ImageTools;

import java.io.File;
import java.io.FileOutputStream;

public class ShineUtil {
	/**
	 * Equals 1680 and is passed to ImageTools.decodeFile together with the source path.
	 */
	private static final int MAX_LENGTH = 280*6;

	public static boolean compressImage(Context context, String source, String targetFile) {
		try {
			File file = new File(source);
			long size = file.length();
			int quality = 100;
			// Quality follows the source size in bytes: above 600000 gives 70, above 450000 gives
			// 80, and anything else gives 100. A 500000-byte file is written at 80.
			if (size > 600000) {
				quality = 70;
			} else if (size > 450000) {
				quality = 80;
			}
			Bitmap bm = ImageTools.decodeFile(source, MAX_LENGTH, context, Bitmap.Config.ARGB_8888);
			FileOutputStream fout = new FileOutputStream(targetFile);
			try {
				// The bitmap is recycled after compressing. The stream is closed in finally even
				// if compress throws, and any exception makes the method return false.
				bm.compress(Bitmap.CompressFormat.JPEG, quality, fout);
				bm.recycle();
				fout.flush();
			} finally {
				fout.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static Bitmap resizeBitmap(Bitmap bitmap, int max) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// Only the longer side is compared. A 3360x2000 bitmap with max 1680 gets ratio 0.5 and
		// becomes 1680x1000. A side exactly equal to max still goes through createBitmap at ratio
		// 1.
		int length = w > h ? w : h;
		if (length >= max) {
			float radio = (float) max / (float) length;
			Matrix matrix = new Matrix();
			matrix.postScale(radio, radio);

			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			// The input bitmap is recycled whenever a scaled copy is returned, so only the
			// returned bitmap is usable afterwards.
			bitmap.recycle();
			return resizeBmp;
		}
		return bitmap;
	}

	/**
	 * 获取照片的位置信息
	 *
	 * @param imagePath
	 * @return LatLng
	 */
	public static LatLng getPhotoLocation(String imagePath) {
		String DateTime = null;
		String strLatitude = null;
		String strLongitude = null;
		String strLatitudeRef = null;
		String strLongitudeRef = null;
		String Make = null;
		String Model = null;
		try {
			ExifInterface exifInterface = new ExifInterface(imagePath);
			DateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);// 拍摄时间
			Make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);// 设备品牌
			Model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);// 设备型号
			strLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);// 获取纬度信息
			strLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);// 获取经度信息
			strLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);// 纬度参考
			strLongitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);// 经度参考
			// All four GPS tags must be present. Otherwise, or when parsing throws, null is
			// returned.
			if ((strLatitude != null) && (strLatitudeRef != null) && (strLongitude != null) && (strLongitudeRef != null)) {
				// 经纬度转换成正常可识别或解析的
				float f_lat = convertRationalLatLonToFloat(strLatitude, strLatitudeRef);
				float f_lon = convertRationalLatLonToFloat(strLongitude, strLongitudeRef);
				return new LatLng(f_lat, f_lon);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses three comma-separated fractions for degrees, minutes and seconds. For
	 * "30/1,15/1,3600/100" with ref S the result is 30 + 15/60 + 36/3600 = 30.26, returned as
	 * -30.26. Fewer than three parts throws, which getPhotoLocation turns into null.
	 */
	private static float convertRationalLatLonToFloat(String rationalString, String ref) {
		String[] parts = rationalString.split(",");

		String[] pair;
		pair = parts[0].split("/");
		double degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

		pair = parts[1].split("/");
		double minutes = Double.parseDouble((pair[0].trim())) / Double.parseDouble(pair[1].trim());

		pair = parts[2].split("/");
		double seconds = Double.parseDouble((pair[0].trim())) / Double.parseDouble(pair[1].trim());

		double result = degrees + (minutes / 60) + (seconds / 3600);
		if ((ref.equals("S") || (ref.equals("W")))) {
			return (float) -result;
		}
		return (float) result;
	}

	/**
	 * The id goes in the first DestinationActivity argument for country and in the second for
	 * city. Unknown or null types do nothing.
	 */
	public static void jumpToLoc(Context context, String locationType, int locationId) {
		if ("poi".equals(locationType)) {
			PoiDetailActivity.start(context, locationId, 1);
		} else if ("city".equals(locationType)) {
			DestinationActivity.start(context, 0, locationId);
		} else if ("country".equals(locationType)) {
			DestinationActivity.start(context, locationId, 0);
		}
	}
}
