/*
 * Binds the user's account on one WebSite platform and stores the resulting token data. showBind
 * lists the platforms; picking an unbound one builds a subclass by reflection and calls startBind,
 * which runs run() on a new thread: getToken, optional attention, getUser, then saveUser persists
 * account and token records through ShareInfoUtil. Results from the worker thread reach the UI
 * only as messages to mBindHandler, which shows toasts, the progress dialog and the login dialog.
 */
package us.dormelia.android.share.bind;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.util.EnumMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import us.dormelia.android.share.bean.BindWebSiteBean;
import us.dormelia.android.share.bean.UserBean;
import us.dormelia.android.share.net.ServiceNet;
import us.dormelia.android.share.util.GetIndexUtil;
import us.dormelia.android.share.util.MyException;
import us.dormelia.android.share.util.MyLogUtil;
import us.dormelia.android.share.util.ShareInfoUtil;
import us.dormelia.android.share.util.SharePropertiesUtil;
import us.dormelia.android.share.util.ToolUtil;
import us.dormelia.android.share.xml.BindInfoXml;
import us.dormelia.android.share.xml.RefreshInfo;
import us.dormelia.android.share.xml.WebSiteXml;

abstract public class Bind implements Runnable {
	/** 绑定时是否进行关注 */
	private boolean mIsAttention;
	/**
	 * Site this instance binds; it keys the saved name, the token record and the callbacks. It is
	 * not assigned in this class, and saveUser dereferences it, so it has to be set before run
	 * reaches saveUser.
	 */
	protected WebSite mNowWebSite;
	/** 上下文 */
	protected Context mContext;
	/** 用来存储获得的信息集合 */
	protected BindInfoXml mBindInfo;
	/**
	 * Platform list dialog from showBind; the SUC case dismisses it, so setmListViewDialog has to
	 * be called before a binding succeeds.
	 */
	private AlertDialog mListViewDialog;
	/** 绑定的线程 */
	protected Thread mThread;
	/** 成功绑定 */
	protected static final int SUC=1;
	/** 绑定失败 */
	protected static final int FAIL=2;
	/** 显示进度dialog */
	protected static final int PROGRESS_SHOW=3;
	/** 隐藏dialog */
	protected static final int PROGRESS_HIDE=4;
	/** 没有联网 */
	protected static final int NO_CONNECT=5;
	/** 当前的版本太高了  */
	protected static final int LOW_VERSION=6;
	/**
	 * BIND_DIG opens the name and password login dialog; PWD_ERROR shows the name-or-password
	 * failure toast.
	 */
	protected static final int BIND_DIG=101;
	protected static final int PWD_ERROR=102;
	/** 存储昵称 */
	protected String mName;
	/** 存储密码 */
	protected String mPassword;
	/** 获取字串以及ID的管理类 */
	protected GetIndexUtil mGIU;
	/** 显示绑定网络dialog */
	protected ProgressDialog mProgressDialog;
	/**
	 * Optional callback; each use checks it for null.
	 */
	private BingFinish mBingFinish;
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructs this Bind; showBind constructs it inside a list click listener, which is the
	 * UI thread.
	 */
	protected Handler mBindHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// finishForThread has already run on the worker thread before run posts this message,
			// so the callback sees both calls in that order.
			case SUC:
				MyLogUtil.logForBind(mNowWebSite+":绑定成功");
				if(mBingFinish!=null)
				{
					mBingFinish.finishOutThread(mNowWebSite);
				}
				mListViewDialog.dismiss();
				Toast.makeText(mContext, mGIU.getStringIndex("share_bindsuc"), Toast.LENGTH_LONG).show();
				break;
			case FAIL:
				Toast.makeText(mContext, mGIU.getStringIndex("share_bindfail"), Toast.LENGTH_LONG).show();
				break;
			case PROGRESS_SHOW:
				// obj carries the text set by sendForDialog; a PROGRESS_SHOW message without obj
				// would throw here.
				String text=msg.obj.toString();
				mProgressDialog.setMessage(text);
				mProgressDialog.show();
				break;
			case PROGRESS_HIDE:
				mProgressDialog.hide();
				break;
			case NO_CONNECT:
				Toast.makeText(mContext, mGIU.getStringIndex("share_noconnect"), Toast.LENGTH_LONG).show();
				break;
			case LOW_VERSION:
				Toast.makeText(mContext, mGIU.getStringIndex("share_version_high"), Toast.LENGTH_LONG).show();
				break;
			case PWD_ERROR:
				Toast.makeText(mContext, mGIU.getStringIndex("share_namepwdfail"), Toast.LENGTH_LONG).show();
				break;
			case BIND_DIG:
				// The checkbox switches the password field between plain and masked display.
				View v=LayoutInflater.from(mContext).inflate(mGIU.getLayoutIndex("share_sina_login"), null);
				final TextView nametv=(TextView)v.findViewById(mGIU.getIdIndex("share_sinaname"));
				final TextView pwdtv=(TextView)v.findViewById(mGIU.getIdIndex("share_sinapwd"));
				View showcb=v.findViewById(mGIU.getIdIndex("share_showcb"));
				showcb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox cb=(CheckBox)v;
						if(cb.isChecked())
						{
							pwdtv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						}
						else
						{
							pwdtv.setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
					}
				});
				// Reloads saved bind info and pre-fills the name last used for this site, such as
				// a name stored under sina on an earlier login.
				mBindInfo=ShareInfoUtil.getShareInfo(mContext).getBindInfoXml();
				mBindInfo=mBindInfo==null?new BindInfoXml():mBindInfo;
				if(mBindInfo.getEnummap()!=null&&mBindInfo.getEnummap().get(mNowWebSite)!=null)
					nametv.setText(mBindInfo.getEnummap().get(mNowWebSite));
				new AlertDialog.Builder(mContext) 
				.setView(v) 
				.setTitle(mGIU.getStringIndex("share_login_title")) 
				.setNegativeButton(mGIU.getStringIndex("share_quit"), null) 
				.setPositiveButton(mGIU.getStringIndex("share_login"), 
						new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The typed name is saved per site so the next dialog can pre-fill
								// it; the password is kept only in mPassword and is not written to
								// the bind info here.
								mName=nametv.getText().toString();
								mPassword=pwdtv.getText().toString();
								if(mBindInfo==null)
									mBindInfo=new BindInfoXml();
								EnumMap<WebSite, String> enummap=mBindInfo.getEnummap();
								if(enummap==null)
								{
									enummap=new EnumMap<WebSite, String>(WebSite.class);
								}
								enummap.put(mNowWebSite, mName);
								mBindInfo.setEnummap(enummap);
								ShareInfoUtil.getShareInfo(mContext).saveBindInfo(mBindInfo);
								sendForDialog(mContext.getString(mGIU.getStringIndex("share_binging")));
								// Relies on mThread from startBind; the interrupt is the only
								// signal this dialog sends back to the binding thread.
								mThread.interrupt();
							}
						}).create().show(); 
				break;
			}
		}
	};
	/**
	 * Each constant holds a string-resource name for display, an error code string, whether its
	 * tokens are refreshed and whether it is an independent platform; all three current constants
	 * are independent, so saveUser's account branch runs for each of them.
	 */
	public static enum WebSite {
		sina("share_sina","40072",false,true),qq("share_qq","3",false,true),renren("share_renren","202",true,true);
		private String mName;
		private String mErrorCode;
		private boolean mIsrefresh;
		/** 是否是独立的平台，而非第三方的平台 */
		private boolean mIsPersonal;
		WebSite(String name,String errorcode,boolean isrefresh,boolean isPersonal){
			mName=name;
			mErrorCode=errorcode;
			mIsrefresh=isrefresh;
			mIsPersonal=isPersonal;
		}
		public String getName(){
			return mName;
		}
		public String getErrorCode(){
			return mErrorCode;
		};
		public boolean getIsRefresh(){
			return mIsrefresh;
		}
		public boolean getIspersonal(){
			return mIsPersonal;
		}
		/**
		 * Returns the first constant whose name starts the string, or null if none does. saveUser
		 * builds such strings as site name plus user id, so "qq12345" maps back to qq. No constant
		 * name is a prefix of another, so at most one matches. A null argument throws.
		 */
		public static WebSite getWebForImei(String imei)
		{
			for(WebSite web:WebSite.values())
			{
				if(imei.indexOf(web.name())==0)
					return web;
			}
			return null;
		}
	}
	/**
	 * Only prepares the resource lookup and the progress dialog; no thread starts until startBind.
	 */
	public Bind(Context context,boolean attention){
		this.mContext=context;
		this.mIsAttention=attention;
		mGIU=GetIndexUtil.getInstance(context);
		mProgressDialog=new ProgressDialog(context);
		mProgressDialog.setTitle(mGIU.getStringIndex("share_wait"));
	}
	/**
	 * Each call creates a new thread running run() and replaces mThread, which the login dialog
	 * interrupts.
	 */
	public void startBind(){
		mThread=new Thread(this);
		mThread.start();
	}
	/**
	 * 用户关注
	 */
	abstract protected void attention(BindWebSiteBean binwebbean);
	/**
	 * Subclasses perform the platform login here; the result's token, secret and user id feed
	 * saveUser.
	 */
	abstract protected BindWebSiteBean getToken() throws ConnectTimeoutException, SocketTimeoutException, ClientProtocolException, IOException, MyException,JSONException;
	abstract protected UserBean getUser(BindWebSiteBean bindweb) throws ConnectTimeoutException, SocketTimeoutException, ClientProtocolException, IOException, JSONException;
	/**
	 * Steps run in order and any exception stops the rest, so nothing is saved unless both the
	 * token and user fetches succeed. Network and I/O failures, including a failed upload in
	 * saveUser, post NO_CONNECT; MyException only prints its trace and posts nothing; other errors
	 * such as JSON parsing post FAIL. The progress dialog is dismissed in every outcome.
	 */
	@Override
	public void run() {
		try {
			//进行认证
			BindWebSiteBean bindweb=getToken();
			//进行关注
			if(mIsAttention)
					attention(bindweb);
			UserBean ub=getUser(bindweb);
			WebSiteXml websitexml=saveUser(ub,bindweb);
			if(mBingFinish!=null)
			{
				// Runs the callback on this worker thread, before SUC is posted.
				mBingFinish.finishForThread(ub.getSite());
			}
			finishBind(websitexml);
		} catch (ConnectTimeoutException e) {
			mBindHandler.sendEmptyMessage(NO_CONNECT);
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			mBindHandler.sendEmptyMessage(NO_CONNECT);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			mBindHandler.sendEmptyMessage(NO_CONNECT);
			e.printStackTrace();
		} catch (IOException e) {
			mBindHandler.sendEmptyMessage(NO_CONNECT);
			e.printStackTrace();
		} catch (MyException e) {
			e.printStackTrace();
		} catch (Exception e) {
			mBindHandler.sendEmptyMessage(FAIL);
			e.printStackTrace();
		} finally {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * 绑定完成之后的操作
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	private WebSiteXml saveUser(UserBean user, BindWebSiteBean bindweb) throws ClientProtocolException, IOException, JSONException {
		// For independent platforms, first records an account identity, then always stores the
		// site's token record.
		ShareInfoUtil siu=ShareInfoUtil.getShareInfo(mContext);
		if(mNowWebSite.getIspersonal())
		{
			BindInfoXml userinfo=ShareInfoUtil.getShareInfo(mContext).getBindInfoXml();
			if(userinfo==null)
				userinfo=new BindInfoXml();
			// On the first binding the local id is site name plus platform user id, for example
			// sina and 12345 give "sina12345", and the user is marked force; later bindings keep
			// the stored id with force off.
			if(userinfo.getImei()==null)
			{
				//根据登录的网站和获取的userid形成一个唯一码
				userinfo.setImei(user.getSite().name()+bindweb.getUserid());
				userinfo.setMainweb(user.getSite());
				user.setForce(true);
			}
			else 
				user.setForce(false);
			ServiceNet servicenet=ServiceNet.getInstance(mContext);
			// The service id is requested only while none is stored. A stat of "ok" in any letter
			// case replaces the local id, service id and main site from info; any other stat
			// leaves the service id null, so the next binding asks again, and saving still goes
			// ahead.
			if(userinfo.getUniqueid()==null)
			{
				String result=servicenet.getUniqueid(userinfo.getImei(), userinfo.getMainweb().name());
				MyLogUtil.logForBind("取得服务的唯一编码："+result);
				JSONObject json=new JSONObject(result);
				if("ok".equals(json.getString("stat").toLowerCase()))
				{
					JSONObject infojson=json.getJSONObject("info");
					userinfo.setImei(infojson.getString("imei"));
					userinfo.setUniqueid(infojson.getString("userid"));
					userinfo.setMainweb(WebSite.getWebForImei(infojson.getString("imei")));
				}
			}
			// A false result throws IOException, which run reports as NO_CONNECT; bind info is
			// saved only after the upload succeeds.
			boolean b=servicenet.saveUser(user, userinfo,bindweb.getUserid());
			if(!b)
				throw new IOException("保存用户信息失败");
			MyLogUtil.logForBind("用户信息保存成功");
			siu.saveBindInfo(userinfo);
		}
		// The record is stored under mNowWebSite, replacing any earlier one, while its web field
		// is user.getSite(); an entry in this map is what BindAdapter and showBind treat as bound.
		WebSiteXml website=new WebSiteXml();
		website.setToken(bindweb.getToken());
		website.setSecret(bindweb.getSecret());
		website.setWeb(user.getSite());
		website.setActivate(true);
		website.setNickname(user.getNickname());
		EnumMap<WebSite, WebSiteXml> em=siu.getEnumMap();
		if(em==null)
			em=new EnumMap<Bind.WebSite, WebSiteXml>(WebSite.class);
		em.put(mNowWebSite, website);
		siu.saveEnumMap(em);
		return website;
	}
	/**
	 * 通知绑定成功
	 */
	private void finishBind(WebSiteXml website) {
		mBindHandler.sendEmptyMessage(SUC);
	}
	/** 去除第三方绑定信息 */
	public static void clearWebsite(Context context, WebSite website,BaseAdapter adapter,BingFinish bindfinish){
		EnumMap<WebSite, WebSiteXml> em=ShareInfoUtil.getShareInfo(context).getEnumMap();
		em.remove(website);
		boolean b=ShareInfoUtil.getShareInfo(context).saveEnumMap(em);
		if(b)
		{
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			if(bindfinish!=null)
			{
				bindfinish.clearWebSite(website);
			}
		}
		else 
		{
			Toast.makeText(context, GetIndexUtil.getInstance(context).getStringIndex("share_clearfail"), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Can be called from the worker thread; the handler shows the dialog with this text on its own
	 * thread.
	 */
	protected void sendForDialog(String text) {
		Message message=mBindHandler.obtainMessage();
		message.what=PROGRESS_SHOW;
		message.obj=text;
		mBindHandler.sendMessage(message);
	}
	/**
	 * The checkbox decides the attention flag passed to each new Bind, and the label appends the
	 * project name from SharePropertiesUtil. The dialog's only button just closes it.
	 */
	public static void showBind(final Context context,final BingFinish bindfinish){
		final GetIndexUtil giu=GetIndexUtil.getInstance(context);
		View body=LayoutInflater.from(context).inflate(giu.getLayoutIndex("share_bind"), null);
		final CheckBox cb=(CheckBox)body.findViewById(giu.getIdIndex("share_checkbox"));
		final AlertDialog listviewdialog=new AlertDialog.Builder(context).setView(body).setTitle(giu.getStringIndex("share_bind_title"))
				.setNegativeButton(giu.getStringIndex("share_ok"), null).create();
		final TextView attentiontv=(TextView)body.findViewById(giu.getIdIndex("share_attention"));
		attentiontv.setText(context.getString(giu.getStringIndex("share_isAttention"))+SharePropertiesUtil.getInstance(context).getProject());
		final ListView bindlv=(ListView)body.findViewById(giu.getIdIndex("share_listview"));
		final BindAdapter listviewadapter=new BindAdapter(context);
		bindlv.setAdapter(listviewadapter);
		bindlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The tag is the WebSite set by BindAdapter.getView. With no stored record the
				// site is bound; otherwise the user is asked whether to clear it.
				final WebSite web=(WebSite)v.getTag();
				WebSiteXml websitexml=ShareInfoUtil.getShareInfo(context).getWebSite(web);
				if(websitexml==null)
				{
					try {
						String name=web.name();
						// 按网站名反射创建对应的绑定类，如 sina.SinaBind
						@SuppressWarnings("rawtypes")
						Constructor[] construct=Class.forName(new StringBuilder("us.dormelia.android.share.bind.")
						.append(name).append(".").append(name.substring(0,1).toUpperCase()).append(name.substring(1)).append("Bind").toString())
						.getConstructors();
						// Uses the first public constructor, called with (Context, boolean); any
						// reflection failure only prints its trace and nothing is shown to the
						// user.
						Object obj=construct[0].newInstance(context,cb.isChecked());
						((Bind)obj).setmBingFinish(bindfinish);
						((Bind)obj).setmListViewDialog(listviewdialog);
						((Bind)obj).startBind();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				else
					new AlertDialog.Builder(context) 
					.setTitle(giu.getStringIndex("share_tips")) 
					.setMessage(context.getString(giu.getStringIndex("share_isclearname"))+"\r\n\n"+context.getString(giu.getStringIndex(web.getName()))+":"+websitexml.getNickname()) 
					.setNegativeButton(giu.getStringIndex("share_quit"), null) 
					.setPositiveButton(giu.getStringIndex("share_ok"), 
							new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearWebsite(context, web, listviewadapter, bindfinish);
						}
					}).create().show();
			}
		});
		listviewdialog.show();
	}
	public void setmBingFinish(BingFinish mBingFinish) {
		this.mBingFinish = mBingFinish;
	}
	public void setmListViewDialog(AlertDialog mListViewDialog) {
		this.mListViewDialog = mListViewDialog;
	}
	/**
	 * Stores access and refresh tokens for a site with a bind time, keeping expires_in minus 1800,
	 * so 7200 becomes 5400. The new entry replaces any earlier one for that site; a missing JSON
	 * key throws JSONException before anything is saved.
	 */
	public static void saveRefresh(JSONObject objs,Context context,WebSite ws) throws IOException, JSONException
	{
		RefreshInfo refresh=new RefreshInfo();
		refresh.setAccess(objs.getString("access_token"));
		refresh.setRefresh(objs.getString("refresh_token"));
		refresh.setBindtime(ToolUtil.getTimeForBaidu());
		refresh.setExpires(objs.getLong("expires_in")-1800);
		EnumMap<WebSite, RefreshInfo> enummap=ShareInfoUtil.getShareInfo(context).getRefreshMap();
		if(enummap==null)
		{
			enummap=new EnumMap<Bind.WebSite, RefreshInfo>(WebSite.class);
		}
		enummap.put(ws, refresh);
		ShareInfoUtil.getShareInfo(context).saveRefreshInfo(enummap);
	}
}
