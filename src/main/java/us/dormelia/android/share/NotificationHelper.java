/*
 * Shows an upload-progress notification built from a named RemoteViews layout and advances its
 * percentage on Handler ticks. The constructor resolves ids by name through GetIndexUtil; update
 * starts the tick loop, which steps toward 100, while setmRate lets the caller finish or cancel.
 */
package us.dormelia.android.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import us.dormelia.android.share.util.GetIndexUtil;
import us.dormelia.android.share.util.SharePropertiesUtil;

public class NotificationHelper {
	/**
	 * Each constructor adds 10 and uses the sum as its id, so the first helper gets 370 and the
	 * next 380.
	 */
	private static int mNotificationCount = 360;

	private NotificationManager mNM; 
	private Notification mNotification; 
	private Context mContext;
	private int mNotificationId,mRateTV, mProgress, mLayout, mRate,mAdd;
	private RemoteViews mRV;
	private long mDelayTime;
	private Bitmap mBitmap;
	private GetIndexUtil mGetIndex;
	
	public NotificationHelper(Context context, String layout, String imagePath){
		mNotificationCount = mNotificationCount + 10;
		mNotificationId = mNotificationCount;
		this.mContext = context;
		mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		mGetIndex = GetIndexUtil.getInstance(context);

		mLayout = mGetIndex.getLayoutIndex(layout);
		mRateTV = mGetIndex.getIdIndex("share_ratetv");
		mProgress = mGetIndex.getIdIndex("share_progress");


		mNotification = new Notification();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = android.R.drawable.stat_sys_upload;
		mNotification.tickerText = SharePropertiesUtil.getInstance(mContext).getProject() + mContext.getString(mGetIndex.getStringIndex("share_shareimageing"));
		mRV = new RemoteViews(mContext.getPackageName(), mLayout);

		mNotification.contentView = mRV; 
		Intent intent = new Intent();
		
		mNotification.contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE); 
	}

	/**
	 * A positive sound becomes the defaults; -1 posts silently, and -3 also cancels at once and
	 * recycles the bitmap.
	 */
	private void showNotification(int sound, int rate){
		if(sound > 0){
			mNotification.defaults = sound;
		} else {
			mNotification.defaults = 0;
		}


		mRV.setProgressBar(mProgress, 100, rate, false);
		mRV.setTextViewText(mRateTV, rate + "%");
		if(rate == 100)
			mRV.setTextViewText(mGetIndex.getIdIndex("share_contenttv"), SharePropertiesUtil.getInstance(mContext).getProject() + mContext.getString(mGetIndex.getStringIndex("share_sharesuc")));

		mNM.notify(mNotificationId, mNotification);
		if(rate == 100)
			Toast.makeText(mContext, mGetIndex.getStringIndex("share_sharesuc"), Toast.LENGTH_LONG).show();
		if(sound == -3){
			mNM.cancel(mNotificationId);
			if (mBitmap != null)
				mBitmap.recycle();
		} 
	}
	private Handler h = new Handler(){
		public void handleMessage(Message msg) {
			// Exactly 100 posts the success view and schedules no further tick; above 100 cancels.
			if(mRate == 100){
				showNotification(-1,mRate);
			} else if(mRate > 100){
				showNotification(-3, mRate);


			} else {
				// Steps reaching 100 are skipped while polling continues: with add 30 from 0 the
				// rate shows 30, 60, 90 and holds there until setmRate changes it.
				if(mRate + mAdd < 100){
					mRate = mRate + mAdd;
					// True when the previous rate was 0, so the first step plays the default
					// sound.
					if(mRate == mAdd){
						showNotification(Notification.DEFAULT_SOUND,mRate);
					} else {
						showNotification(-1,mRate);
					}
				}
				sendEmptyMessageDelayed(0, mDelayTime);
			}
		}
	};

	public void clear(){
	}

	/**
	 * Starts the tick loop; the bitmap reaches the screen with the next notify.
	 */
	public void update(long delayTime, int add, Bitmap b){
		mDelayTime = delayTime;
		mAdd = add;
		mBitmap = b;
		h.sendEmptyMessage(0);
		if (mBitmap != null){
			mRV.setImageViewBitmap(mGetIndex.getIdIndex("share_uploadiv"), mBitmap);
		}
	}

	public int getmRate() {
		return mRate;
	}

	public void setmRate(int rate) {
		mRate = rate;
	}

}
