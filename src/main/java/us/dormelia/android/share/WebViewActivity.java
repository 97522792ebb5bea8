/*
 * Shows a web page for site authorization and watches for an authorization code. The page comes
 * from the "path" extra. Each page start shows the progress view, passes the URL to the static
 * callback's isUrl, and scans the URL itself. Each page finish hides the progress view and runs
 * script that sends the page's visible text back into findPin through the "pin" bridge. Because
 * findPin may be called off the UI thread, delivery is posted to the UI thread, where mHasPin is
 * checked and set.
 */
package us.dormelia.android.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.dormelia.android.share.util.GetIndexUtil;

/**
 * 显示网站授权页面。每次开始载入一个网址都交给mCallBack.isUrl判断是否是回调地址；
 * 页面上出现授权码（pin）时交给mCallBack.callback。
 */
public class WebViewActivity extends Activity {
	/** 由绑定类在启动本activity前设置 */
	public static CallBack mCallBack;
	/** 带外方式授权后页面上显示的授权码，或网址中的oauth_verifier */
	private static final Pattern PIN = Pattern.compile("(?:授权码|oauth_verifier)\\W*([0-9A-Za-z]+)");
	private View mProgress;
	/**
	 * Set on the UI thread when the first code is delivered. Any later match, in a URL or in page
	 * text, is then ignored for the life of this activity.
	 */
	private boolean mHasPin = false;

	public interface CallBack {
		/** 得到授权码 */
		public void callback(String pin, Activity activity);
		/** 开始载入网址 */
		public void isUrl(WebView wv, String url, Activity activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetIndexUtil giu = GetIndexUtil.getInstance(this);
		setContentView(giu.getLayoutIndex("share_webview"));
		mProgress = findViewById(giu.getIdIndex("share_pgll"));
		WebView webview = (WebView) findViewById(giu.getIdIndex("share_webview"));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(this, "pin");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgress.setVisibility(View.VISIBLE);
				if (mCallBack != null)
					mCallBack.isUrl(view, url, WebViewActivity.this);
				findPin(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgress.setVisibility(View.GONE);
				// 把页面的文字交给findPin
				view.loadUrl("javascript:window.pin.findPin(document.body.innerText)");
			}
		});
		webview.loadUrl(getIntent().getStringExtra("path"));
	}

	/**
	 * 在text中找授权码，找到时只回调一次
	 */
	@JavascriptInterface
	public void findPin(String text) {
		if (text == null)
			return;
		// Only the first match counts. For a URL ending in ?oauth_verifier=ab12&x=1, \W* skips the
		// "=" and group 1 is "ab12".
		Matcher m = PIN.matcher(text);
		if (m.find()) {
			final String pin = m.group(1);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!mHasPin && mCallBack != null) {
						mHasPin = true;
						mCallBack.callback(pin, WebViewActivity.this);
					}
				}
			});
		}
	}
}
