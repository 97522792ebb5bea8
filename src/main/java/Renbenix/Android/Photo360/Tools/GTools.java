package Renbenix.Android.Photo360.Tools;

import Renbenix.Android.Photo360.Data.TAlbumThumbsInfo;
import Renbenix.Android.Photo360.Data.TFilesTimeInfo;
import Renbenix.Android.Photo360.Data.TImageTagDB;
import Renbenix.Android.Photo360.Data.TSetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mineRio.Android.GPicture.GPictureJNI;

/**
 * Objects shared by the screens and helpers for file names, Exif and the thumbnail cache.
 * Cache files mirror the original's full path under _ThumbPathString, e.g. /sdcard/DCIM/a.jpg
 * has the grid thumb _ThumbPathString + "/sdcard/DCIM/a.jpg_p.jpg", the screen-size thumb
 * _ThumbPathString + "/sdcard/DCIM/a.jpg_s.jpg" and its folder's cover
 * _ThumbPathString + "/sdcard/DCIM/cover_p.jpg".
 */
public class GTools {

	public static TSetting mSetting;
	public static TImageTagDB mImageTagDB;
	public static TFilesTimeInfo mFilesTimeInfo;
	public static GPictureJNI mGPictureJNI;
	// The image list of the open album, shared by the thumbs screen and the viewer.
	public static TAlbumThumbsInfo mAlbumThumbsInfo;

	// Root of the thumbnail cache, with no trailing "/".
	public static String _ThumbPathString = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/PT360/.thumbs";

	public static String loadString(Context context, int resId) {
		return context.getString(resId);
	}

	public static boolean FileExists(String fileName) {
		return new File(fileName).exists();
	}

	/**
	 * The folder part with its trailing "/": "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/".
	 */
	public static String getExtractFilePath(String fileName) {
		return fileName.substring(0, fileName.lastIndexOf("/") + 1);
	}

	/**
	 * The last folder name: "/sdcard/DCIM" and "/sdcard/DCIM/" both give "DCIM".
	 */
	public static String getExtractLastLevelDir(String dir) {
		String path = dir;
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * Degrees the decoded image must turn clockwise to stand upright, from its Exif orientation;
	 * 0 when the file has none or cannot be read.
	 */
	public static int getNeedRotateFromFile(String fileName) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(fileName);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			GLog.e("getNeedRotateFromFile: " + e);
		}
		return degree;
	}

	/**
	 * Album cover of the image's folder; SaveImage builds the same name when it renews a cover.
	 */
	public static String getP360CoverFile(String imgFileName) {
		return _ThumbPathString + getExtractFilePath(imgFileName) + "cover_p.jpg";
	}

	// Grid thumb of one image.
	public static String getP360ThumbFileFromOrgFileName(String orgFileName) {
		return _ThumbPathString + orgFileName + "_p.jpg";
	}

	// Screen-size copy of one image.
	public static String getThumbFileFromOrgFileName(String orgFileName) {
		return _ThumbPathString + orgFileName + "_s.jpg";
	}

	/**
	 * True for a hidden folder: one whose path has a segment starting with "." or which holds a
	 * .nomedia file.
	 */
	public static boolean getPathIsInvisible(String dir) {
		return dir.contains("/.") || new File(dir, ".nomedia").exists();
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Writes bmp as a JPEG of the given quality; false if the file could not be written.
	 */
	public static boolean saveBitmapToFile(Bitmap bmp, String fileName, int quality) {
		boolean bOK = false;
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			bOK = bmp.compress(CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			GLog.e("saveBitmapToFile: " + e);
		}
		return bOK;
	}
}
