package org.valrerel.android.bubble;

import Renbenix.Android.Photo360.Data.DataApplication;
import Renbenix.Android.Photo360.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Only installs the floating bubble window and then finishes at once. The overlay and its tick
 * thread outlive the activity through the static wm and wmParams.
 */
public class MyBubble extends Activity {
	public static WindowManager wm = null;
	public static WindowManager.LayoutParams wmParams = null;
	
	
	public MyView mv;
	private int screenWidth,screenHeight;


	/**
	 * Message 7 is one animation tick. It drifts the view unless a touch is in progress, then
	 * reapplies wmParams so the coordinates MyView wrote take effect. Once a double tap has ended
	 * the bubble, ticks do nothing, as the tick thread is about to remove it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				if (wm != null && mv.showChange) {
					if (mv.isMove) {
						mv.move();
					}
					wm.updateViewLayout(mv, wmParams);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bubble);
        getWindow().setBackgroundDrawable(null);//去掉背景色
        init();
        finish();
    }
    
    public void init(){
    	screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		/*
		 * 浮层参数
		 */
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);// 窗口管理类
				// The params object comes from the application, and MyView writes its x and y into
				// this same instance.
				wmParams = ((DataApplication) getApplication()).getParams_2();
				// 类型是window上下文的类型
				wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				wmParams.format = PixelFormat.RGBA_8888;
				wmParams.alpha = 0.8f;
				wmParams.gravity = Gravity.LEFT | Gravity.TOP;
				// 窗口的宽度
				if (screenWidth * screenHeight < 40000 * 4) {
					wmParams.width = 128;
					// 窗口高度
					wmParams.height = 128;
				} else {
					wmParams.width = 256;
					// 窗口高度
					wmParams.height = 256;
				}

				mv = MyView.getMyView(getApplicationContext(), wm, wmParams, screenWidth, screenHeight);
				 // getMyView returns null while a bubble is shown, so a repeat launch adds no view
				 // and starts no thread.
				 if(mv != null){
					 mv.setImageResource(R.drawable.bubble1);
				 wm.addView(mv, wmParams);
				 
				new Thread(new MyThread()).start();
				 }
				 
    }
    class MyThread extends Thread {
		@Override
		public void run() {

			// Posts a tick about every 100 ms until a double tap clears showChange. It then
			// removes the overlay and nulls wm, so queued ticks do nothing.
			while (mv.showChange) {
				long startTime = System.currentTimeMillis();
				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);
				long elapsed = System.currentTimeMillis() - startTime;

					if (elapsed < 100) {
						try {
							Thread.currentThread();
							Thread.sleep(100 - elapsed);
						} catch (Exception ex) {

						}
					}

			}
			wm.removeView(mv);

			wm = null;

		}
	}
}
