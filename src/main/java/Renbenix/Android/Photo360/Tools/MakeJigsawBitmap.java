/*
 * Builds and edits the collage bitmap for a photo layout. makeBaseMap loads eight frame pieces
 * from assets and tiles a background texture over a canvas sized by initFrame. It then cuts the
 * frame shape into that canvas by rewriting each pixel's alpha. Most drawing methods paint onto
 * the static baseImage, which every instance shares, so a border or drag preview lands on
 * whichever bitmap was last stored there. Free images are scaled and rotated by makeFreeImage and
 * re-centered by drawFreeImage, while the zoom helpers resize images or crop rectangles step by
 * step and carry aspect-ratio remainders in instance fields between calls. The remaining helpers
 * decode files downsampled, rotate, flip and save bitmaps as JPEG.
 */
package Renbenix.Android.Photo360.Tools;

import Renbenix.Android.Photo360.Data.FreeBitmap;
import Renbenix.Android.Photo360.Data.JigsawBitmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MakeJigsawBitmap {
	//声明
	private GTools tool;
	/**
	 * Static, so every instance and every drawing method here writes to the same canvas; assigning
	 * it in one place redirects later drawBorder, drawDrag and drawBack calls.
	 */
	public static Bitmap baseImage;
	/**
	 * Background texture loaded by setBaseMap and recycled by clear().
	 */
	Bitmap baseMap;
	/**
	 * Frame pieces loaded by initFrame: four corners, plus tiles for the top, bottom, left and
	 * right edges; clear() recycles all of them.
	 */
	Bitmap frameLt, frameRt, frameLb, frameRb, frameUtilT, frameUtilW,
			frameUtilL, frameUtilR;// 画框相关的变量
	/**
	 * Holds the last result of adjustTemp so cleanAdjust can recycle it before the next one is
	 * made.
	 */
	private Bitmap adjustMap;
	/**
	 * bitmapWidth and bitmapHeight are set by initFrame and read by setBaseMap and frameImage, so
	 * initFrame must run first.
	 */
	int bitmapWidth, bitmapHeight, screenWidth, screenHeight, changeCount, startX,
			startY, x, y;// 画框所需要的相关数据
	/**
	 * Remainder accumulators shared by magnifyFree, lessenFree, magnifyImage and lessenImage; the
	 * _B pair grows on enlarge steps, the _S pair on shrink steps, and each side cancels the other
	 * before adding.
	 */
	float top_l, top_r, bottom_l, bottom_r, right_t, right_b, left_t, left_b, unit,
			tempHW_B = 0, tempHW_S = 0, tempWH_B = 0, tempWH_S = 0;
	/**
	 * scale is written by getBitmap as the decode sample size and then set back to 1.
	 */
	public static int positionX, positionY, changeX, changeY, scale = 0;
	public String path;// 用于保存
	Context context; // 上下文

	public MakeJigsawBitmap(Context context) {
		this.context = context;
	}

	/**
	 * Runs the three stages in their required order: size the canvas and load the frame pieces,
	 * tile the texture into a new canvas of that size, then cut the frame into it.
	 */
	public Bitmap makeBaseMap(Bitmap tempImage, String basemap, String[] filenames,
			int bitmapWidth, int bitmapHeight) {
		this.initFrame(tempImage, filenames[0], filenames[1], filenames[2],
				filenames[3], filenames[4], filenames[5], filenames[6], filenames[7],
				bitmapWidth, bitmapHeight);
		this.setBaseMap(basemap);
		baseImage = this.frameImage();
		return baseImage;
	}
	/**
	 * @description 载入画框相关组件
	 * @param filename_***表示图片路径
	 */
	public void initFrame(Bitmap tempImage, String filename_lt, String filename_rt,
			String filename_lb, String filename_rb, String filename_ut,
			String filename_uw, String filename_ul, String filename_ur,
			int bitmapWidth, int bitmapHeight) {
		// Recycles any frame pieces and texture left from an earlier frame before loading new
		// ones.
		this.clear();
		try {
			//设置图片所在目录路径
			AssetManager am = context.getResources().getAssets();
			InputStream is = am.open(filename_lt);
			// 创建一个位图对象
			frameLt = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(filename_rt);
			frameRt = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(filename_lb);
			frameLb = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(filename_rb);
			frameRb = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(filename_ut);
			frameUtilT = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(filename_uw);
			frameUtilW = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(filename_ul);
			frameUtilL = BitmapFactory.decodeStream(is);
			is.close();

			is = am.open(filename_ur);
			frameUtilR = BitmapFactory.decodeStream(is);

			is.close();

		} catch (Exception e) {
		}

		// Trims the width so the span between the two top corners is a whole number of top tiles.
		// Example: 505 wide with 40 px corners and 30 px tiles gives 425 % 30 = 5, so the width
		// becomes 500.
		this.bitmapWidth = bitmapWidth
				- ((bitmapWidth - frameLt.getWidth() - frameRt.getWidth()) % (frameUtilT
						.getWidth()));
		// Same trimming for the height, using the left-edge tile height and the left corners.
		this.bitmapHeight = bitmapHeight
				- ((bitmapHeight - frameLt.getHeight() - frameLb.getHeight()) % (frameUtilL
						.getHeight()));
		GLog.e("bitmapWidth:" + this.bitmapWidth + ",bitmapHeight;"
				+ this.bitmapHeight);

	}

	/**
	 * @description 画框
	 * @return 画好框的图片
	 */

	public Bitmap frameImage() {
		// The edge runs begin where a corner ends and stop where the opposite corner begins; a
		// tile that crosses that limit is still drawn whole and is overwritten when the corners
		// are drawn last.
		this.top_l = frameLt.getWidth();
		this.top_r = bitmapWidth - frameRt.getWidth();
		this.bottom_l = frameLb.getWidth();
		this.bottom_r = bitmapWidth - frameRb.getWidth();

		for (float i = top_l; i < this.top_r; i += frameUtilT.getWidth()) {
			this.resetAlpha(baseImage, frameUtilT, (int) i, 0);
		}// 画上边框的中间部分
		// The bottom run steps by the bottom tile's width and is placed so that tile's bottom edge
		// meets the canvas bottom.
		for (float i = bottom_l; i < bottom_r; i += frameUtilW.getWidth()) {
			this.resetAlpha(baseImage, frameUtilW, (int) i, bitmapHeight
					- frameUtilW.getHeight());
		}// 画底边框中间的部分

		this.left_t = frameLt.getHeight();
		this.left_b = bitmapHeight - frameLb.getHeight();
		this.right_t = frameRt.getHeight();
		this.right_b = bitmapHeight - frameRb.getHeight();

		// The left and right runs step by tile height between the top and bottom corners; the
		// right tiles are placed flush with the right edge.
		for (float i = left_t; i < this.left_b; i += frameUtilL.getHeight()) {
			this.resetAlpha(baseImage, frameUtilL, 0, (int) i);
		}// 画左边框中间的部分
		for (float i = right_t; i < right_b; i += frameUtilR.getHeight()) {
			this.resetAlpha(baseImage, frameUtilR, bitmapWidth
					- frameUtilR.getWidth(), (int) i);
		}// 画右边框中间的部分

		// Corners are drawn after the edge tiles so they take priority where tiles overlap them.
		this.resetAlpha(baseImage, frameLt, 0, 0);
		this.resetAlpha(baseImage, frameRt, bitmapWidth - frameRt.getWidth(), 0);
		this.resetAlpha(baseImage, frameLb, 0, bitmapHeight - frameLb.getHeight());
		this.resetAlpha(baseImage, frameRb, bitmapWidth - frameRb.getWidth(),
				bitmapHeight - frameRb.getHeight());
		// 边框的4个凸边
		this.clear();
		// clear() has just recycled the frame pieces and texture, so frameImage can run only once
		// per initFrame call.
		return baseImage;
	}

	/**
	 * @description 按照bitmap的像素信息重新设置底图对应区域的透明度，画框主要就靠这个
	 * @param bottomBitmap
	 *            被画的底图
	 * @param bitmap
	 *            用来画在上面的图片，有透明信息的
	 * @param x
	 *            目标区域起点的横坐标
	 * @param y
	 *            目标区域起点的纵坐标
	 */
	public void resetAlpha(Bitmap bottomBitmap, Bitmap bitmap, int x, int y) {
		// 取出bitmap的像素信息
		int w = bitmap.getWidth();
		// Works on a w × h block of the frame piece placed at (x, y) in the bottom bitmap; the
		// block must fit inside it, because Bitmap.getPixels and setPixels throw
		// IllegalArgumentException for out-of-range areas.
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] alphaPixels = new int[w * h];
		// Both arrays use stride w, so index i refers to the same position in the piece and in the
		// bottom region.
		bitmap.getPixels(alphaPixels, 0, w, 0, 0, w, h);
		bottomBitmap.getPixels(pixels, 0, w, x, y, w, h);
		for (int i = 0; i < w * h; i++) {
			// Only the piece's lowest byte (blue) is used, as an inverse mask: blue 255 gives
			// alpha 0 (fully see-through) and blue 0 gives alpha 255. The RGB of the bottom pixel
			// is kept and its previous alpha is replaced.
			int iAlpha = 255 - (alphaPixels[i] & 0xff);
			int cl = pixels[i];
			int r = Color.red(cl);
			int g = Color.green(cl);
			int b = Color.blue(cl);
			cl = Color.argb(iAlpha, r, g, b);
			pixels[i] = cl;
		}
		// 按照新的alpha值重新赋值给bottomBitmap的像素信息
		bottomBitmap.setPixels(pixels, 0, w, x, y, w, h);
	}

	// 画底图*---------------------
	public Bitmap setBaseMap(String basemap) {
		// The texture is decoded from assets; if decoding fails, the tiling loop below
		// dereferences the null baseMap.
		try {
			//设置图片所在目录路径
			AssetManager am = context.getResources().getAssets();
			InputStream is = am.open(basemap);
			// 创建一个位图对象
			baseMap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (baseMap == null)
			GLog.e("mamamammamammamammamamamma");
		// The canvas is a new ARGB_8888 bitmap of the trimmed size from initFrame, so the frame
		// can later make parts of it transparent.
		baseImage = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(baseImage);
		Paint paint;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// Tiles the texture from (0, 0) in steps of its own size; tiles that pass the right or
		// bottom edge are clipped by the canvas.
		for (float j = 0; j < bitmapHeight; j += baseMap.getHeight()) {
			for (float i = 0; i < bitmapWidth; i += baseMap.getWidth()) {
				myCanvas.drawBitmap(baseMap, i, j, paint);
			}
		}
		myCanvas.save(Canvas.ALL_SAVE_FLAG);
		myCanvas.restore();
		return baseImage;
	}

	// ---------------------
	/**
	 * @description 画图*选中边框+图片
	 * @return 画好的底图
	 */

	public Bitmap drawImage(Bitmap tempImage, JigsawBitmap jb, Boolean selected) {
		// Replaces the shared canvas with the given bitmap, so drawBorder below and later calls
		// draw on it too.
		baseImage = tempImage;
		Canvas myCanvas = new Canvas(baseImage);
		Paint paint;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.RED);
		// Copies the cut rectangle of the piece's bitmap into its show rectangle, scaling it when
		// the two sizes differ.
		myCanvas.drawBitmap(jb.getBitmap(), jb.getCutRect(), jb.getShowRect(), paint);
		if (selected) {
			this.drawBorder(jb.getShowRect());
		}
		myCanvas.save(Canvas.ALL_SAVE_FLAG);
		myCanvas.restore();
		return baseImage;
	}

	/**
	 * @description 重载=-减PS效果
	 * @return 画好的底图
	 */
	public Bitmap drawImage(JigsawBitmap jb, Boolean selected) {
		// Draws onto whatever bitmap baseImage currently holds, so one of the setting methods must
		// have run first.
		Canvas myCanvas = new Canvas(baseImage);
		Paint paint;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.RED);
		myCanvas.drawBitmap(jb.getBitmap(), jb.getCutRect(), jb.getShowRect(), paint);
		if (selected) {
			this.drawBorder(jb.getShowRect());
		}
		myCanvas.save(Canvas.ALL_SAVE_FLAG);
		myCanvas.restore();

		return baseImage;
	}

	/**
	 * @description 透明图剂
	 * @return 画好图的底图
	 */
	public Bitmap drawImage(Bitmap baseImage, Bitmap overlay) {
		// The parameter hides the static baseImage field, so the overlay is drawn at the origin of
		// the bitmap that was passed in, and the shared canvas is left alone.
		Canvas myCanvas = new Canvas(baseImage);
		Paint paint;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		myCanvas.drawBitmap(overlay, 0, 0, paint);
		return baseImage;
	}

	/**
	 * @description 画自由图
	 * @return 画完自由图的底图
	 */
	public Bitmap drawImage(Bitmap freeImage, FreeBitmap fb) {
		// Unlike drawFreeImage, this neither re-centers the piece nor updates its touch rectangle;
		// it only draws the scaled and turned copy at the stored left and top.
		Canvas myCanvas = new Canvas(freeImage);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		myCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Bitmap turned = this.makeFreeImage(fb.getBitmap(), fb.getWidth(), fb.getHeight(),
				fb.getAngle());
		myCanvas.drawBitmap(turned, fb.getLeft(), fb.getTop(), paint);
		myCanvas.save(Canvas.ALL_SAVE_FLAG);
		myCanvas.restore();
		return freeImage;
	}

	/**
	 * @description 得到freeBitmap处理过之后的新的bitmap（width，height，rotate）
	 */
	public Bitmap getFreeBitmap(FreeBitmap fb) {
		return this.makeFreeImage(fb.getBitmap(), fb.getWidth(), fb.getHeight(),
				fb.getAngle());
	}

	/**
	 * @description 得到画有边框的自由图
	 * @return 可用已经处理的freebitmap
	 */
	public Bitmap getBitmapForFree(FreeBitmap fb) {
		// A mutable ARGB_8888 copy is made so the border can be drawn without touching the free
		// image's own bitmap.
		Bitmap borderBitmap = fb.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		Rect border = new Rect();
		Rect cover = new Rect();
		border.left = 0;
		border.right = fb.getWidth();
		border.top = 0;
		border.bottom = fb.getHeight();

		cover.left = 0;
		cover.right = fb.getWidth();
		cover.top = 0;
		cover.bottom = fb.getHeight();
		Canvas myCanvas = new Canvas();
		myCanvas.setBitmap(borderBitmap);

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(15.0f);
		// getClipBounds overwrites each rectangle with the canvas clip, which for a canvas on this
		// bitmap covers the whole bitmap, so the values taken from fb are replaced before drawing.
		// A 15 px white stroke is drawn first, then a thin black stroke at alpha 50 over it.
		myCanvas.getClipBounds(border);
		myCanvas.drawRect(border, paint);

		paint.setColor(Color.BLACK);
		paint.setAlpha(50);
		paint.setStrokeWidth(2f);
		myCanvas.getClipBounds(cover);
		myCanvas.drawRect(cover, paint);

		myCanvas.save(Canvas.ALL_SAVE_FLAG);
		myCanvas.restore();
		return borderBitmap;

	}

	/**
	 * @description 画自由图--重点！！新手请注意！
	 * @param tempImage
	 *            移动的唯一底图
	 * @param fb
	 *            自由图对象（处理信息）
	 * @param selected
	 *            是否选中
	 * @param first
	 *            是否是第一次画
	 * @param changed
	 *            是否进行了图片操作变换
	 * @return 画完自由图的底图
	 */
	public Bitmap drawFreeImage(Bitmap tempImage, FreeBitmap fb, boolean selected,
			boolean first, boolean changed) {// 画出自由图片

		// A null tempImage keeps the current shared canvas, so repeated redraws can pass null
		// after the first call.
		if (tempImage != null) {
			this.baseImage = tempImage;
		}
		Canvas myCanvas = new Canvas(baseImage);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		myCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		int tempWidth = 0, tempHeight = 0;
		// The size is read from the touch rectangle before it is updated below, so it holds the
		// drawn size from the previous call.
		if (changed) {// 实时记录图片被操作后，图片的变化大小，因为改变大小，不同旋转都需要记录
			tempWidth = fb.getTouchRight() - fb.getTouchLeft();// 用户操作后图片大小
			tempHeight = fb.getTouchBottom() - fb.getTouchTop();
		}
		// The turned copy's bounding box grows with rotation, so its size differs from the stored
		// width and height; the steps below shift left and top to keep the visual center fixed.
		Bitmap turned = this.makeFreeImage(fb.getBitmap(), fb.getWidth(), fb.getHeight(),
				fb.getAngle());// 得到处理过的图片
		if (first) {// 第一次画自由图
			// On the first draw, the offset is half the difference between the original size and
			// the turned size. Example: original width 400 and turned width 480 move left by (400
			// − 480) / 2 = −40.
			fb.setLeft(fb.getLeft() + (fb.getOriWidth() - turned.getWidth()) / 2);// 处理映大小之间的差
			fb.setTop(fb.getTop() + (fb.getOriHeight() - turned.getHeight()) / 2);
		} else if (changed) {// 已经画过 左，上矫正用
			// After a resize or rotation, the offset is taken from the previous drawn size
			// instead, so the picture grows or shrinks around its center.
			fb.setLeft(fb.getLeft() + (tempWidth - turned.getWidth()) / 2);
			fb.setTop(fb.getTop() + (tempHeight - turned.getHeight()) / 2);
		} // --------------------------------------------------------------

		myCanvas.drawBitmap(turned, fb.getLeft(), fb.getTop(), paint);
		// 绘制新的位图后，重新绘制用户操作范围区域（矩形）（用于边框需求）
		fb.setTouchRight(fb.getLeft() + turned.getWidth());
		fb.setTouchBottom(fb.getTop() + turned.getHeight());
		if (selected) {// 是否选中
			this.drawBorder(new Rect(fb.getTouchLeft(), fb.getTouchTop(), fb
					.getTouchRight(), fb.getTouchBottom()));
		}// ---------------------------上矫正---结束--------------------------------------
		myCanvas.save(Canvas.ALL_SAVE_FLAG);
		myCanvas.restore();

		return baseImage;

	}

	/**
	 * @description 扩大自由图
	 * @param fb
	 *            自由图对象
	 * @param distance
	 *            扩大的步进[由于进行旋转处理不能是1]
	 */
	public void magnifyFree(FreeBitmap fb, int distance) {
		// Enlarges the shorter side by distance and derives the other side from the original
		// aspect ratio, so repeated steps keep the original proportions.
		int tempOriW = fb.getOriWidth();
		int tempOriH = fb.getOriHeight();
		int tempW = fb.getWidth();
		int tempH = fb.getHeight();
		// Growth stops once either side reaches 1.5 times the original; a step that would pass
		// that limit is cut short below.
		if (tempW < (1.5 * tempOriW) && tempH < (1.5 * tempOriH)) {// 仅允许最大初始图片的1.5倍
			float scaleHW = (float) tempOriH / tempOriW;
			float scaleWH = (float) tempOriW / tempOriH;// 分别得到宽高比，高宽比（1:1.39），（1:0.72）
			int extraHW = 0, extraWH = 0;// one more pixel once a remainder fills a unit
			// A shrink remainder still pending is first offset against the grow remainder, so
			// alternating enlarge and shrink steps do not build up drift.
			if (tempHW_S != 0 && tempHW_B > tempHW_S) {
				tempHW_B -= tempHW_S;
				tempHW_S = 0f;
			}
			if (tempWH_S != 0 && tempWH_B > tempWH_S) {
				tempWH_B -= tempWH_S;
				tempWH_S = 0f;
			}
			// Adds the fractional part of the aspect ratio, kept as a remainder. Once it exceeds
			// the original width, this step adds one extra pixel on the dependent side. Example:
			// 720×1000 adds 280 per step, so the third step (840 > 720) gets +1.
			tempHW_B += ((float) tempOriH % tempOriW);// 高宽比余数进行累加
			tempWH_B += ((float) tempOriW % tempOriH);
			if (tempHW_B > tempOriW) {
				extraHW = 1;
				tempHW_B -= tempOriW;
			}
			if (tempWH_B > tempOriH) {
				extraWH = 1;
				tempWH_B -= tempOriH;
			}
			// A portrait image grows by width and a landscape or square image by height; the other
			// side gets distance × ratio, truncated, plus any carried pixel.
			if (tempW < tempH) {// 放大宽or高
				// Caps the step at the limit. Example: original width 400, current 590 and
				// distance 20 give 610 > 600, so distance becomes 10.
				if ((tempW + distance) > (1.5 * tempOriW))
					distance = (int) (1.5 * tempOriW - tempW);
				fb.setWidth((tempW + distance));
				fb.setHeight((int) (tempH + distance * scaleHW) + extraHW);// 根据宽高比例值计算除高宽的值，
			} else {
				if ((tempH + distance) > (1.5 * tempOriH))
					distance = (int) (1.5 * tempOriH - tempH);
				fb.setHeight((tempH + distance));
				fb.setWidth((int) (tempW + distance * scaleWH) + extraWH);
			}
		}
	}

	/**
	 * @description 缩小自由图
	 * @param fb
	 *            自由图对象
	 * @param distance
	 *            缩小的步进
	 */
	public void lessenFree(FreeBitmap fb, int distance) {
		// Mirror of magnifyFree: shrinks the shorter side by distance, down to half the original
		// size (integer half).
		int tempOriW = fb.getOriWidth();
		int tempOriH = fb.getOriHeight();
		int tempW = fb.getWidth();
		int tempH = fb.getHeight();
		if (tempW > (tempOriW / 2) && tempH > (tempOriH / 2)) {// 仅允许缩小为原图的一半
			float scaleHW = (float) tempOriH / tempOriW;
			float scaleWH = (float) tempOriW / tempOriH;// 分别得到宽高比，高宽比（1:1.39），（1:0.72）
			int extraHW = 0, extraWH = 0;// one more pixel once a remainder fills a unit

			// A pending enlarge remainder is offset first, the reverse of the check in
			// magnifyFree.
			if (tempHW_B != 0 && tempHW_S > tempHW_B) {
				tempHW_S -= tempHW_B;
				tempHW_B = 0f;
			}
			if (tempWH_B != 0 && tempWH_S > tempWH_B) {
				tempWH_S -= tempWH_B;
				tempWH_B = 0f;
			}
			tempHW_S += ((float) tempOriH % tempOriW);// 高宽比余数进行累加
			tempWH_S += ((float) tempOriW % tempOriH);

			// The shrink carry uses >= where the enlarge carry uses >, so a remainder exactly
			// equal to the limit is taken one step earlier here.
			if (tempHW_S >= tempOriW) {
				extraHW = 1;
				tempHW_S -= tempOriW;
			}
			if (tempWH_S >= tempOriH) {
				extraWH = 1;
				tempWH_S -= tempOriH;
			}

			if (tempW < tempH) {
				// Caps the step at the minimum. Example: original width 400 has a minimum of 200;
				// current 210 with distance 20 shrinks by 10 only.
				if ((tempW - distance) < (tempOriW / 2))
					distance = tempW - tempOriW / 2;
				fb.setWidth(tempW - distance);

				fb.setHeight((int) (tempH - distance * scaleHW) - extraHW);// 根据宽高比例值计算除高宽的值，
			} else {
				if ((tempH - distance) < (tempOriH / 2))
					distance = tempH - tempOriH / 2;
				fb.setHeight(tempH - distance);

				fb.setWidth((int) (tempW - distance * scaleWH) - extraWH);
			}
		}
	}

	/**
	 * @description 在拖动虚框时就是稍稍改变了边框框住的位图，看着像动了（其实没动）
	 * @param jb
	 * @param x
	 * @param y
	 *            当前x，y（变动显示范围偏移）
	 */
	public Bitmap drawDrag(JigsawBitmap jb, int x, int y) {
		// Draws the whole piece bitmap at (x, y) at alpha 150 of 255 without erasing anything
		// first, so earlier canvas contents stay visible beneath it.
		Canvas myCanvas = new Canvas(baseImage);
		Paint paint = new Paint();
		paint.setAlpha(150);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		myCanvas.drawBitmap(jb.getBitmap(), x, y, paint);
		return baseImage;
	}

	/**
	 * Marks a selected rectangle on the shared canvas.
	 */
	public Bitmap drawBorder(Rect showRect) {

		Canvas myCanvas = new Canvas(baseImage);
		// Insets the rectangle by 2 px on each side; the 3 px stroke is centered on the inset
		// edge, so it covers about 0.5 to 3.5 px inside the original rectangle.
		Rect tempRect = new Rect(showRect.left + 2, showRect.top + 2,
				showRect.right - 2, showRect.bottom - 2);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3.0f);
		myCanvas.drawRect(tempRect, paint);
		return baseImage;
	}

	/**
	 * Draws the background at the canvas origin on top of what is already there; areas outside the
	 * background stay as they were.
	 */
	public Bitmap drawBack(Bitmap background) {
		Canvas myCanvas = new Canvas(baseImage);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		myCanvas.drawBitmap(background, 0, 0, paint);
		return baseImage;
	}

	/********************************************* 分隔线 ***************************************************************/
	/**
	 * @description 本地*海报重载getBitmap
	 * @param path
	 *            目标海报的来源路径
	 * @param screenWidth
	 *            当前屏幕宽度
	 * @param screenHeight
	 *            当前屏幕高度
	 * @return 处理好的bitmap/如果过大就内存处理压缩了
	 */
	public Bitmap getBitmap(String path, int screenWidth, int screenHeight) {
		// 先只读取图片的尺寸
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// The first pass reads only the image size, so nothing is allocated for the pixels.
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, ops);
		int originalWidth = ops.outWidth;
		int originalHeight = ops.outHeight;

		// Pixel counts are compared, and the square root turns the area ratio into a per-side
		// ratio.
		int orgPix = originalWidth * originalHeight;
		int dstPix = screenWidth * screenHeight;
		float fScale = (float) Math.sqrt((orgPix * 1.0) / dstPix);

		// Adding 0.8 and truncating rounds the per-side ratio up once its fraction reaches 0.2.
		// Example: 4000×3000 against 1080×1920 gives √5.79 ≈ 2.41, then 3.21, so the sample size
		// is 3; a ratio below 0.2 gives 0.
		MakeJigsawBitmap.scale = (int) (fScale + 0.8);
		ops.inSampleSize = MakeJigsawBitmap.scale;
		ops.inJustDecodeBounds = false;
		ops.inDither = false;
		ops.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bitmap = BitmapFactory.decodeFile(path, ops);
		// The static scale is set back to 1 right after decoding, so other readers never see the
		// sample size.
		MakeJigsawBitmap.scale = 1;
		// The decoded image is turned by the angle GTools reports for the file before it is
		// returned.
		int degree = GTools.getNeedRotateFromFile(path);
		return spinImage(bitmap, degree);
	}
	/**
	 * Exposes the same rotation lookup getBitmap uses, without decoding the image.
	 */
	public int getDegree(String path) {
		return GTools.getNeedRotateFromFile(path);
	}

	/**
	 * @description 图片大小的判断比较**此方法是为精度原因，旋转原位图从小图->大图一直点没有问题，但是从大图->小图据说是精度问题（莫名奇妙）
	 */
	public Bitmap adjustTemp(Bitmap originalBitmap, int originalWidth,
			int originalHeight) {
		// Recycles the previous result first, so only one adjusted copy is held at a time.
		this.cleanAdjust();// 随时肃清内存~~
		int mapWidth = originalBitmap.getWidth();
		int mapHeight = originalBitmap.getHeight();
		float scale = 0;
		// The choice compares integer quotients, not exact ratios. Example: target 300×500 and
		// image 200×200 give 1 < 2, so the width ratio 1.5 is used and the result is 300×300.
		if ((originalWidth / mapWidth) < (originalHeight / mapHeight)) {
			scale = (float) originalWidth / mapWidth;
		} else if ((originalWidth / mapWidth) > (originalHeight / mapHeight)) {
			scale = (float) originalHeight / mapHeight;
		} else if ((originalWidth / mapWidth) == (originalHeight / mapHeight)) {
			// When the quotients tie, the smaller remainder picks the side. Example: target
			// 100×150 and image 200×200 give quotients of 0 and remainders of 100 < 150, so the
			// scale is 0.5.
			if ((originalWidth % mapWidth) < (originalHeight % mapHeight))
				scale = (float) originalWidth / mapWidth;
			else
				scale = (float) originalHeight / mapHeight;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Creates a new bitmap scaled by the same factor on both axes, with filtering.
		this.adjustMap = Bitmap.createBitmap(originalBitmap, 0, 0, mapWidth,
				mapHeight, matrix, true);
		return adjustMap;
	}

	/**
	 * @description 清除用于处理自由图的空间（加快内存回收）
	 */
	public void cleanAdjust() {
		if (this.adjustMap != null && !this.adjustMap.isRecycled()) {
			this.adjustMap.recycle();
			this.adjustMap = null;
		}
		System.gc();
	}

	// 将自由图进行初始化（就是把当前自由图大小等信息的不规则通过scale向满屏转换）
	public Bitmap makeFreeImage(Bitmap originalBitmap, int originalWidth,
			int originalHeight, float angle) {
		int mapWidth = originalBitmap.getWidth();
		int mapHeight = originalBitmap.getHeight();
		// The scale is chosen by the same quotient-then-remainder rule as adjustTemp.
		float scale = 0;
		// 按照原始大小与目标框大小进行选择
		if ((originalWidth / mapWidth) < (originalHeight / mapHeight)) {
			scale = (float) originalWidth / mapWidth;
		} else if ((originalWidth / mapWidth) > (originalHeight / mapHeight)) {
			scale = (float) originalHeight / mapHeight;
		} else if ((originalWidth / mapWidth) == (originalHeight / mapHeight)) {
			if ((originalWidth % mapWidth) < (originalHeight % mapHeight))
				scale = (float) originalWidth / mapWidth;
			else
				scale = (float) originalHeight / mapHeight;
		}
		// Rotation and scale both pivot on the source center. createBitmap then sizes the result
		// to the bounding box of the transformed image. Example: 200×200 scaled to 300×300 and
		// turned 45° comes out about 424×424.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle, originalBitmap.getWidth() / 2,
				originalBitmap.getHeight() / 2);
		matrix.postScale(scale, scale, originalBitmap.getWidth() / 2,
				originalBitmap.getHeight() / 2);
		// 创建新的图片
		Bitmap adjustMap = Bitmap.createBitmap(originalBitmap, 0, 0, mapWidth,
				mapHeight, matrix, true);
		// A photo from a JPEG has no alpha, which the turned copy keeps; its corners outside the
		// photo must stay see-through.
		adjustMap.setHasAlpha(true);
		return adjustMap;
	}

	/**
	 * @description 放大图片（按比例缩小剪裁范围）
	 * @param cutRect
	 *            需要操作的范围
	 * @param oriRect
	 *            自身的范围类
	 * @return 返回按比例缩小了的剪裁块
	 */
	public Rect magnifyImage(Rect cutRect, Rect oriRect) {
		// Zooming in shrinks the crop rectangle, stopping once either side is no longer above half
		// the full rectangle.
		if (cutRect.width() > (oriRect.width() / 2)
				&& cutRect.height() > (oriRect.height() / 2)) {// 剪裁范围最小为原图的一半
			GLog.e("oriRect.width:" + oriRect.width());
			GLog.e("oriRect.height:" + oriRect.height());
			float scaleHW = (float) oriRect.height() / oriRect.width();
			float scaleWH = (float) oriRect.width() / oriRect.height();// 分别得到宽高比，高宽比（1:1.39），（1:0.72）
			GLog.e("the scaleHW(float):" + scaleHW);
			GLog.e("the scaleWH(float):" + scaleWH);
			if (tempHW_S != 0 && tempHW_B > tempHW_S) {
				tempHW_B -= tempHW_S;
				tempHW_S = 0f;
			}
			if (tempWH_S != 0 && tempWH_B > tempWH_S) {
				tempWH_B -= tempWH_S;
				tempWH_S = 0f;
			}
			// Same remainder scheme as magnifyFree, but a carry adds a whole pixel to the per-step
			// ratio used for the long side.
			tempHW_B += ((float) oriRect.height() % oriRect.width());
			tempWH_B += ((float) oriRect.width() % oriRect.height());
			GLog.e("the tempHW_B(float):" + tempHW_B);
			GLog.e("the tempWH_B(float):" + tempWH_B);
			if (tempHW_B > oriRect.width()) {
				scaleHW += 1f;
				tempHW_B -= oriRect.width();
			}
			if (tempWH_B > oriRect.height()) {
				scaleWH += 1f;
				tempWH_B -= oriRect.height();
			}
			// The short side loses 1 px on each end and the long side loses the truncated ratio on
			// each end. Example: full 720×1000 gives 1.39, so top and bottom each move in by 1, or
			// by 2 when a carry occurs.
			if (cutRect.width() < cutRect.height()) {
				cutRect.left += 1;
				cutRect.right -= 1;
				cutRect.top += (int) scaleHW;
				cutRect.bottom -= (int) scaleHW;
				GLog.e("magnify--scaleHW(int):" + (int) scaleHW);
			} else {
				cutRect.top += 1;
				cutRect.bottom -= 1;
				cutRect.left += (int) scaleWH;
				cutRect.right -= (int) scaleWH;
				GLog.e("magnify--scaleWH(int):" + (int) scaleWH);
			}
		}
		return cutRect;
	}

	/**
	 * @description 缩小图片（按比例扩大剪裁范围）
	 * @param cutRect
	 *            需要操作的范围
	 * @param oriRect
	 *            自身的范围类
	 * @return 返回按比例扩大了的剪裁块
	 */
	public Rect lessenImage(Rect cutRect, Rect oriRect) {
		// Zooming out grows the crop rectangle until either side reaches the full rectangle's
		// size.
		if (cutRect.width() < oriRect.width()
				&& cutRect.height() < oriRect.height()) {// 仅允许缩小到原图大小
			float scaleHW = (float) oriRect.height() / oriRect.width();
			float scaleWH = (float) oriRect.width() / oriRect.height();// 分别得到宽高比，高宽比（1:1.39），（1:0.72）
			// Offsets a pending enlarge remainder before adding to the shrink remainder, the
			// reverse of magnifyImage.
			if (tempHW_B != 0 && tempHW_S > tempHW_B) {
				tempHW_S -= tempHW_B;
				tempHW_B = 0f;
			}
			if (tempWH_B != 0 && tempWH_S > tempWH_B) {
				tempWH_S -= tempWH_B;
				tempWH_B = 0f;
			}
			tempHW_S += ((float) oriRect.height() % oriRect.width());
			tempWH_S += ((float) oriRect.width() % oriRect.height());

			GLog.e("the tempHW_S(float):" + tempHW_S);
			GLog.e("the tempWH_S(float):" + tempWH_S);
			if (tempHW_S >= oriRect.width()) {
				scaleHW += 1f;
				tempHW_S -= oriRect.width();
			}
			if (tempWH_S >= oriRect.height()) {
				scaleWH += 1f;
				tempWH_S -= oriRect.height();
			}
			// For a portrait crop, the short side grows by 1 px on each end; if an edge already
			// touches the bound, the other end grows by 2 instead, so the width still changes by
			// 2.
			if (cutRect.width() < cutRect.height()) {
				if (!(cutRect.left <= 0 || cutRect.right >= oriRect.right)) {// <=
					// 是为了如果=2时候（不代表没有信息被隐藏）需要周围1个前提+1让它能到圈=0
					cutRect.left -= 1;
					cutRect.right += 1;
				} else if (cutRect.left <= 0) {// 保证下次cutRect.width时进行px2作用！
					cutRect.right += 2;
				} else
					cutRect.left -= 2;
				// The long side grows by the ratio on both ends when it is clear of the bounds.
				// Otherwise only the free end moves, by the ratio twice, with a second remainder
				// step between the two moves.
				if (!(cutRect.top <= 0 || cutRect.bottom >= oriRect.bottom)) {
					cutRect.top -= (int) scaleHW;
					cutRect.bottom += (int) scaleHW;

					GLog.e("lessen--scaleHW:" + (int) scaleHW);

				} else if (cutRect.top <= 0) {
					// The top is at or above 0, so only the bottom extends.
					cutRect.bottom += (int) scaleHW;
					if (tempHW_B != 0 && tempHW_S > tempHW_B) {
						tempHW_S -= tempHW_B;
						tempHW_B = 0f;
					}
					tempHW_S += ((float) oriRect.height() % oriRect.width());
					if (tempHW_S >= oriRect.width()) {
						scaleHW += 1f;
						tempHW_S -= oriRect.width();
					}
					GLog.e("lessen--2*scaleHW:" + ((int) (2 * scaleHW)));
					cutRect.bottom += (int) scaleHW;
				} else {
					// The bottom is at the bound, so only the top extends.
					cutRect.top -= (int) scaleHW;
					if (tempHW_B != 0 && tempHW_S > tempHW_B) {
						tempHW_S -= tempHW_B;
						tempHW_B = 0f;
					}
					tempHW_S += ((float) oriRect.height() % oriRect.width());
					if (tempHW_S >= oriRect.width()) {
						scaleHW += 1f;
						tempHW_S -= oriRect.width();
					}
					GLog.e("lessen--2*scaleHW:" + ((int) (2 * scaleHW)));
					cutRect.top -= (int) scaleHW;
				}

			} else {
				if (!(cutRect.top <= 0 || cutRect.bottom >= oriRect.bottom)) {
					cutRect.top -= 1;
					cutRect.bottom += 1;
				} else if (cutRect.top <= 0) {
					cutRect.bottom += 2;
				} else
					cutRect.top -= 2;
				// In the landscape branch the long-side checks run in the other order: the right
				// bound is tested before the left.
				if (!(cutRect.left <= 0 || cutRect.right >= oriRect.right)) {
					cutRect.left -= (int) scaleWH;
					cutRect.right += (int) scaleWH;

					GLog.e("lessen--scaleWH:" + (int) scaleWH);

				} else if (cutRect.right >= oriRect.right) {

					// The right edge is at the bound, so only the left extends, by the ratio twice
					// with a remainder step between.
					cutRect.left -= (int) scaleWH;
					GLog.e("one~lessen--scaleWH:" + (int) scaleWH);

					if (tempWH_B != 0 && tempWH_S > tempWH_B) {
						tempWH_S -= tempWH_B;
						tempWH_B = 0f;
					}
					tempWH_S += ((float) oriRect.width() % oriRect.height());
					if (tempWH_S >= oriRect.height()) {
						scaleWH += 1f;
						tempWH_S -= oriRect.height();
					}
					GLog.e("two~lessen--scaleWH:" + (int) scaleWH);
					cutRect.left -= (int) scaleWH;

				} else {
					// The left edge is at or before 0, so only the right extends.
					cutRect.right += (int) scaleWH;
					GLog.e("one~lessen--scaleWH:" + (int) scaleWH);
					if (tempWH_B != 0 && tempWH_S > tempWH_B) {
						tempWH_S -= tempWH_B;
						tempWH_B = 0f;
					}
					tempWH_S += ((float) oriRect.width() % oriRect.height());
					if (tempWH_S >= oriRect.height()) {
						scaleWH += 1f;
						tempWH_S -= oriRect.height();
					}
					GLog.e("two~lessen--scaleWH:" + (int) scaleWH);
					cutRect.right += (int) scaleWH;
				}

			}
		}
		return cutRect;
	}

	// 根据给定的角度处理给定的位图，并返回已经处理过的位图
	public Bitmap spinImage(Bitmap baseImage, float degrees) {
		// Rotates about the origin; createBitmap moves the result into its bounding box, so 90° or
		// 270° swaps width and height. The parameter hides the static baseImage.
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(baseImage, 0, 0, baseImage.getWidth(),
				baseImage.getHeight(), matrix, true);
	}

	// 根据给定的角度处理给定的位图，并返回已经处理过的位图（此为链接参数为文件名称）

	public boolean spinImageForName(String bitmapName, float degrees,
			String savedBitmapName) {
		// The file is decoded at full size, without the downsampling getBitmap uses.
		boolean flag = false;
		Bitmap bitmap;
		Bitmap source = BitmapFactory.decodeFile(bitmapName);
		if (source == null) {
			GLog.e("it's null");
		} else {
			GLog.e("it's not null");
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source
					.getHeight(), matrix, true);
			File file = new File(savedBitmapName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is set as soon as the source decoded, even when writing the file threw
			// and was only printed.
			flag = true;
		}
		return flag;
	}

	// 根据给定图片名字，和角度返回处理过后的位图
	public Bitmap spinImageForName(String bitmapName, float degrees) {
		Bitmap bitmap;
		Bitmap source = BitmapFactory.decodeFile(bitmapName);
		// Returns null when the file cannot be decoded, without throwing.
		if (source != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source
					.getHeight(), matrix, true);
		} else {
			GLog.e("it's null~~~");
			bitmap = null;
		}
		return bitmap;
	}

	// 保存旋转后的图片（所有的图片都可以吧）
	public boolean saveRotateImage(Bitmap bitmap, String savedName) {
		File file = new File(savedName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Writes JPEG at quality 100; JPEG stores no alpha channel, so transparent areas are
			// not kept.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true even when opening or writing the file threw.
		return true;
	}

	/**
	 * @description 翻转位图
	 * @param bitmap 被处理的位图
	 * @param upDown 翻转的方向：true(上下),false(左右)
	 */
	public Bitmap reversalImage(Bitmap bitmap, boolean upDown) {
		Matrix matrix = new Matrix();

		// A scale of −1 on one axis mirrors the image; createBitmap moves the mirrored result back
		// into positive coordinates.
		if (upDown == true)
			matrix.setScale(1, -1);
		else
			matrix.setScale(-1, 1);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
				.getHeight(), matrix, true);

		return bitmap;
	}

	/**
	 * @description 根据图片剪裁范围1-8（按顺序）
	 */
	public int[] setLinkRect(int objLeft, int objTop, int objRight,
			int objBottom, int srcLeft, int srcTop, int srcRight, int srcBottom) {
		// Returns target and source rectangles with matching aspect ratios, fitting the source to
		// the full target width.
		int[] linkRect = new int[8];
		int objWidth = objRight - objLeft, objHeight = objBottom - objTop;
		int srcWidth = srcRight - srcLeft, srcHeight = srcBottom - srcTop;
		// trueBitmapHeight is the source height after scaling to the target width; trueViewHeight
		// is the target height mapped back into source pixels.
		float scale = objWidth * 1.0f / srcWidth;
		int trueBitmapHeight = (int) (srcHeight * scale);
		scale = srcWidth * 1.0f / objWidth;
		int trueViewHeight = (int) (objHeight * scale);
		// If the scaled source is shorter than the target, the target is trimmed. Example: target
		// 400×300 and source 800×400 give 200 < 300, so the target bottom becomes top + 200.
		if (trueBitmapHeight < objHeight) {
			// 缩小后的高
			objHeight = trueBitmapHeight;
			objBottom = objTop + objHeight;
			GLog.e("it's small~~it's small~~it's small~~it's small~~");
		} else {
			// 放大高
			srcHeight = trueViewHeight;
			srcBottom = srcTop + srcHeight;
		}
		// Order: target left, top, right, bottom, then source left, top, right, bottom.
		linkRect[0] = objLeft;
		linkRect[1] = objTop;
		linkRect[2] = objRight;
		linkRect[3] = objBottom;
		linkRect[4] = srcLeft;
		linkRect[5] = srcTop;
		linkRect[6] = srcRight;
		linkRect[7] = srcBottom;
		return linkRect;
	}

	/**
	 * @description 释放内存相关
	 */
	public void clear() {
		// Each frame piece is recycled and nulled, so calling clear twice is harmless.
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
		// The texture is released here as well, but baseImage and adjustMap are not; adjustMap is
		// handled by cleanAdjust.
		if (baseMap != null) {
			baseMap.recycle();
			baseMap = null;
		}
		// System.gc only asks the runtime to collect and does not guarantee it.
		System.gc();
	}

}
