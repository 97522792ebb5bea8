/*
 * Checks a server for a newer app build and shows an update dialog when one exists. The static
 * entry points check the network type. update then builds a fresh instance, optionally shows a
 * progress dialog, and runs the check on a new thread. run fetches and parses the server reply off
 * the UI thread and posts the outcome to MyHandler, which does all UI work. A non-null
 * UpdateInterface turns on the progress dialog, toasts and callbacks.
 */
package us.dormelia.android.updateonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONObject;

import us.dormelia.android.updateonline.bean.PropertiesBean;
import us.dormelia.android.updateonline.bean.UpdateBean;
import us.dormelia.android.updateonline.bean.UpdateReturnBean;
import us.dormelia.android.updateonline.util.GetIndexUtil;
import us.dormelia.android.updateonline.util.PropertiesUtil;
import us.dormelia.android.updateonline.util.ServiceUtil;
import us.dormelia.android.updateonline.util.ToolUtil;
import us.dormelia.android.updateonline.view.UpdateDialog;

/**
 * 更新管理类
 */
public class UpdateManager implements Runnable {
	/**
	 * Message codes for MyHandler; SHOW carries an UpdateReturnBean in obj, the others carry
	 * nothing.
	 */
	private final static int SHOW = 1;
	private final static int NO_UPDATE = 2;
	private final static int UPDATE = 3;
	private final static int FAIL = 4;
	
	private Activity mContext;
	// 最近一次更新，每次update新建
	private static UpdateManager mUpdateManager = new UpdateManager();
	/** 检查更新 */
	private MyHandler mHandler = new MyHandler();
	/** 进度条 */
	private ProgressDialog mProgressDialog;
	/**
	 * Null for autoUpdate; it is checked before every toast and callback, so automatic checks stay
	 * silent.
	 */
	private UpdateInterface mUpdateInterface;
	
	/**
	 * 自动更新
	 */
	public static void autoUpdate(Activity context){
		// Automatic checks run only when the network type is exactly "wifi", and they pass no
		// listener.
		if("wifi".equals(ToolUtil.getNetType(context))){
			update(context, null);
		}
	}
	/**
	 * 手动更新
	 */
	public static void ManualUpdate(final Activity context,UpdateInterface ui){
		// A null type counts as no connection and offers wireless settings; "cmwap" offers APN
		// settings; any other type starts the check.
		final String netType = ToolUtil.getNetType(context);
		if(netType == null)
			connectAlert(context.getString(GetIndexUtil.getInstance(context).getStringIndex("update_noconnect")),
					Settings.ACTION_WIRELESS_SETTINGS,context);
		else
			if("cmwap".equals(netType))
				connectAlert(context.getString(GetIndexUtil.getInstance(context).getStringIndex("update_changenet")),
						Settings.ACTION_APN_SETTINGS,context);
			else
				update(context, ui);
	}
	/**
	 * 网络错误对话框
	 */
	private static void connectAlert(String msg,final String intentStr,final Activity context) {
		new AlertDialog.Builder(context).setTitle(GetIndexUtil.getInstance(context).getStringIndex("update_neterror"))
				.setMessage(msg)
				.setNegativeButton(GetIndexUtil.getInstance(context).getStringIndex("update_quit"), null)
				.setPositiveButton(GetIndexUtil.getInstance(context).getStringIndex("update_setting"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the settings screen named by intentStr; the negative button has no
						// listener and only dismisses.
						context.startActivity(new Intent(intentStr));
					}
				}).create().show();
	}
	/**
	 * 更新线程
	 */
	private static synchronized void update(Activity context,UpdateInterface ui){
		// A new instance per call gives each check its own context, listener and dialog; its
		// Handler binds to the calling thread's Looper, so call this from a thread that has one,
		// such as the UI thread.
		mUpdateManager = new UpdateManager();
		mUpdateManager.setmUpdateInterface(ui);
		mUpdateManager.setmContext(context);
		// Only manual checks show a progress dialog; run's finally block dismisses it whatever the
		// outcome.
		if (ui != null) {
			final ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage(context.getString(GetIndexUtil.getInstance(context).getStringIndex("update_getupdateinfo")));
			pd.show();
			mUpdateManager.setmProgressDialog(pd);
		}else{
			mUpdateManager.setmProgressDialog(null);
		}
		Thread t = new Thread(mUpdateManager);
		t.start();
	}
	/**
	 * 更新处理类
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 检查更新出错
			case FAIL:
				if (mUpdateInterface != null) {
					Toast.makeText(mContext, 
									GetIndexUtil.getInstance(mContext).getStringIndex("update_updatefail"),
									Toast.LENGTH_LONG).show();
					mUpdateInterface.fail();
				}
				break;
				
			case NO_UPDATE:
				if (mUpdateInterface != null) {
					// 没有更新
					Toast.makeText(mContext, 
									GetIndexUtil.getInstance(mContext).getStringIndex("update_isnewest"),
									Toast.LENGTH_LONG).show();
					mUpdateInterface.noUpdateOutThread();
				}
				break;
			// SHOW displays the dialog even without a listener, so automatic checks still surface
			// an available update.
			case SHOW:
				if (mUpdateInterface != null) {
					mUpdateInterface.beforeShow();
				}
				showDialog((UpdateReturnBean)msg.obj);
				break;

			default:
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
//		检查更新
		try {
			UpdateReturnBean urb = getServiceInfo();
//			判断是否需要更新
			if (urb.isUpdate()) {
				// The bean travels as msg.obj so the dialog is built on the handler's thread.
				sendMessage(urb, SHOW);
			}else{
//			无更新
				if (mUpdateInterface != null)
					mUpdateInterface.noUpdateInThread();
				// noUpdateInThread runs on this worker thread; NO_UPDATE later triggers
				// noUpdateOutThread on the handler's thread.
				mHandler.sendEmptyMessage(NO_UPDATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Network errors, bad JSON and missing keys all end here as FAIL.
			mHandler.sendEmptyMessage(FAIL);
		}finally{
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}
		
	}
	private void sendMessage(Object obj,int what){
		final Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	/**
	 * 获取更新信息
	 */
	private UpdateReturnBean getServiceInfo() throws Exception{
		String result = null;
		final UpdateBean ub = new UpdateBean();
		final PropertiesBean pb = PropertiesUtil.getPropertiesBean(mContext);
		// With no properties loaded this returns null, and run's isUpdate call then throws into
		// its catch, giving FAIL.
		if(pb == null){
			return null;
		}else{
			ub.setCode(pb.getProject());
			// Language and country joined by a dash, e.g. zh and CN give "zh-CN".
			ub.setLanguage(Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry());
			ub.setImei(ToolUtil.getIMEI(mContext));
			ub.setVersion(ToolUtil.getApp(mContext).versionCode);
			ub.setChannel(mContext.getString(GetIndexUtil.getInstance(mContext).getStringIndex("channel")));
			result = ServiceUtil.getUpdateInfo(ub,pb);
		}
//		获得更新信息返回
		final UpdateReturnBean urb = new UpdateReturnBean();
		final JSONObject json = new JSONObject(result);
		// Msg is compared case-insensitively, so "OK" and "ok" both mean an update exists.
		urb.setUpdate("ok".equals(json.getString("Msg").toLowerCase()));
		if(urb.isUpdate()){
			// These keys are read only when an update exists; a missing one throws JSONException
			// and the check fails.
			urb.setTitle(json.getString("Feature"));
			urb.setContent(json.getString("BugFix"));
			urb.setPath(json.getString("url"));
		}
		return urb;
	}
	/**
	 * 显示更新对话框
	 */
	private void showDialog(UpdateReturnBean urb) {
		final UpdateDialog dialog = new UpdateDialog(mContext);
		dialog.setInfo(urb);
		dialog.show();
	}


	/**
	 * 设置更新监听器
	 * 
	 * @param mUpdateInterface
	 *            the mUpdateInterface to set
	 */
	public void setmUpdateInterface(UpdateInterface mUpdateInterface) {
		this.mUpdateInterface = mUpdateInterface;
	}

	/**
	 * 设置当前上下文
	 * 
	 * @param mContext
	 *            the mContext to set
	 */
	public void setmContext(Activity mContext) {
		this.mContext = mContext;
	}

	/**
	 * 设置进度条
	 * 
	 * @param mProgressDialog
	 *            the mProgressDialog to set
	 */
	public void setmProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}
	
}
