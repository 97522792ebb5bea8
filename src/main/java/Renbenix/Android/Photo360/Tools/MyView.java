/*
 * A custom View that holds the image being edited and paints it scaled and placed on screen. The
 * working bitmap disposeMap and a second bitmap disposeTemp live in static fields, so every
 * instance shares them. Loading methods decode a file path with downsampling. adjust and middle
 * then set myScale and positionX/positionY, which onDraw applies. Editing methods swap in new
 * bitmaps: native preview processing via readyImage and then opretionImage or opretionEffectImage,
 * frames tiled from asset pieces, textures, oval blur, rotation and flips. In part-touch mode a
 * finger stroke erases pixels from a copy, and a background thread composes the result.
 */
package Renbenix.Android.Photo360.Tools;

import Renbenix.Android.Photo360.PhotoshopActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import mineRio.Android.GPhoto.GPhotoJNI;

@SuppressWarnings({ "serial", "unused" })
public class MyView extends View {
	// Used to build the SaveImage helper and to show the progress dialog in onTouchEvent.
	public Context context;
	Paint paint;
	private Path myPath;
	public String path;
	public String orgPath;
	public Canvas myCanvas;
	public Canvas partCanvas;

	// File path of the effect image, loaded with setPath in the part-touch flow and in
	// setImageForAlpha.
	public String effectMode;

	float unit;
	// top_l through right_b are written by frameImage as the start and end coordinates of each
	// edge's run of tiles.
	float top_l;
	float top_r;
	float bottom_l;
	float bottom_r;
	float left_t;
	float left_b;
	float right_t;
	float right_b;

	// Four corner pieces and four edge tiles decoded from assets by frameImage and recycled by
	// clear.
	Bitmap frameLt;
	Bitmap frameRt;
	Bitmap frameLb;
	Bitmap frameRb;
	Bitmap frameUtilT;
	Bitmap frameUtilW;
	Bitmap frameUtilL;
	Bitmap frameUtilR;

	GPhotoJNI gPhoto;
	private GTools tool;
	// Upper bound, in pixels, on each side of the bitmap returned by scaleBitmap.
	private static final int CHOOSE_SIZE = 800;
	// Pixel count at or above which scaleBitmapForPixel shrinks a bitmap.
	private static final int CHOOSE_PIXEL = 500000;

	// isPlaying stays true from stroke start until the background work finishes. canEffectPart
	// blocks a new stroke during that time; the UI callback resets both.
	private boolean isPlaying = false;
	private boolean canEffectPart = true;
	// When true, onDraw paints disposeTemp in place of disposeMap; operateImage sets it once a
	// stroke moves.
	public boolean isPartEffect;
	// Enables the stroke-erasing branch of onTouchEvent.
	public boolean isPartTouch;

	int x;
	int y;

	public int areaWidth;
	public int areaHeight;
	int originalWidth;
	int originalHeight;
	int mapWidth;
	int mapHeight;
	int startX;
	int startY;
	int touchCount;
	boolean isZoom;

	// These statics are shared by all MyView instances. positionX/positionY are screen-pixel
	// offsets, and myScale is the draw scale that adjust computes.
	public static int tempAlpha;
	// Sample size computed in getBitmap; it is reset to 1 after each decode.
	public static int scale = 0;
	public static int changeX;
	public static int changeY;
	public static int positionX;
	public static int positionY;
	public static float myScale = 1.0f;
	public static float initScale;

	float touchX;
	float touchY;

	float oldDist;
	float newDist;
	private float frameScale;
	PointF mid = new PointF();
	int screenWidth;
	int screenHeight;

	// 0 before API level 5 (Eclair), 1 before level 8 (Froyo), 2 from then on.
	public int mulTouch;

	// When true, onDraw first paints disposeTemp unscaled at full opacity, and a touch down hides
	// the main image by zeroing alpha until touch up.
	public static boolean effect = false;
	public static int alpha = 255;
	// Shared bitmaps: disposeMap is the working image, disposeTemp the overlay or composite, and
	// effectTemp a native-processed result waiting for showEffectImage.
	public static Bitmap disposeMap, disposeTemp, effectTemp;

	SaveImage saver;

	public MyView(Context context) {
		super(context);
		this.context = context;
		saver = new SaveImage(this.context);
		paint = new Paint();
		pointPaint = new Paint();
		paint.setAntiAlias(true);
	}

	// Unlike the one-argument constructor, this one resets the static position to the origin and
	// picks the multi-touch mode.
	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		saver = new SaveImage(this.context);
		paint = new Paint();
		pointPaint = new Paint();
		paint.setAntiAlias(true);
		positionY = 0;
		positionX = 0;

		// init multi touch mode
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion < Build.VERSION_CODES.ECLAIR)
			mulTouch = 0;
		else if (sdkVersion < Build.VERSION_CODES.FROYO)
			mulTouch = 1;
		else
			mulTouch = 2;

	}

	public void setScreen(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	// Synchronized on the view, so onDraw cannot paint while disposeMap is being replaced.
	public synchronized void setPath(String newPath) {
		path = newPath;
		initBitMap();
	}

	public void initBitMap() {
		// The old bitmap is recycled before the new decode, so both images are never held in
		// memory at once.
		if (disposeMap != null && !disposeMap.isRecycled()) {
			disposeMap.recycle();
			disposeMap = null;
		}
		System.gc();

		disposeMap = getBitmap(path);
	}

	// Like setPath, but it fills disposeTemp and leaves disposeMap untouched; path is still
	// overwritten.
	public synchronized void setTempPath(String newPath) {
		path = newPath;
		if (disposeTemp != null && !disposeTemp.isRecycled()) {
			disposeTemp.recycle();
			disposeTemp = null;
		}
		System.gc();

		disposeTemp = getBitmap(path);
	}

	// Decodes in two passes: the first reads only the size, and the second decodes with a sample
	// size. Example: a file over 100 KB at 2048x1536 gets scaleH = scaleW = 2, so it decodes to
	// 1024x768. That is 786432 pixels, which scaleBitmapForPixel shrinks by about 0.797 to roughly
	// 816x612.
	private Bitmap getBitmap(String path) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, ops);
		originalWidth = ops.outWidth;
		originalHeight = ops.outHeight;
		if (needCompress(path)) {
			Log.v("11111", "" + originalWidth);
			Log.v("22222", "" + originalHeight);
			// If both sides are at most 1024, both stay 0 and scale is 0; BitmapFactory treats a
			// sample size below 1 as 1.
			int scaleH = 0, scaleW = 0;
			if (originalHeight > 1024) {
				// Rounds the quotient up. For example, 2000 gives 1 with a remainder, so the
				// result is 2.
				if (originalHeight % 1024 != 0)
					scaleH = originalHeight / 1024 + 1;
				else
					scaleH = originalHeight / 1024;
			}
			if (originalWidth > 1024) {
				if (originalWidth % 1024 != 0)
					scaleW = originalWidth / 1024 + 1;
				else
					scaleW = originalWidth / 1024;
			}
			scale = scaleH > scaleW ? scaleH : scaleW;
		} else
			scale = 1;

		ops.inSampleSize = scale;
		ops.inJustDecodeBounds = false;
		ops.inDither = false;
		ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(path, ops);
		if (bitmap == null)
			Log.v(",,,,,,", "......");
		else {
			Log.i("bitmap.width:", "" + bitmap.getWidth());
			Log.i("bitmap.height:", "" + bitmap.getHeight());
		}
		Log.v("look the scale:", "" + scale);
		// The static is reset to 1 here because the next call recomputes it.
		scale = 1;
		return scaleBitmapForPixel(bitmap);
	}

	// Fits the bitmap inside 800x800 while keeping its aspect ratio, using the smaller of the two
	// ratios. Example: 1600x1200 gives 0.5 and 0.667, picks 0.5 and returns 800x600. The input is
	// recycled only when a new bitmap is made, so callers must use the return value.
	public Bitmap scaleBitmap(Bitmap bitmap) {
		Bitmap scaleBitmap = null;
		if (bitmap.getWidth() > CHOOSE_SIZE || bitmap.getHeight() > CHOOSE_SIZE) {
			float scaleW = (float) CHOOSE_SIZE / (float) bitmap.getWidth();
			float scaleH = (float) CHOOSE_SIZE / (float) bitmap.getHeight();
			float realS = 0;
			if (scaleW < scaleH)
				realS = scaleW;
			else
				realS = scaleH;
			GLog.e("@@@ --> scale:" + realS);
			Matrix matrix = new Matrix();
			matrix.postScale(realS, realS);
			scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			System.gc();
			GLog.e("@@@ --> scaleBitmap's width:" + scaleBitmap.getWidth());
			GLog.e("@@@ --> scaleBitmap's height:" + scaleBitmap.getHeight());
		} else {
			scaleBitmap = bitmap;
		}
		return scaleBitmap;
	}

	// Scales both sides by sqrt(500000 / area), which keeps the aspect ratio and brings the pixel
	// count to about 500000. Smaller bitmaps are returned as is; when a new bitmap is made, the
	// input is recycled.
	public Bitmap scaleBitmapForPixel(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float area = width * height;
		float realS;
		Bitmap scaleBitmap;
		if ((bitmap.getWidth() * bitmap.getHeight()) < CHOOSE_PIXEL) {
			scaleBitmap = bitmap;
		} else {
			realS = (float) Math.sqrt(CHOOSE_PIXEL / area);
			GLog.e("@@@ --> scale:" + realS);
			Matrix matrix = new Matrix();
			matrix.postScale(realS, realS);
			scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			System.gc();
			GLog.e("@@@ --> scaleBitmap's width:" + scaleBitmap.getWidth());
			GLog.e("@@@ --> scaleBitmap's height:" + scaleBitmap.getHeight());
		}
		return scaleBitmap;
	}

	// Rotates disposeMap by the angle GTools reports for the file at path, then refits and
	// recentres it through spinImage.
	public void NeedRotate(Bitmap bitmap) {
		float rotate = GTools.getNeedRotateFromFile(path);
		spinImage(rotate);
	}

	// Returns a new bitmap scaled by the smaller of the width and height ratios, so it fits the
	// area. Example: a 960x400 bitmap in a 480x300 area gets 0.5 and 0.75, uses 0.5 and returns
	// 480x200. The input is not recycled, and null input returns null.
	public static Bitmap adjustTemp(Bitmap bitmap, int areaWidth, int areaHeight) {
		Bitmap adjustMap = null;
		float proportion = 0;
		if (bitmap != null) {
			int mapWidth = bitmap.getWidth();
			int mapHeight = bitmap.getHeight();
			if ((float) areaWidth / (float) mapWidth < (float) areaHeight
					/ (float) mapHeight)
				proportion = (float) areaWidth / (float) mapWidth;
			else if ((float) areaWidth / (float) mapWidth > (float) areaHeight
					/ (float) mapHeight)
				proportion = (float) areaHeight / (float) mapHeight;
			else if ((float) areaWidth / (float) mapWidth == (float) areaHeight
					/ (float) mapHeight) {
				// When the ratios are equal, both branches give the same value.
				if ((float) areaWidth % mapWidth < (float) areaHeight % mapHeight)
					proportion = (float) areaWidth / (float) mapWidth;
				else
					proportion = (float) areaHeight / (float) mapHeight;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(proportion, proportion);
			adjustMap = Bitmap.createBitmap(bitmap, 0, 0, mapWidth, mapHeight,
					matrix, true);
			GLog.e("adjust scale:" + proportion);
		}
		return adjustMap;
	}

	// Applies the same fit rule as adjustTemp but builds no bitmap. It stores the factor in
	// myScale and keeps a copy in initScale.
	public void adjust(Bitmap bitmap, int areaWidth, int areaHeight) {
		if (bitmap != null) {
			this.areaWidth = areaWidth;
			this.areaHeight = areaHeight;
			int mapWidth = bitmap.getWidth();
			int mapHeight = bitmap.getHeight();
			if ((float) areaWidth / (float) mapWidth < (float) areaHeight
					/ (float) mapHeight)
				myScale = (float) areaWidth / (float) mapWidth;
			else if ((float) areaWidth / (float) mapWidth > (float) areaHeight
					/ (float) mapHeight)
				myScale = (float) areaHeight / (float) mapHeight;
			else if ((float) areaWidth / (float) mapWidth == (float) areaHeight
					/ (float) mapHeight) {
				if ((float) areaWidth % mapWidth < (float) areaHeight % mapHeight)
					myScale = (float) areaWidth / (float) mapWidth;
				else
					myScale = (float) areaHeight / (float) mapHeight;
			}
			initScale = myScale;
			GLog.e("adjust myScale:" + myScale);
		}
	}

	// The effect layer is painted first, unscaled. The main image is painted after canvas.scale,
	// with positions divided by myScale so they still land on positionX/positionY screen pixels.
	// Example: positionX 40 and myScale 0.5 draw at 80 in scaled units, which is 40 on screen.
	protected synchronized void onDraw(Canvas canvas) {
		if (effect) {
			int saveCount = canvas.save();
			paint.setAlpha(255);
			canvas.drawBitmap(disposeTemp, positionX, positionY, paint);
			canvas.restoreToCount(saveCount);
		}

		int saveCount = canvas.save();
		canvas.scale(myScale, myScale);
		paint.setAlpha(alpha);
		if (!isPartEffect && disposeMap != null
				&& !disposeMap.isRecycled()
				&& (PhotoshopActivity.model != 13 || PhotoshopActivity.model != 8))
			canvas.drawBitmap(disposeMap, positionX / myScale, positionY
					/ myScale, paint);
		if (isPartEffect)
			canvas.drawBitmap(disposeTemp, positionX / myScale, positionY
					/ myScale, paint);
		// In models 8 and 13, disposeTemp is painted over the main image with the same scale and
		// alpha.
		if (PhotoshopActivity.model == 8
				&& disposeTemp != null)
			canvas.drawBitmap(disposeTemp, positionX / myScale, positionY
					/ myScale, paint);
		if (PhotoshopActivity.model == 13
				&& disposeTemp != null)
			canvas.drawBitmap(disposeTemp, positionX / myScale, positionY
					/ myScale, paint);
		canvas.restoreToCount(saveCount);
	}

	// Draws onto the field myCanvas rather than the canvas argument, so myCanvas must be set
	// before this is called.
	public void drawRotate(Canvas canvas) {
		int saveCount = myCanvas.save();
		myCanvas.rotate(15);
		myCanvas.drawBitmap(disposeMap, positionX / myScale, positionY
				/ myScale, paint);
		myCanvas.restoreToCount(saveCount);
	}

	// width and height are bitmap sizes. The scaled image is centred on screen plus a 5-pixel
	// offset. In any model other than 0 it is raised by 30 pixels per 480 of screen height, for
	// example 50 on an 800-pixel screen.
	public void middle(int width, int height) {
		if (disposeMap != null) {
			positionX = (int) ((screenWidth - width * myScale) / 2) + 5;
			positionY = (int) ((screenHeight - height * myScale) / 2) + 5;
		}
		if (PhotoshopActivity.model != 0)
			positionY -= ((30 * screenHeight) / 480);
	}

	// Remaining 15-degree draws. Each handler message draws once and decrements the count, and
	// reposts run after 100 ms while the count is above zero. A start value of 3 gives three
	// draws.
	private int rotateCount;
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 7:
				GLog.e("ok, rotate once:" + rotateCount);
				// Rotation is saved and restored around each draw, so every draw is at 15 degrees
				// from the base, not cumulative.
				int saveCount = myCanvas.save();
				myCanvas.rotate(15);
				myCanvas.drawBitmap(disposeMap, positionX / myScale, positionY
						/ myScale, paint);
				myCanvas.restoreToCount(saveCount);
				invalidate();
				rotateCount--;
				if (rotateCount > 0)
					handler.postDelayed(run, 100);
				break;
			}
			super.handleMessage(msg);
		}
	};

	// Sends message arg1 7 so the drawing runs on the handler's thread rather than the caller's.
	Runnable run = new Runnable() {
		@Override
		public void run() {
			Message m = handler.obtainMessage();
			m.arg1 = 7;
			m.sendToTarget();
		}
	};

	public boolean onTouchEvent(MotionEvent event) {
		if (effect) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tempAlpha = alpha;
				alpha = 0;
				// These are raw screen coordinates here; setFirst and operateImage reuse the same
				// fields for bitmap coordinates.
				touchX = (int) event.getRawX();
				touchY = (int) event.getRawY();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				alpha = tempAlpha;
				invalidate();
				break;
			}
		}
		if (isPartTouch) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only one stroke can be in progress; canEffectPart stays false until the
				// background callback runs.
				if (canEffectPart) {
					canEffectPart = false;
					isPlaying = true;
					effect = true;
					isPartEffect = false;
					// Converts the touch to bitmap coordinates. Example: x 140, positionX 40 and
					// myScale 0.5 give 200.
					setFirst((event.getX() - positionX) / myScale,
							(event.getY() - positionY) / myScale);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isPlaying) {
					try {
						// The erased pixels already live in disposeTemp, so the path and its
						// canvas are dropped before the heavy work.
						myPath.close();
						myPath = null;
						partCanvas = null;
						System.gc();
						final ProgressDialog progressDialog = ProgressDialog
								.show(context, "图片处理中。。。", "请稍候。。。");
						// Created on the UI thread, since touch events arrive there, so callback
						// runs on that thread after the worker posts it.
						final Handler handler = new Handler();
						final Runnable callback = new Runnable() {
							public void run() {
								progressDialog.dismiss();
								invalidate();
								canEffectPart = true;
								isPlaying = false;
							}
						};

						// The order matters. disposeTemp is saved first because copyEffect
						// recycles it. Next the effect image is loaded and copied into
						// disposeTemp. Then the saved part image is loaded and drawn over it, under
						// the view's lock, so onDraw never meets a recycled or missing bitmap. The
						// callback runs on the UI thread and re-enables touches even if this work
						// throws.
						Thread t = new Thread() {
							@Override
							public void run() {
								try {
									saver.saveEffectPart(disposeTemp);
									synchronized (MyView.this) {
										setPath(effectMode);
										copyEffect();
										setPath(SaveImage.partImage);
										addImage();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								handler.post(callback);
							}
						};
						t.start();
					} catch (Exception e) {
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isPlaying) {
					try {
						// Each move extends the same stroke, using the same bitmap-coordinate
						// conversion as the down event.
						operateImage((event.getX() - positionX) / myScale,
								(event.getY() - positionY) / myScale);
						invalidate();
					} catch (Exception e) {
					}
				}
				break;
			}
		}
		// Returns true for model 4 and false for the other listed models or while zooming.
		// Returning false on a down event means Android sends no further events of that gesture to
		// this view.
		if (PhotoshopActivity.model == 3
				|| PhotoshopActivity.model == 5
				|| PhotoshopActivity.model == 7
				|| PhotoshopActivity.model == 8
				|| PhotoshopActivity.model == 10
				|| PhotoshopActivity.model == 9
				|| PhotoshopActivity.model == 11
				|| PhotoshopActivity.model == 4
				|| PhotoshopActivity.model == 13
				|| isZoom)
			return PhotoshopActivity.model == 4 ? true
					: false;
		else
			return true;
	}

	// Set up by setFirst to erase: DST_OUT clears destination alpha under a 30-pixel round-capped
	// stroke.
	Paint pointPaint;

	// Replaces disposeTemp with a fresh mutable copy of disposeMap for the stroke to erase, and
	// starts the path at the touch point. disposeMap must be non-null.
	public void setFirst(float x, float y) {
		if (disposeTemp != null) {
			disposeTemp.recycle();
			disposeTemp = null;
		}
		System.gc();

		pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		pointPaint.setStrokeWidth(30);
		pointPaint.setStyle(Style.STROKE);
		pointPaint.setStrokeCap(Cap.ROUND);
		disposeTemp = Bitmap.createBitmap(disposeMap.getWidth(),
				disposeMap.getHeight(), Config.ARGB_8888);
		partCanvas = new Canvas(disposeTemp);
		partCanvas.drawBitmap(disposeMap, 0, 0, null);
		myPath = new Path();
		myPath.moveTo(x, y);
		touchX = x;
		touchY = y;
	}

	public void operateImage(float x, float y) {
		effect = false;
		isPartEffect = true;
		// The previous point is the control point, which smooths the line between touch samples.
		myPath.quadTo(touchX, touchY, x, y);
		touchX = x;
		touchY = y;
		// The whole path is redrawn on each move; pixels that are already cleared stay cleared
		// under DST_OUT.
		partCanvas.drawPath(myPath, pointPaint);
	}

	// Makes disposeTemp a mutable copy of disposeMap, recycling the old disposeTemp first.
	public void copyEffect() {
		if (disposeTemp != null) {
			disposeTemp.recycle();
			disposeTemp = null;
		}
		System.gc();
		disposeTemp = disposeMap.copy(Config.ARGB_8888, true);
	}

	// Draws the current disposeMap over disposeTemp at the origin. In the touch flow disposeMap
	// then holds the saved part image, so its remaining pixels cover the effect and the erased
	// area shows the effect. The save and restore pair draws nothing.
	public void addImage() {
		Canvas myCanvas = new Canvas(disposeTemp);
		myCanvas.drawBitmap(disposeMap, 0, 0, null);
		int saveCount = myCanvas.save(Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		myCanvas.restore();
	}

	// Loads orgPath and copies it into disposeTemp, then loads effectMode and blends it on top at
	// the current alpha. Afterwards disposeMap is the effect image and disposeTemp the blend.
	// Failures are printed, and the view is still invalidated.
	public void setImageForAlpha() {
		try {
			setPath(orgPath);
			copyEffect();
			setPath(effectMode);
			drawAlpha();
		} catch (Exception e) {
			e.printStackTrace();
		}
		invalidate();
	}

	public void drawAlpha() {
		Canvas myCanvas = new Canvas(disposeTemp);
		// This local paint replaces the field, so the shared paint's alpha is not changed.
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		myCanvas.drawBitmap(disposeMap, 0, 0, paint);
		int saveCount = myCanvas.save(Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		myCanvas.restore();
	}

	// Distance between the first two pointers; the event must have at least two.
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Writes the midpoint of the first two pointers into point; the event must have at least two.
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// Reads the whole file into memory in 1024-byte chunks and hands the bytes to the native
	// preview with disposeMap's size. mapWidth and mapHeight record that size for the opretion
	// methods. It must run before them.
	public synchronized void readyImage(String effectPath) {
		gPhoto = new GPhotoJNI();
		byte[] data = null;
		byte[] temp = new byte[1024];
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		File file = new File(effectPath);
		FileInputStream fileIn = null;

		try {
			fileIn = new FileInputStream(file);
			int len;
			while ((len = fileIn.read(temp)) != -1) {
				stream.write(temp, 0, len);
			}
			data = stream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
				fileIn.close();
			} catch (IOException e) {
			}
		}

		mapWidth = disposeMap.getWidth();
		mapHeight = disposeMap.getHeight();
		gPhoto.beginProcessPreview(data, data.length, disposeMap.getWidth(),
				disposeMap.getHeight(), 10, 10);
		data = null;
		if (effect)
			effectTemp = Bitmap.createBitmap(mapWidth, mapHeight,
					Config.ARGB_8888);
	}

	// Builds the new disposeMap from the native pixel array at mapWidth x mapHeight, so the array
	// must hold at least that many ints.
	public synchronized void opretionImage(String operation) {
		int[] data = gPhoto.ProcessPrevImage(operation, 0);
		if (disposeMap != null && !disposeMap.isRecycled()) {
			disposeMap.recycle();
			disposeMap = null;
		}
		System.gc();
		disposeMap = Bitmap.createBitmap(data, mapWidth, mapHeight,
				Config.ARGB_8888);
		data = null;
		System.gc();
	}

	// Same native call as opretionImage, but the result goes to effectTemp and disposeMap is left
	// alone.
	public synchronized void opretionEffectImage(String operation) {
		int[] data = gPhoto.ProcessPrevImage(operation, 0);
		effectTemp = Bitmap.createBitmap(data, mapWidth, mapHeight,
				Config.ARGB_8888);
		data = null;
		System.gc();
	}

	public synchronized void showEffectImage() {
		if (disposeMap != null && !disposeMap.isRecycled()) {
			disposeMap.recycle();
			disposeMap = null;
		}
		System.gc();
		// After this, disposeMap and effectTemp are the same bitmap, so clear() recycling
		// effectTemp also recycles the displayed image.
		disposeMap = effectTemp;
	}

	// Fits the decoded image to the screen width and 300/480 of the screen height. Example: a
	// 480x800 screen gives a 480x500 area.
	public void setTempImage(String tempPath) {
		if (disposeTemp != null && !disposeTemp.isRecycled()) {
			disposeTemp.recycle();
			disposeTemp = null;
		}
		System.gc();
		Bitmap myTemp = BitmapFactory.decodeFile(tempPath);
		disposeTemp = adjustTemp(myTemp, screenWidth, (screenHeight * 300) / 480);
	}

	// Rotates disposeMap by degree, refits it to the screen width and 340/480 of the height, then
	// recentres it. Example: an 800-pixel-high screen gives 566.
	public void spinImage(float degree) {
		if (disposeMap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			disposeMap = Bitmap.createBitmap(disposeMap, 0, 0,
					disposeMap.getWidth(), disposeMap.getHeight(), matrix, true);
			adjust(disposeMap, screenWidth, (screenHeight * 340) / 480);
			middle(disposeMap.getWidth(), disposeMap.getHeight());
		}
	}

	public void reversalImage(boolean isHorizontal) {
		Matrix matrix = new Matrix();
		// true mirrors top to bottom (y scale -1); false mirrors left to right.
		if (isHorizontal)
			matrix.setScale(1f, -1f);
		else
			matrix.setScale(-1f, 1f);
		disposeMap = Bitmap.createBitmap(disposeMap, 0, 0, disposeMap.getWidth(),
				disposeMap.getHeight(), matrix, true);
	}

	public synchronized void frameImage(String frame_lt, String frame_rt,
			String frame_lb, String frame_rb, String frame_ut, String frame_uw,
			String frame_ul, String frame_ur) {
		// Frees the previous frame pieces, disposeTemp and effectTemp first.
		clear();
		try {
			AssetManager am = getResources().getAssets();
			InputStream is = am.open(frame_lt);
			frameLt = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(frame_rt);
			frameRt = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(frame_lb);
			frameLb = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(frame_rb);
			frameRb = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(frame_ut);
			frameUtilT = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(frame_uw);
			frameUtilW = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(frame_ul);
			frameUtilL = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(frame_ur);
			frameUtilR = BitmapFactory.decodeStream(is);

			is.close();
		} catch (Exception e) {
		}
		// Asset errors are swallowed above, so every piece must have loaded for the code below to
		// run.
		int tempWidth = disposeMap.getWidth(), tempHeight = disposeMap
				.getHeight();
		// Each piece is scaled by (width + height) / 1600 of the image. Example: 816x612 gives
		// 0.8925.
		frameLt = scaleFrame(frameLt, tempWidth, tempHeight);
		frameRt = scaleFrame(frameRt, tempWidth, tempHeight);
		frameLb = scaleFrame(frameLb, tempWidth, tempHeight);
		frameRb = scaleFrame(frameRb, tempWidth, tempHeight);
		frameUtilT = scaleFrame(frameUtilT, tempWidth, tempHeight);
		frameUtilW = scaleFrame(frameUtilW, tempWidth, tempHeight);
		frameUtilL = scaleFrame(frameUtilL, tempWidth, tempHeight);
		frameUtilR = scaleFrame(frameUtilR, tempWidth, tempHeight);

		// The image is cropped so the gap between the corners is a whole number of top tiles.
		// Example: width 816, corners 100 each and tile 60 give 616 % 60 = 16, so frameWidth is
		// 800. The left tile height sets the vertical crop the same way.
		int spareWidth = (disposeMap.getWidth() - frameLt.getWidth() - frameRt
				.getWidth()) % frameUtilT.getWidth(), frameWidth = disposeMap
				.getWidth() - spareWidth;
		int spareHeight = (disposeMap.getHeight() - frameLt.getHeight() - frameLb
				.getHeight()) % frameUtilL.getHeight(), frameHeight = disposeMap
				.getHeight() - spareHeight;
		disposeTemp = Bitmap.createBitmap(frameWidth, frameHeight,
				Config.ARGB_8888);
		disposeMap = Bitmap.createBitmap(disposeMap, 0, 0, frameWidth,
				frameHeight);
		Canvas myCanvas = new Canvas(disposeTemp);
		myCanvas.drawBitmap(disposeMap, 0, 0, null);

		top_l = frameLt.getWidth();
		top_r = disposeMap.getWidth() - frameRt.getWidth();
		bottom_l = frameLb.getWidth();
		bottom_r = disposeMap.getWidth() - frameRb.getWidth();
		// Each tile run starts after one corner and stops before the opposite one; a last tile
		// that overruns is covered by the corners drawn afterwards.
		for (float i = top_l; i < top_r; i += frameUtilT.getWidth())
			myCanvas.drawBitmap(frameUtilT, i, 0, paint);
		for (float i = bottom_l; i < bottom_r; i += frameUtilW.getWidth())
			myCanvas.drawBitmap(frameUtilW, i, disposeMap.getHeight()
					- frameUtilW.getHeight(), paint);

		left_t = frameLt.getHeight();
		left_b = disposeMap.getHeight() - frameLb.getHeight();
		right_t = frameRt.getHeight();
		right_b = disposeMap.getHeight() - frameRb.getHeight();

		for (float i = left_t; i < left_b; i += frameUtilL.getHeight())
			myCanvas.drawBitmap(frameUtilL, 0, i, paint);
		for (float i = right_t; i < right_b; i += frameUtilR.getHeight())
			myCanvas.drawBitmap(frameUtilR, disposeMap.getWidth()
					- frameUtilR.getWidth(), i, paint);

		// Corners are drawn last so they sit on top of the tile ends.
		myCanvas.drawBitmap(frameLt, 0, 0, paint);
		myCanvas.drawBitmap(frameRt, disposeMap.getWidth() - frameRt.getWidth(),
				0, paint);
		myCanvas.drawBitmap(frameLb, 0,
				disposeMap.getHeight() - frameLb.getHeight(), paint);
		myCanvas.drawBitmap(frameRb, disposeMap.getWidth() - frameRb.getWidth(),
				disposeMap.getHeight() - frameRb.getHeight(), paint);

		int saveCount = myCanvas.save(Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		myCanvas.restore();
	}

	// Stores the factor in frameScale; an image whose sides add to 1600, such as 800x800, keeps
	// the pieces at their natural size. Null returns null.
	private Bitmap scaleFrame(Bitmap myBitmap, int width, int height) {
		Bitmap adjustMap = null;
		if (myBitmap != null) {
			int mapWidth = myBitmap.getWidth();
			int mapHeight = myBitmap.getHeight();
			frameScale = (float) ((width + height) * 1.0 / 1600.0);
			Log.w("look the frameScale:", "" + frameScale);
			Matrix matrix = new Matrix();
			matrix.postScale(frameScale, frameScale);
			adjustMap = Bitmap.createBitmap(myBitmap, 0, 0, mapWidth, mapHeight,
					matrix, true);
		}
		return adjustMap;
	}

	// 羽化
	public void ovalImage(int left, int top, int right, int bottom) {
		// right and bottom also serve as the new bitmap's width and height. The 18-pixel normal
		// blur softens the oval edge. The result replaces disposeMap.
		BitmapShader shader = new BitmapShader(disposeMap, TileMode.REPEAT,
				TileMode.MIRROR);
		ShapeDrawable myDrawable = new ShapeDrawable(new OvalShape());
		Paint myPaint = myDrawable.getPaint();

		BlurMaskFilter mBlur = new BlurMaskFilter(18, BlurMaskFilter.Blur.NORMAL);
		myPaint.setMaskFilter(mBlur);

		myPaint.setShader(shader);
		myDrawable.setBounds(left, top, right, bottom);
		disposeMap = Bitmap.createBitmap(right, bottom,
				myDrawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
						: Config.RGB_565);

		Canvas mCanvas = new Canvas(disposeMap);
		myDrawable.draw(mCanvas);
		int saveCount = mCanvas.save(Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		mCanvas.restore();
	}

	// 质感
	public synchronized void TextureImage(String texturePath) {
		// The texture's result lands in disposeTemp; disposeMap is read but not replaced.
		Bitmap texture = null;
		try {
			AssetManager am = getResources().getAssets();
			InputStream is = am.open(texturePath);
			texture = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
		}
		int disW = disposeMap.getWidth(), disH = disposeMap.getHeight(), textureW = texture
				.getWidth(), textureH = texture.getHeight();
		boolean hasRotate = false;
		// hasRotate is toggled once if the image is landscape and once if the texture is, so it
		// ends true only when exactly one of them is landscape.
		if (disW > disH) {
			if (hasRotate)
				hasRotate = false;
			else
				hasRotate = true;
		}
		if (textureW > textureH) {
			if (hasRotate)
				hasRotate = false;
			else
				hasRotate = true;
		}
		// spinBitmap calls clear() and middle(), so disposeTemp and the frame pieces are freed and
		// the position is recomputed from the texture's size.
		if (hasRotate)
			texture = spinBitmap(texture, -90);
		texture = adjustTexture(texture, disW, disH);
		BitmapShader imageShader = new BitmapShader(disposeMap, TileMode.REPEAT,
				TileMode.REPEAT);
		BitmapShader textureShader = new BitmapShader(texture, TileMode.REPEAT,
				TileMode.REPEAT);
		// LIGHTEN keeps the lighter of the image and texture values per channel.
		ComposeShader mComposeShader = new ComposeShader(imageShader, textureShader,
				PorterDuff.Mode.LIGHTEN);
		Paint newpaint = new Paint();
		newpaint.setShader(mComposeShader);
		disposeTemp = Bitmap.createBitmap(disW, disH, Config.ARGB_8888);
		Canvas canvas = new Canvas(disposeTemp);
		canvas.drawRect(new Rect(0, 0, disW, disH), newpaint);
		int saveCount = canvas.save(Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.restore();
	}

	// spinFrame
	public Bitmap spinBitmap(Bitmap myBitmap, float degree) {
		clear();
		int x = myBitmap.getWidth();
		int y = myBitmap.getHeight();
		Matrix matrix = new Matrix();
		float cos = (float) Math.cos(Math.PI / (180.0f / degree)), sin = (float) Math
				.sin(Math.PI / (180.0f / degree));
		float mMatrixData[] = new float[] { cos, -sin, x, sin, cos, y, 0, 0, 1 };
		matrix.setValues(mMatrixData);

		Bitmap temp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(),
				myBitmap.getHeight(), matrix, true);
		middle(temp.getWidth(), temp.getHeight());
		return temp;
	}

	// adjust Texture
	public Bitmap adjustTexture(Bitmap bitmap, int areaWidth, int areaHeight) {
		Bitmap adjustMap = null;
		if (bitmap != null) {
			int mapWidth = bitmap.getWidth();
			int mapHeight = bitmap.getHeight();
			float scaleX = (float) areaWidth / (float) mapWidth;
			float scaleY = (float) areaHeight / (float) mapHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			clear();
			adjustMap = Bitmap.createBitmap(bitmap, 0, 0, mapWidth, mapHeight,
					matrix, true);
		}
		return adjustMap;
	}

	// Recycles and nulls disposeTemp, the eight frame pieces and effectTemp, but leaves
	// disposeMap. The bitmap statics are shared, so this affects every instance.
	public void clear() {
		if (disposeTemp != null) {
			disposeTemp.recycle();
			disposeTemp = null;
		}
		if (frameLt != null) {
			frameLt.recycle();
			frameLt = null;
		}
		if (frameRt != null) {
			frameRt.recycle();
			frameRt = null;
		}
		if (frameLb != null) {
			frameLb.recycle();
			frameLb = null;
		}
		if (frameRb != null) {
			frameRb.recycle();
			frameRb = null;
		}
		if (frameUtilT != null) {
			frameUtilT.recycle();
			frameUtilT = null;
		}
		if (frameUtilW != null) {
			frameUtilW.recycle();
			frameUtilW = null;
		}
		if (frameUtilL != null) {
			frameUtilL.recycle();
			frameUtilL = null;
		}
		if (frameUtilR != null) {
			frameUtilR.recycle();
			frameUtilR = null;
		}
		if (effectTemp != null) {
			effectTemp.recycle();
			effectTemp = null;
		}
		System.gc();
	}

	private boolean needCompress(String path) {
		// Compares against 102400 bytes; a missing file reports length 0 and so is not compressed.
		return new File(path).length() > 100 * 1024;
	}
}
