/*
 * Limits an update check to once a day by keeping the last day-of-year in private shared
 * preferences.
 */
package Renbenix.Android.Photo360.Tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class ToolUtil {
	
	
	// update check per day
	public static boolean AppUpdateCheck(Context context){
		boolean bOK = false;
		
			SharedPreferences pref = context.getSharedPreferences("umeng_upadta_pref", 0);
			// The default of -1 can never equal a real day-of-year, so the first call ever returns
			// true. For example, stored 41 and today 42 stores 42 and returns true, and a second
			// call that day returns false.
			int lastDay = pref.getInt("umeng_updata_day_of_year", -1);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			int today = c.get(Calendar.DAY_OF_YEAR);
			
			if (today != lastDay) {
				pref.edit().putInt("umeng_updata_day_of_year", today).commit();
				
				bOK = true;
			}		
		
		return bOK;
	}
	

}
