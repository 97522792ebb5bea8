/*
 * Finds the device's position and turns it into LocationBean results fetched through ServiceNet,
 * reported via a GpsFinish callback. With a ready SIM, a worker thread first posts the serving
 * cell's ids to a cell-tower geolocation web service, falling back to location providers if
 * anything throws. The provider path is a Handler sequence, NET then GPS then FAIL, giving each
 * enabled provider a timed wait for a fix. Every lookup ends in getLocation, which caches in
 * static fields and fires the worker-thread and handler-thread callbacks.
 */
package us.dormelia.android.share;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.dormelia.android.share.net.ServiceNet;
import us.dormelia.android.share.sax.GetLocationSax;
import us.dormelia.android.share.sax.GetLocationSax.LocationBean;
import us.dormelia.android.share.util.ToolUtil;

public class GpsHelper {
	private static final int NET = 1;
	private static final int GPS = 2;
	private static final int FAIL = 3;
	private static final int SUCCESS = 4;
	private static final int GPS_NOR = 5;
	/**
	 * Seconds per provider; times 1000 it is the handler delay, so a search with both providers
	 * waits about 20 s before FAIL.
	 */
	private static final int CONNECT_TIME = 10;


	private Activity mContext;
	private String mLimit, mAcc;
	private boolean mHasnetwork, mHasGps;
	private LocationManager mLM;
	private LocationListener mLL;
	private Location mLocation;
	private boolean mIsGetGps = false;
	private GpsFinish mGpsFinish;
	private TelephonyManager tm;
	private static LocationBean[] mArrayLB;
	private static String mLat, mLon;

	public GpsHelper(Activity context){
		mContext = context;
	}
	
	/**
	 * Uses the callback set by registerGpsFinish or an earlier getGpsForLatLon. With a ready SIM
	 * it tries a cell-tower lookup first, otherwise location providers.
	 */
	public void getGps(String acc, String limit){
		if(!ToolUtil.hasNet(mContext)){
			if(mGpsFinish != null)
				mGpsFinish.noConnect();
			return;
		}
		mAcc = acc;
		mLimit = limit;
		tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(tm.getSimState() == TelephonyManager.SIM_STATE_READY){
			getGpsForCell();
		} else {
			getGpsFornormal();
		}
		
	}
	
	/**
	 * Looks up the given coordinates directly on a new thread; the callback is replaced before the
	 * connectivity check, so noConnect goes to gpsfinish.
	 */
	public void getGpsForLatLon(String acc, String limit, final GpsFinish gpsfinish, final String lat, final String lon){
		mGpsFinish = gpsfinish;
		if(!ToolUtil.hasNet(mContext)){
			if(mGpsFinish != null)
				mGpsFinish.noConnect();
			return;
		}
		mAcc = acc;
		mLimit = limit;
		Thread t = new Thread(){
			public void run(){
				try {
					getLocation(lat, lon);
				} catch (Exception e) {
					e.printStackTrace();
					h.sendEmptyMessage(FAIL);
				}
			}
		};
		t.start();
	
	}
	private void getGpsForCell(){
		Thread t = new Thread(){
			public void run(){
			    StringEntity se; 
			    try { 
				// A non-GSM or null cell location throws here or on the next call, and the catch
				// falls back to the provider path.
				GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
			    int cid = gcl.getCid();
			    int lac = gcl.getLac();
			    // The operator string starts with the three-digit country code; characters 3 and 4
			    // are the network code, so "310260" gives 310 and 26.
			    int mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));
			    int mnc = Integer.valueOf(tm.getNetworkOperator().substring(3, 5));
			    	 JSONObject holder = new JSONObject(); 
			         holder.put("version", "1.1.0"); 
			         holder.put("host", "maps.google.com"); 
			         holder.put("request_address", true); 
			         JSONArray array = new JSONArray(); 
			         JSONObject data = new JSONObject(); 
			         data.put("cell_id", cid); 
			         data.put("location_area_code", lac); 
			         data.put("mobile_country_code", mcc); 
			         data.put("mobile_network_code", mnc); 
			         array.put(data); 
			         holder.put("cell_towers", array); 
			         HttpPost post = new HttpPost("https://www.google.com/loc/json"); 
			         se = new StringEntity(holder.toString()); 
			         post.setEntity(se); 
			         DefaultHttpClient client = new DefaultHttpClient(); 
					HttpResponse resp = client.execute(post);
					String result = EntityUtils.toString(resp.getEntity());
					JSONObject jsonobject = new JSONObject(result);
					getLocation(jsonobject.getJSONObject("location").getString("latitude"), jsonobject.getJSONObject("location").getString("longitude"));
				} catch (Exception e) {
					e.printStackTrace();
					 // Called on this worker thread, but it only builds the listener and posts
					 // NET, so providers are registered on h's thread.
					 getGpsFornormal();
				}  
			}	
		};
		t.start();
	}
	
	/**
	 * Each request clears mIsGetGps. The first non-null fix sets it and starts the lookup on its
	 * own thread; later fixes, and the FAIL and GPS steps, check that flag.
	 */
	private void getGpsFornormal(){
		mIsGetGps = false;
		mLM = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		
		// Status and enable/disable events are ignored; a provider switched off mid-wait is passed
		// over only when the timer moves on.
		mLL = new LocationListener() {
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onProviderDisabled(String provider) {
			}
			public void onLocationChanged(Location location) {
				if(location != null && !mIsGetGps){
					mLocation = location;
					mIsGetGps = true;
					Thread t = new Thread(){
						public void run(){
							try {
								getLocation(String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()));
							} catch (Exception e) {
								e.printStackTrace();
								h.sendEmptyMessage(FAIL);
							}
						}
					};
					t.start();
				}
			}
		};
		// A fix during the network wait stops the GPS step from registering; a fix at any point
		// keeps FAIL from calling fail.
		h.sendEmptyMessage(NET);
	}
	/**
	 * Built in a field initializer, so it uses the looper of the thread constructing GpsHelper;
	 * every step and finishOutThread run there.
	 */
	private Handler h = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET:
				mHasnetwork = mLM.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				// A disabled provider is skipped after 1 ms instead of the 10 s wait.
				long time = 1;
				if(mHasnetwork){
					mLM.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLL);
					time = CONNECT_TIME*1000;
				} 
				sendEmptyMessageDelayed(GPS, time);
				break;
			case GPS:
				mLM.removeUpdates(mLL);
				time = 1;
				if(!mIsGetGps){
					mHasGps = mLM.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if(mHasGps){
						mLM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLL);
						time = CONNECT_TIME*1000;
					}
				} 
				// Example: network on, GPS off, no fix gives NET, 10 s, GPS, 1 ms, then FAIL
				// calling fail(true, false).
				sendEmptyMessageDelayed(FAIL, time);
				break;
			case FAIL:
				mLM.removeUpdates(mLL);
				if(!mIsGetGps&&mGpsFinish != null){
					mGpsFinish.fail(mHasnetwork, mHasGps);
				}
				break;
			// Posted by getLocation after finishInThread, so the same array reaches the handler
			// thread.
			case SUCCESS:
				if(mGpsFinish != null)
					mGpsFinish.finishOutThread(mArrayLB);
				break;
			case GPS_NOR:
				getGpsFornormal();
				break;
			};	
		}
	};
	
	/**
	 * The result and the last lat and lon are static, so a repeat request with the same two
	 * strings, from any instance, reuses the stored array without a network call. Both callbacks
	 * fire either way. lat must not be null.
	 */
	private void getLocation(String lat, String lon) throws ClientProtocolException, IOException, JSONException{
		System.out.println(lat + ":" + lon);
		if(lat.equals(mLat)&&lon.equals(mLon)&&mArrayLB!=null){
		} else {
			// ServiceNet returns response text that GetLocationSax parses, via ToolUtil.getResult,
			// into the list stored as the array.
			String result = ServiceNet.getInstance(mContext).getLocation(lat, lon, mAcc, mLimit);
			GetLocationSax getlocationsax = new GetLocationSax();
			ToolUtil.getResult(getlocationsax, result);
			List<LocationBean> list = getlocationsax.getList();
			mArrayLB = list.toArray(new LocationBean[list.size()]);
			mLat = lat;
			mLon = lon;
		}
		if(mGpsFinish != null)
			mGpsFinish.finishInThread(mArrayLB);
		h.sendEmptyMessage(SUCCESS);
	}
	
	/**
	 * Static and process-wide: the last result of any instance, null until a lookup finishes.
	 */
	public LocationBean[] getmArrayLB() {
		return mArrayLB;
	}

	/**
	 * Every callback use checks for null, so a running lookup then finishes silently.
	 */
	public void removeGpsFinish(){
		mGpsFinish = null;
	}
	
	public void registerGpsFinish(GpsFinish gpsFinish){
		mGpsFinish = gpsFinish;
	}
}
