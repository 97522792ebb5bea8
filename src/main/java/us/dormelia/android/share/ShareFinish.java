package us.dormelia.android.share;

import java.io.Serializable;

import us.dormelia.android.share.sax.ShareSax.ShareSaxBean;
import us.dormelia.android.share.sax.UploadSax.UploadSaxBean;

public interface ShareFinish extends Serializable{
	
	/**
	 * 无网络
	 */
	public void noConnect();
	
	/**
	 * 上传成功后的回调
	 * @param usb
	 */
	public void uploadFinish(UploadSaxBean usb);
	
	/**
	 * 在子线程中分享未全部成功时的回调
	 * 回调中会包含失败和成功的list及成功的数量
	 * @param usb
	 * @param ssb
	 */
	public void shareFinishInThred(UploadSaxBean usb,ShareSaxBean ssb);
	
	/**
	 * 在ui线程中分享结束的回调
	 */
	public void shareFinishOutThread();
	
}
