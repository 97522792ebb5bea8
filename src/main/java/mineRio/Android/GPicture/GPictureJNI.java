/*
 * Declares a Java binding to native image code: loading the class loads three native libraries,
 * and each method is implemented natively, taking file paths, Android Bitmaps or pixel arrays.
 */
package mineRio.Android.GPicture;

import android.graphics.Bitmap;

public class GPictureJNI {
    static {
        System.loadLibrary("skia");
        System.loadLibrary("jnigraphics");
        System.loadLibrary("gpicture");
    }

    /**
     * All methods are instance methods, so callers need a GPictureJNI object even though the class
     * holds no fields.
     */
    public native void Test();
    public native boolean RotateImageFile(String filename, int direction, int flip, String newFilename);
    public native int LoadImageWithBreak(String filename, int maxMemory, int degrees);
    public native void SetLoaddImageIndex(int index);
    public native boolean LoadImage(String filename, int step);
    public native boolean GetViewBitmap(Bitmap view, int viewLeft, int viewTop, int viewRight, int viewBottom, int srcLeft, int srcTop, int srcRight, int srcBottom);
    public native boolean SetBitmapDataFromFile(Bitmap bitmap, String fileName);
    public native int GetBitmapWidth();
    public native int GetBitmapHeight();
    public native int[] GetViewBitmapDataEX(int width, int height, int step, int transX, int transY, int scale, int resvered1, int resvered2, int resvered3, int resvered4);
    public native String GetFolderInfo(String strFolderPath);
    public native String GetFolderFileList(String strFolder);
    public native String GetFolderList(String strFolderPath, boolean isDeap);
    public native void TestBmp(Bitmap bitmap);
    public native boolean CopyBitmapData(Bitmap src_bitmap, Bitmap dst_bitmap);
    /**
     * The caller supplies the pixel array here, while GetViewBitmapDataEX returns an int array
     * instead.
     */
    public native boolean GetViewBitmapData(int[] dataPixels, int w, int h, int step, int transX, int transY, int scale, int format, int flip, int reserved1, int reserved2);
    /**
     * Accepts at most nine path and degree pairs, each passed as its own parameter, with count
     * passed alongside them.
     */
    public native int MontageLongImage(String filename, int count, int width, int gap, int quality, String path0, int degree0, String path1, int degree1, String path2, int degree2, String path3, int degree3, String path4, int degree4, String path5, int degree5, String path6, int degree6, String path7, int degree7, String path8, int degree8);
}
