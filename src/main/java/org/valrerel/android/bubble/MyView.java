/*
 * Floating bubble view, kept as a single shared instance and placed in a window through wmParams.
 * The activity's tick calls move(), which writes a drifting, bouncing position into wmParams.x/y.
 * Touch drags the bubble and pauses that drift, and a double tap clears showChange, which stops
 * the tick loop. x, y and wmParams are shared between move() and the touch and configuration
 * handlers.
 */
package org.valrerel.android.bubble;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Random;

public class MyView extends ImageView {

	Bitmap myBitmap;
	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	public boolean StartRunFlag = true;
	public boolean showChange = true;
	private boolean isLeft = true;
	private boolean isAddOrLessen = false;
	private int speedX = 1;
	private int speedY = 1;
	private int vCount = 3;
	private int hCount = 15;
	public boolean isMove = true;
	private int ceiling, screenWidth, screenHeight;
	private int screenVH;
	/**
	 * Holds the one live bubble that getMyView hands out.
	 */
	private static MyView mv = null;
	private float x, y, mTouchStartX, mTouchStartY;
	private long nowTime, beforeTime;
    private MyView(Context context) {
        super(context);
    }
    
    private MyView(Context context, WindowManager wm, WindowManager.LayoutParams wmParams,
			final int screenWidth, final int screenHeight) {
		super(context);
		this.wm = wm;
		this.wmParams = wmParams;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
    
    /**
	 * 以单件模式初始化mv 防止产生重复的气泡 成功初始化返回mv 否则返回null
	 * 
	 * @param context
	 * @param wm
	 * @param wmParams
	 * @param screenWidth
	 * @param screenHeight
	 */
	public static MyView getMyView(Context context, WindowManager wm,
			WindowManager.LayoutParams wmParams, final int screenWidth,
			final int screenHeight) {
		// A bubble whose double tap has ended it no longer counts, so a new one can be shown.
		if (mv == null || !mv.showChange) {
			mv = new MyView(context, wm, wmParams, screenWidth, screenHeight);
			return mv;
		} else {
			return null;
		}
	}
	
	/*
	 * 改变窗口位置
	 */
	public void move() {

		// Each time the bubble reaches the bottom, the bounce ceiling drops by a fifth of the
		// remaining gap. For example, with ceiling=0 and height 800, ceiling becomes 160.
		if (y + wmParams.height >= screenHeight) {
			y = screenHeight - wmParams.height;
			// Once the ceiling has dropped so far that the bubble plus 10 px no longer fits above
			// the bottom, bouncing stops by clearing StartRunFlag.
			if (ceiling + wmParams.height + 10 > screenHeight) {
				StartRunFlag = false;
			} else {
				ceiling += (screenHeight - ceiling) * 1 / 5;
				speedY = -1;
				vCount = 1;
			}
		}
		// ceiling is the top of the bounce, so reaching it sends the bubble back down.
		if (y <= ceiling) {
			speedY = 1;
		}
		if (x + wmParams.width >= screenWidth) {
			x = screenWidth - wmParams.width;
			isLeft = true;
			speedX = -1;
		} else if (x <= 0) {
			x = 0f;
			isLeft = false;
			speedX = 1;
		}

		// Vertical motion steps only when vCount reaches zero, every 3 or 5 ticks, while
		// horizontal motion steps on every tick.
		vCount--;
		hCount--;
		// 垂直运动频率设置
		if (vCount == 0) {
			y += speedY;
			if (y + 10 >= ceiling) {
				vCount = 5;
			} else {
				vCount = 3;
			}
		}

		// 水平运动
		x += speedX;

		// Every 15 ticks the horizontal speed may change at random. For example, while moving
		// right, speedX goes 1 to 2, then 3 is clamped back to 1.
		if (hCount == 0) {
			hCount = 15;
			isAddOrLessen = (new Random()).nextBoolean();
			if (isAddOrLessen && !isLeft && speedX < 3) {
				speedX++;
				if (speedX == 0) {
					speedX++;
				}
			} else if (!isAddOrLessen && isLeft && speedX > -3) {
				speedX--;
				if (speedX == 0) {
					speedX--;
				}
			}
			if (speedX > 2) {
				speedX = 1;
			}
			if (speedX < -2) {
				speedX = -1;
			}
		}

		// These values take effect only when the activity calls updateViewLayout.
		wmParams.x = (int) x;
		wmParams.y = (int) y;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen coordinates are used, with y shifted up by 25 px.
		x = event.getRawX();
		y = event.getRawY() - 25;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isMove = false;
			StartRunFlag = false;
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			beforeTime = nowTime;
			nowTime = event.getDownTime();
			// Two presses within 500 ms count as a double tap. Because nowTime starts at 0, the
			// first press never counts. For example, presses at 10000 and 10300 give a 300 ms gap,
			// which ends the bubble.
			if (nowTime - beforeTime < 500) {
				showChange = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Subtracting the press offset keeps the finger at the same spot inside the bubble
			// while dragging.
			wmParams.x = (int) (x - mTouchStartX);
			wmParams.y = (int) (y - mTouchStartY);
			break;
		case MotionEvent.ACTION_UP:
			// On release, drifting resumes from the dropped position, and that height becomes the
			// new ceiling.
			x = wmParams.x;
			y = wmParams.y;
			ceiling = (int) y;
			speedX = 1;
			speedY = 1;
			StartRunFlag = true;
			isMove = true;
			mTouchStartY = mTouchStartX = 0f;
			break;
		}
		return true;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		StartRunFlag = false;
		try {
			Thread.currentThread();
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// screenVH cycles through 1 to 98, one step for each configuration change.
		screenVH++;
		if (screenVH == 99) {
			screenVH = 1;
		}
		// Every configuration change is treated as a rotation, so width and height swap, and
		// drifting restarts from the current spot with that height as the ceiling.
		int temp = screenWidth;
		screenWidth = screenHeight;
		screenHeight = temp;
		wmParams.x = (int) x;
		wmParams.y = (int) y;
		speedX = 1;
		speedY = 1;
		ceiling = (int) y;
		StartRunFlag = true;
		isMove = true;
	}

	 @Override
	 public void onDraw(final Canvas canvas){  
		super.onDraw(canvas);
		 Paint paint= new Paint();
		 paint.setColor(Color.MAGENTA);
		 // A shared bitmap is rescaled on every draw to the view size less 36 px, then drawn at an
		 // offset of 18, which leaves an 18 px margin on each side.
		 myBitmap = adjustBitmap(Renbenix.Android.Photo360.Tools.MyView.disposeMap ,getWidth() -36,getHeight()-36);
		 
		 if (myBitmap != null) {
			 canvas.drawBitmap(myBitmap, 18, 18, paint);
		 }
		 }
	
	public Bitmap adjustBitmap(Bitmap bitmap,int w,int h){

		  if(bitmap!=null){
			  
			  int width = bitmap.getWidth();

		  int height = bitmap.getHeight();
		  // Width and height are scaled separately, so the aspect ratio is not kept. A null bitmap
		  // gives null, and onDraw then skips drawing.
		  float scaleWidth = ((float) w) / width;
		  float scaleHeight = ((float) h) / height;
	
		  Matrix matrix = new Matrix();

		  matrix.postScale(scaleWidth, scaleHeight);

		  return Bitmap.createBitmap(bitmap,0,0,width,height, matrix,true);
		  }
		return null;
	
	}

}
