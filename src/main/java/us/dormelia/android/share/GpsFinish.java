/*
 * Callback contract through which GpsHelper delivers looked-up locations, provider failure flags
 * or a missing connection.
 */
package us.dormelia.android.share;

import us.dormelia.android.share.sax.GetLocationSax.LocationBean;

public interface GpsFinish {
	public void finishOutThread(LocationBean location[]);
	public void finishInThread(LocationBean location[]);
	public void fail(boolean network, boolean gps);
	public void noConnect();
}
