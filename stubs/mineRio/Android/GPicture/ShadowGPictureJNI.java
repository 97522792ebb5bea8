/*
 * Stand-in for the native side of GPictureJNI: the libraries skia, jnigraphics and gpicture that
 * its static block loads, which can't be had on the JVM. A Robolectric shadow (registered in
 * robolectric.properties) that does their work in Java with android.graphics: folder scans, the
 * loaded-image slot, file rotation and the long-image montage. Only the natives the app calls.
 */
package mineRio.Android.GPicture;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import Renbenix.Android.Photo360.Data.DataAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

@Implements(value = GPictureJNI.class, isInAndroidSdk = false)
public class ShadowGPictureJNI {
	// a constant, not an array: the class is in an instrumented package and must not get a
	// static initializer of its own
	private static final String IMAGE_NAME = ".+\\.(jpg|jpeg|png|bmp|gif)";

	// the loaded-image slot and the index of the load in progress (-1 = none)
	private Bitmap image;
	private volatile int loadIndex = -1;

	@Implementation
	protected static void __staticInitializer__() {
		// the libraries are not loaded: this class does their work
	}

	/** Recursive scan: ';'-joined absolute folders that hold images; hidden ones only if asked. */
	@Implementation
	protected String GetFolderList(String strFolderPath, boolean isDeap) {
		StringBuilder sb = new StringBuilder();
		addFolders(new File(strFolderPath), isDeap, sb);
		return sb.toString();
	}

	/** "count=N;filename=<newest image>;filesize=<its bytes>" for the images in the folder. */
	@Implementation
	protected String GetFolderInfo(String strFolderPath) {
		File[] images = listImages(new File(strFolderPath));
		File cover = null;
		for (File f : images) {
			if (cover == null || f.lastModified() > cover.lastModified())
				cover = f;
		}
		if (cover == null)
			return DataAdapter._Key_JNI_FILECOUNT + "=0";
		return DataAdapter._Key_JNI_FILECOUNT + "=" + images.length + ";"
				+ DataAdapter._Key_JNI_FILENAME + "=" + cover.getAbsolutePath() + ";"
				+ DataAdapter._Key_JNI_FILESIZE + "=" + cover.length();
	}

	/** '|'-joined bare names of the images in the folder. */
	@Implementation
	protected String GetFolderFileList(String strFolder) {
		StringBuilder sb = new StringBuilder();
		for (File f : listImages(new File(strFolder))) {
			if (sb.length() > 0)
				sb.append('|');
			sb.append(f.getName());
		}
		return sb.toString();
	}

	/** Selects the load in progress; a load whose index changes meanwhile is broken off. */
	@Implementation
	protected void SetLoaddImageIndex(int index) {
		loadIndex = index;
	}

	/** Decodes the file at full size into the slot, turned by degrees clockwise: 0 ok, -1 fail. */
	@Implementation
	protected int LoadImageWithBreak(String filename, int maxMemory, int degrees) {
		int index = loadIndex;
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		if (bitmap == null || index != loadIndex) {
			image = null;
			return -1;
		}
		image = transform(bitmap, degrees, 0);
		return 0;
	}

	@Implementation
	protected int GetBitmapWidth() {
		return image == null ? 0 : image.getWidth();
	}

	@Implementation
	protected int GetBitmapHeight() {
		return image == null ? 0 : image.getHeight();
	}

	/**
	 * Draws the source rect of the slot image scaled into the view rect of view; parts of the
	 * view rect that the image does not cover are cleared.
	 */
	@Implementation
	protected boolean GetViewBitmap(Bitmap view, int viewLeft, int viewTop, int viewRight,
			int viewBottom, int srcLeft, int srcTop, int srcRight, int srcBottom) {
		if (image == null)
			return false;
		Canvas canvas = new Canvas(view);
		canvas.clipRect(viewLeft, viewTop, viewRight, viewBottom);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Matrix matrix = new Matrix();
		if (matrix.setRectToRect(new RectF(srcLeft, srcTop, srcRight, srcBottom),
				new RectF(viewLeft, viewTop, viewRight, viewBottom), Matrix.ScaleToFit.FILL))
			canvas.drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return true;
	}

	/**
	 * Writes filename turned by direction degrees clockwise and flipped (1 left-right, 2
	 * top-bottom) to newFilename, as PNG if that name ends ".png", else JPEG.
	 */
	@Implementation
	protected boolean RotateImageFile(String filename, int direction, int flip, String newFilename) {
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		if (bitmap == null)
			return false;
		bitmap = transform(bitmap, direction, flip);
		boolean png = newFilename.toLowerCase().endsWith(".png");
		return write(bitmap, newFilename, png ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG, 90);
	}

	/**
	 * Stacks the first count photos, each turned by its degrees, at width pixels wide with gap
	 * pixels of white between them, into one JPEG of the given quality. Returns its height, 0
	 * when nothing was written.
	 */
	@Implementation
	protected int MontageLongImage(String filename, int count, int width, int gap, int quality,
			String path0, int degree0, String path1, int degree1, String path2, int degree2,
			String path3, int degree3, String path4, int degree4, String path5, int degree5,
			String path6, int degree6, String path7, int degree7, String path8, int degree8) {
		String[] paths = { path0, path1, path2, path3, path4, path5, path6, path7, path8 };
		int[] degrees = { degree0, degree1, degree2, degree3, degree4, degree5, degree6, degree7,
				degree8 };
		List<Bitmap> parts = new ArrayList<Bitmap>();
		int height = 0;
		for (int i = 0; i < count && i < paths.length; i++) {
			Bitmap bitmap = paths[i] == null ? null : BitmapFactory.decodeFile(paths[i]);
			if (bitmap == null)
				continue;
			bitmap = transform(bitmap, degrees[i], 0);
			Bitmap part = Bitmap.createScaledBitmap(bitmap, width,
					Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
			height += (parts.isEmpty() ? 0 : gap) + part.getHeight();
			parts.add(part);
		}
		if (parts.isEmpty())
			return 0;
		Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(strip);
		canvas.drawColor(Color.WHITE);
		int top = 0;
		for (Bitmap part : parts) {
			canvas.drawBitmap(part, 0, top, null);
			top += part.getHeight() + gap;
		}
		return write(strip, filename, Bitmap.CompressFormat.JPEG, quality) ? height : 0;
	}

	private static void addFolders(File dir, boolean withHidden, StringBuilder sb) {
		if (!withHidden && (dir.getName().startsWith(".") || new File(dir, ".nomedia").exists()))
			return;
		if (listImages(dir).length > 0) {
			if (sb.length() > 0)
				sb.append(';');
			sb.append(dir.getAbsolutePath());
		}
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory())
				addFolders(f, withHidden, sb);
		}
	}

	private static File[] listImages(File dir) {
		List<File> images = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().matches(IMAGE_NAME))
					images.add(f);
			}
		}
		return images.toArray(new File[images.size()]);
	}

	private static Bitmap transform(Bitmap bitmap, int degrees, int flip) {
		if (degrees % 360 == 0 && flip == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		if (flip == 1)
			matrix.postScale(-1, 1);
		else if (flip == 2)
			matrix.postScale(1, -1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static boolean write(Bitmap bitmap, String filename, Bitmap.CompressFormat format,
			int quality) {
		try {
			FileOutputStream out = new FileOutputStream(filename);
			boolean ok = bitmap.compress(format, quality, out);
			out.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}
}
