/*
 * Logs to android.util.Log under the tag "Photo360", at info level for i and error level for e;
 * the i overloads append an int or float after a colon, or print a Rect's edges.
 */
package Renbenix.Android.Photo360.Tools;

import android.graphics.Rect;

public class GLog {
	
	public static void i(String msg){
		android.util.Log.i("Photo360", msg);
	}
	public static void e(String msg){
		android.util.Log.e("Photo360", msg);

	}
	public static void i(String msg,int Value){
		i(msg+":"+Integer.toString(Value));
	}
	public static void i(Rect rcRect){
		if(rcRect!=null)
			i("Rect: x1="+rcRect.left+",y1="+rcRect.top+",x2="+rcRect.right+",y2="+rcRect.bottom);
		else
			i("Rect is null");
	}
	public static void i(String msg,float fValue){
		i(msg+":"+Float.toString(fValue));
	}
}
