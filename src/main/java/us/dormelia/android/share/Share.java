/*
 * Runs one image-sharing job and reports its progress and result. The constructor starts a
 * background pre-upload of the file bean. shareImage checks the network, the static share limit
 * and the stored site maps, then startShare sets the progress schedule, starts ShareService and
 * spawns a worker thread that runs run(). run() handles the personal sites through the server
 * (upload, image upload, share request) and then Facebook or Flickr directly, and reports back
 * through sharehandler messages and ShareFinish callbacks. The progress fields and the callbacks
 * are static, so every instance shares them.
 */
package us.dormelia.android.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import us.dormelia.android.share.bean.SocketUploadFirstBean;
import us.dormelia.android.share.bean.UploadBean;
import us.dormelia.android.share.bind.Bind;
import us.dormelia.android.share.bind.Bind.WebSite;
import us.dormelia.android.share.bind.BingFinish;
import us.dormelia.android.share.bind.facebook.FacebookBind;
import us.dormelia.android.share.bind.flickr.FlickrBind;
import us.dormelia.android.share.bind.kaixin.KaixinBind;
import us.dormelia.android.share.bind.renren.RenrenBind;
import us.dormelia.android.share.net.ServiceNet;
import us.dormelia.android.share.sax.ShareSax;
import us.dormelia.android.share.sax.ShareSax.ShareSaxBean.ShareWebBean;
import us.dormelia.android.share.sax.UploadSax;
import us.dormelia.android.share.tool.DES;
import us.dormelia.android.share.util.GetIndexUtil;
import us.dormelia.android.share.util.MyEnumMap;
import us.dormelia.android.share.util.MyException;
import us.dormelia.android.share.util.MyLogUtil;
import us.dormelia.android.share.util.ShareInfoUtil;
import us.dormelia.android.share.util.SharePropertiesUtil;
import us.dormelia.android.share.util.ToolUtil;
import us.dormelia.android.share.xml.BindInfoXml;
import us.dormelia.android.share.xml.RefreshInfo;
import us.dormelia.android.share.xml.WebSiteXml;

public class Share implements Runnable{
	/**
	 * Limit checked against sharecount in shareImage; with 1, a second share is refused while one
	 * is still running.
	 */
	private static final int SHARE_COUNT = 1;
	/**
	 * Incremented in startShare and decremented in run's finally block, so it counts the share
	 * threads currently running.
	 */
	public static int sharecount = 0;
	private Activity mcontext;
	private GetIndexUtil mgetindex;
	private UploadBean mupload;
	private SocketUploadFirstBean mSufb;
	private String picid;
	/**
	 * Three states: null while the pre-upload thread is still working, true once it got a picid,
	 * false when it failed.
	 */
	private Boolean mIsUpload;
	private MyEnumMap mEnummap;
	public static ShareFinish mSH;
	/**
	 * Set by run when the personal path starts, so the pre-upload thread knows to interrupt a
	 * share thread that is waiting for it.
	 */
	private boolean mIsShare = false;
	private Thread mShareThread;
	private UploadSax.UploadSaxBean mUploadSaxBean;
	public static BingFinish mBingFinish;
	public static final int UPLOAD_FAIL = 2;
	public static final int SHARE_SUC = 1;
	public static final int URL_FALI = 3;
	public static final int SHARE_NOT_ALL_SUC = 4;
	public static final int OTHER_FAIL = 5;
	public static final int START_OVER_BIND = 6;
	public static final int SHARE_FIAL = 7;
	public static final int SHARE_FINISH = 8;
	public static final int SHARE_UPLOADFAIL = 9;
	private static int mNowNum;//当前进度值
	/**
	 * Step subtracted when progress reaches 100, and also sent to ShareService as share_num.
	 */
	private static int mAdd = 1;
	private static int maddNum;
	/**
	 * mOldTime and old hold the last share's timestamp and description; startShare uses them to
	 * make consecutive shares differ.
	 */
	public static long mOldTime;
	public static String old;
	/**
	 * Set only by startShare: 5 above the starting progress when both site kinds are active, 50
	 * when only personal sites are.
	 */
	public static int mUploadNum;
	public static boolean mIsUploadnm = false;
	
	/**
	 * Built without a looper argument, so it runs on the thread that created this Share; the
	 * worker thread posts all dialogs and toasts here.
	 */
	public Handler sharehandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// The retry button calls startShare again with the same mupload and mEnummap.
			case UPLOAD_FAIL:{//老上传失败
				AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
				builder.setTitle(mgetindex.getStringIndex("share_sharefail"))
						.setMessage(mgetindex.getStringIndex("share_reshare"))
						.setNegativeButton(mgetindex.getStringIndex("share_quit"), null)
						.setPositiveButton(mgetindex.getStringIndex("share_ok"), new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startShare();
							}
						}).create().show();
				break;
			}
			case SHARE_SUC:{
				break;
			}
			case URL_FALI:{
				Toast.makeText(mcontext, mgetindex.getStringIndex("share_noconnect"), Toast.LENGTH_LONG).show();
				break;
			}
			// msg.obj is the per-site summary built in run; retry only reshares sites still in
			// mEnummap, because successful ones were removed there.
			case SHARE_NOT_ALL_SUC:{
				//分享没有全部成功
				try{
					AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
					builder.setTitle(mgetindex.getStringIndex("share_some_sharefail"))
							.setMessage(msg.obj.toString())
							.setNegativeButton(mgetindex.getStringIndex("share_quit"), null)
							.setPositiveButton(mgetindex.getStringIndex("share_ok"), new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									startShare();
								}
							}).create().show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
			case OTHER_FAIL:{
				new AlertDialog.Builder(mcontext).setMessage(msg.obj.toString())
				.setNegativeButton(mgetindex.getStringIndex("share_quit"), null).create().show();
				break;
			}
			// msg.obj is the WebSite whose binding failed; "?" in the message is replaced by the
			// project name, and OK reopens binding with mBingFinish.
			case START_OVER_BIND:{
				final WebSite w = (WebSite) msg.obj;
				new AlertDialog.Builder(mcontext)
				.setTitle(mcontext.getString(mgetindex.getStringIndex(w.getName()))+mcontext.getString(mgetindex.getStringIndex("share_startoverbind")))
				.setMessage(mcontext.getString(mgetindex.getStringIndex("share_atoncebind")).replace("?", SharePropertiesUtil.getInstance(mcontext).getProject()))
				.setNegativeButton(mgetindex.getStringIndex("share_quit"), null)
				.setPositiveButton(mgetindex.getStringIndex("share_ok"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bind.showBind(mcontext, mBingFinish);
						}
					}).create().show();
				break;
			}
			case SHARE_FIAL:{
				Toast.makeText(mcontext, mgetindex.getStringIndex("share_sharefail"),Toast.LENGTH_LONG).show();
				break;
			}
			case SHARE_UPLOADFAIL:{
				Toast.makeText(mcontext, mgetindex.getStringIndex("share_uploadfilefial"),Toast.LENGTH_LONG).show();
				break;
			}
			// Sent from run's finally block, so shareFinishOutThread is called on the handler
			// thread at the end of every run.
			case SHARE_FINISH:{
				if(mSH!=null)
					mSH.shareFinishOutThread();
				break;
			}
			}
		}

	};

	/**
	 * The callbacks go into static fields, so the latest Share replaces earlier ones. The
	 * pre-upload starts at once, so it may already be done when shareImage is called.
	 */
	public Share(Activity context,ShareFinish sh,BingFinish bingFinish,SocketUploadFirstBean sufb){
		this.mcontext = context;
		this.mgetindex = GetIndexUtil.getInstance(context);
		Share.mSH = sh;
		Share.mBingFinish = bingFinish;
		mSufb = sufb;
		uploadImage();
	}

	/**
	 * With null callbacks, every mSH call below is skipped by its null check.
	 */
	public Share(Activity context,SocketUploadFirstBean sufb){
		this(context,null,null,sufb);
	}
	
	/**   
	 * 调用分享的方法
	 * @param upload
	 */
	public void shareImage(UploadBean upload){
		//判断网络
		if(!ToolUtil.hasNet(mcontext)){
			if(mSH!=null)
				mSH.noConnect();
			return;
		}
		// A share already running takes the only slot; the user gets a toast and nothing else
		// happens.
		if(sharecount>=SHARE_COUNT){
			Toast.makeText(mcontext, mgetindex.getStringIndex("share_shareimagesmore"), Toast.LENGTH_LONG).show();
			return;
		}
		mupload = upload;
		// A null bound-site map means no site is bound; a null activated map means none is
		// switched on. Either case stops the share before anything is uploaded.
		EnumMap<WebSite, WebSiteXml> encumap = ShareInfoUtil.getShareInfo(mcontext).getEnumMap();
		if(encumap==null){
			Toast.makeText(mcontext, mgetindex.getStringIndex("share_bingaftershare"),Toast.LENGTH_LONG).show();
			return;
		}
		mEnummap = ShareInfoUtil.getShareInfo(mcontext).getActivatewebMap();
		if(mEnummap==null){
			Toast.makeText(mcontext, mgetindex.getStringIndex("share_activatename"),Toast.LENGTH_LONG).show();
			return;
		}
		startShare();
	}
	
	private void startShare(){
		// Equal timestamps are bumped by one, so two shares started in the same instant get
		// distinct times; otherwise the new time is remembered.
		if(mupload.getSharedatetime()==mOldTime)
			mupload.setSharedatetime(++mOldTime);
		else
			mOldTime = mupload.getSharedatetime();
		sharecount++;
		// A description equal to the previous one gets a "." appended, and the result is stored in
		// old for the next comparison.
		if(mupload.getPicdes().equals(old))
			mupload.setPicdes(old+=".");
		old = mupload.getPicdes();
		mAdd = 1;
		// Example with both kinds and one traditional site: maddNum 15, start at 100-(1+2)*15=55,
		// mUploadNum 60. Personal-only: start 40, step 20, so two addNH calls give 60 then 80
		// before setNH(100).
		if(mEnummap.getPersonalCount()!=0&&mEnummap.getTraditionalCount()!=0){
			maddNum = 15;
			mNowNum = 100-(mEnummap.getTraditionalCount()+2)*maddNum;	
			mUploadNum = mNowNum+5;
			mIsUploadnm = true;
		}else{
			if(mEnummap.getPersonalCount()==0){
				maddNum = 100/mEnummap.getTraditionalCount();
				mIsUploadnm = false;
				mNowNum = 0;
				// Example with one traditional site only: maddNum 100 and mAdd 3, so addNH gives
				// 100, trimmed to 96 (see addNH).
				if(mEnummap.getTraditionalCount()==1){
					mAdd = 3;
				}else if(mEnummap.getTraditionalCount()==2){
					mAdd = 2;
				}
			}else{
				mIsUploadnm = true;
				mNowNum = 40;
				mUploadNum = 50;
				maddNum = 20;
			}
		}
		Toast.makeText(mcontext, mgetindex.getStringIndex("share_startshare"), Toast.LENGTH_SHORT).show();
		// The service gets the raw file array and mAdd; the worker thread is started after it.
		Intent intent = new Intent(mcontext,ShareService.class);
		intent.putExtra("share_file",mSufb.getFilearray());
		intent.putExtra("share_num", mAdd);
		this.mcontext.startService(intent);
		mShareThread = new Thread(this);
		mShareThread.start();
	}
	
	@Override
	public void run() {
		// The same file array used for the pre-upload is attached to the share bean.
		mupload.setArray(mSufb.getFilearray());
		try {
			ShareSax.ShareSaxBean sharesaxbean = null;
			if(mEnummap.getPersonalCount()!=0){
				mIsShare = true;
				// Waits up to 300 seconds for the pre-upload. The pre-upload thread interrupts
				// this sleep when it ends, which lands in the catch. A full timeout throws
				// IOException, which the outer catch turns into URL_FALI.
				if(mIsUpload==null){
					try {
						//等待预上传线程结束，超时则视为上传失败
						Thread.sleep(300000L);
						throw new IOException("长时间无法上传");
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				// A successful pre-upload already set picid; otherwise the upload is retried here.
				// A null result shows URL_FALI and throws MyException, which is only logged,
				// though finally still runs.
				if(mIsUpload){
					
				}else{
					picid = ServiceNet.getInstance(mcontext).upload(mSufb);
					if(picid==null){
						sharehandler.sendEmptyMessage(URL_FALI);
						throw new MyException("上传失败");
					}
				}
				addNH();
				
				// Token refresh errors are logged and ignored so they do not stop the share.
				try {
					refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mupload.setPicid(picid);
				//上传图片
				ServiceNet sn = ServiceNet.getInstance(mcontext);
				// changeContent adds a "(n)" count when this description matches the stored share
				// name.
				String picname = changeContent(mcontext,mupload);
				String uploadstr = sn.uploadImage(mupload,picname);
				MyLogUtil.logForShare("老上传图片："+uploadstr);
				UploadSax uploadsax = new UploadSax();
				ToolUtil.getResult(uploadsax, uploadstr);
				mUploadSaxBean = uploadsax.getUploadSaxBean();
				//检测上传是否成功
				if(!mUploadSaxBean.getStatus().toLowerCase().equals("ok")){//失败
					sharehandler.sendEmptyMessage(SHARE_UPLOADFAIL);
					throw new MyException("老上传失败："+mUploadSaxBean.getCode());
				}
				
				addNH();
				
				//上传成功
				if(mSH!=null)
					mSH.uploadFinish(mUploadSaxBean);
				//分享
				String sharestr = sn.shareImage(mupload, mUploadSaxBean.getPicid(), mUploadSaxBean.getUid(), mEnummap);
				ShareSax sharesax = new ShareSax();
				ToolUtil.getResult(sharesax, sharestr);
				sharesaxbean = sharesax.getShareSaxBean();
				MyLogUtil.logForShare("老分享："+sharestr);
			}
			// On a "fail" share status, every personal site is added with an empty status, so the
			// summary lists each one as failed.
			if(sharesaxbean!=null&&("fail".equals(sharesaxbean.getStatus().toLowerCase())||"fail".equals(sharesaxbean.getStatus().toLowerCase()))){//未分享自己的微博
				Set<WebSite> webset = mEnummap.keySet();
				for(WebSite ws:webset){
					if(ws.getIspersonal()){
						ShareSax.ShareSaxBean.ShareWebBean sharewebbean = new ShareSax.ShareSaxBean.ShareWebBean();
						sharewebbean.setWeb(ws);
						sharewebbean.setStatus("");
						sharesaxbean.getList().add(sharewebbean);
					}
				}
			}
			// Only one of Facebook or Flickr is used per run; Facebook is checked first because of
			// the else-if.
			if(mEnummap.getTraditionalCount()!=0){//分享别的微博
				if(sharesaxbean==null){
					sharesaxbean = new ShareSax.ShareSaxBean();
				}
				//判断是否支持分享
				WebSite facebookwebsite = WebSite.valueOf("facebook");
				WebSite filckrwebsite = WebSite.valueOf("flickr");
				
				if(mEnummap.get(facebookwebsite)!=null){//是facebook
					String facebookStr  = FacebookBind.uploadImage(mupload.getArray(), mEnummap.get(facebookwebsite), mupload.getPicdes());
					MyLogUtil.logForShare("facebook分享："+facebookStr);
					ShareSax.ShareSaxBean.ShareWebBean sharewebbean = new ShareSax.ShareSaxBean.ShareWebBean();
					sharewebbean.setWeb(facebookwebsite);
					sharewebbean.setStatus("");
					try{
						// Success means the JSON parses and has an "id"; getString throws when it
						// is missing. Only successful entries are added to the list.
						JSONObject facebookjson = new JSONObject(facebookStr);
						if(facebookjson.getString("id")!=null){
							sharewebbean.setStatus("ok");
							sharesaxbean.getList().add(sharewebbean);
							sharesaxbean.addSuccount();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					addNH();
				}else if(mEnummap.get(filckrwebsite)!=null){//是filckr
					String flickrStr = FlickrBind.uploadImage(mupload.getArray(), mEnummap.get(filckrwebsite), mupload.getPicdes(), mcontext);
					MyLogUtil.logForShare("flickr分享："+flickrStr);
					ShareSax.ShareSaxBean.ShareWebBean sharewebbean = new ShareSax.ShareSaxBean.ShareWebBean();
					sharewebbean.setWeb(filckrwebsite);
					sharewebbean.setStatus("");
					// Flickr counts as shared when the reply text contains stat="ok".
					if(flickrStr.indexOf("stat=\"ok\"")!=-1){
						sharewebbean.setStatus("ok");
						sharesaxbean.getList().add(sharewebbean);
						sharesaxbean.addSuccount();
					}
					addNH();
				}
			}
			
			// mEnummap.size() counts every activated site. Example: three sites, two succeed, so 2
			// != 3 and a summary follows; zero successes throws instead, which ends in the
			// URL_FALI toast.
			if(sharesaxbean.getSuccount()==0||mEnummap.size()!=sharesaxbean.getSuccount()){//分享失败
				//如果全部失败
				if(sharesaxbean.getSuccount()==0)
					throw new Exception("分享失败");
				Iterator<ShareWebBean> iterator = sharesaxbean.getList().iterator();
				StringBuilder sb = new StringBuilder();
				while(iterator.hasNext()){
					sb.append("\n\r");
					ShareWebBean sharewebbean = iterator.next();
					sb.append(mcontext.getString(mgetindex.getStringIndex(sharewebbean.getWeb().getName()))).append(":");
					// Successful sites leave mEnummap, so a retry from the dialog only reshares
					// the failures.
					if(sharewebbean.getStatus().toLowerCase().indexOf("ok")!=-1){
						mEnummap.remove(sharewebbean.getWeb());
						sb.append(mcontext.getString(mgetindex.getStringIndex("share_sharesuc")));
					}else{
						sb.append(mcontext.getString(mgetindex.getStringIndex("share_sharefail")));
						if(sharewebbean.getWeb()==WebSite.sina&&"40028".equals(sharewebbean.getMsg())){
							sb.append(":").append(mcontext.getString(mgetindex.getStringIndex("share_siansharemore")));
						}
						// A failure message starting with the site's error code schedules a rebind
						// dialog 500 ms later, one for each such site.
						if(sharewebbean.getWeb().getErrorCode()!=null&&sharewebbean.getMsg().indexOf(sharewebbean.getWeb().getErrorCode())==0){//需要重新绑定
							Message message = sharehandler.obtainMessage();
							message.what = START_OVER_BIND;
							message.obj = sharewebbean.getWeb();
							sharehandler.sendMessageDelayed(message, 500);
						}
					}
					
				}
				//分享失败的回调
				if(mSH!=null)
					mSH.shareFinishInThred(mUploadSaxBean, sharesaxbean);
				Message message = sharehandler.obtainMessage();
				message.what = SHARE_NOT_ALL_SUC;
				message.obj = sb.toString();
				sharehandler.sendMessage(message);
				// Returning here still runs the finally block, so the slot is freed and
				// SHARE_FINISH is sent.
				return;
			}else{
				//分享成功
				setNH(100);
				saveContent(mcontext,mupload.getPicdes());
			}
			
		}  catch (MyException e) {
			e.printStackTrace();
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			sharehandler.sendEmptyMessage(URL_FALI);
			e.printStackTrace();
		} catch(Exception e){
			sharehandler.sendEmptyMessage(URL_FALI);
			e.printStackTrace();
		} finally{
			try {
				ServiceNet.getInstance(mcontext).close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any run that did not reach 100 pushes 150, which setNH accepts because it is above
			// every earlier rate.
			if(ShareService.mNH!=null&&ShareService.mNH.getmRate()!=100)
				setNH(150);
			// Frees the slot taken in startShare, whatever the outcome.
			sharecount--;
			sharehandler.sendEmptyMessage(SHARE_FINISH);
		}
	}
	
	/**
	 * Only raises the service's rate, never lowers it, so out-of-order calls cannot move progress
	 * back.
	 */
	public static void setNH(int rate){
		if(ShareService.mNH!=null&&ShareService.mNH.getmRate()<rate)
			ShareService.mNH.setmRate(rate);
	}
	
	/**
	 * On reaching 100, steps back by mAdd+1 so only the final setNH(100) completes. Example:
	 * 55+15=70, 70+15=85, 85+15=100 becomes 98 when mAdd is 1.
	 */
	private static void addNH(){
		mNowNum += maddNum;
		if(mNowNum>=100)
			mNowNum -= mAdd+1;
		setNH(mNowNum);
	}
	
	/**
	 * Collects sites flagged for refresh, then renews Renren or Kaixin bindings whose age exceeds
	 * their expiry. Example: bindtime 1000, expires 3600, time 5000 gives 4000 > 3600, so it
	 * refreshes.
	 */
	private void refresh() throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException,
			JSONException {
		List<WebSite> list = null;
		Set<WebSite> webset = mEnummap.keySet();
		Iterator<WebSite> iterator = webset.iterator();
		while(iterator.hasNext()){
			WebSite tempws = iterator.next();
			if(tempws.getIsRefresh()){
				if(list==null)
					list = new ArrayList<WebSite>();
				list.add(tempws);
			}
		}
		if(list!=null){
			Iterator<WebSite> iteratorR = list.iterator();
			long time = ToolUtil.getTimeForBaidu();
			EnumMap<WebSite, RefreshInfo> refreshmap = ShareInfoUtil.getShareInfo(mcontext).getRefreshMap();
			while(iteratorR.hasNext()){
				WebSite ws = iteratorR.next();
				if(refreshmap != null){
				if(refreshmap.get(ws)!=null){
					RefreshInfo info = refreshmap.get(ws);
					if((time-info.getBindtime())>info.getExpires()){
						if(ws == WebSite.renren){
							RenrenBind.RefreshBind(info,mcontext);
						}else if(ws == WebSite.valueOf("kaixin")){
							KaixinBind.RefreshBind(info, mcontext);
						}
					}
				}
				}
			}
		}
	}
	
	/**
	 * Runs the pre-upload on its own thread. A missing ServiceNet or a null picid leaves mIsUpload
	 * false, so run uploads again.
	 */
	private void uploadImage(){
		Thread t = new Thread(){
			@Override
			public void run() {
				ServiceNet sn = null;
				try {
					sn = ServiceNet.getInstance(mcontext);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(sn!=null){
					picid = sn.upload(mSufb);
					if(picid!=null){
						mIsUpload = true;
					}
				}
				if(mIsUpload==null||!mIsUpload){
					mIsUpload = false;
				}
				// Only interrupts when run already entered the personal path; an earlier finish is
				// seen by run through mIsUpload.
				if(mIsShare)
					mShareThread.interrupt();
			}
		};
		t.start();
	}
	
	/**
	 * 其他程序分享
	 */
	public static void otherShare(Context context,String text,String info,String sdcardFile){
		// Hands the file to any app that accepts ACTION_SEND, with text as subject and title and
		// text+info as the body, through a chooser.
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(sdcardFile)));
		it.putExtra(Intent.EXTRA_SUBJECT, text);
		it.putExtra(Intent.EXTRA_TITLE, text);
		it.putExtra(Intent.EXTRA_TEXT, text+info);
		it.setType("image/jpg");
		context.startActivity(Intent.createChooser(it,context.getString(GetIndexUtil.getInstance(context).getStringIndex("share_sharemethod"))));
	}
	
	/**
	 * 获取分享所需要的加密信息，格式：网站:token\nsecret，多个之间以\r\n分隔
	 * @throws Exception 
	 */
	public static String obtainWebParam(Context context,EnumMap<WebSite, WebSiteXml> enummap) throws Exception{
		// Only sites that are both activated and personal are included, with entries separated by
		// "\r\n". Example: "sina:T1\nS1\r\nrenren:T2\nS2", which is then DES-encoded.
		Set<WebSite> webset = enummap.keySet();
		Iterator<WebSite> iterator = webset.iterator();
		StringBuilder sb = new StringBuilder();
		while(iterator.hasNext()){
			WebSite tempweb = iterator.next();
			WebSiteXml tempwebsite = enummap.get(tempweb);
			if(tempwebsite.getActivate()&&tempweb.getIspersonal()){
				if(sb.length()!=0)
					sb.append("\r\n");
				sb.append(tempweb).append(":").append(tempwebsite.getToken()).append("\n").append(tempwebsite.getSecret());
			}
		}
		return DES.encode(sb.toString());
	}
	
	/**
	 * Example: description "Sunset" with stored name "Sunset" and sharetime 2 returns "Sunset(3)".
	 * Any other description is returned unchanged.
	 */
	private static String changeContent(Context context,UploadBean uploadbean){
		String str = uploadbean.getPicdes();
		BindInfoXml bix = ShareInfoUtil.getShareInfo(context).getBindInfoXml();
		if(bix!=null){
			if(uploadbean.getPicdes().equals(bix.getSharename())){
				int time = bix.getSharetime();
				str = uploadbean.getPicdes()+"("+(time+1)+")";
			}
		}
		return str;
	}
	
	/**
	 * The same name raises the stored count; a new name resets it to 1. This count feeds
	 * changeContent's suffix on the next share.
	 */
	private static void saveContent(Context context,String name){
		BindInfoXml bix = ShareInfoUtil.getShareInfo(context).getBindInfoXml();
		if(bix==null)
			bix = new BindInfoXml();
		if(name.equals(bix.getSharename())){
			bix.setSharetime(bix.getSharetime()+1);
		}else{
			bix.setSharename(name);
			bix.setSharetime(1);
		}
		ShareInfoUtil.getShareInfo(context).saveBindInfo(bix);
	}

	
}
