/*
 * Process-wide client for the sharing backend. The singleton derives a flag and a check value
 * (ecg) from the configured key at construction, fetches the server list once over HTTP, and opens
 * a MySocket to the socket address that list names. Registration, upload and share then travel as
 * SocketMap requests over that socket, each carrying the flag and ecg, while user saving and
 * location lookup are plain HTTP GETs with the same pair in the query. Callers get the instance
 * through getInstance, which loads the server list and opens the socket that the other methods
 * rely on.
 */
package us.dormelia.android.share.net;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import us.dormelia.android.share.Share;
import us.dormelia.android.share.bean.SharePropertiesBean;
import us.dormelia.android.share.bean.SocketUploadFirstBean;
import us.dormelia.android.share.bean.UploadBean;
import us.dormelia.android.share.bean.UserBean;
import us.dormelia.android.share.sax.GetUrlSax;
import us.dormelia.android.share.tool.DES;
import us.dormelia.android.share.tool.MD5;
import us.dormelia.android.share.util.MyEnumMap;
import us.dormelia.android.share.util.MyLogUtil;
import us.dormelia.android.share.util.ShareInfoUtil;
import us.dormelia.android.share.util.SharePropertiesUtil;
import us.dormelia.android.share.util.ToolUtil;
import us.dormelia.android.share.xml.BindInfoXml;

public class ServiceNet {
	/**
	 * Check value computed from mpinguo_flag and the configured key; being public static, one
	 * value serves every request in the process.
	 */
	public static String mecg;
	/**
	 * Taken from the properties in init and, only when that is null, generated from the current
	 * time.
	 */
	public static String mpinguo_flag;
	private static String mgeturl;
	private static String mpinguo_soft;
	private static String msaveurl;
	public List<NameValuePair> muserValue;
	/**
	 * Server list parsed from the geturl reply; static and fetched only while null, so later
	 * getInstance calls reuse it.
	 */
	private static GetUrlSax.GetUrlBean mgeturlbean;
	private static ServiceNet mServiceNet;
	/**
	 * Names of the fields sent in SocketMap requests; KEY_LAT and KEY_LON are the only lowercase
	 * ones.
	 */
	private static final String KEY_V = "V";
	private static final String KEY_PICID = "PICID";
	private static final String KEY_SHAREDATETIME = "SHAREDATETIME";
	private static final String KEY_SERVERINFO = "SERVERINFO";
	private static final String KEY_DESC = "DESC";
	private static final String KEY_LOCATION = "LOCATION";
	private static final String KEY_EFFECT = "EFFECT";
	private static final String KEY_TAG = "TAG";
	private static final String KEY_STYLE = "STYLE";
	private static final String KEY_MEDIA = "MEDIA";
	private static final String KEY_DEVICENAME = "DEVICENAME";
	private static final String KEY_AUTHOR = "AUTHOR";
	private static final String KEY_PICDES = "PICDES";
	private static final String KEY_ISCN = "ISCN";
	private static final String KEY_CNCMD = "CNCMD";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LON = "lon";
	public MySocket mySocket;
	private static final String KEY_UID = "UID";
	private static final String KEY_UNIQUEID = "UNIQUEID";
	private static final String KEY_RENBENIX_FLAG = "RENBENIX_FLAG";
	private static final String KEY_ECG = "ECG";
	private Context mContext;
	/**
	 * Ready-made 'renbenix_flag=...&ecg=...' query fragment for the HTTP GET requests.
	 */
	private String mflag_ecg;

	private ServiceNet(Context context) throws ClientProtocolException,
			IOException {
		// init must run first: it supplies mpinguo_soft and the stored flag that the hashing below
		// uses.
		init(context);
		try {
			if (mpinguo_flag == null) {
				// 用当前时间生成标识
				long time = System.currentTimeMillis();
				String str = String.valueOf(time);
				// Keeps the first 8 characters of the hash of the current millis, so a client with
				// no stored flag gets a time-based one.
				mpinguo_flag = MD5.RenbenixMD5(str, mpinguo_soft).substring(0, 8);
			}
			// ecg is recomputed on each construction from flag and key, so it changes only when
			// one of them does.
			mecg = MD5.RenbenixMD5(mpinguo_flag, mpinguo_soft);
			mflag_ecg = "renbenix_flag=" + mpinguo_flag + "&ecg=" + mecg;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Form pairs that getUrls posts.
		muserValue = new ArrayList<NameValuePair>();
		muserValue.add(new BasicNameValuePair(KEY_RENBENIX_FLAG, mpinguo_flag));
		muserValue.add(new BasicNameValuePair(KEY_ECG, mecg));
	}

	public static ServiceNet getInstance(Context context)
			throws ClientProtocolException, IOException {
		// Lazy singleton without locking; the context passed on first creation is the one kept.
		if (mServiceNet == null) {
			mServiceNet = new ServiceNet(context);
		}
		// Runs on every call, but getUrls only goes to the network while no server list is cached,
		// so a failed fetch is tried again next time.
		mServiceNet.getUrls();
		// The socket is opened once, and only after a server list has been loaded.
		if (mgeturlbean != null && mServiceNet.mySocket == null) {
			mServiceNet.initSocket(mgeturlbean.getSocket());
		}
		return mServiceNet;
	}

	private void getUrls() throws ClientProtocolException, IOException {
		if (mgeturlbean == null) {
			HttpPost httppost = new HttpPost(mgeturl);
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			httppost.setParams(params);
			// 通过apache实例为post添加参数
			httppost.setEntity(new UrlEncodedFormEntity(muserValue, "UTF-8"));
			HttpClient httpClient = new DefaultHttpClient();
			// Posts muserValue, the flag and ecg, as a UTF-8 form body with 20-second connect and
			// read timeouts.
			HttpResponse response = httpClient.execute(httppost);
			String strResult = EntityUtils.toString(response.getEntity());
			MyLogUtil.logForBind("geturl:" + strResult);
			GetUrlSax geturlsax = new GetUrlSax();
			// mgeturlbean is set only after parsing returns, so an exception leaves the cache
			// empty.
			ToolUtil.getResult(geturlsax, strResult);
			mgeturlbean = geturlsax.getGetUrlBean();
			// The socket address is also stored in the shared properties.
			SharePropertiesUtil.getInstance(mContext).setSocketaddress(
					mgeturlbean.getSocket());
		}
	}

	/**
	 * Registers the device IMEI for a site over the socket and returns the server's 'message'
	 * value; a missing message becomes an IOException.
	 */
	public String getUniqueid(String imei, String site)
			throws ClientProtocolException, IOException {
		SocketMap map=new SocketMap();
		map.put("method", "registerimei".getBytes());
		map.put("host", "Upload".getBytes());
		map.put(KEY_RENBENIX_FLAG, mpinguo_flag.getBytes());
		map.put(KEY_ECG, mecg.getBytes());
		map.put("imei", imei.getBytes());
		map.put("site", site.getBytes());
		String result =(String) mySocket.OldUniqueid(map).get("message");
		if (result == null) {
			throw new IOException("老得到uniqueid："+String.valueOf(map.get("status")));
		}
		return result;
	}

	/**
	 * Saves the bound user's nickname, face, site, remote user id and force flag through an HTTP
	 * GET with 40-second timeouts. Success means the reply contains 'ok' in any case, so 'OK' and
	 * '<ok/>' both give true.
	 */
	public boolean saveUser(UserBean user, BindInfoXml userinfo, String userid)
			throws ClientProtocolException, IOException {
		StringBuilder url = new StringBuilder(msaveurl);
		// Nickname and face are URL-encoded because they can hold spaces or non-ASCII text; imei,
		// site and userid are appended as they are.
		url.append("?")
				.append(mflag_ecg)
				.append("&imei=")
				.append(userinfo.getImei())
				.append("&nickname=")
				.append(URLEncoder.encode(new String(user.getNickname()
						.getBytes(), "utf-8")))
				.append("&face=")
				.append(URLEncoder.encode(new String(user.getFace().getBytes(),
						"utf-8")))
				.append("&site=").append(user.getSite())
				.append("&ruserid=").append(userid).append("&force=")
				.append(user.getForce());
		HttpGet httpGet = new HttpGet(url.toString());
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 40000);
		HttpConnectionParams.setSoTimeout(params, 40000);
		httpGet.setParams(params);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(httpGet);
		String result = EntityUtils.toString(response.getEntity());
		MyLogUtil.logForBind("保存用户信息：" + result);
		return result.toLowerCase().indexOf("ok") != -1;
	}

	/**
	 * Sends the metadata of a picture over the socket and returns the 'message' value. SERVERINFO
	 * is 'svid,ifsv_cn,ofsv_cn,dsv_cn', so svid 3 gives '3,' followed by the three cn servers;
	 * UNIQUEID is the IMEI from the stored bind info. getInstance must have loaded mgeturlbean and
	 * opened mySocket first.
	 */
	public String uploadImage(UploadBean upload, String sharename)
			throws ConnectTimeoutException, SocketTimeoutException,
			ClientProtocolException, IOException {
		String severinfo = String.valueOf(mgeturlbean.getSvid()) + ","
				+ mgeturlbean.getIfsv_cn() + "," + mgeturlbean.getOfsv_cn()
				+ "," + mgeturlbean.getDsv_cn();
		SocketMap map=new SocketMap();
		map.put("method", "uploadandpost".getBytes());
		map.put("host", "Upload".getBytes());
		map.put(KEY_RENBENIX_FLAG, mpinguo_flag.getBytes());
		map.put(KEY_ECG, mecg.getBytes());
		map.put(KEY_UNIQUEID, ShareInfoUtil.getShareInfo(mContext).getBindInfoXml().getImei().getBytes());
		map.put(KEY_SHAREDATETIME, String.valueOf(upload.getSharedatetime()).getBytes());
		map.put(KEY_SERVERINFO, severinfo.getBytes());
		map.put(KEY_LOCATION, upload.getLocation().getBytes());
		map.put(KEY_PICDES, sharename.getBytes());
		map.put(KEY_EFFECT, upload.getEffect().getBytes());
		map.put(KEY_DEVICENAME, upload.getDevicename().getBytes());
		map.put(KEY_TAG, upload.getTag().getBytes());
		// AUTHOR is always sent empty.
		map.put(KEY_AUTHOR, "".getBytes());
		map.put(KEY_STYLE, upload.getStyle().getBytes());
		map.put(KEY_ISCN, String.valueOf(upload.getIscn()).getBytes());
		map.put(KEY_PICID, upload.getPicid().getBytes());
		// V is optional and left out when null.
		if (upload.getV() != null) {
			map.put(KEY_V, upload.getV().getBytes());
		}
		String result =(String) mySocket.oldupload(map).get("message");
		if (result == null) {
			throw new IOException("老上传文件："+String.valueOf(map.get("status")));
		}
		return result;
	}

	/**
	 * Sends a share of an uploaded picture over the socket and returns the server's 'message'.
	 */
	public String shareImage(UploadBean upload, String picid, String uid,
			MyEnumMap enummap) throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException,
			Exception {
		String severinfo;
		// SERVERINFO follows the picture's region: for a cn picture
		// 'svid,ifsv_cn,ofsv_cn,ssv_us,dsv_cn', otherwise the us in, out and d servers with ssv_cn
		// in fourth place.
		if (upload.getIscn()) {
			severinfo = mgeturlbean.getSsv_cn();
			severinfo = String.valueOf(mgeturlbean.getSvid()) + ","
					+ mgeturlbean.getIfsv_cn() + "," + mgeturlbean.getOfsv_cn()
					+ "," + mgeturlbean.getSsv_us() + ","
					+ mgeturlbean.getDsv_cn();
		} else {
			severinfo = mgeturlbean.getSsv_us();
			severinfo = String.valueOf(mgeturlbean.getSvid()) + ","
					+ mgeturlbean.getIfsv_us() + "," + mgeturlbean.getOfsv_us()
					+ "," + mgeturlbean.getSsv_cn() + ","
					+ mgeturlbean.getDsv_us();
		}
		// 核心是此项，所有的都是加密后的
		String obstr = Share.obtainWebParam(mContext, enummap);
		MyLogUtil.logForShare("加密信息：" + obstr);
		SocketMap map=new SocketMap();
		map.put("method", "share".getBytes());
		map.put("host", "Share".getBytes());
		map.put(KEY_RENBENIX_FLAG, mpinguo_flag.getBytes());
		map.put(KEY_ECG, mecg.getBytes());
		map.put(KEY_UNIQUEID, ShareInfoUtil.getShareInfo(mContext).getBindInfoXml().getImei().getBytes());
		map.put(KEY_UID, uid.getBytes());
		map.put(KEY_PICID, picid.getBytes());
		map.put(KEY_SERVERINFO, severinfo.getBytes());
		map.put(KEY_ISCN, String.valueOf(upload.getIscn()).getBytes());
		// CNCMD carries the per-site parameters that Share.obtainWebParam builds from enummap.
		map.put(KEY_CNCMD, obstr.getBytes());
		map.put(KEY_DESC, upload.getPicdes().getBytes());
		// Coordinates are sent only when present, under the lowercase lat and lon keys.
		if (upload.getLat() != null) {
			map.put(KEY_LAT, upload.getLat().getBytes());
		}
		if (upload.getLon() != null) {
			map.put(KEY_LON, upload.getLon().getBytes());
		}
		String result =(String) mySocket.oldshare(map).get("message");
		if (result == null) {
			throw new IOException("老分享："+String.valueOf(map.get("status")));
		}
		return result;
	}

	/**
	 * Asks the location service for places near lat/lon and returns the raw reply body; acc and
	 * limit are appended only when non-null.
	 */
	public String getLocation(String lat, String lon, String acc, String limit)
			throws ClientProtocolException, IOException {
		StringBuilder sb = new StringBuilder(
				"http://api.photoshare.example/getlocation.xml?" + mflag_ecg);
		sb.append("&lat=").append(lat).append("&lon=").append(lon);
		if (acc != null) {
			sb.append("&acc=").append(acc);
		}
		if (limit != null) {
			sb.append("&limit=").append(limit);
		}
		HttpGet hg = new HttpGet(sb.toString());
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 40000);
		HttpConnectionParams.setSoTimeout(params, 40000);
		hg.setParams(params);
		HttpClient hc = new DefaultHttpClient();
		HttpResponse httpres = hc.execute(hg);
		return EntityUtils.toString(httpres.getEntity());
	}

	/*** INIT **/
	private void init(Context context) {
		// Loads keys and URLs from the shared properties. DES.SETKEY gets the same key as
		// mpinguo_soft, so DES encryption elsewhere follows this configuration.
		mContext = context;
		SharePropertiesBean spb = SharePropertiesUtil.getInstance(mContext);
		mpinguo_soft = spb.getSetkey();
		mgeturl = spb.getGeturl();
		msaveurl = spb.getSaveurl();
		DES.SETKEY = spb.getSetkey();
		// A stored flag here takes precedence over the one the constructor would generate.
		mpinguo_flag = spb.getMpinguo_flag();
	}
	/**
	 * Pushes the first upload message through the socket and returns the picture id; any exception
	 * is printed and null is returned, so callers must check for null.
	 */
	public String upload(SocketUploadFirstBean sufb) {
		String picid = null;
		try {
			picid = mySocket.upload(sufb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picid;
	}

	/**
	 * mySocket keeps the closed object afterwards, so getInstance does not open a new one;
	 * initSocket is the way to reconnect.
	 */
	public void close() throws IOException{
		mySocket.close();
	}
	/**
	 * Replaces mySocket with a new connection to the given address, such as the socket field of
	 * the server list.
	 */
	public void initSocket(String address) throws UnknownHostException, IOException{
		mySocket=new MySocket(mContext, address);
	}
}
