/*
 * Draws a crop frame over an image that MyView places on screen at positionX/positionY and scales
 * by myScale, and lets the user drag that frame. The "_b" fields hold the image bounds on screen
 * and the "_t" fields hold the frame. initRect creates the Rect objects that onDraw fills, so it
 * must run before the first draw. A touch-down picks a handle, each move applies a clamped
 * increment, and lifting the finger enforces an 80-pixel minimum size. createCutRect then turns
 * the frame into image-pixel coordinates in the static left_c..bottom_c fields.
 */
package Renbenix.Android.Photo360.Tools;

import Renbenix.Android.Photo360.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SceneView extends View {
	/**
	 * Latest raw touch position. startX/startY hold the position from the previous event, so each
	 * ACTION_MOVE applies only the distance moved since the last event.
	 */
	int x;
	int y;
	int startX;
	int startY;
	/**
	 * Per-event drag increments. For fixed ratios, adjustValue rewrites one of them from the other
	 * before they are applied.
	 */
	int offsetX;
	int offsetY;

	/**
	 * cutMode is the crop preset that adjustValue maps to scaleX:scaleY. FREE means a free ratio,
	 * and OVAL is 1:1 and is drawn as a circle.
	 */
	int cutMode;
	/**
	 * Which handle the current drag holds. STOP means none, and ALL_MOVE drags the whole frame
	 * without resizing it.
	 */
	private static final int STOP = 0;
	private static final int TOP = 1;
	private static final int BOTTOM = 2;
	private static final int LEFT = 3;
	private static final int RIGHT = 4;
	private static final int TOP_LEFT = 5;
	private static final int TOP_RIGHT = 6;
	private static final int BOTTOM_LEFT = 7;
	private static final int BOTTOM_RIGHT = 8;
	private static final int ALL_MOVE = 9;

	/**
	 * Crop presets for cutMode, by their place in the ratio menu.
	 */
	private static final int RATIO_1_1 = 0;
	private static final int RATIO_2_3 = 1;
	private static final int RATIO_3_2 = 2;
	private static final int RATIO_3_4 = 3;
	private static final int RATIO_4_3 = 4;
	private static final int RATIO_9_16 = 5;
	private static final int RATIO_16_9 = 6;
	private static final int FREE = 7;
	private static final int OVAL = 8;

	int mode = STOP;

	/**
	 * Set only by adjustValue, and 0 until a fixed preset has been applied. checkBound tests for
	 * zero before it divides by them.
	 */
	int scaleX;// 宽高比
	int scaleY;

	/**
	 * Reset to true at the start of each limitMove. False means limitMove has already clamped that
	 * axis, so onTouchEvent skips adding the increment on it.
	 */
	boolean canXMove;
	boolean canYMove;

	/**
	 * On-screen bounds of the scaled image. The frame is kept inside them.
	 */
	int left_b;
	int right_b;
	int top_b;
	int bottom_b;
	int width_b;
	int height_b;
	/**
	 * The crop frame on screen. width_t/height_t are cached sizes, refreshed by adjustValue and
	 * createCutRect; ALL_MOVE clamping uses them to keep the size unchanged.
	 */
	int left_t;
	int right_t;
	int top_t;
	int bottom_t;
	int width_t;
	int height_t;

	Rect bottomRect;
	Rect topRect;
	Rect coverRect;
	Rect cutRect;

	/**
	 * Crop rectangle in image pixels, written by createCutRect. Being public static, it is shared
	 * by every instance and readable without a reference to the view.
	 */
	public static int left_c;
	public static int right_c;
	public static int top_c;
	public static int bottom_c;

	MyView mv;

	public SceneView(Context context) {
		super(context);
	}

	public SceneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(int cut) {
		cutMode = cut;
	}

	/**
	 * FREE starts with a frame covering the middle third of the image on each axis. Fixed presets
	 * size the frame through setWidth or setHeight and then centre it. Both paths end with mode
	 * back at STOP and the crop coordinates recomputed.
	 */
	public void initRect() {
		// ------------------------------------初始化底矩形--------------------------------------
		bottomRect = new Rect();
		left_b = MyView.positionX;
		top_b = MyView.positionY;
		right_b = (int) (MyView.positionX + MyView.disposeMap.getWidth() * MyView.myScale);
		bottom_b = (int) (MyView.positionY + MyView.disposeMap.getHeight() * MyView.myScale);
		height_b = bottom_b - top_b;
		width_b = right_b - left_b;
		// ------------------------------------初始化顶矩形--------------------------------------
		topRect = new Rect();

		// Example: a 900x600 image shown at scale 1 at (0,0) gives a frame from (300,200) to
		// (600,400).
		if (cutMode == FREE) {
			left_t = (int) (left_b + MyView.disposeMap.getWidth() * MyView.myScale / 3);
			top_t = (int) (top_b + MyView.disposeMap.getHeight()
					* MyView.myScale / 3);
			right_t = (int) (left_t + MyView.disposeMap.getWidth()
					* MyView.myScale / 3);
			bottom_t = (int) (top_t + MyView.disposeMap.getHeight()
					* MyView.myScale / 3);
			height_t = bottom_t - top_t;
			width_t = right_t - left_t;
		} else {
			// Portrait and square presets start from half the image width, and landscape presets
			// start from half the height. Example: 16:9 on an 800x600 display makes setHeight give
			// height 300 and width 300*16/9=533, which is then centred with left_t = left_b +
			// (800-533)/2 = left_b+133.
			if (cutMode == RATIO_1_1 || cutMode == RATIO_2_3 || cutMode == RATIO_3_4
					|| cutMode == RATIO_9_16 || cutMode == OVAL)
				setWidth();
			else if (cutMode == RATIO_3_2 || cutMode == RATIO_4_3
					|| cutMode == RATIO_16_9) {
				setHeight();
			}
			// 居中初始化剪切框
			left_t = (int) (left_b + (MyView.disposeMap.getWidth()
					* MyView.myScale - width_t) / 2);
			right_t = left_t + width_t;
			top_t = (int) (top_b + (MyView.disposeMap.getHeight()
					* MyView.myScale - height_t) / 2);
			bottom_t = top_t + height_t;
		}
		// ---------------------------------------------------------------------------
		coverRect = new Rect();
		mode = STOP;
		createCutRect();
	}

	/**
	 * Temporarily sets mode to LEFT so that adjustValue derives height_t from width_t. If that
	 * height does not fit, it falls back to setHeight. Example: 9:16 on 800x600 gives width 400
	 * and height 400*16/9=711; 711 is more than 600, so setHeight yields height 300 and width 168.
	 * mode is left as RIGHT, which the caller must reset.
	 */
	public void setWidth() {

		width_t = (int) (MyView.disposeMap.getWidth() * MyView.myScale / 2);
		right_t = left_t + width_t;
		mode = LEFT;
		adjustValue(cutMode);
		mode = RIGHT;
		if (height_t > (int) (MyView.disposeMap.getHeight() * MyView.myScale)) {
			setHeight();
		}
	}

	/**
	 * Mirror of setWidth. It uses mode TOP so that adjustValue derives width_t from height_t, and
	 * it falls back to setWidth when that width exceeds the displayed image width.
	 */
	public void setHeight() {
		height_t = (int) (MyView.disposeMap.getHeight() * MyView.myScale / 2);
		bottom_t = top_t + height_t;
		mode = TOP;
		adjustValue(cutMode);
		mode = BOTTOM;
		if (width_t > (int) (MyView.disposeMap.getWidth() * MyView.myScale)) {
			setWidth();
		}
	}

	/**
	 * Makes the frame cover the whole image and recomputes the crop. It creates no Rect objects,
	 * so initRect must have run before the next draw.
	 */
	public void setRect() {
		left_b = MyView.positionX;
		top_b = MyView.positionY;
		right_b = (int) (MyView.positionX + MyView.disposeMap.getWidth()
				* MyView.myScale);
		bottom_b = (int) (MyView.positionY + MyView.disposeMap.getHeight()
				* MyView.myScale);
		left_t = left_b;
		right_t = right_b;
		top_t = top_b;
		bottom_t = bottom_b;

		createCutRect();
	}

	// 画幕布
	public void drawBottom(Canvas canvas) {
		bottomRect.set(left_b, top_b, right_b, bottom_b);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1);
		// Alpha 0 makes this outline invisible. bottomRect is still refreshed from the _b fields.
		p.setAlpha(0);

		canvas.drawRect(bottomRect, p);
	}

	// 画剪切框
	public void drawTop(Canvas canvas) {

		topRect.set(left_t, top_t, right_t, bottom_t);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(5);
		p.setAlpha(255);

		canvas.drawRect(topRect, p);
	}

	// 画遮罩
	public void drawCover(Canvas canvas, int l, int t, int r, int b) {
		coverRect.set(l, t, r, b);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setAlpha(200);

		canvas.drawRect(coverRect, p);
	}

	// 画四边
	public void drawTouch(Canvas canvas, int l, int t, int r, int b) {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.rect_color));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setAlpha(180);

		int pointX = left_t + (right_t - left_t) / 2;
		int pointY = top_t + (bottom_t - top_t) / 2;
		canvas.drawRect(pointX - t, top_t - t, pointX + t, top_t + t, paint);
		canvas.drawRect(pointX - b, bottom_t - b, pointX + b, bottom_t + b,
				paint);
		canvas.drawRect(left_t - l, pointY - l, left_t + l, pointY + l, paint);
		canvas.drawRect(right_t - r, pointY - r, right_t + r, pointY + r, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.rect_fill));
		paint.setAlpha(150);
		canvas.drawRect(pointX - t + 2, top_t - t + 2, pointX + t + 2, top_t
				+ t + 2, paint);
		canvas.drawRect(pointX - b + 2, bottom_t - b + 2, pointX + b + 2,
				bottom_t + b + 2, paint);
		canvas.drawRect(left_t - l + 2, pointY - l + 2, left_t + l + 2, pointY
				+ l + 2, paint);
		canvas.drawRect(right_t - r + 2, pointY - r + 2, right_t + r + 2,
				pointY + r + 2, paint);
	}

	// 画四角
	public void drawCorner(Canvas canvas, int lt, int rt, int lb, int rb) {
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.rect_fill));
		paint.setAlpha(150);

		canvas.drawCircle(left_t, top_t, lt, paint);
		canvas.drawCircle(left_t, bottom_t, lb, paint);
		canvas.drawCircle(right_t, top_t, rt, paint);
		canvas.drawCircle(right_t, bottom_t, rb, paint);

		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
		canvas.drawCircle(left_t, top_t, lt, paint);
		canvas.drawCircle(left_t, bottom_t, lb, paint);
		canvas.drawCircle(right_t, top_t, rt, paint);
		canvas.drawCircle(right_t, bottom_t, rb, paint);
	}

	// 画椭圆
	public void drawOval(Canvas canvas) {

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setAlpha(150);

		// The radius is half the height. This is only used for the OVAL preset, where width equals
		// height.
		canvas.drawCircle((left_t + right_t) / 2, (top_t + bottom_t) / 2,
				(bottom_t - top_t) / 2, paint);
	}

	// 画三等分线
	public void myDrawLine(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAlpha(240);

		// Rule-of-thirds grid. Integer division places lines for a 100 px width at 33 and 66.
		int startX = left_t;
		int endX = right_t;
		int startY = top_t;
		int endY = bottom_t;
		int cutWidth = endX - startX;
		int cutHeight = endY - startY;

		canvas.drawLine(startX + cutWidth / 3, startY, startX + cutWidth / 3,
				endY, paint);
		canvas.drawLine(startX + cutWidth * 2 / 3, startY, startX + cutWidth * 2
				/ 3, endY, paint);
		canvas.drawLine(startX, startY + cutHeight / 3, endX, startY
				+ cutHeight / 3, paint);
		canvas.drawLine(startX, startY + cutHeight * 2 / 3, endX, startY
				+ cutHeight * 2 / 3, paint);
	}

	// 画中心点
	public void myDrawPoint(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setAlpha(200);

		int pointX = left_t + (right_t - left_t) / 2;
		int pointY = top_t + (bottom_t - top_t) / 2;

		canvas.drawCircle(pointX, pointY, 5, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBottom(canvas);
		// The OVAL preset draws only a circle, with no mask, grid or handles.
		if (cutMode == OVAL)
			drawOval(canvas);
		else {
			drawTop(canvas);
			// The top and bottom bands span the full image width, plus one pixel past right_b and
			// bottom_b. The left and right bands cover only the frame's height, so the four bands
			// never overlap.
			drawCover(canvas, left_b, top_b, right_b + 1, top_t);// 中间上部
			drawCover(canvas, left_b, top_t, left_t, bottom_t);// 左部
			drawCover(canvas, right_t, top_t, right_b + 1, bottom_t);// 右
			drawCover(canvas, left_b, bottom_t, right_b + 1, bottom_b + 1);// 中间下部
			myDrawLine(canvas);
			myDrawPoint(canvas);
			// The handle being dragged is drawn larger: 20 instead of 10 for an edge square, and
			// 30 instead of 10 for a corner circle.
			switch (mode) {
			case STOP:
			case ALL_MOVE:
				drawTouch(canvas, 10, 10, 10, 10);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			case TOP:
				drawTouch(canvas, 10, 20, 10, 10);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			case BOTTOM:
				drawTouch(canvas, 10, 10, 10, 20);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			case LEFT:
				drawTouch(canvas, 20, 10, 10, 10);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			case RIGHT:
				drawTouch(canvas, 10, 10, 20, 10);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			case TOP_LEFT:
				drawTouch(canvas, 10, 10, 10, 10);
				drawCorner(canvas, 30, 10, 10, 10);
				break;
			case TOP_RIGHT:
				drawTouch(canvas, 10, 10, 10, 10);
				drawCorner(canvas, 10, 30, 10, 10);
				break;
			case BOTTOM_LEFT:
				drawTouch(canvas, 10, 10, 10, 10);
				drawCorner(canvas, 10, 10, 30, 10);
				break;
			case BOTTOM_RIGHT:
				drawTouch(canvas, 10, 10, 10, 10);
				drawCorner(canvas, 10, 10, 10, 30);
				break;
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = (int) event.getRawX();
		y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = x;
			startY = y;
			setMode(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// checkBound reads mode, so it must run before mode is reset to STOP. createCutRect
			// comes last so the crop reflects the corrected frame.
			x = y = startX = startY = 0;
			checkBound();
			mode = STOP;
			invalidate();
			canXMove = true;
			canYMove = true;
			createCutRect();
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) event.getRawX();
			y = (int) event.getRawY();
			offsetX = x - startX;
			offsetY = y - startY;

			// adjustValue runs first so that, for fixed ratios, limitMove checks the derived
			// increment that will actually be applied. limitMove may snap edges and clear
			// canXMove/canYMove, and the switch below honours those flags.
			adjustValue(cutMode);
			limitMove(offsetX, offsetY);

			switch (mode) {
			case STOP:
				break;
			case TOP:
				if (canYMove) {
					top_t += offsetY;
				}
				// With a fixed ratio, dragging the top edge also moves the left edge by the
				// ratio-derived offsetX. For 16:9, offsetY=-9 gives offsetX=-16, so the frame
				// grows up and left around its bottom-right corner.
				if (cutMode != FREE && canXMove) {
					left_t += offsetX;
				}
				break;
			case BOTTOM:
				if (canYMove) {
					bottom_t += offsetY;
				}
				if (cutMode != FREE && canXMove) {
					right_t += offsetX;
				}
				break;
			case LEFT:
				if (canXMove) {
					left_t += offsetX;
				}
				if (cutMode != FREE && canYMove) {
					top_t += offsetY;
				}
				break;
			case RIGHT:
				if (canXMove) {
					right_t += offsetX;
				}
				if (cutMode != FREE && canYMove) {
					bottom_t += offsetY;
				}
				break;
			case TOP_LEFT:
				if (canYMove) {
					top_t += offsetY;
				}
				if (canXMove) {
					left_t += offsetX;
				}
				break;
			case TOP_RIGHT:
				if (canYMove) {
					top_t += offsetY;
				}
				if (canXMove) {
					right_t += offsetX;
				}
				break;
			case BOTTOM_LEFT:
				if (canYMove) {
					bottom_t += offsetY;
				}
				if (canXMove) {
					left_t += offsetX;
				}
				break;
			case BOTTOM_RIGHT:
				if (canYMove) {
					bottom_t += offsetY;
				}
				if (canXMove) {
					right_t += offsetX;
				}
				break;
			case ALL_MOVE:
				if (canXMove) {
					left_t += offsetX;
					right_t += offsetX;
				}
				if (canYMove) {
					top_t += offsetY;
					bottom_t += offsetY;
				}
				break;
			}
			// Rebasing the start on the current point turns the next move into an increment rather
			// than a total distance.
			startX = x;
			startY = y;
			invalidate();
			break;

		}
		return true;
	}

	// 根据触点位置设置是哪一个触边
	public void setMode(int x, int y) {
		if (x <= left_t + 10 && x >= left_b - 10 && y <= top_t + 20
				&& y >= top_b - 10) {
			mode = TOP_LEFT;
		} else if (x >= right_t - 10 && x <= right_b + 10 && y <= top_t + 20
				&& y >= top_b - 10) {
			mode = TOP_RIGHT;
		} else if (x <= left_t + 10 && x >= left_b - 10 && y >= bottom_t - 20
				&& y <= bottom_b + 10) {
			mode = BOTTOM_LEFT;
		} else if (x >= right_t - 10 && x <= right_b + 10 && y >= bottom_t - 20
				&& y <= bottom_b + 10) {
			mode = BOTTOM_RIGHT;
		} else if (x > left_t + 10 && x < right_t - 10 && y > top_t + 20
				&& y < bottom_t - 20) {
			mode = ALL_MOVE;
		} else if (x <= left_t + 10 && x >= left_b - 10 && y > top_t + 20
				&& y < bottom_t - 20) {
			mode = LEFT;
		} else if (x >= right_t - 10 && x <= right_b + 10 && y > top_t + 20
				&& y < bottom_t - 20) {
			mode = RIGHT;
		} else if (x > left_t + 10 && x < right_t - 10 && y <= top_t + 20
				&& y >= top_b - 10) {
			mode = TOP;
		} else if (x > left_t + 10 && x < right_t - 10 && y >= bottom_t - 20
				&& y <= bottom_b + 10) {
			mode = BOTTOM;
		} else {
			mode = STOP;
		}
	}

	/**
	 * Each axis is first checked against the image bounds, then against the 80 px minimum. A move
	 * that would cross a limit snaps that edge to the limit and blocks the axis. For fixed ratios
	 * it also recomputes the perpendicular edge from scaleX:scaleY and blocks the other axis.
	 * Example: 4:3, RIGHT, left_t=100, right_b=500 gives right_t=500 and
	 * bottom_t=top_t+400*3/4=top_t+300.
	 */
	public synchronized void limitMove(int offsetX, int offsetY) {

		canXMove = true;
		canYMove = true;

		if (right_t + offsetX >= right_b) {
			if (offsetX > 0) {
				if (mode == ALL_MOVE || mode == TOP_RIGHT
						|| mode == BOTTOM_RIGHT || mode == RIGHT
						|| (cutMode != FREE && mode == BOTTOM)) {
					canXMove = false;
					// Moving the whole frame keeps its size: the opposite edge is placed width_t
					// away from the snapped edge.
					if (mode == ALL_MOVE) {
						right_t = right_b;
						left_t = right_t - width_t;
					} else {
						left_t = left_t;
						right_t = right_b;
						if (cutMode != FREE) {
							if (mode == TOP_RIGHT) {
								bottom_t = bottom_t;
								top_t = bottom_t - (right_t - left_t)
										* scaleY / scaleX;
							} else if (mode == BOTTOM_RIGHT || mode == RIGHT
									|| mode == BOTTOM) {
								top_t = top_t;
								bottom_t = top_t + (right_t - left_t) * scaleY
										/ scaleX;
							}
						}
					}
				}
			}
			if (cutMode != FREE && mode != ALL_MOVE && !canXMove) {
				canYMove = false;
			}
		} else if (left_t + offsetX <= left_b) {
			if (offsetX < 0) {
				if (mode == ALL_MOVE || mode == TOP_LEFT || mode == BOTTOM_LEFT
						|| mode == LEFT || (cutMode != FREE && mode == TOP)) {
					canXMove = false;
					if (mode == ALL_MOVE) {
						left_t = left_b;
						right_t = left_t + width_t;
					} else {
						right_t = right_t;
						left_t = left_b;
						if (cutMode != FREE) {
							if (mode == TOP_LEFT || mode == LEFT || mode == TOP) {
								bottom_t = bottom_t;
								top_t = bottom_t - (right_t - left_t)
										* scaleY / scaleX;
							} else if (mode == BOTTOM_LEFT) {
								top_t = top_t;
								bottom_t = top_t + (right_t - left_t) * scaleY
										/ scaleX;
							}
						}
					}
				}
			}
			if (cutMode != FREE && mode != ALL_MOVE && !canXMove) {
				canYMove = false;
			}
		}
		// Same handling for the vertical bounds. In fixed modes, the width is rebuilt from the
		// clamped height.
		if (bottom_t + offsetY >= bottom_b) {
			if (offsetY > 0) {
				if (mode == ALL_MOVE || mode == BOTTOM_RIGHT
						|| mode == BOTTOM_LEFT || mode == BOTTOM
						|| (cutMode != FREE && mode == RIGHT)) {
					canYMove = false;
					if (mode == ALL_MOVE) {
						bottom_t = bottom_b;
						top_t = bottom_t - height_t;
					} else {
						top_t = top_t;
						bottom_t = bottom_b;
						if (cutMode != FREE) {
							if (mode == BOTTOM_RIGHT || mode == BOTTOM
									|| mode == RIGHT) {
								left_t = left_t;
								right_t = left_t + (bottom_t - top_t) * scaleX
										/ scaleY;
							} else if (mode == BOTTOM_LEFT) {
								right_t = right_t;
								left_t = right_t - (bottom_t - top_t) * scaleX
										/ scaleY;
							}
						}
					}
				}
			}
			if (cutMode != FREE && mode != ALL_MOVE && !canYMove) {
				canXMove = false;
			}
		} else if (top_t + offsetY <= top_b) {
			if (offsetY < 0) {
				if (mode == ALL_MOVE || mode == TOP_RIGHT
						|| mode == TOP_LEFT || mode == TOP
						|| (cutMode != FREE && mode == LEFT)) {
					canYMove = false;
					if (mode == ALL_MOVE) {
						top_t = top_b;
						bottom_t = top_t + height_t;
					} else {
						bottom_t = bottom_t;
						top_t = top_b;
						if (cutMode != FREE) {
							if (mode == TOP_LEFT || mode == TOP || mode == LEFT) {
								right_t = right_t;
								left_t = right_t - (bottom_t - top_t) * scaleX
										/ scaleY;
							} else if (mode == TOP_RIGHT) {
								left_t = left_t;
								right_t = left_t + (bottom_t - top_t) * scaleX
										/ scaleY;
							}
						}
					}
				}
			}
			if (cutMode != FREE && mode != ALL_MOVE && !canYMove) {
				canXMove = false;
			}
		}
		// Minimum width of 80 px. Example: 16:9 with TOP_LEFT sets left_t = right_t-80 and top_t =
		// bottom_t-9*80/16 = bottom_t-45.
		if (left_t + offsetX >= right_t - 80) {
			if (offsetX > 0) {
				if (mode == TOP_LEFT || mode == BOTTOM_LEFT || mode == LEFT
						|| (cutMode != FREE && mode == TOP)) {
					canXMove = false;
					right_t = right_t;
					left_t = right_t - 80;
					if (cutMode != FREE) {
						switch (mode) {
						case TOP_LEFT:
						case LEFT:
						case TOP:
							bottom_t = bottom_t;
							top_t = bottom_t - scaleY * 80 / scaleX;
							break;
						case BOTTOM_LEFT:
							top_t = top_t;
							bottom_t = top_t + scaleY * 80 / scaleX;
							break;
						}
					}
				}
			}
			if (offsetX < 0) {
				if (mode == TOP_RIGHT || mode == BOTTOM_RIGHT || mode == RIGHT
						|| (cutMode != FREE && mode == BOTTOM)) {
					canXMove = false;
					left_t = left_t;
					right_t = left_t + 80;
					if (cutMode != FREE) {
						switch (mode) {
						case BOTTOM_RIGHT:
						case RIGHT:
						case BOTTOM:
							top_t = top_t;
							bottom_t = top_t + scaleY * 80 / scaleX;
							break;
						case TOP_RIGHT:
							bottom_t = bottom_t;
							top_t = bottom_t - scaleY * 80 / scaleX;
							break;
						}
					}
				}
			}

			if (cutMode != FREE && !canXMove) {
				canYMove = false;
			}
		}
		// Minimum height of 80 px. In fixed modes the width follows as scaleX*80/scaleY, for
		// example 142 for 16:9.
		if (top_t + offsetY >= bottom_t - 80) {
			if (offsetY > 0) {
				if (mode == TOP_LEFT || mode == TOP_RIGHT || mode == TOP
						|| (cutMode != FREE && mode == LEFT)) {
					canYMove = false;
					bottom_t = bottom_t;
					top_t = bottom_t - 80;
					if (cutMode != FREE) {
						switch (mode) {
						case TOP_LEFT:
						case LEFT:
						case TOP:
							right_t = right_t;
							left_t = right_t - scaleX * 80 / scaleY;
							break;
						case TOP_RIGHT:
							left_t = left_t;
							right_t = left_t + scaleX * 80 / scaleY;
							break;
						}
					}
				}
			}
			if (offsetY < 0) {
				if (mode == BOTTOM_RIGHT || mode == BOTTOM_LEFT
						|| mode == BOTTOM || (cutMode != FREE && mode == RIGHT)) {
					canYMove = false;
					top_t = top_t;
					bottom_t = top_t + 80;
					if (cutMode != FREE) {
						switch (mode) {
						case BOTTOM_RIGHT:
						case RIGHT:
						case BOTTOM:
							left_t = left_t;
							right_t = left_t + scaleX * 80 / scaleY;
							break;
						case BOTTOM_LEFT:
							right_t = right_t;
							left_t = right_t - scaleX * 80 / scaleY;
							break;
						}
					}
				}
			}

			if (cutMode != FREE && !canYMove) {
				canXMove = false;
			}
		}

	}

	// 调整比例
	public void adjustValue(int cutMode) {
		if (cutMode != FREE) {
			switch (cutMode) {
			case RATIO_1_1:
			case OVAL:
				scaleX = 1;
				scaleY = 1;
				break;
			case RATIO_2_3:
				scaleX = 2;
				scaleY = 3;
				break;
			case RATIO_3_2:
				scaleX = 3;
				scaleY = 2;
				break;
			case RATIO_3_4:
				scaleX = 3;
				scaleY = 4;
				break;
			case RATIO_4_3:
				scaleX = 4;
				scaleY = 3;
				break;
			case RATIO_9_16:
				scaleX = 9;
				scaleY = 16;
				break;
			case RATIO_16_9:
				scaleX = 16;
				scaleY = 9;
				break;
			}
			if (mode == TOP_LEFT || mode == BOTTOM_RIGHT || mode == TOP
					|| mode == BOTTOM) {
				// The top-left and bottom-right corners move both edges in the same direction, so
				// both coordinates grow or shrink together.
				offsetX = offsetY * scaleX / scaleY;
				height_t = bottom_t - top_t;
				width_t = height_t * scaleX / scaleY;
			} else if (mode == BOTTOM_LEFT || mode == TOP_RIGHT) {
				// The sign flips because, for example, dragging the bottom-left corner down by 9
				// at 16:9 must move the left edge left by 16 to keep the frame growing.
				offsetX = -(offsetY * scaleX / scaleY);
				height_t = bottom_t - top_t;
				width_t = height_t * scaleX / scaleY;
			} else if (mode == LEFT || mode == RIGHT) {
				offsetY = offsetX * scaleY / scaleX;
				width_t = right_t - left_t;
				height_t = width_t * scaleY / scaleX;
			}
		}
	}

	/**
	 * Runs on release when the frame is under 80 px on either side, including after an edge
	 * crossed its opposite. The first branch handles the case where the width is the short side,
	 * allowing for inverted sizes, and the second the case where the height is. Each resets the
	 * short side to 80 from the edge opposite the dragged handle. For fixed ratios and corners,
	 * the other side becomes the ratio minimum: 45 high or 142 wide for 16:9.
	 */
	public void checkBound() {
		if (right_t < left_t + 80 || bottom_t < top_t + 80) {
			int min_height = 80;
			int min_width = 80;
			if (scaleY != 0 && scaleX != 0) {
				min_height = 80 * scaleY / scaleX;
				min_width = 80 * scaleX / scaleY;
			}
			int w = right_t - left_t;
			int h = bottom_t - top_t;

			if ((w > 0 && h > 0 && right_t - left_t < bottom_t - top_t)
					|| (w < 0 && h > 0)
					|| (w < 0 && h < 0 && right_t - left_t > bottom_t - top_t)) {
				Log.e("check width", "mode~~~~~~~~~~~~~~~~~" + mode);
				switch (mode) {
				case TOP:
					if (cutMode != FREE) {
						left_t = right_t - 80;
						top_t = bottom_t - min_height;
					}
					break;
				case LEFT:
					left_t = right_t - 80;
					if (cutMode != FREE)
						top_t = bottom_t - min_height;
					break;
				case BOTTOM:
					if (cutMode != FREE) {
						right_t = left_t + 80;
						bottom_t = top_t + min_height;
					}
					break;
				case RIGHT:
					right_t = left_t + 80;
					if (cutMode != FREE)
						bottom_t = top_t + min_height;
					break;
				case TOP_LEFT:
					left_t = right_t - 80;
					top_t = bottom_t - min_height;
					break;
				case TOP_RIGHT:
					right_t = left_t + 80;
					top_t = bottom_t - min_height;
					break;
				case BOTTOM_LEFT:
					left_t = right_t - 80;
					bottom_t = top_t + min_height;
					break;
				case BOTTOM_RIGHT:
					right_t = left_t + 80;
					bottom_t = top_t + min_height;
					break;
				}
			} else {
				Log.e("check height", "mode~~~~~~~~~~~~~~~~~" + mode);
				switch (mode) {
				case TOP:
					top_t = bottom_t - 80;
					if (cutMode != FREE)
						left_t = right_t - min_width;
					break;
				case LEFT:
					if (cutMode != FREE) {
						top_t = bottom_t - 80;
						left_t = right_t - min_width;
					}
					break;
				case BOTTOM:
					bottom_t = top_t + 80;
					if (cutMode != FREE)
						right_t = left_t + min_width;
					break;
				case RIGHT:
					if (cutMode != FREE) {
						bottom_t = top_t + 80;
						right_t = left_t + min_width;
					}
					break;
				case TOP_LEFT:
					top_t = bottom_t - 80;
					left_t = right_t - min_width;
					break;
				case TOP_RIGHT:
					top_t = bottom_t - 80;
					right_t = left_t + min_width;
					break;
				case BOTTOM_LEFT:
					bottom_t = top_t + 80;
					left_t = right_t - min_width;
					break;
				case BOTTOM_RIGHT:
					bottom_t = top_t + 80;
					right_t = left_t + min_width;
					break;
				}
			}
		}
	}

	/**
	 * Converts the frame to image pixels by subtracting the image origin and dividing by myScale.
	 * Example: myScale 0.5, left_b=40, left_t=140 and width_t=200 give left_c=200 and right_c=600.
	 */
	public void createCutRect() {
		width_t = right_t - left_t;
		height_t = bottom_t - top_t;
		left_c = (int) ((left_t - left_b) / MyView.myScale);// 剪切位置
		right_c = (int) (left_c + width_t / MyView.myScale);// 剪切终点
		top_c = (int) ((top_t - top_b) / MyView.myScale);// 剪切位置
		bottom_c = (int) (top_c + height_t / MyView.myScale);// 剪切终点

		// A start above or left of the image is moved to 0, and the end is shifted by the same
		// amount so the span keeps its length.
		if (top_c < 0) {
			int offsetCY = 0 - top_c;
			top_c = 0;// 剪切位置
			bottom_c += offsetCY;
		}
		if (bottom_c > MyView.disposeMap.getHeight()) {
			top_c = 0;
			bottom_c = top_c + MyView.disposeMap.getHeight();
		}
		if (left_c < 0) {
			int offsetCX = 0 - left_c;
			left_c = 0;// 剪切位置
			right_c += offsetCX;
		}
		if (right_c > MyView.disposeMap.getWidth()) {
			left_c = 0;
			right_c = left_c + MyView.disposeMap.getWidth();
		}
	}

}
