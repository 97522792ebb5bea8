/*
 * Draws an adjustable crop box over a picture whose screen position and scale come from MyView's
 * static fields, and turns the box into image-pixel bounds published in the static left_c, top_c,
 * right_c and bottom_c. setMode(int) picks a preset, then initRect sizes and centres the box
 * inside the picture's screen rectangle (the "_b" fields), or setRect makes it span the whole
 * picture. onTouchEvent picks a handle on ACTION_DOWN and moves edges on ACTION_MOVE through
 * adjustValue and then limitMove. On ACTION_UP it applies checkBound before createCutRect
 * recomputes the crop. onDraw paints the box, the dimmed surround, the grid and the handles from
 * the same "_t" fields.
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

/*裁剪时的最上层的图*/
public class TopView extends View
{
	/**
	 * bottomRect, topRect and coverRect are only created in initRect, so initRect has to run
	 * before the first onDraw; setRect reuses whatever objects already exist.
	 */
	Rect bottomRect;
	Rect topRect;
	Rect coverRect;
	Rect cutRect;
	MyView mv;
	/**
	 * x and y hold the latest raw screen point, startX and startY the point of the previous event,
	 * so each move yields a delta since the last event, not since the touch began.
	 */
	int x, y, startX, startY;
	/**
	 * The picture's screen rectangle: the origin is MyView.positionX/positionY, and the far edges
	 * add the image size times MyView.myScale.
	 */
	int left_b, top_b, right_b, bottom_b, height_b, width_b;
	/**
	 * The crop box in screen coordinates; width_t and height_t are cached sizes refreshed by
	 * adjustValue and createCutRect, and limitMove uses them to keep the size while the box is
	 * pinned against an edge.
	 */
	int left_t, top_t, right_t, bottom_t, height_t, width_t;
	/**
	 * Crop bounds in image pixels, written by createCutRect or createCutRectForCutOnce and
	 * readable from other classes without an instance.
	 */
	public static int left_c, top_c, right_c, bottom_c;

	/**
	 * cutMode holds the crop preset, while mode holds the handle currently being dragged.
	 */
	int cutMode;
	/**
	 * The ratio terms set by adjustValue; they stay 0 until a non-FREE preset passes through it,
	 * which checkBound tests for.
	 */
	int scaleX, scaleY;
	/**
	 * Per-event deltas; adjustValue may overwrite one from the other so a drag keeps the ratio.
	 */
	int offsetX, offsetY;
	/**
	 * Cleared by limitMove when an edge meets the picture bound or the minimum size, so
	 * onTouchEvent skips that axis for this event.
	 */
	boolean canXMove, canYMove;
	int mode = 0;

	/**
	 * Handle codes chosen by the setMode(int, int) hit test; STOP means no handle.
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
	 * Crop presets for cutMode, by their place in the ratio menu. OVAL is a 1:1 box drawn as a
	 * circle.
	 */
	public static final int RATIO_1_1 = 0;
	public static final int RATIO_2_3 = 1;
	public static final int RATIO_3_2 = 2;
	public static final int RATIO_3_4 = 3;
	public static final int RATIO_4_3 = 4;
	public static final int RATIO_9_16 = 5;
	public static final int RATIO_16_9 = 6;
	public static final int FREE = 7;
	public static final int OVAL = 8;

	public TopView(Context context)
	{
		super(context);
	}

	public TopView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/* 设置模式 */
	public void setMode(int mode)
	{
		this.cutMode = mode;
	}

	/* 裁切框的布局 */
	public void initRect()
	{

		/* 底层的矩形 */
		bottomRect = new Rect();
		left_b = MyView.positionX;
		top_b = MyView.positionY;
		right_b = (int) (MyView.positionX + MyView.disposeMap.getWidth() * MyView.myScale);
		bottom_b = (int) (MyView.positionY + MyView.disposeMap.getHeight() * MyView.myScale);
		height_b = bottom_b - top_b;
		width_b = right_b - left_b;

		/* 上层的矩形 */
		topRect = new Rect();
		// FREE starts as the middle cell of a 3x3 split: for a picture shown 900x600, the box is
		// 300x200 and starts 300 right and 200 down from the picture's corner.
		if (cutMode == FREE)
		{
			left_t = (int) (left_b + MyView.disposeMap.getWidth() * MyView.myScale / 3);
			top_t = (int) (top_b + MyView.disposeMap.getHeight() * MyView.myScale / 3);
			right_t = (int) (left_t + MyView.disposeMap.getWidth() * MyView.myScale / 3);
			bottom_t = (int) (top_t + MyView.disposeMap.getHeight() * MyView.myScale / 3);
			height_t = bottom_t - top_t;
			width_t = right_t - left_t;
		}
		else
		{
			// Square and portrait presets start from half the picture width, landscape presets
			// from half its height; adjustValue then derives the other side.
			if (cutMode == RATIO_1_1 || cutMode == RATIO_2_3 || cutMode == RATIO_3_4 || cutMode == RATIO_9_16 || cutMode == OVAL)
			{
				setWidth();
			}
			else if (cutMode == RATIO_3_2 || cutMode == RATIO_4_3 || cutMode == RATIO_16_9)
			{
				setHeight();
			}
			// Centres the box: for a 600-wide picture and a 300-wide box, left_t is left_b + 150.
			left_t = (int) (left_b + (MyView.disposeMap.getWidth() * MyView.myScale - width_t) / 2);
			right_t = left_t + width_t;
			top_t = (int) (top_b + (MyView.disposeMap.getHeight() * MyView.myScale - height_t) / 2);
			bottom_t = top_t + height_t;
		}
		/* 覆盖的矩形 */
		coverRect = new Rect();

		/* 不处于拖动状态 */
		mode = STOP;

		createCutRect();
	}

	/**
	 * Sets width to half the picture width, temporarily sets mode to LEFT so adjustValue derives
	 * height from width, and falls back to setHeight if the height then overflows. For a 600x400
	 * picture at 2:3, width 300 gives height 450 > 400, so setHeight yields height 200 and width
	 * 200*2/3 = 133. Both sides can't overflow for the same ratio, so the calls between the two
	 * stop after one switch.
	 */
	public void setWidth()
	{
		width_t = (int) (MyView.disposeMap.getWidth() * MyView.myScale / 2);
		right_t = left_t + width_t;
		mode = LEFT;
		adjustValue(cutMode);
		mode = RIGHT;
		if (height_t > (int) (MyView.disposeMap.getHeight() * MyView.myScale))
			setHeight();
	}

	/**
	 * Mirror of setWidth: mode TOP makes adjustValue derive width from height, and setWidth is the
	 * fallback if that width is wider than the picture.
	 */
	public void setHeight()
	{
		height_t = (int) (MyView.disposeMap.getHeight() * MyView.myScale / 2);
		bottom_t = top_t + height_t;
		mode = TOP;
		adjustValue(cutMode);
		mode = BOTTOM;
		if (width_t > (int) (MyView.disposeMap.getWidth() * MyView.myScale))
			setWidth();
	}

	/* 裁切框的布局 */
	public void setRect()
	{

		/* 底层的矩形 */
		left_b = MyView.positionX;
		top_b = MyView.positionY;
		right_b = (int) (MyView.positionX + MyView.disposeMap.getWidth() * MyView.myScale);
		bottom_b = (int) (MyView.positionY + MyView.disposeMap.getHeight() * MyView.myScale);

		/* 上层的矩形 */
		left_t = left_b;
		right_t = right_b;
		top_t = top_b;
		bottom_t = bottom_b;

		createCutRectForCutOnce();
	}

	/* 画底层的轮廓矩形 */
	public void drawBottom(Canvas canvas)
	{
		// The outline is drawn with alpha 0, so this call only keeps bottomRect in step with the
		// "_b" fields.
		bottomRect.set(left_b, top_b, right_b, bottom_b);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAlpha(0);
		canvas.drawRect(bottomRect, paint);
	}

	/* 画上层的轮廓矩形 */
	public void drawTop(Canvas canvas)
	{
		topRect.set(left_t, top_t, right_t, bottom_t);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setAlpha(150);
		canvas.drawRect(topRect, paint);
	}

	/**
	 * Fills one dimmed strip; onDraw calls it for the bands above, left of, right of and below the
	 * box.
	 */
	public void drawCover(Canvas canvas, int left, int top, int right, int bottom)
	{
		coverRect.set(left, top, right, bottom);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(200);
		canvas.drawRect(coverRect, paint);
	}

	/**
	 * Each value is the half-size of the square drawn at that edge's midpoint, offset 2 pixels
	 * right and down.
	 */
	public void drawTouch(Canvas canvas, int size_l, int size_t, int size_r, int size_b)
	{
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		int x, y;
		x = left_t + (right_t - left_t) / 2;
		y = top_t + (bottom_t - top_t) / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.my_write));
		paint.setAlpha(150);

		canvas.drawRect(x - size_t + 2, top_t - size_t + 2, x + size_t + 2, top_t + size_t + 2, paint);
		canvas.drawRect(x - size_b + 2, bottom_t - size_b + 2, x + size_b + 2, bottom_t + size_b + 2, paint);
		canvas.drawRect(left_t - size_l + 2, y - size_l + 2, left_t + size_l + 2, y + size_l + 2, paint);
		canvas.drawRect(right_t - size_r + 2, y - size_r + 2, right_t + size_r + 2, y + size_r + 2, paint);
	}

	/**
	 * Draws one filled circle per box corner, each with its own radius, so onDraw can enlarge only
	 * the corner being dragged.
	 */
	public void drawCorner(Canvas canvas, int radiu_lt, int radiu_rt, int radiu_lb, int radiu_rb)
	{
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.my_write));
		paint.setAlpha(150);
		canvas.drawCircle(left_t, top_t, radiu_lt, paint);
		canvas.drawCircle(left_t, bottom_t, radiu_lb, paint);
		canvas.drawCircle(right_t, top_t, radiu_rt, paint);
		canvas.drawCircle(right_t, bottom_t, radiu_rb, paint);
	}

	public void drawOval(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setAlpha(150);
		// The radius is half the box height, which matches half the width while the 1:1 ratio
		// holds.
		canvas.drawCircle((left_t + right_t) / 2, (top_t + bottom_t) / 2, (bottom_t - top_t) / 2, paint);
	}

	/**
	 * Draws a rule-of-thirds grid inside the box: for a box 300 wide, vertical lines fall 100 and
	 * 200 pixels from its left edge.
	 */
	public void myDrawLine(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAlpha(240);
		int dx = left_t;
		int width = right_t - left_t;
		int dy = top_t;
		int height = bottom_t - top_t;
		canvas.drawLine(dx + width / 3, top_t, dx + width / 3, bottom_t, paint);
		canvas.drawLine(dx + width * 2 / 3, top_t, dx + width * 2 / 3, bottom_t, paint);
		canvas.drawLine(left_t, dy + height / 3, right_t, dy + height / 3, paint);
		canvas.drawLine(left_t, dy + height * 2 / 3, right_t, dy + height * 2 / 3, paint);
	}

	public void myDrawPoint(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setAlpha(200);
		canvas.drawCircle(left_t + (right_t - left_t) / 2, top_t + (bottom_t - top_t) / 2, 5, paint);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawBottom(canvas);
		// OVAL shows only the circle outline, without the dimmed surround, grid or handles.
		if (cutMode == OVAL)
		{
			drawOval(canvas);
		}
		else
		{

			drawTop(canvas);
			// The +1 on right_b and bottom_b lets the strips reach one pixel past the picture's
			// right and bottom edges.
			drawCover(canvas, left_b, top_b, right_b + 1, top_t);
			drawCover(canvas, left_b, top_t, left_t, bottom_t);
			drawCover(canvas, right_t, top_t, right_b + 1, bottom_t);
			drawCover(canvas, left_b, bottom_t, right_b + 1, bottom_b + 1);
			myDrawLine(canvas);
			myDrawPoint(canvas);

			// Highlights the active handle: a dragged edge gets a square of half-size 14 instead
			// of 7, a dragged corner a radius of 20 instead of 10.
			switch (mode)
			{
			case TOP:
				drawTouch(canvas, 7, 14, 7, 7);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			case BOTTOM:
				drawTouch(canvas, 7, 7, 7, 14);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			case LEFT:
				drawTouch(canvas, 14, 7, 7, 7);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			case RIGHT:
				drawTouch(canvas, 7, 7, 14, 7);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			case TOP_LEFT:
				drawTouch(canvas, 7, 7, 7, 7);
				drawCorner(canvas, 20, 10, 10, 10);
				break;
			case TOP_RIGHT:
				drawTouch(canvas, 7, 7, 7, 7);
				drawCorner(canvas, 10, 20, 10, 10);
				break;
			case BOTTOM_LEFT:
				drawTouch(canvas, 7, 7, 7, 7);
				drawCorner(canvas, 7, 7, 20, 7);
				break;
			case BOTTOM_RIGHT:
				drawTouch(canvas, 7, 7, 7, 7);
				drawCorner(canvas, 10, 10, 10, 20);
				break;
			case STOP:
				drawTouch(canvas, 7, 7, 7, 7);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			case ALL_MOVE:
				drawTouch(canvas, 7, 7, 7, 7);
				drawCorner(canvas, 10, 10, 10, 10);
				break;
			}
		}
	}

	// 监听触摸
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Raw screen coordinates are compared directly with the box and picture edges.
		x = (int) event.getRawX();
		y = (int) event.getRawY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startX = x;
			startY = y;
			setMode(x, y);
			break;
		case MotionEvent.ACTION_UP:
			y = x = startY = startX = 0;
			// checkBound runs while mode still names the released handle, because it uses mode to
			// choose which edges to snap; mode is cleared only afterwards.
			checkBound();
			mode = STOP;
			invalidate();
			canXMove = canYMove = true;
			/* 生成裁切矩形 */
			createCutRect();
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) event.getRawX();
			y = (int) event.getRawY();
			offsetX = x - startX;
			offsetY = y - startY;
			// adjustValue first rewrites one offset to match the ratio, then limitMove clamps
			// using those adjusted offsets. At 16:9, a top drag of -18 becomes offsetX = -18*16/9
			// = -32 before the bounds are checked.
			adjustValue(cutMode);
			limitMove(offsetX, offsetY);
			switch (mode)
			{

			case TOP:
				// In fixed-ratio modes a side drag also moves the adjacent edge on the other axis,
				// so the box grows about the opposite corner. At 2:3, pulling the top up by 30
				// moves the left edge by 20. In FREE mode only the dragged edge moves.
				if (canYMove)
					top_t += offsetY;
				if(cutMode!= FREE)
					if (canXMove)
						left_t += offsetX;
				break;
			case BOTTOM:
				if (canYMove)
					bottom_t += offsetY;
				if(cutMode != FREE)
					if (canXMove)
						right_t += offsetX;
				break;
			case LEFT:
				if (canXMove)
					left_t += offsetX;
				if(cutMode != FREE)
					if (canYMove)
						top_t += offsetY;
				break;
			case RIGHT:
				if (canXMove)
					right_t += offsetX;
				if (cutMode != FREE)
					if (canYMove)
						bottom_t += offsetY;
				break;
			case TOP_LEFT:
				if (canYMove)
					top_t += offsetY;
				if (canXMove)
					left_t += offsetX;
				break;
			case TOP_RIGHT:
				if (canYMove)
					top_t += offsetY;
				if (canXMove)
					right_t += offsetX;
				break;
			case BOTTOM_LEFT:
				if (canYMove)
					bottom_t += offsetY;
				if (canXMove)
					left_t += offsetX;
				break;
			case BOTTOM_RIGHT:
				if (canYMove)
					bottom_t += offsetY;
				if (canXMove)
					right_t += offsetX;
				break;
			case ALL_MOVE:
				if (canXMove)
				{
					left_t += offsetX;
					right_t += offsetX;
				}
				if (canYMove)
				{
					top_t += offsetY;
					bottom_t += offsetY;
				}
				break;
			}
			// The anchor moves to the current point, so the next event's offset is again
			// incremental.
			startX = x;
			startY = y;
			invalidate();
			break;
		}
		// Returning true consumes ACTION_DOWN, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	// 设置模式，可移动或可缩放

	public void setMode(int x, int y)
	{
		if (x <= left_t + 10 && x >= (left_b - 10) && y <= top_t + 20 && y >= top_b - 10)
		{
			mode = TOP_LEFT;
		}
		else if (x >= right_t - 10 && x <= right_b + 10 && y <= top_t + 20 && y >= top_b - 10)
		{
			mode = TOP_RIGHT;
		}
		else if (x <= left_t + 10 && x >= (left_b - 10) && y >= bottom_t - 20 && y <= bottom_b + 10)
		{
			mode = BOTTOM_LEFT;
		}
		else if (x >= right_t - 10 && x <= right_b + 10 && y >= bottom_t - 20 && y <= bottom_b + 10)
		{
			mode = BOTTOM_RIGHT;
		}
		else if (x > left_t + 10 && x < right_t - 10 && y > top_t + 20 && y < bottom_t - 20)
		{
			mode = ALL_MOVE;
		}
		else if (x <= left_t + 10 && x >= (left_b - 10) && y > top_t + 20 && y < bottom_t - 20)
		{
			mode = LEFT;
		}
		else if (x >= right_t - 10 && x <= right_b + 10 && y > top_t + 20 && y < bottom_t - 20)
		{
			mode = RIGHT;
		}
		else if (x > left_t + 10 && x < right_t - 10 && y <= top_t + 20 && y >= top_b - 10)
		{
			mode = TOP;
		}
		else if (x > left_t + 10 && x < right_t - 10 && y >= bottom_t - 20 && y <= bottom_b + 10)
		{
			mode = BOTTOM;
		}
		else
		{
			mode = STOP;
		}
	}

	/* 限制移动 */
	public synchronized void limitMove(int offsetX, int offsetY)
	{
		canXMove = true;
		canYMove = true;

		// Only one horizontal bound is checked per call because of the else-if. Example at 4:3,
		// dragging BOTTOM_RIGHT with left_t 100 and right_b 500: right_t pins to 500 and bottom_t
		// becomes top_t + 400*3/4 = top_t + 300.
		if (right_t + offsetX >= right_b)
		{
			if (offsetX > 0 && (mode == ALL_MOVE || mode == TOP_RIGHT || mode == BOTTOM_RIGHT || mode == RIGHT || (cutMode != FREE && mode == BOTTOM)))
			{
				canXMove = false;
				// A whole-box move pins the touched side and rebuilds the other from the cached
				// width_t, so the box keeps its size.
				if (mode == ALL_MOVE)
				{
					right_t = right_b;
					left_t = right_t - width_t;
				}
				else
				{
					left_t = left_t;
					right_t = right_b;
					if (cutMode != FREE)
					{
						if (mode == TOP_RIGHT)
						{
							bottom_t = bottom_t;
							top_t = bottom_t - (right_t - left_t) * scaleY / scaleX;
						}
						else if (mode == BOTTOM_RIGHT || mode == RIGHT || mode == BOTTOM)
						{
							top_t = top_t;
							bottom_t = top_t + (right_t - left_t) * scaleY / scaleX;
						}
					}

				}
			}
			if (cutMode != FREE && mode != ALL_MOVE && !canXMove)
				canYMove = false;
		}
		else if (left_t + offsetX <= left_b)
		{
			if (offsetX < 0 && (mode == ALL_MOVE || mode == TOP_LEFT || mode == BOTTOM_LEFT || mode == LEFT || (cutMode != FREE && mode == TOP)))
			{
				canXMove = false;
				if (mode == ALL_MOVE)
				{
					left_t = left_b;
					right_t = left_t + width_t;
				}
				else
				{
					right_t = right_t;
					left_t = left_b;
					if (cutMode != FREE)
					{
						if (mode == TOP_LEFT || mode == LEFT || mode == TOP)
						{
							bottom_t = bottom_t;
							top_t = bottom_t - (right_t - left_t) * scaleY / scaleX;
						}
						else if (mode == BOTTOM_LEFT)
						{
							top_t = top_t;
							bottom_t = top_t + (right_t - left_t) * scaleY / scaleX;
						}
					}
				}
			}
			if (cutMode != FREE && mode != ALL_MOVE && !canXMove)
				canYMove = false;
		}

		// Vertical counterpart of the edge clamp; with a fixed ratio the width is rebuilt from the
		// clamped height, e.g. a height of 300 at 4:3 gives 300*4/3 = 400.
		if (bottom_t + offsetY >= bottom_b)
		{
			if (offsetY > 0 && (mode == ALL_MOVE || mode == BOTTOM_RIGHT || mode == BOTTOM_LEFT || mode == BOTTOM || (cutMode != FREE && mode == RIGHT)))
			{
				canYMove = false;
				if (mode == ALL_MOVE)
				{
					bottom_t = bottom_b;
					top_t = bottom_t - height_t;
				}
				else
				{
					top_t = top_t;
					bottom_t = bottom_b;
					if (cutMode != FREE)
					{
						if (mode == BOTTOM_RIGHT || mode == BOTTOM || mode == RIGHT)
						{
							left_t = left_t;
							right_t = left_t + (bottom_t - top_t) * scaleX / scaleY;
						}
						else if (mode == BOTTOM_LEFT)
						{
							right_t = right_t;
							left_t = right_t - (bottom_t - top_t) * scaleX / scaleY;
						}
					}
				}
			}
			if (cutMode != FREE && mode != ALL_MOVE && !canYMove)
				canXMove = false;
		}
		else if (top_t + offsetY <= top_b)
		{
			if (offsetY < 0 && (mode == ALL_MOVE || mode == TOP_LEFT || mode == TOP_RIGHT || mode == TOP || (cutMode != FREE && mode == LEFT)))
			{
				canYMove = false;
				if (mode == ALL_MOVE)
				{
					top_t = top_b;
					bottom_t = top_t + height_t;
				}
				else
				{
					bottom_t = bottom_t;
					top_t = top_b;
					if (cutMode != FREE)
					{
						if (mode == TOP_LEFT || mode == TOP || mode == LEFT)
						{
							right_t = right_t;
							left_t = right_t - (bottom_t - top_t) * scaleX / scaleY;
						}
						else if (mode == TOP_RIGHT)
						{
							left_t = left_t;
							right_t = left_t + (bottom_t - top_t) * scaleX / scaleY;
						}
					}
				}
			}
			if (cutMode != FREE && mode != ALL_MOVE && !canYMove)
				canXMove = false;
		}

		// Minimum size. With a fixed ratio the other side becomes scaleY * 80 / scaleX, for
		// example 80 * 9 / 16 = 45 at 16:9. scaleX and scaleY are only read here when cutMode
		// isn't FREE, because that mode never sets them.
		if (left_t + offsetX >= right_t - 80)
		{
			if (offsetX > 0 && (mode == TOP_LEFT || mode == BOTTOM_LEFT || mode == LEFT || (cutMode != FREE && mode == TOP)))
			{
				canXMove = false;
				right_t = right_t;
				left_t = right_t - 80;
				if (cutMode != FREE)
					switch (mode)
					{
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
			if (offsetX < 0 && (mode == BOTTOM_RIGHT || mode == TOP_RIGHT || mode == RIGHT || (cutMode != FREE && mode == BOTTOM)))
			{
				canXMove = false;
				left_t = left_t;
				right_t = left_t + 80;
				if (cutMode != FREE)
					switch (mode)
					{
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
			if (cutMode != FREE && !canXMove)
				canYMove = false;
		}

		// Vertical minimum: the height snaps to 80 and, with a fixed ratio, the width becomes
		// scaleX * 80 / scaleY, e.g. 80*16/9 = 142 at 16:9.
		if (top_t + offsetY >= bottom_t - 80)
		{
			if (offsetY > 0 && (mode == TOP_LEFT || mode == TOP || mode == TOP_RIGHT || (cutMode != FREE && mode == LEFT)))
			{
				canYMove = false;
				bottom_t = bottom_t;
				top_t = bottom_t - 80;
				if (cutMode != FREE)
					switch (mode)
					{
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
			if (offsetY < 0 && (mode == BOTTOM_RIGHT || mode == BOTTOM || mode == BOTTOM_LEFT || (cutMode != FREE && mode == RIGHT)))
			{
				canYMove = false;
				top_t = top_t;
				bottom_t = top_t + 80;
				if (cutMode != FREE)
					switch (mode)
					{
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
			if (cutMode != FREE && !canYMove)
				canXMove = false;
		}
	}

	/**
	 * Locks the drag to the aspect ratio of the preset in cutMode; OVAL is 1:1. FREE returns
	 * early, so the box is free-form and scaleX and scaleY stay untouched. Results are truncated
	 * by integer division.
	 */
	public void adjustValue(int cutMode)
	{
		if (cutMode == FREE)
			return;
		switch (cutMode)
		{
		case RATIO_1_1:
		case OVAL:
			scaleY = scaleX = 1;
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
		// Edge and corner drags derive one offset from the other. For BOTTOM_LEFT and TOP_RIGHT
		// the sign flips because those corners grow with x and y moving in opposite directions. At
		// 3:4, a TOP_RIGHT drag with offsetY -40 gives offsetX = 30, so the right edge moves out
		// as the top moves up. ALL_MOVE and STOP leave the offsets as they are.
		if (mode == TOP_LEFT || mode == BOTTOM_RIGHT || mode == TOP || mode == BOTTOM)
		{
			offsetX = offsetY * scaleX / scaleY;
			height_t = bottom_t - top_t;
			width_t = height_t * scaleX / scaleY;
		}
		else if (mode == BOTTOM_LEFT || mode == TOP_RIGHT)
		{
			offsetX = -(offsetY * scaleX / scaleY);
			height_t = bottom_t - top_t;
			width_t = height_t * scaleX / scaleY;
		}
		else if (mode == LEFT || mode == RIGHT)
		{
			offsetY = offsetX * scaleY / scaleX;
			width_t = right_t - left_t;
			height_t = width_t * scaleY / scaleX;
		}
	}

	/**
	 * On release, if either side is under 80 pixels, the edge on the dragged side snaps back so
	 * that side is 80. With a fixed ratio the other side follows, with length 80*scaleY/scaleX or
	 * 80*scaleX/scaleY. While scaleX or scaleY is still 0, both lengths stay 80.
	 */
	public void checkBound()
	{
		if (right_t < left_t + 80 || bottom_t < top_t + 80)
		{
			int inited_height = 80, inited_width = 80;
			if (scaleY == 0 || scaleX == 0)
				;
			else
			{
				inited_height = 80 * scaleY / scaleX;
				inited_width = 80 * scaleX / scaleY;
			}
			int theWidth = right_t - left_t;
			int theHeight = bottom_t - top_t;
			// This branch covers a box with positive sides that is narrower than it is tall, a box
			// flipped only horizontally, and a box flipped both ways whose width exceeds its
			// height. It snaps the width to 80, e.g. at 16:9 a TOP_LEFT release gives left_t =
			// right_t - 80 and top_t = bottom_t - 45.
			if (theWidth > 0 && theHeight > 0 && right_t - left_t < bottom_t - top_t || theWidth < 0 && theHeight > 0 || (theWidth < 0 && theHeight < 0 && right_t - left_t > bottom_t - top_t))
			{
				Log.e("check width", "mode~~~~~~~~~~~~~~~~~" + mode);
				switch (mode)
				{
				case TOP:
					if (cutMode != FREE)
					{
						left_t = right_t - 80;
						top_t = bottom_t - inited_height;
					}
					break;
				case LEFT:
					left_t = right_t - 80;
					if (cutMode != FREE)
						top_t = bottom_t - inited_height;
					break;
				case BOTTOM:
					if (cutMode != FREE)
					{
						right_t = left_t + 80;
						bottom_t = top_t + inited_height;
					}
					break;
				case RIGHT:
					right_t = left_t + 80;
					if (cutMode != FREE)
						bottom_t = top_t + inited_height;
					break;
				case TOP_LEFT:
					left_t = right_t - 80;
					top_t = bottom_t - inited_height;
					break;
				case TOP_RIGHT:
					right_t = left_t + 80;
					top_t = bottom_t - inited_height;
					break;
				case BOTTOM_LEFT:
					left_t = right_t - 80;
					bottom_t = top_t + inited_height;
					break;
				case BOTTOM_RIGHT:
					right_t = left_t + 80;
					bottom_t = top_t + inited_height;
					break;

				}
			}
			else
			{
				Log.e("check height", "mode~~~~~~~~~~~~~~~~~" + mode);
				switch (mode)
				{
				case TOP:
					top_t = bottom_t - 80;
					if (cutMode != FREE)
						left_t = right_t - inited_width;
					break;
				case LEFT:
					if (cutMode != FREE)
					{
						top_t = bottom_t - 80;
						left_t = right_t - inited_width;
					}
					break;
				case BOTTOM:
					bottom_t = top_t + 80;
					if (cutMode != FREE)
						right_t = left_t + inited_width;
					break;
				case RIGHT:
					if (cutMode != FREE)
					{
						bottom_t = top_t + 80;
						right_t = left_t + inited_width;
					}
					break;
				case TOP_LEFT:
					top_t = bottom_t - 80;
					left_t = right_t - inited_width;
					break;
				case TOP_RIGHT:
					top_t = bottom_t - 80;
					right_t = left_t + inited_width;
					break;
				case BOTTOM_LEFT:
					bottom_t = top_t + 80;
					left_t = right_t - inited_width;
					break;
				case BOTTOM_RIGHT:
					bottom_t = top_t + 80;
					right_t = left_t + inited_width;
					break;
				}
			}
		}
	}

	/* 根据裁切框的实际位置 来计算 裁切矩形的位置 */
	public void createCutRect()
	{
		width_t = right_t - left_t;
		height_t = bottom_t - top_t;
		left_c = (int) ((left_t - left_b) / MyView.myScale);
		right_c = (int) (left_c + width_t / MyView.myScale);
		/* 矩形在图外时 */
		top_c = (int) ((top_t - top_b) / MyView.myScale);
		bottom_c = (int) (top_c + height_t / MyView.myScale);
		// A crop above the image is shifted down by the overshoot, keeping its height.
		if (top_c < 0)
		{
			int temp = 0;
			temp = 0 - top_c;
			top_c = 0;
			bottom_c = bottom_c + temp;
		}
		// A crop reaching past the bottom becomes the image's full height from row 0 instead of
		// being shifted.
		if (bottom_c > MyView.disposeMap.getHeight())
		{
			top_c = 0;
			bottom_c = top_c + MyView.disposeMap.getHeight();
		}
		// The same two rules apply horizontally: a negative left shifts right, and an overflowing
		// right becomes the full image width.
		if (left_c < 0)
		{
			int temp = 0;
			temp = 0 - left_c;
			left_c = 0;
			right_c = right_c + temp;
		}
		if (right_c > MyView.disposeMap.getWidth())
		{
			left_c = 0;
			right_c = left_c + MyView.disposeMap.getWidth();
		}
	}

	/* 裁切矩形取整张图 */
	public void createCutRectForCutOnce()
	{
		width_t = right_t - left_t;
		height_t = bottom_t - top_t;
		left_c = 0;
		top_c = 0;
		right_c = MyView.disposeMap.getWidth();
		bottom_c = MyView.disposeMap.getHeight();
	}

	/* 根据裁切框的实际位置 来计算 裁切矩形的位置  按照指定的长度和宽度*/
	public int[] createCutRectForWH(int bitWidth, int bitHeight, int areaWidth, int areaHeight)
	{
		width_t = right_t - left_t;
		height_t = bottom_t - top_t;
		int left_c = (int) ((left_t - left_b) * bitWidth / areaWidth / MyView.myScale);
		int right_c = (int) (left_c + width_t * bitWidth / areaWidth / MyView.myScale);
		int top_c = (int) ((top_t - top_b) * bitHeight / areaHeight / MyView.myScale);
		int bottom_c = (int) (top_c + height_t * bitHeight / areaHeight / MyView.myScale);
		int[] cutLRTB = new int[] { left_c, right_c, top_c, bottom_c };
		return cutLRTB;
	}

	/* 重置 */
	public void resetRect()
	{
		left_t = left_b;
		top_t = top_b;
		right_t = right_b;
		bottom_t = bottom_b;
	}
}
