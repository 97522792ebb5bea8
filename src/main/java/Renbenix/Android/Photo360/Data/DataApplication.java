/*
 * Keeps process-wide state as public fields on the Application subclass, so any component that
 * reaches the application object reads and writes the same flags, third-party intent and extras,
 * jigsaw background lists, GPS helper, layout params and refresh lists.
 */
package Renbenix.Android.Photo360.Data;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import us.dormelia.android.share.GpsHelper;

public class DataApplication extends Application 
{
	
	public boolean mNeedRefreshMain;
	
	public boolean isThird;
	public Intent thirdIntent;
	public Bundle thirdExtras;
	
	public boolean isJigsaw = false;//current jigsaw
	public List<String> jigsawName = new ArrayList<String>();// the background image names 
	public List<Bitmap>	jigsawBack = new ArrayList<Bitmap>();// the background image data
	
	public GpsHelper gpsHelper = null;
	
	/**
	 * One instance is created with the application, and getParams_2 hands out that same object
	 * each time, so a change made by one caller is seen by every other caller.
	 */
	WindowManager.LayoutParams wmLayout = new WindowManager.LayoutParams();
	
	public WindowManager.LayoutParams getParams_2() {
		return wmLayout;
	}// getParams_2
	   	
	public String imagePath = "";
	public String needRefresh = ""; 
	public List<String> isNeedRefresh = new ArrayList<String>();
	public int folderCount = 0;
	
	public List<String> isPrompt = new ArrayList<String>();
}// DataApplication
