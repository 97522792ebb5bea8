/*
 * Shows share progress in the notification bar; the helper it creates is kept in the static mNH so
 * other code can set the progress.
 */
package us.dormelia.android.share;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

/**
 * 分享时在通知栏显示进度。Share通过mNH设置进度
 */
public class ShareService extends Service {
	/** 进度自动增加的间隔，毫秒 */
	private static final long DELAY = 1000;
	public static NotificationHelper mNH;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		byte[] file = intent.getByteArrayExtra("share_file");
		int num = intent.getIntExtra("share_num", 1);
		// 缩小后作为通知中的图片
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at 1/8 of each side, e.g. 4000x3000 becomes 500x375.
		options.inSampleSize = 8;
		Bitmap bitmap = BitmapFactory.decodeByteArray(file, 0, file.length, options);
		mNH = new NotificationHelper(this, "share_notifying_share", null);
		mNH.update(DELAY, num, bitmap);
		// If killed, the system does not restart the service on its own.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
