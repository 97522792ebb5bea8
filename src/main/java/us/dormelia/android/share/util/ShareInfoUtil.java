/*
 * Stores share settings as Java-serialized objects in four private app files, and keeps each one
 * in a static field after the first read or a successful write. The readers load lazily through
 * get, which returns null on any failure, so a later call tries again. The savers write through
 * save and replace the cached value only when the write succeeds. getActivatewebMap and
 * updateWebSite are built on getEnumMap and saveEnumMap, and callers reach all of them through the
 * single instance from getShareInfo.
 */
package us.dormelia.android.share.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import us.dormelia.android.share.bind.Bind.WebSite;
import us.dormelia.android.share.xml.BindInfoXml;
import us.dormelia.android.share.xml.ContinueUploadXml;
import us.dormelia.android.share.xml.RefreshInfo;
import us.dormelia.android.share.xml.WebSiteXml;

/**
 * 在本地保存分享信息
 */
public class ShareInfoUtil {
	private Context mContext;
	private static ShareInfoUtil mShareInfo;
	private static EnumMap<WebSite, WebSiteXml> mEnumMap;//保存websiteMap的信息
	private static BindInfoXml mBindInfo;
	private static EnumMap<WebSite, RefreshInfo> mRefreshMap;
	private static Map<String,ContinueUploadXml> mContinueUploadMap;
	private final static String SHARE_PATH="sharewebsite.txt";
	private final static String BIND_PATH="sharebindinfo.txt";
	private final static String REFRESH_PATH="sharerefresh.txt";
	private final static String CONTINUE_PATH="sharecontinueupload.txt";
	
	private ShareInfoUtil(Context context) {
		mContext=context;
	}
	/**
	 * The instance is created on the first call only, so the first context passed is used for all
	 * later file access and contexts from later calls are ignored.
	 */
	public static ShareInfoUtil getShareInfo(Context context){
		if (null==mShareInfo) {
			mShareInfo=new ShareInfoUtil(context);
		}
		return mShareInfo;
	}
	/**
	 * 获取全部网站的信息
	 * @return
	 */
	public EnumMap<WebSite, WebSiteXml> getEnumMap(){
		// A null cache means nothing has been read yet or the last read failed, for example a
		// missing file or unreadable data, so each such call reads the file again.
		if (null==mEnumMap) {
			Object object=get(SHARE_PATH);
			if (null!=object) {
				mEnumMap=(EnumMap<WebSite, WebSiteXml>)object;
			}
		
		}
		return mEnumMap;
	}
	/**
	 * 获取激活的网站
	 * @return
	 */
	public MyEnumMap getActivatewebMap(){
		// Returns null rather than an empty map when there is no site map or no active site,
		// because the result map is only created at the first active entry.
		if (null!=getEnumMap()) {
			MyEnumMap enummap=null;
			EnumMap<WebSite, WebSiteXml> enumMap=getEnumMap();
			Iterator<WebSite> iterator=enumMap.keySet().iterator();
			while (iterator.hasNext()) {
				WebSite webSite=iterator.next();
				WebSiteXml info=enumMap.get(webSite);
				if (null!=info&&info.getActivate()) {
					if (null==enummap) {
						enummap=new MyEnumMap(WebSite.class);	
					}
					enummap.put(webSite, info);
					// Each active site adds one to either the personal or the traditional count,
					// so the two counts add up to the map size; for example, two active personal
					// sites and one active traditional site give counts of 2 and 1.
					if (webSite.getIspersonal()) {
						enummap.setPersonalCount(enummap.getPersonalCount()+1);
					}else {
						enummap.setTraditionalCount(enummap.getTraditionalCount()+1);
					}
				}
			}
			return enummap;
		}
		return null;
	}
	public WebSiteXml getWebSite(WebSite webSite){
		WebSiteXml xml=null;
		if (null!=getEnumMap()) {
			xml = getEnumMap().get(webSite);
		}
		return xml;
	}
	/**
	 * Flips the activate flag on the cached entry and writes the whole map. It returns null when
	 * the site has no entry. For a site that was active, it returns true if the write succeeded
	 * and false if it failed; for a site that was inactive, the results are reversed.
	 */
	public Boolean updateWebSite(WebSite webSite){
		WebSiteXml xml=getWebSite(webSite);
		if (null==xml) {
			return null;
		}else {
			boolean wasActive=xml.getActivate();
			xml.setActivate(!wasActive);
			EnumMap<WebSite, WebSiteXml> enumMap=getEnumMap();
			enumMap.put(webSite, xml);
			boolean save=saveEnumMap(enumMap);
			return save?wasActive:!wasActive;
		}
	}
	/**
	 * 保存所有网站的分享信息
	 * @param enumMap
	 * @return
	 */
	public boolean saveEnumMap(EnumMap<WebSite, WebSiteXml> enumMap){
		// The cache is replaced only after a successful write.
		boolean b=save(enumMap, SHARE_PATH);
		if (b) {
			mEnumMap=enumMap;
		}
		return b;
	}
	/**
	 * 获取用户绑定的信息
	 * @return
	 */
	public BindInfoXml getBindInfoXml(){
		if (null==mBindInfo) {
			Object object=get(BIND_PATH);
			if (null!=object) {
				mBindInfo=(BindInfoXml)object;
			}
		}
		return mBindInfo;
	}
	/**
	 * 保存用户绑定的信息
	 * @param bindinfo
	 * @return
	 */
	public boolean saveBindInfo(BindInfoXml bindinfo){
		boolean b=save(bindinfo, BIND_PATH);
		if (b) {
			mBindInfo=bindinfo;
		}
		return b;
	}
	/**
	 * 获取token的过期信息
	 * @return
	 */
	public EnumMap<WebSite, RefreshInfo> getRefreshMap(){
		if (null==mRefreshMap) {
			Object object=get(REFRESH_PATH);
			if (null!=object) {
				mRefreshMap=(EnumMap<WebSite, RefreshInfo>)object;
			}
		}
		return mRefreshMap;
	}
	/**
	 * 保存token的过期信息
	 * @param enumMap
	 * @return
	 */
	public boolean saveRefreshInfo(EnumMap<WebSite, RefreshInfo> enumMap){
		boolean b=save(enumMap, REFRESH_PATH);
		if (b) {
			mRefreshMap=enumMap;
		}
		return b;
	}
	/**
	 * 获取没上传完的数据
	 * @return
	 */
	public Map<String,ContinueUploadXml> getContinueUploadMap(){
		if (null==mContinueUploadMap) {
			Object object=get(CONTINUE_PATH);
			if (null!=object) {
				mContinueUploadMap=(Map<String, ContinueUploadXml>)object;
			}
		}
		return mContinueUploadMap;
	}
	/**
	 * 保存没上传成功的数据
	 * @param map
	 * @return
	 */
	public boolean saveContinueUploadMap(Map<String,ContinueUploadXml> map){
		boolean b=save(map,CONTINUE_PATH);
		if (b) {
			mContinueUploadMap=map;
		}
		return b;
	}
	/**
	 * save information
	 * @param object
	 * @param path
	 * @return
	 */
	private boolean save(Object object,String path){
		// Stays false for a null object, which writes nothing, and for any I/O error.
		boolean saved=false;
		if (null!=object) {
			FileOutputStream sharefile=null;
			ObjectOutputStream oos=null;
			try {
				// MODE_PRIVATE overwrites the earlier content of the file, so each file holds only
				// the object from its latest save.
				sharefile=mContext.openFileOutput(path, Context.MODE_PRIVATE);
				oos=new ObjectOutputStream(sharefile);
				oos.writeObject(object);
				saved=true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					// The object stream is closed first so its buffered bytes reach the file
					// stream.
					if (null!=oos) {
						oos.close();
					}
					if (null!=sharefile) {
						sharefile.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return saved;
	}
	/**
	 * get information
	 * @param path
	 * @return
	 */
	private Object get(String path){
		// Stays null on a missing file, corrupt data or an unknown class, and callers treat null
		// as no stored data.
		Object object=null;
		FileInputStream sharefile=null;
		ObjectInputStream ois=null;
		try {
				sharefile=mContext.openFileInput(path);
				ois=new ObjectInputStream(sharefile);
				object=ois.readObject();
		}  catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {
				if (null!=ois) {
					ois.close();
				}
				if (null!=sharefile) {
					sharefile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}
}
