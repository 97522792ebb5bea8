/*
 * Callbacks from Bind: finishForThread on the binding thread, finishOutThread on the handler's
 * thread, clearWebSite after removal.
 */
package us.dormelia.android.share.bind;

import us.dormelia.android.share.bind.Bind.WebSite;

public interface BingFinish {
	/**
	 * 绑定时运行的方法
	 */
	public void finishForThread(WebSite web);
	/**
	 * 绑定后运行的方法
	 */
	public void finishOutThread(WebSite web);
	/**
	 * 清除对应的信息
	 */
	public void clearWebSite(WebSite web);
}
