/*
 * Builds a collage from the image files named in the intent extra jigsawName and lets the user
 * edit, save or share it in one of four modes held in jigsawMode: template, theme, free and link.
 * Each build method shows a spinner and runs the heavy steps on a worker thread: scale and save
 * temp copies, read a layout XML from assets, compute rects, then decode and draw through
 * MakeJigsawBitmap. It then posts a callback to the UI thread that dismisses the spinner, sets
 * canClick and installs the touch listener. Touches on baseView or linkView go to one shared
 * GestureDetector, whose listener edits the piece at currentPosition and redraws baseImage. In
 * link mode a window over one tall stitched image is kept in linkRect and moved by scroll
 * gestures, a ScrollThread fling loop and messages to scrollHandler.
 */
package Renbenix.Android.Photo360;

import Renbenix.Android.Photo360.Data.BorderBottom;
import Renbenix.Android.Photo360.Data.FreeBitmap;
import Renbenix.Android.Photo360.Data.JigsawBitmap;
import Renbenix.Android.Photo360.Tools.GLog;
import Renbenix.Android.Photo360.Tools.GTools;
import Renbenix.Android.Photo360.Tools.MakeJigsawBitmap;
import Renbenix.Android.Photo360.Tools.SaveImage;
import Renbenix.Android.Photo360.Tools.TDomXmlControl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import mineRio.Android.GPicture.GPictureJNI;

@SuppressWarnings("deprecation")
public class ThemeJigsawActivity extends Activity{
	
	public static final int MYSECOND=100;
	
	TDomXmlControl parser;
	TextView topText;
	ImageView dragView;
	Button changeLeft,changeRight;
	RelativeLayout mainLayout,addButton,borderButton,formworkJigsaw,freeJigsaw,freeBorder,freeAdd,bottomLayout,viceLayout,linkJigsaw,freeLayout;
	RelativeLayout bottom_rotate,bottom_overturn_h,bottom_overturn_v,bottom_return;
	LinearLayout saveSpinner;
	Button spinnerSave,spinnerShare,spinnerCancel,jOk,jCancel;
	ImageView formworkJigsawImage,freeJigsawImage,returnImage,overturn_h_image,overturn_v_image,rotateImage,linkJigsawImage;
	Button freeJigsawButton,formworkJigsawButton,linkJigsawButton,returnText,overturn_h_text,overturn_v_text,rotateText;
	BorderBottom chooseBorder;
	
	/**
	 * Volatile because ScrollThread reads it in its loop condition while the UI thread clears it
	 * on touch down and after a snap back, which is how a running fling is stopped.
	 */
	private volatile boolean isScroll;				 //判断连拍文字是否滚动
	/**
	 * Running scroll offset of the link window that the next scroll or fling step adds to;
	 * onScroll, ScrollThread and the snap-back code all update it.
	 */
	int oldDistance=0;
	int screenWidth,screenHeight;
	int layoutWidth,layoutHeight;
	/**
	 * Size of the stitched long image: saveLinkBitmap sets linkHeight from the stitching call's
	 * return value and fixes linkWidth at 480.
	 */
	int linkWidth,linkHeight;
	float touchScaleX;			//x缩放大小
	float touchScaleY;			//y缩放大小
	/**
	 * Zoom ratio of the selected piece, recomputed after each pinch or double tap as its current
	 * width over its original width (cut width over original cut width in template and theme
	 * modes).
	 */
	float moveScale;			//移动缩放大小
	int jigsawMode;				//模版类型
	int mode;
	/**
	 * 0 below SDK 5, 1 for SDK 5 to 7, 2 from SDK 8; setTouch reads pointer counts only when this
	 * is 1 or 2.
	 */
	int mulTouch;
	/**
	 * Index of the selected piece in jBitmaps or freeBitmaps, or -1 when none is selected; every
	 * edit handler checks it before indexing.
	 */
	int lastPosition,currentPosition;	//用来标识当前拼图单图片序号
	
	float nowX0;    //记录当前手指横向位置
	float nowY0;    //记录当前手指纵向位置
	float beforeX0;    //记录当前手指横向位置
	float beforeY0;    //记录当前手指纵向位置
	
	float nowX1;    //记录当前手指横向位置
	float nowY1;    //记录当前手指纵向位置
	float beforeX1;    //记录当前手指横向位置
	float beforeY1;    //记录当前手指纵向位置
	
	/**
	 * Canvas size in pixels. parseXML sets it from the layout's size node and initBaseMap then
	 * overwrites it with the real base map size; it converts percentage params to pixels and touch
	 * coordinates to canvas coordinates.
	 */
	int bitmapWidth,bitmapHeight;					//画布宽高
	int touchCount;									//触屏点个数
	float nowSpaceX,nowSpaceY,beforeSpaceX,beforeSpaceY;			//当前两点距离差值
	float beforeSpace,nowSpace;						//两触屏点之间的距离
	float beforeAngle,nowAngle;						//两触屏点连线的角度
	/**
	 * rotateAngle holds the free piece's angle when the second finger went down, so each move sets
	 * the angle to that value plus the change since then rather than adding up per event.
	 */
	float rotateAngle,lastTempAngle;		//旋转角度
	boolean isZoom,isDrag;
	/**
	 * oriResult records whether finger 1 was right of finger 0 when the gesture began; getAngle
	 * writes overturnResult for the current event and compares the two to detect the fingers
	 * crossing over.
	 */
	boolean oriResult,overturnResult;
	
	/**
	 * canClick is cleared while a button action or a build is running and set again when it ends.
	 * changeBack decides whether parseXML reloads backgroundPath from the XML in free mode; the
	 * layout arrows clear it so a chosen background survives a layout change.
	 */
	private boolean canClick,changeBack=true;
	
	/**
	 * Asset path of the background image that initJigsaw decodes; it comes from the XML bk
	 * attribute or from the free background chooser.
	 */
	String backgroundPath;
	String baseParam;
	String borderParam;
	
	/**
	 * Four floats per layout item, in order left, top, right, bottom as percentages of the canvas,
	 * so photo i uses indices 4i to 4i+3. Example: 0,0,50,100 on a 600x800 canvas gives a slot at
	 * 0,0 that is 300 wide and 800 tall.
	 */
	List<Float> params=new ArrayList<Float>();
	/**
	 * One angle per XML item whose type is 1; setFreeData reads angles.get(i) for each photo and
	 * then sets the list to null, and parseXML creates a new one when that happens.
	 */
	List<Float> angles=new ArrayList<Float>();
	Rect drawRect;
	/**
	 * The cut rect setRect gave each photo, kept as the reference that pinch zoom and double tap
	 * measure against and return to.
	 */
	List<Rect> oriCutRects;
	List<int[]> freePixels=new ArrayList<int[]>();
	
	/**
	 * baseImage is the composed canvas shown in baseView, or in link mode the window bitmap shown
	 * in linkView. In free mode freeImage is rebuilt on touch down from the background and every
	 * piece but the selected one, so a drag redraws from it and adds only the selected piece.
	 */
	Bitmap currentBitmap,baseImage,backgroundImage,freeImage;
	ImageView baseView;
	
	/**
	 * One detector serves both baseView and linkView; its listener branches on jigsawMode.
	 */
	GestureDetector gestureDetector=new GestureDetector(new MyGustureDetector());
	
	MakeJigsawBitmap maker;
	SaveImage saver;
	/**
	 * One entry per photo in template and theme modes, each with a show rect (where it sits on the
	 * canvas) and a cut rect (which part of its photo is shown).
	 */
	List<JigsawBitmap> jBitmaps;
	/**
	 * One entry per photo in free mode with position, size and angle, plus original values that
	 * double tap restores.
	 */
	List<FreeBitmap> freeBitmaps;
	/**
	 * Width and height of each scaled temp image, indexed like path; the rotate handler replaces
	 * an entry so the cut rect can be recomputed for the new shape.
	 */
	List<int[]> tempSize;
	/**
	 * startX and startY hold the last gesture point, so each onScroll offset is measured from the
	 * previous event only.
	 */
	int startX,startY,moveX,moveY;
	
	/**
	 * File paths from the intent extra; SIZE is their count and bounds every per-photo loop.
	 */
	String[] path;
	int SIZE;
	/**
	 * Index of the current layout in modelContainer (template) or freeContainer (free);
	 * changeBackground resets it to 0 when the mode changes.
	 */
	int currentModel;
	int currentFreeBg;
	int chooseModePosition;
	int chooseFreeBackground;
	private ImageView linkView;
	
	private String linkFileName;
	/**
	 * Asset path of the layout XML that parseXML(true) loads; the arrows, the theme chooser result
	 * and parseXML(false) in template mode set it.
	 */
	String parsedXML;
	
	int speedS,range=0;
	
	public RelativeLayout proRelative;
	
	/**
	 * createJigsaw builds nothing while this is true, and initMyChooseBorder passes it as the
	 * parsed flag; only the template tab writes it, setting it false.
	 */
	boolean randomJigsaw;
	/**
	 * Arrays of asset paths read once from list XMLs: themes by initThemes, layouts by initModels
	 * and initFrees, and free backgrounds with their icons by initFrees.
	 */
	String[] themeContainer,themeBackContainer;
	String[] freeContainer,freeBackContainer,freeIcon,modelContainer;
	String[] temps;
	int[] myRandom;
	int baseNum;
	private GPictureJNI gPicture;
	int timeSpace=0;
	int oldY=0,newY=0;
	
	public final static int JIGSAW_TEMPLATE=1;				//模板模式
	public final static int JIGSAW_THEME=2;				//主题模式
	public final static int JIGSAW_FREE=3;					//自由模式
	public final static int JIGSAW_LINK=4;					//连拍模式
	
	/**
	 * Each message moves the link window by one pixel, draws it and reposts settleStep after 10 ms
	 * while the window is still outside its limit: arg1 7 moves the top and bottom down, arg1 8
	 * moves them up. Example: with linkRect[5] at -3, three 7-messages bring the top to 0 and the
	 * loop stops.
	 */
	public Handler settleHandler=new Handler(){  
        @Override
		public void handleMessage(Message msg) {  
        	switch(msg.arg1){
        	case 7:
        		if(jigsawMode==JIGSAW_LINK){
        			linkRect[5]++;
        			linkRect[7]++;
        			gPicture.GetViewBitmap(baseImage, linkRect[0], linkRect[1],linkRect[2], linkRect[3], linkRect[4], linkRect[5], linkRect[6], linkRect[7] );
        			baseView.setImageBitmap(baseImage);
        			oldDistance=linkRect[5];
        			// Stepping goes on while the top is still negative and linkHeight exceeds
        			// linkRect[2]-linkRect[0], or, when linkHeight is smaller than that span,
        			// until the top reaches half the difference.
        			if(linkRect[5]<0&&linkHeight>linkRect[2]-linkRect[0]){
        				settleHandler.postDelayed(settleStep, 10);
        			}else if(linkHeight<linkRect[2]-linkRect[0]&&linkRect[5]<(linkRect[2]-linkRect[0]-linkHeight)/2){
        				settleHandler.postDelayed(settleStep, 10);
        			}
        		}else{//当切换视图时停止滚动
        			// Any other mode drops the pending messages so the loop ends once the view is
        			// switched.
        			settleHandler.removeMessages(7);
        		}
        		break;
        	case 8:
        		if(jigsawMode==JIGSAW_LINK){
	    			linkRect[5]--;
	    			linkRect[7]--;
	    			gPicture.GetViewBitmap(baseImage, linkRect[0], linkRect[1],linkRect[2], linkRect[3], linkRect[4], linkRect[5], linkRect[6], linkRect[7] );
	    			baseView.setImageBitmap(baseImage);
	    			oldDistance=linkRect[5];
	    			if(linkRect[7]>linkHeight&&linkHeight>linkRect[2]-linkRect[0]){//快速往下滑拉至底部
	    				settleHandler.postDelayed(settleStep, 10);
	    			}else if(linkHeight<linkRect[2]-linkRect[0]&&linkRect[7]>(linkRect[2]-linkRect[0]-linkHeight)/2){//快速向上滑拉至顶部
	    				settleHandler.postDelayed(settleStep, 10);
	    			}
        		}else{//当切换视图时停止滚动
        			settleHandler.removeMessages(8);
        		}
        		break;
        	}
            super.handleMessage(msg);  
        }
    };
    
    /**
     * Picks the direction for the next settle message: 7 when the top is above 0, 8 when the
     * bottom is past linkHeight, and 8 wins if both hold because it is checked second. If neither
     * holds arg1 stays 0, which no case handles. The message goes out only in link mode.
     */
    Runnable settleStep=new Runnable(){
		@Override
		public void run() {
			Message m = settleHandler.obtainMessage();
			if(linkRect[5]<0&&linkHeight>linkRect[2]-linkRect[0]){
				m.arg1=7;
			}
			if(linkRect[7]>linkHeight&&linkHeight>linkRect[2]-linkRect[0]){
				m.arg1=8;
			}
			if(jigsawMode==JIGSAW_LINK)
				m.sendToTarget();
		}
    };
	
	/**
	 * Filled by setLinkRect. The code treats linkRect[5] and linkRect[7] as the top and bottom of the
	 * visible window in the long image, which must stay within 0..linkHeight.
	 */
	int[] linkRect=new int[8];
	/**
	 * Top offset requested for the link window; onScroll and ScrollThread set it and scrollStep
	 * draws it, as a window from distance down to linkHeight+distance.
	 */
	int distance=0;	      								//连拍模式滚动条的滚动距离
	
    /**
     * Runs on the UI thread. Case 7 rebuilds linkRect from distance and draws it, handing off to
     * the snap back once the window reaches an edge. Case 8 is the snap back: it shifts the window
     * fully inside the image and clears isScroll, which ends the ScrollThread loop. Example: a
     * bottom at linkHeight+20 is moved up 20.
     */
    public Handler scrollHandler=new Handler(){  
        @Override
		public void handleMessage(Message msg) {  
        	switch(msg.arg1){
        	case 7:
        		if(jigsawMode==JIGSAW_LINK){
        			// setLinkRect places the window in image rows distance to linkHeight+distance;
        			// GetViewBitmap then fills baseImage from those eight values.
        			linkRect=maker.setLinkRect(0, 0, linkView.getWidth(),linkView.getHeight(), 0, distance, linkWidth, linkHeight+distance);
        			gPicture.GetViewBitmap(baseImage, linkRect[0], linkRect[1],linkRect[2], linkRect[3], linkRect[4], linkRect[5], linkRect[6], linkRect[7] );
        			linkView.setImageBitmap(baseImage);
        			// Once the fling reaches an edge, snapBack posts the snap-back in case 8.
        			if(!canMoveForLink()){
        				scrollHandler.post(snapBack);
        			}
        		}else{//当切换视图时停止滚动
        			scrollHandler.removeCallbacks(scrollStep);
        		}
        		break;
        	case 8:
        		if(jigsawMode==JIGSAW_LINK){
        			oldDistance=distance;
        			// Same two conditions as the release snap in setTouchForLink: the top is
        			// negative, or on a short image it is above half the leftover space; the else
        			// branch handles the bottom being past linkHeight.
        			if((linkRect[5]<0&&linkHeight>linkRect[3]-linkRect[1])||(linkHeight<linkRect[3]-linkRect[1]&&linkRect[5]<(linkRect[3]-linkRect[1]-linkHeight)/2)){
        				speedS=Math.abs(0-linkRect[5])/100;
        				// range is how far the top lies above 0; adding it to both ends keeps the
        				// window height and puts the top at 0.
        				range=Math.abs(0-linkRect[5]);
        				linkRect[5]+=range;
        				linkRect[7]+=range;
        				gPicture.GetViewBitmap(baseImage, linkRect[0], linkRect[1],linkRect[2], linkRect[3], linkRect[4], linkRect[5], linkRect[6], linkRect[7] );
        				linkView.setImageBitmap(baseImage);
	        			oldDistance=linkRect[5];
        			}else if((linkRect[7]>linkHeight&&linkHeight>linkRect[3]-linkRect[1])||(linkHeight<linkRect[3]-linkRect[1]&&linkRect[7]>(linkRect[3]-linkRect[1]-linkHeight)/2)){
        				// range is how far the bottom lies past linkHeight; subtracting it from
        				// both ends brings the bottom back to linkHeight.
        				range=Math.abs(linkHeight-linkRect[7]);
        				linkRect[5]-=range;
        				linkRect[7]-=range;
        				gPicture.GetViewBitmap(baseImage, linkRect[0], linkRect[1],linkRect[2], linkRect[3], linkRect[4], linkRect[5], linkRect[6], linkRect[7] );
        				linkView.setImageBitmap(baseImage);
	        			oldDistance=linkRect[5];
        			}
        			// Clearing the flag makes ScrollThread's loop exit on its next check, so the
        			// fling cannot push the window out again after the snap.
        			isScroll=false;
        		}else{//当切换视图时停止滚动
        			scrollHandler.removeCallbacks(scrollStep);
        		}
        		break;
        	}
            super.handleMessage(msg);  
        }
    };
	
	 /**
	  * Posted once per fling step from ScrollThread; it sends message 7 so linkRect and linkView
	  * are only touched on the UI thread.
	  */
	 Runnable scrollStep=new Runnable(){
	    	@Override
			public void run() {
				Message m = scrollHandler.obtainMessage();
				m.arg1=7;
				m.sendToTarget();
			}
	    };
	    
	 /**
	  * Sends message 8 to scrollHandler, the snap back that brings an out-of-range link window
	  * back inside the image.
	  */
	 Runnable snapBack=new Runnable(){
			@Override
			public void run() {
				Message m = scrollHandler.obtainMessage();
				m.arg1=8;
				m.sendToTarget();
			}
		};
	
    /**
     * Sets a full-screen portrait window, then builds. Screen size must be read before the first
     * build because initImage divides it per photo, and init must run before createJigsaw because
     * it loads path and SIZE.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        // Without mounted external storage the activity finishes before any layout is set; onStart
        // checks the same state again.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	finish();
		}else{
			setContentView(R.layout.jigsaw_theme);
			getWindow().setBackgroundDrawableResource(R.drawable.lx_3_bg);//设置背景图片
	        screenWidth = getWindowManager().getDefaultDisplay().getWidth();	//获得屏幕长宽, 并保存
	        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
	        // Decides from the SDK level whether setTouch looks at more than one pointer.
	        initMul();
	        
	        init();
	        createJigsaw();
		}
	}
	
	/**
	 * Starts the build for the current jigsawMode; each show method returns at once and builds on
	 * its own thread. Template starts with the fixed resource names below and selection 0, free
	 * selects background entry 1, link stitches the long image.
	 */
	public void createJigsaw(){
		// Resetting changeBack makes a fresh free build read its background from the layout XML
		// rather than keep the last chosen one.
		changeBack=true;
		if(!randomJigsaw){
	    	if(jigsawMode==JIGSAW_TEMPLATE){
	    		showJigsaw(false,"jigsaw_base_26","jigsaw_basemap_1");
	    		chooseModePosition=0;
	    	}else if(jigsawMode==JIGSAW_THEME){
	    		showTheme(true);
	    	}else if(jigsawMode==JIGSAW_FREE){
	    		showFree(false);
	    		chooseFreeBackground=1;
	    	}else if(jigsawMode==JIGSAW_LINK){
	    		showLink();
	    	}
		}
	}
	
	/**
	 * Template build. A null name reuses the one stored from the last call, and a non-null one
	 * replaces it, so the arrows can change the layout alone. The worker scales and saves temps,
	 * parses the layout, draws the base map, computes rects, decodes the temps and draws each
	 * piece. Any exception is printed and the callback still runs, so the spinner is always
	 * dismissed.
	 */
	public void showJigsaw(boolean parsed,String baseParam,String borderParam){
		if(baseParam==null){
			baseParam=this.baseParam;
		}else
			this.baseParam=baseParam;
		if(borderParam==null){
			borderParam=this.borderParam;
		}else
			this.borderParam=borderParam;
		final String baseTemp=baseParam;
		final String borderTemp=borderParam;
		final boolean isParsed=parsed;
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.operate_image));
		progressDialog.setCancelable(true);
		progressDialog.setProgress(0);
		progressDialog.show();
		// Created on the calling UI thread, so the callback it posts runs there and may touch
		// views.
		final Handler handler=new Handler();
		Runnable callback=new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				canClick=true;
				baseView.setImageBitmap(baseImage);
				setTouch();
			}
		};
		// Step order matters: setRect needs tempSize from initImage and params plus canvas size
		// from parseXML and initBaseMap, and loadImage reads the temp files initImage wrote.
		Thread thread=new Thread(){
			public void run() {
				try {
					initImage(SIZE);
					parseXML(isParsed);
					initBaseMap(baseTemp,borderTemp);
			        setRect();
			        loadImage();
			        for (int i = 0; i < jBitmaps.size(); i++) {
			        	baseImage=maker.drawImage(jBitmaps.get(i),false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted whether or not the steps failed; the callback sets canClick and installs
				// setTouch again.
				handler.post(callback);
			};
		};
		// Touches are detached while lists are rebuilt on the worker; the callback attaches them
		// again.
		baseView.setOnTouchListener(null);
		thread.start();
	}
	
	/**
	 * Theme build: like showJigsaw, but pieces go onto a blank layout-sized canvas, and then the
	 * background asset named by the XML bk attribute is drawn over them with drawBack.
	 */
	public void showTheme(boolean parsed){
		final boolean isParsed=parsed;
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.operate_image));
		progressDialog.setCancelable(true);
		progressDialog.setProgress(0);
		progressDialog.show();
		final Handler handler=new Handler();
		Runnable callback=new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				canClick=true;
				baseView.setImageBitmap(baseImage);
				setTouch();
			}
		};
		Thread thread=new Thread(){
			public void run() {
				try {
					initImage(SIZE);
					parseXML(isParsed);
					// Canvas size comes from the size node that parseXML just read.
					baseImage = Bitmap.createBitmap(layoutWidth,layoutHeight, Config.ARGB_8888);
					setRect();
					loadImage();
					for (int i = 0; i < jBitmaps.size(); i++) {
						baseImage=maker.drawImage(baseImage, jBitmaps.get(i),false);
					}
					// Loads backgroundPath, which parseXML set in theme mode, before drawBack uses
					// it.
					initJigsaw();
					baseImage=maker.drawBack(backgroundImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(callback);
			};
		};
		baseView.setOnTouchListener(null);
		thread.start();
	}
	
	/**
	 * Free build: frees the previous working bitmap, parses the layout, creates the canvas and the
	 * working copy, draws the background, then places and draws every photo at its computed square
	 * slot.
	 */
	public void showFree(boolean parsed){
		final boolean isParsed=parsed;
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.operate_image));
		progressDialog.setCancelable(true);
		progressDialog.setProgress(0);
		progressDialog.show();
		final Handler handler=new Handler();
		Runnable callback=new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				canClick=true;
				baseView.setImageBitmap(baseImage);
				setTouch();
			}
		};
		Thread thread=new Thread(){
			public void run() {
				try {
					// The old working bitmap is recycled before a new one of the same size is
					// allocated, keeping only one alive.
					if(freeImage!=null){
						freeImage.recycle();//销毁上一次的原图，以便释放空间
						freeImage=null;
					}
					freePixels.removeAll(freePixels);
					System.gc();

					//取出原始图片
					initImage(SIZE);
					parseXML(isParsed);
					//生成绘图的背景图
					baseImage = Bitmap.createBitmap(layoutWidth,layoutHeight, Config.ARGB_8888);
					freeImage= Bitmap.createBitmap(layoutWidth,layoutHeight, Config.ARGB_8888);
					// Hands the new canvas to MakeJigsawBitmap through its static field before
					// drawBack and the piece drawing run.
					MakeJigsawBitmap.baseImage=baseImage;
					initJigsaw();
					baseImage=maker.drawBack(backgroundImage);
					
					// setFreeData must run before loadFreeImage: it creates freeBitmaps and the
					// slot sizes the loader scales each photo to.
					setFreeData();
					loadFreeImage();
					for (int i = 0; i < SIZE; i++) {
						baseImage=maker.drawFreeImage(baseImage, freeBitmaps.get(i), false, true,false);
					}
					System.gc();		//释放多余的内存
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(callback);
			};
		};
		baseView.setOnTouchListener(null);
		thread.start();
	}
	
	/**
	 * Link build: stitches all photos into one long file, loads it for viewing, creates a bitmap
	 * the size of the view rect and fills it with the top of the image. The touch listener is not
	 * removed here; the callback installs setTouchForLink.
	 */
	public void showLink(){
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.load_image));
		progressDialog.setCancelable(true);
		progressDialog.setProgress(0);
		progressDialog.show();
		final Handler handler=new Handler();
		Runnable callback=new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				canClick=true;
				linkView.setImageBitmap(baseImage);
				setTouchForLink();
			}
		};
		Thread thread=new Thread(){
			public void run() {
				try {
					// Stitching writes linkFileName and sets linkHeight and linkWidth, which
					// setLinkRect needs below.
					saveLinkBitmap(SaveImage.TEMP);
					gPicture.SetLoaddImageIndex(0);
					GLog.e("linkViewWidth:"+linkView.getWidth()+",linkViewHeight:"+linkView.getHeight());
					
					// A result of -1 leaves baseImage as it was; only 0 builds the window.
					int result=gPicture.LoadImageWithBreak(linkFileName, 0, 0);
			        if(result == -1) 
			        {
			        	GLog.e("load bitmap failed...");
			        }  
			        else if(result == 0){
			        	// The window starts at the top of the image, rows 0 to linkHeight.
			        	linkRect=maker.setLinkRect(0, 0, linkView.getWidth(),linkView.getHeight(), 0, 0, linkWidth, linkHeight);
						baseImage=Bitmap.createBitmap(linkRect[2]-linkRect[0], linkRect[3]-linkRect[1], Config.ARGB_8888);
						gPicture.GetViewBitmap(baseImage, linkRect[0],linkRect[1], linkRect[2], linkRect[3],linkRect[4], linkRect[5], linkRect[6], linkRect[7] );
						GLog.e("look width:"+linkRect[6]);
					}
					// Index -1 is set after the window is drawn, mirroring the 0 set before
					// loading.
					gPicture.SetLoaddImageIndex(-1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(callback);
			};
		};
		thread.start();
	}
	
	/**
	 * SDK is a string field, so it is parsed. Example: SDK 7 gives mulTouch 1 and SDK 10 gives 2.
	 */
	public void initMul()
    {
    	int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
    	if(sdkVersion < 5)
    		mulTouch = 0;
    	else if(sdkVersion < 8)
    		mulTouch = 1;
    	else
    		mulTouch = 2;
    }
	
	/**
	 * Reads the photo list and finds the views, then loads the layout and free background lists
	 * for SIZE. The intent must carry a non-null string array under jigsawName, since its length
	 * is read at once. Template is the starting mode, matching the tab highlighted below.
	 */
	public void init(){
		path=getIntent().getStringArrayExtra("jigsawName");
		SIZE=path.length;
		jigsawMode=JIGSAW_TEMPLATE;
		mode=1;
		moveScale=1;
		canClick=true;
		baseView=(ImageView)findViewById(R.id.baseView);
		baseView.setScaleType(ScaleType.CENTER_INSIDE);
		maker=new MakeJigsawBitmap(this);
		saver=new SaveImage(this);
		jBitmaps=new ArrayList<JigsawBitmap>();
		tempSize=new ArrayList<int[]>();
		oriCutRects=new ArrayList<Rect>();
		freeBitmaps=new ArrayList<FreeBitmap>();
		gPicture=new GPictureJNI();
		
		linkView=(ImageView)findViewById(R.id.linkView);
		linkView.setScaleType(ScaleType.FIT_CENTER);
        
		bottomLayout=(RelativeLayout)findViewById(R.id.bottomLayout);
		bottom_rotate=(RelativeLayout)findViewById(R.id.bottom_rotate);
		bottom_overturn_h=(RelativeLayout)findViewById(R.id.bottom_overturn_h);
		bottom_overturn_v=(RelativeLayout)findViewById(R.id.bottom_overturn_v);
		bottom_return=(RelativeLayout)findViewById(R.id.bottom_return);
		
		rotateImage=(ImageView)findViewById(R.id.rotate_image);
		rotateText=(Button)findViewById(R.id.rotate_text);
		overturn_h_image=(ImageView)findViewById(R.id.overturn_h_image);
		overturn_h_text=(Button)findViewById(R.id.overturn_h_text);
		overturn_v_image=(ImageView)findViewById(R.id.overturn_v_image);
		overturn_v_text=(Button)findViewById(R.id.overturn_v_text);
		returnImage=(ImageView)findViewById(R.id.return_image);
		returnText=(Button)findViewById(R.id.return_text);
		
		mainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		freeJigsaw=(RelativeLayout)findViewById(R.id.freeJigsaw);
		// Making the tab clickable lets it consume ACTION_DOWN, so its touch listener, which
		// returns false, still receives the later ACTION_UP that switches the mode.
		freeJigsaw.setClickable(true);
		freeJigsawImage=(ImageView)findViewById(R.id.freeJigsawImage);
		freeJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_free);
		formworkJigsaw=(RelativeLayout)findViewById(R.id.formworkJigsaw);
		formworkJigsaw.setClickable(true);
		formworkJigsawImage=(ImageView)findViewById(R.id.formworkJigsawImage);
		formworkJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_model_pressed);
		linkJigsaw=(RelativeLayout)findViewById(R.id.linkJigsaw);
		linkJigsaw.setClickable(true);
		linkJigsawImage=(ImageView)findViewById(R.id.linkJigsawImage);
		linkJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_link);
		
		formworkJigsaw.setBackgroundResource(R.drawable.lx_3_button_pressed);
		freeJigsawButton=(Button)findViewById(R.id.freeJigsawButton);
		formworkJigsawButton=(Button)findViewById(R.id.formworkJigsawButton);
		formworkJigsawButton.setTextColor(Color.WHITE);
		linkJigsawButton=(Button)findViewById(R.id.linkJigsawButton);
		
		viceLayout=(RelativeLayout)findViewById(R.id.vice_layout);
		borderButton=(RelativeLayout)findViewById(R.id.borderButton);
		addButton=(RelativeLayout)findViewById(R.id.addButton);
		freeLayout=(RelativeLayout)findViewById(R.id.free_layout);
		freeBorder=(RelativeLayout)findViewById(R.id.freeBorder);
		freeAdd=(RelativeLayout)findViewById(R.id.freeAdd);
		
		chooseBorder=(BorderBottom)findViewById(R.id.chooseBorder);
		jOk=(Button)findViewById(R.id.jOk);
		jCancel=(Button)findViewById(R.id.jCancel);
		topText=(TextView)findViewById(R.id.topText);
		changeLeft=(Button)findViewById(R.id.changeLeft);
		changeRight=(Button)findViewById(R.id.changeRight);
		
		saveSpinner=(LinearLayout)findViewById(R.id.saveSpinner);
		spinnerSave=(Button)findViewById(R.id.spinnerSave);
		spinnerShare=(Button)findViewById(R.id.spinnerShare);
		spinnerCancel=(Button)findViewById(R.id.spinnerCancel);
		
		parser=new TDomXmlControl();
		proRelative=(RelativeLayout)findViewById(R.id.proRelative);
		
		// Listeners are attached first, then the layout and free background lists are read from
		// assets.
		initUI();
		initModels();
		initFrees();
	}
	
	/**
	 * Wires every button. The three mode tabs highlight and show their toolbar on ACTION_DOWN and
	 * switch mode on ACTION_UP; the edit buttons act on the piece at currentPosition and redraw at
	 * once; save and share write baseImage or the stitched file.
	 */
	public void initUI(){
		formworkJigsaw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event){
				switch(event.getAction()){
				// Only the look and toolbar change on press; the rebuild waits for release.
				case MotionEvent.ACTION_DOWN:
					if(canClick){
						changeBackground(2);
						freeLayout.setVisibility(View.INVISIBLE);
						viceLayout.setVisibility(View.VISIBLE);
						randomJigsaw=false;
					}
					break;
				// A rebuild starts only if the mode actually changes; otherwise canClick is
				// restored right away.
				case MotionEvent.ACTION_UP:
					if(canClick){
						canClick=false;
						if(jigsawMode!=JIGSAW_TEMPLATE){
							// canClick stays false until the build callback
							// runs, unless the mode is unchanged.
							jigsawMode=JIGSAW_TEMPLATE;
							createJigsaw();
						}else 
							canClick=true;
						// Leaving free mode frees the free-mode working bitmap.
						if(freeImage!=null){//当手指离开视图的时候销毁内存释放空间
							freeImage.recycle();
							freeImage=null;
						}
					}
					break;
				}
				return false;
			}
		});
		
		// Free tab: same press/release pattern; on press it shows the free toolbar instead of the
		// template one.
		freeJigsaw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event){
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(canClick){
						changeBackground(1);
						freeLayout.setVisibility(View.VISIBLE);
						viceLayout.setVisibility(View.INVISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:
					if(canClick){
						canClick=false;
						if(jigsawMode!=JIGSAW_FREE){
							jigsawMode=JIGSAW_FREE;
							createJigsaw();
						}else 
							canClick=true;
					}
					break;
				}
				return false;
			}
		});
		
		// Link tab: hides both toolbars, since link mode has no layout choices.
		linkJigsaw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event){
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(canClick){
						changeBackground(3);
						freeLayout.setVisibility(View.INVISIBLE);
						viceLayout.setVisibility(View.INVISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:
					if(canClick){
						canClick=false;
						if(jigsawMode!=JIGSAW_LINK){
							jigsawMode=JIGSAW_LINK;
							createJigsaw();
						}else 
							canClick=true;
					}
					break;
				}
				return false;
			}
		});
		
		// Opens the border chooser; the choice comes back in onActivityResult with result code 4.
		borderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canClick){
					canClick=false;
					initChooseBorder(R.array.jigsaw_style, R.array.jigsaw_backmap, R.array.jigsaw_drawable);
					canClick=true;
				}
			}
		});
		
		// Frees the bitmaps and returns RESULT_CANCELED with _Key_Intent_NeedRefreshMain set to
		// false.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recycleImage();
				Intent myIntent = new Intent();
				myIntent.putExtra("_Key_Intent_NeedRefreshMain", false);
				setResult(Activity.RESULT_CANCELED, myIntent);
		        finish();
			}
		});
		
		// Hides the border strip and opens the free background chooser; the choice comes back with
		// result code 1.
		freeBorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canClick){
					canClick=false;
					chooseBorder.setVisibility(View.INVISIBLE);
					initChooseFree();
					canClick=true;
				}
			}
		});
		
		freeAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recycleImage();
				Intent myIntent = new Intent();
				myIntent.putExtra("_Key_Intent_NeedRefreshMain", false);
				setResult(Activity.RESULT_CANCELED, myIntent);
		        finish();
			}
		});
		
		// On press, turns the selected photo by 90 degrees, records its new size and recomputes
		// its cut rect, then redraws; release restores the button and canClick. Example: a 400x300
		// photo becomes 300x400, so tempSize gets 300,400.
		bottom_rotate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(canClick){
						canClick=false;
						rotateImage.setBackgroundResource(R.drawable.lx_2_jigsaw_rotate_pressed);
						rotateText.setTextColor(Color.WHITE);
						if(currentPosition!=-1){
							//旋转图片
				        	jBitmaps.get(currentPosition).setBitmap(maker.spinImage(jBitmaps.get(currentPosition).getBitmap(), 90));
				        	//更新图片宽高
							int []size={jBitmaps.get(currentPosition).getBitmap().getWidth(),jBitmaps.get(currentPosition).getBitmap().getHeight()};
							// setRect(int) reads tempSize, so the size must be replaced before the
							// cut rect is recomputed.
							tempSize.set(currentPosition,size);
							//重新调整显示区域以及剪切区域
							setRect(currentPosition);
							//重绘拼图
							if(jigsawMode==JIGSAW_THEME){
								// Theme mode draws the piece unselected and lays the background
								// over it; template draws it as the selected piece, the true case
								// used on touch down.
								baseImage=maker.drawImage(jBitmaps.get(currentPosition),false);
								baseImage=maker.drawBack(backgroundImage);
							}else 
								baseImage=maker.drawImage(jBitmaps.get(currentPosition),true);
							baseView.setImageBitmap(baseImage);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					rotateImage.setBackgroundResource(R.drawable.lx_2_jigsaw_rotate_normal);
					rotateText.setTextColor(getResources().getColor(R.color.top_color));
					canClick=true;
					break;
				}
				return false;
			}
		});
		
		// On press, mirrors the selected photo left to right and mirrors its cut rect so the same
		// visible part stays on screen.
		bottom_overturn_h.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(canClick){
						canClick=false;
						overturn_h_image.setBackgroundResource(R.drawable.lx_2_jigsaw_turn_h_pressed);
						overturn_h_text.setTextColor(Color.WHITE);
						// The new cut left is the photo width minus the old cut right. Example:
						// width 400 and cut 50 to 250 gives a cut from 150 to 350.
						if(currentPosition!=-1){
							//水平翻转图片
				        	jBitmaps.get(currentPosition).setBitmap(maker.reversalImage(jBitmaps.get(currentPosition).getBitmap(), false));
				        	//调整剪切区域
				        	jBitmaps.get(currentPosition).setCutRect(jBitmaps.get(currentPosition).getBitmap().getWidth()-jBitmaps.get(currentPosition).getCutRight(),jBitmaps.get(currentPosition).getCutTop(),jBitmaps.get(currentPosition).getCutWidth(),jBitmaps.get(currentPosition).getCutHeight());
				        	//重绘拼图
							if(jigsawMode==JIGSAW_THEME){
								baseImage=maker.drawImage(jBitmaps.get(currentPosition),false);
								baseImage=maker.drawBack(backgroundImage);
							}else 
								baseImage=maker.drawImage(jBitmaps.get(currentPosition),true);
							baseView.setImageBitmap(baseImage);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					overturn_h_image.setBackgroundResource(R.drawable.lx_2_jigsaw_turn_h_normal);
					overturn_h_text.setTextColor(getResources().getColor(R.color.top_color));
					canClick=true;
					break;
				}
				return false;
			}
		});
		
		// On press, mirrors the selected photo top to bottom; the new cut top is the photo height
		// minus the old cut bottom, with width and height kept.
		bottom_overturn_v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(canClick){
						canClick=false;
						overturn_v_image.setBackgroundResource(R.drawable.lx_2_jigsaw_turn_v_pressed);
						overturn_v_text.setTextColor(Color.WHITE);
						if(currentPosition!=-1){
							//垂直翻转图片
				        	jBitmaps.get(currentPosition).setBitmap(maker.reversalImage(jBitmaps.get(currentPosition).getBitmap(), true));
				        	//调整剪切区域
				        	jBitmaps.get(currentPosition).setCutRect(jBitmaps.get(currentPosition).getCutLeft(),jBitmaps.get(currentPosition).getBitmap().getHeight()-jBitmaps.get(currentPosition).getCutBottom(),jBitmaps.get(currentPosition).getCutWidth(),jBitmaps.get(currentPosition).getCutHeight());
				        	//重绘拼图
							if(jigsawMode==JIGSAW_THEME){
								baseImage=maker.drawImage(jBitmaps.get(currentPosition),false);
								baseImage=maker.drawBack(backgroundImage);
							}else 
								baseImage=maker.drawImage(jBitmaps.get(currentPosition),true);
							baseView.setImageBitmap(baseImage);
							// This handler also restores canClick on press, ahead of the release.
							canClick=true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					overturn_v_image.setBackgroundResource(R.drawable.lx_2_jigsaw_turn_v_normal);
					overturn_v_text.setTextColor(getResources().getColor(R.color.top_color));
					canClick=true;
					break;
				}
				return false;
			}
		});
		
		// Leaves the edit bar: redraws the selected template piece unselected (or lays the
		// background in the other modes), shows the main bar again and clears the selection.
		bottom_return.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(canClick){
						canClick=false;
						returnImage.setBackgroundResource(R.drawable.lx_2_jigsaw_return_pressed);
						returnText.setTextColor(Color.WHITE);
						if(jigsawMode==JIGSAW_TEMPLATE&&currentPosition!=-1){
							baseImage=maker.drawImage(jBitmaps.get(currentPosition),false);
						}else{
							baseImage=maker.drawBack(backgroundImage);
						}
						baseView.setImageBitmap(baseImage);
						bottomLayout.setVisibility(View.INVISIBLE);
						mainLayout.setVisibility(View.VISIBLE);
						currentPosition=-1;
					}
					break;
				case MotionEvent.ACTION_UP:
					returnImage.setBackgroundResource(R.drawable.lx_2_jigsaw_return_normal);
					returnText.setTextColor(getResources().getColor(R.color.top_color));
					canClick=true;
					break;
				}
				return false;
			}
		});
		
		// Shows the save, share and cancel menu if it is hidden.
		jOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canClick){
					canClick=false;
					if(saveSpinner.getVisibility()==View.INVISIBLE){
						saveSpinner.setVisibility(View.VISIBLE);
					}
					canClick=true;
				}
			}
		});
		
		// Frees the bitmaps and finishes without setting a result.
		jCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recycleImage();
				finish();
			}
		});
		
		// Steps to the previous layout, wrapping from the first to the last. Example: with 5
		// layouts, index 0 goes to 4. Theme and link modes change nothing but still refresh the
		// counter.
		changeLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(jigsawMode==JIGSAW_TEMPLATE){
					if(currentModel>0){
						currentModel--;
					}else currentModel=modelContainer.length-1;
					parsedXML=modelContainer[currentModel];
					showJigsaw(true,null,null);
				}else if(jigsawMode==JIGSAW_FREE){
					// changeBack false stops parseXML from resetting backgroundPath, so the chosen
					// background stays.
					changeBack=false;
					if(currentModel>0){
						currentModel--;
					}else currentModel=freeContainer.length-1;
					parsedXML=freeContainer[currentModel];
					showFree(true);
				}
				// Shows the 1-based position, for example 5/5 after wrapping back from 0.
				topText.setText((currentModel+1)+"/"+(jigsawMode==JIGSAW_FREE?freeContainer:modelContainer).length);
			}
		});
		
		// Steps to the next layout, wrapping from the last back to 0.
		changeRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(jigsawMode==JIGSAW_TEMPLATE){
					if(currentModel<modelContainer.length-1){
						currentModel++;
					}else currentModel=0;
					parsedXML=modelContainer[currentModel];
					showJigsaw(true,null,null);
				}else if(jigsawMode==JIGSAW_FREE){
					changeBack=false;
					if(currentModel<freeContainer.length-1){
						currentModel++;
					}else currentModel=0;
					parsedXML=freeContainer[currentModel];
					showFree(true);
				}
				topText.setText((currentModel+1)+"/"+(jigsawMode==JIGSAW_FREE?freeContainer:modelContainer).length);
			}
		});
		
		// Saves the result and hides the menu. Link mode stitches again on a worker thread and
		// toasts the saved path; the other modes save baseImage on the UI thread.
		spinnerSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canClick){
					canClick=false;
					// In link mode canClick is restored at the end of onClick while the save
					// thread may still be running.
					if(jigsawMode==JIGSAW_LINK){
						final ProgressDialog progressDialog = new ProgressDialog(ThemeJigsawActivity.this);
						progressDialog.setMessage(getResources().getString(R.string.save_image));
						progressDialog.setCancelable(false);
						progressDialog.show();
						final Handler handler=new Handler();
						final Runnable callback=new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(ThemeJigsawActivity.this, GTools.loadString(ThemeJigsawActivity.this,R.string.saved_path)+linkFileName, Toast.LENGTH_LONG).show();
							}
						};
						Thread thread=new Thread(){
							public void run() {
								saveLinkBitmap(SaveImage.USER);
								handler.post(callback);
							};
						};
						thread.start();
					}else{
						// Redraws a selected template piece unselected so the saved image shows it
						// that way; theme mode lays the background over the pieces again.
						if(currentPosition!=-1&&jigsawMode==JIGSAW_TEMPLATE){
							baseImage=maker.drawImage(jBitmaps.get(currentPosition),false);
						}
						if(jigsawMode==JIGSAW_THEME){
							baseImage=maker.drawBack(backgroundImage);
						}
						baseView.setImageBitmap(baseImage);
						try {
							// JIGSAW_USER is the SaveImage style used for the user copy; share
							// uses JIGSAW.
							saver.saveing(getResources().getString(R.string.jigsaw_save_file), baseImage,SaveImage.JIGSAW_USER);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					saveSpinner.setVisibility(View.INVISIBLE);
					canClick=true;
				}
			}
		});
		
		//开启线程进入分享界面
		spinnerShare.setOnClickListener(new View.OnClickListener() {
			// Link mode shares the file written by the last stitch; the other modes save baseImage
			// on a worker thread and then open ShareActivity with the newest name in
			// SaveImage.tempNameList.
			@Override
			public void onClick(View v) {
				if(canClick){
					canClick=false;
					if(jigsawMode==JIGSAW_LINK){
						Intent intent=new Intent(ThemeJigsawActivity.this,ShareActivity.class);
						intent.putExtra("imagePath", linkFileName);
						intent.putExtra("saved", true);
						startActivity(intent);
					}else{
						if(currentPosition!=-1&&jigsawMode==JIGSAW_TEMPLATE){
							baseImage=maker.drawImage(jBitmaps.get(currentPosition),false);
						}
						if(jigsawMode==JIGSAW_THEME){
							baseImage=maker.drawBack(backgroundImage);
						}
						baseView.setImageBitmap(baseImage);
		        		//获得handler对象
						final Handler myHandler=new Handler();
						// The progress overlay shows while the worker saves and is hidden in the
						// callback.
						proRelative.setVisibility(View.VISIBLE);
						final Runnable myCallBack = new Runnable() {
		        			//重写run(),表示执行的内容
		        			public void run() {
								proRelative.setVisibility(View.INVISIBLE);
		        				Intent intent=new Intent(ThemeJigsawActivity.this,ShareActivity.class);
		        				//SaveImage.tempNameList.get(SaveImage.tempNameList.size()-1)获取最后一个文件路径
		        				intent.putExtra("imagePath", SaveImage.tempNameList.get(SaveImage.tempNameList.size()-1));
		        				startActivity(intent);
		        			}
		        		};
						//新建线程
						Thread myThread=new Thread(){
							@Override
							public void run(){
								try {
									saver.saveing(getResources().getString(R.string.jigsaw_save_name), baseImage,SaveImage.JIGSAW);
									// Logs tempNameList indices 0 through SIZE, the SIZE temps
									// plus one more name.
									for(int i=0;i<SIZE+1;i++){
										GLog.e("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< --> "+SaveImage.tempNameList.get(i));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								//在handler上加一个Runnable新线程对象
								myHandler.post(myCallBack);
	        				}
						};
							//开启线程
						myThread.start();
					}
					// The menu hides and canClick returns at once, before the share thread ends.
					saveSpinner.setVisibility(View.INVISIBLE);
					canClick=true;
				}
			}
		});
		
		spinnerCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSpinner.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Scales each photo into a box and saves it as a temp file, keeping only its size; the bitmap
	 * is recycled right away and the pieces are decoded again later from the files. SIZE must be
	 * at least 1, since 0 would make the integer division throw ArithmeticException.
	 */
	public void initImage(int SIZE){
		int tempWidth,tempHeight;
		// The box is the screen divided by the photo count, capped at a quarter. Example: a
		// 480x800 screen gives 240x400 for 2 photos and 120x200 for 6.
		if(SIZE>4){
			tempWidth=screenWidth/4;
			tempHeight=screenHeight/4;
		}else{
			tempWidth=screenWidth/SIZE;
			tempHeight=screenHeight/SIZE;
		}
		GLog.e("tempWidth:"+tempWidth+",tempHeight:"+tempHeight);
		// Cleared so entry i always belongs to path[i].
		tempSize.removeAll(tempSize);
		for(int i=0;i<path.length;i++){
			currentBitmap=maker.getBitmap(path[i], tempWidth, tempHeight);
			int[] size={currentBitmap.getWidth(),currentBitmap.getHeight()};
			GLog.e(i+":width-"+size[0]+",height-"+size[1]);
			tempSize.add(size);
			try {
				// A failed save only prints the error; the size stays recorded.
				saver.saveing(path[i], currentBitmap,SaveImage.JIGSAW);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Recycle and gc after each photo so no more than one full photo bitmap is held at
			// once.
			currentBitmap.recycle();
			currentBitmap=null;
			System.gc();
		}
	}
	
	/**
	 * Draws the template base map. backmapParams names a string resource and borderParams a
	 * string-array resource; getIdentifier returns 0 for an unknown name, and the lookup that
	 * follows then throws, which the caller catches.
	 */
	public void initBaseMap(String backmapParams,String borderParams){
		int backmap=getResources().getIdentifier(backmapParams, "string", getPackageName());
		int border=getResources().getIdentifier(borderParams, "array", getPackageName());
		String basemap=getResources().getString(backmap);
		String []params=getResources().getStringArray(border);
		// The canvas size is taken from the drawn base map, overriding the size parseXML read.
		baseImage=maker.makeBaseMap(baseImage, basemap, params, layoutWidth, layoutHeight);
		bitmapWidth=baseImage.getWidth();
		bitmapHeight=baseImage.getHeight();
	}
	
	/**
	 * Decodes backgroundPath from assets. If opening or decoding fails, the error is printed and
	 * backgroundImage keeps whatever it held before.
	 */
	public void initJigsaw(){
		try {
			AssetManager am=getResources().getAssets();
			InputStream is=am.open(backgroundPath);
			backgroundImage=BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds jBitmaps with SIZE entries, sets each show rect from the percentage params and each
	 * cut rect as the largest centered part of the temp image with the show rect's shape. params
	 * must hold four values per photo; fewer throws IndexOutOfBoundsException, which the build
	 * methods catch.
	 */
	public void setRect(){
		jBitmaps.removeAll(jBitmaps);
		for (int i = 0; i < SIZE; i++) {
			jBitmaps.add(new JigsawBitmap(null));
		}
		int j=0,w,h,x,y;
		//通过params参数来设置显示区域，即图片需要放到的位置区域
		for (int i = 0; i < jBitmaps.size(); i++) {
			// Percentages times canvas size, cut to int. Example: 600x800 with 10,20,60,70 gives
			// left 60, top 160, width 300, height 400.
			jBitmaps.get(i).setShowRect((int)(bitmapWidth*params.get(j)/100), (int)(bitmapHeight*params.get(j+1)/100), (int)(bitmapWidth*(params.get(j+2)-params.get(j))/100), (int)(bitmapHeight*(params.get(j+3)-params.get(j+1))/100));
			j+=4;
		}
		//设置剪切区域，将图片进行适当裁剪以填满显示区域
		oriCutRects.removeAll(oriCutRects);
		j=0;
		for (int i = 0; i < jBitmaps.size(); i++,j+=4) {
			// A slot wider than tall starts from the full temp width, otherwise from the full
			// height; if the other side then overflows, it is fixed and the first shrinks.
			// Example: temp 400x300 in a 300x800 slot gives h=300, w=300*300/800=112.
			if(params.get(j+2)-params.get(j)>params.get(j+3)-params.get(j+1)){
				w=tempSize.get(i)[0];
				h=jBitmaps.get(i).getShowHeight()*w/jBitmaps.get(i).getShowWidth();
				if(h>tempSize.get(i)[1]){
					h=tempSize.get(i)[1];
					w=jBitmaps.get(i).getShowWidth()*h/jBitmaps.get(i).getShowHeight();
				}
			}else{
				h=tempSize.get(i)[1];
				w=jBitmaps.get(i).getShowWidth()*h/jBitmaps.get(i).getShowHeight();
				if(w>tempSize.get(i)[0]){
					w=tempSize.get(i)[0];
					h=jBitmaps.get(i).getShowHeight()*w/jBitmaps.get(i).getShowWidth();
				}
			}
			// Centers the cut. Example continued: x=(400-112)/2=144 and y=0, so the cut is 144,0
			// sized 112x300.
			x=(tempSize.get(i)[0]-w)/2;
			y=(tempSize.get(i)[1]-h)/2;
			jBitmaps.get(i).setCutRect(x,y,w,h);
			Rect tempRect=new Rect(x,y,x+w,y+h);
			// The same rect is kept as the reference for zoom and double tap.
			oriCutRects.add(tempRect);
		}
	}
	
	//设置单个位置区域，即重新处理剪切区域
	public void setRect(int currentPosition){
		// Same fit as the loop in setRect() for one photo, used after a rotate changed its size;
		// the entry in oriCutRects is replaced too, so zoom works against the new shape.
		int w,h,x,y;
			if(params.get(currentPosition*4+2)-params.get(currentPosition*4)>params.get(currentPosition*4+3)-params.get(currentPosition*4+1)){
				w=tempSize.get(currentPosition)[0];
				h=w*jBitmaps.get(currentPosition).getShowHeight()/jBitmaps.get(currentPosition).getShowWidth();
				if(h>tempSize.get(currentPosition)[1]){
					h=tempSize.get(currentPosition)[1];
					w=h*jBitmaps.get(currentPosition).getShowWidth()/jBitmaps.get(currentPosition).getShowHeight();
				}
			}else{
				h=tempSize.get(currentPosition)[1];
				w=h*jBitmaps.get(currentPosition).getShowWidth()/jBitmaps.get(currentPosition).getShowHeight();
				if(w>tempSize.get(currentPosition)[0]){
					w=tempSize.get(currentPosition)[0];
					h=w*jBitmaps.get(currentPosition).getShowHeight()/jBitmaps.get(currentPosition).getShowWidth();
				}
			}
			x=(tempSize.get(currentPosition)[0]-w)/2;
			y=(tempSize.get(currentPosition)[1]-h)/2;
			jBitmaps.get(currentPosition).setCutRect(x,y,w,h);
			oriCutRects.set(currentPosition, new Rect(x,y,x+w,y+h));
	}
	
	/**
	 * Builds freeBitmaps from params: each slot becomes a square as wide as the slot, centered on
	 * the slot vertically, then moved inside fixed limits without changing its size. It must
	 * follow parseXML, because it sets angles to null at the end and needs one angle per photo.
	 */
	public void setFreeData(){
		freeBitmaps.removeAll(freeBitmaps);
		for (int i = 0; i < SIZE; i++) {
			freeBitmaps.add(new FreeBitmap(null));
		}
		int x1,y1,x2,y2,w,h,d;
		for (int i = 0,j=0; i < SIZE; i++,j+=4) {
			x1=(int)(bitmapWidth*params.get(j)/100);
			y1=(int)(bitmapHeight*params.get(j+1)/100);
			x2=(int)(bitmapWidth*params.get(j+2)/100);
			y2=(int)(bitmapHeight*params.get(j+3)/100);
			w=x2-x1;
			h=y2-y1;
			// d is width minus height; moving the top up and the bottom down by d/2 makes the
			// square. Example: a 200x100 slot gives d=100, h=200, y1 up 50 and y2 down 50.
			d=w-h;
			h=w;
			y1-=d/2;
			y2+=d/2;
			
			// Clamps to left 30, top 30, right 570 and bottom 770. The right and bottom checks run
			// last, so a piece too big for both ends up against those limits. Example: x1=10 with
			// w=200 becomes 30 to 230.
			if(x1<30){
				x1=30;
				x2=x1+w;
			}
			if(y1<30){
				y1=30;
				y2=y1+h;
			}
			if(x2>570){
				x2=570;
				x1=x2-w;
			}
			if(y2>770){
				y2=770;
				y1=y2-h;
			}
			GLog.e("free mode -- y1:"+y1+",y2:"+y2);
			freeBitmaps.get(i).setLeft(x1);
			freeBitmaps.get(i).setTop(y1);
			freeBitmaps.get(i).setWidth(w);
			freeBitmaps.get(i).setHeight(h);
			freeBitmaps.get(i).setAngle(angles.get(i));
			// The original values are what double tap restores and what zoom ratios divide by.
			freeBitmaps.get(i).setOriLeft(freeBitmaps.get(i).getLeft());
			freeBitmaps.get(i).setOriTop(freeBitmaps.get(i).getTop());
			freeBitmaps.get(i).setOriWidth(freeBitmaps.get(i).getWidth());
			freeBitmaps.get(i).setOriHeight(freeBitmaps.get(i).getHeight());
		}
		GLog.e("looooooooooooooooooooooooooooooooooooooooooooooooook:"+bitmapWidth+","+bitmapHeight);
		// The list is emptied and set to null; parseXML creates a new one before the next use.
		angles.removeAll(angles);
		angles=null;
	}
	
	//将图片加载到jigsawBitmap中
	public void loadImage(){
		// Piece i gets temp file i, the order initImage saved them in.
		for(int i=0;i<jBitmaps.size();i++){
			jBitmaps.get(i).setBitmap(BitmapFactory.decodeFile(SaveImage.tempNameList.get(i)));
		}
	}
	
	public void loadFreeImage(){
		// Each temp is scaled to its square by adjustTemp and then passed through
		// getBitmapForFree, and the entry's size is taken from the result. The size then grows by
		// the sine of the angle to cover the turned image.
		for(int i=0;i<SIZE;i++){
			GLog.e("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ --> "+SaveImage.tempNameList.get(i));
			freeBitmaps.get(i).setBitmap(maker.adjustTemp(BitmapFactory.decodeFile(SaveImage.tempNameList.get(i)),freeBitmaps.get(i).getWidth(), freeBitmaps.get(i).getHeight()));
			freeBitmaps.get(i).setBitmap(maker.getBitmapForFree(freeBitmaps.get(i)));
			freeBitmaps.get(i).setWidth(freeBitmaps.get(i).getBitmap().getWidth());
			freeBitmaps.get(i).setHeight(freeBitmaps.get(i).getBitmap().getHeight());
			// Width grows first and height uses the new width. Example: 200x200 at 30 degrees
			// (sine 0.5) becomes width 200+100=300, then height 200+150=350.
			freeBitmaps.get(i).setWidth(freeBitmaps.get(i).getWidth()+(int)(Math.abs(Math.sin(freeBitmaps.get(i).getAngle()*Math.PI/180))*freeBitmaps.get(i).getHeight()));
			freeBitmaps.get(i).setHeight(freeBitmaps.get(i).getHeight()+(int)(Math.abs(Math.sin(freeBitmaps.get(i).getAngle()*Math.PI/180))*freeBitmaps.get(i).getWidth()));
		}
		// cleanAdjust runs once, after every photo is loaded.
		maker.cleanAdjust();
	}
	
	/**
	 * Touch handling for baseView in template, theme and free modes. With two or more fingers it
	 * zooms, and in free mode also turns, the selected piece; a single finger selects on down and
	 * passes the rest to gestureDetector for drag, double tap and tap. isZoom is set by the second
	 * finger and cleared only on a single-pointer ACTION_UP, so leftover single-finger events
	 * after a pinch are ignored.
	 */
	public void setTouch(){
		baseView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pointer counts are read only when mulTouch is 1 or 2, since lower SDKs have no
				// multi-pointer events.
				if (mulTouch == 1 || mulTouch == 2) {  //多指触屏
					touchCount = event.getPointerCount();  //获取触屏点
                                             
					if (touchCount > 1) {
						// Masking drops the pointer index, so a second or third finger going down
						// matches ACTION_POINTER_DOWN.
						switch (event.getAction() & MotionEvent.ACTION_MASK) {    //两个触屏点
						case MotionEvent.ACTION_DOWN:    //第一个触屏点 
						case MotionEvent.ACTION_POINTER_DOWN:    //非第一个触屏点
							isZoom=true;
							beforeSpace = getDistance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));   //获取两活动点之间的距离
							// In free mode the starting angle and finger order are taken so moves
							// turn the piece relative to where the gesture began.
							if(jigsawMode==JIGSAW_FREE&&currentPosition!=-1){
								beforeAngle=getAngle(false,event.getX(0), event.getX(1), event.getY(0), event.getY(1));
								if(event.getX(1)>event.getX(0))
									oriResult=true;
								else oriResult=false;
								rotateAngle=freeBitmaps.get(currentPosition).getAngle();
							}
							break;  
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_UP:     //两点都松开屏幕   
						case MotionEvent.ACTION_POINTER_UP:   //一点松开屏幕
							// Free mode turns the piece by the angle change since the gesture
							// began; getAngle with true corrects for the fingers crossing.
							if(jigsawMode==JIGSAW_FREE&&currentPosition!=-1){
								nowAngle=getAngle(true,event.getX(0), event.getX(1), event.getY(0), event.getY(1));
								float tempAngle=nowAngle-beforeAngle;
				    			freeBitmaps.get(currentPosition).setAngle(rotateAngle+tempAngle);
				    			lastTempAngle=tempAngle;
							}
							nowSpace = getDistance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
							// Only the sign of the change in finger distance picks zoom in or out;
							// in free mode the pixel difference is also the resize amount.
							if (nowSpace > beforeSpace){
								GLog.e("the count:"+event.getPointerCount());
								if (currentPosition!=-1) {
									if (jigsawMode!=JIGSAW_FREE) {
										// magnifyImage and lessenImage get the original cut rect
										// as the reference, and moveScale is the cut width over
										// the original width.
										jBitmaps.get(currentPosition).setCutRect(maker.magnifyImage(jBitmaps.get(currentPosition).getCutRect(), oriCutRects.get(currentPosition)));
										moveScale=(float)jBitmaps.get(currentPosition).getCutWidth()/(float)(oriCutRects.get(currentPosition).width());
									}else{
										// In free mode the piece is resized by the change in
										// finger distance in pixels, a positive amount for both
										// growing and shrinking.
										maker.magnifyFree(freeBitmaps.get(currentPosition), (int)(nowSpace-beforeSpace));
										moveScale=(float)freeBitmaps.get(currentPosition).getWidth()/(float)(freeBitmaps.get(currentPosition).getOriWidth());
									}
								}
							}else if (nowSpace < beforeSpace){
								GLog.e("the count:"+event.getPointerCount());
								if (currentPosition!=-1) {
									if(jigsawMode!=JIGSAW_FREE){
										jBitmaps.get(currentPosition).setCutRect(maker.lessenImage(jBitmaps.get(currentPosition).getCutRect(), oriCutRects.get(currentPosition)));
										moveScale=(float)jBitmaps.get(currentPosition).getCutWidth()/(float)(oriCutRects.get(currentPosition).width());
									}else{
										maker.lessenFree(freeBitmaps.get(currentPosition), -(int)(nowSpace-beforeSpace));
										moveScale=(float)freeBitmaps.get(currentPosition).getWidth()/(float)(freeBitmaps.get(currentPosition).getOriWidth());
									}
								}
							}
							// The distance is stored each event, so every zoom step is relative to
							// the last event, not to the gesture start.
							beforeSpace = nowSpace;
							if(currentPosition!=-1){
								// Redraw per mode: theme draws the piece and lays the background
								// on top, template draws it as selected, free copies the working
								// image and adds the selected piece.
								if(jigsawMode==JIGSAW_THEME){
									baseImage=maker.drawImage(jBitmaps.get(currentPosition),false);
									baseImage=maker.drawBack(backgroundImage);
								}else if(jigsawMode==JIGSAW_TEMPLATE){
									baseImage=maker.drawImage(jBitmaps.get(currentPosition),true);
								}else{
									baseImage=maker.drawImage(baseImage,freeImage);
									baseImage=maker.drawFreeImage(null, freeBitmaps.get(currentPosition), false, false,true);
								}
								baseView.setImageBitmap(baseImage);
							}
							break;
						}
					}else {      //单指触屏
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							// The single-finger ACTION_UP ends a pinch and resets the spacing
							// values.
							isZoom=false;
							beforeSpaceX = nowSpaceX = beforeSpaceY = nowSpaceY = 0;
							break;
						}
					}

				}
				// Single-finger selection on touch down; all events then go to the gesture
				// detector.
				if(!isZoom){
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// The selection is cleared first, so a touch outside every piece
							// leaves none selected.
							currentPosition=-1;
							// Converts view coordinates to canvas pixels of the canvas now shown, in
							// any mode. Example: canvas 600 wide in a 300-wide view gives 2.0, so a
							// touch at x=100 hits canvas x=200.
							touchScaleX=(float)bitmapWidth/(float)baseView.getWidth();
							touchScaleY=(float)bitmapHeight/(float)baseView.getHeight();
							int tempX=(int)(event.getX()*touchScaleX),tempY=(int)(event.getY()*touchScaleY);
							// Template and theme test show rects in order, and the last rect
							// containing the point wins. In template mode every piece is drawn
							// again, the hit one as selected.
							if(jigsawMode!=JIGSAW_FREE){
								for(int i=0;i<jBitmaps.size();i++){
									if(jBitmaps.get(i).getShowRect().contains(tempX, tempY)){
										// lastPosition keeps the earlier hit when more than one
										// rect contains the point.
										if (currentPosition!=-1) {
											lastPosition=currentPosition;
										}
										currentPosition=i;
										if(jigsawMode==JIGSAW_TEMPLATE){
											baseImage=maker.drawImage(jBitmaps.get(currentPosition),true);
										}
									}else{
										if(jigsawMode==JIGSAW_TEMPLATE){
											baseImage=maker.drawImage(jBitmaps.get(i),false);
										}
									}
								}
							}else{
								// inFreeRect selects a piece and moves it to index 0; the working
								// image is then rebuilt from the background and every other piece,
								// so drags redraw only the selected one.
								if(inFreeRect(tempX,tempY)){
									freeImage=maker.drawImage(freeImage, backgroundImage);
									for(int j=0;j<jBitmaps.size();j++){
										if(j!=currentPosition){
											freeImage=maker.drawImage(freeImage, freeBitmaps.get(j));
										}
									}
								}
							}
							// Theme mode lays the background over the pieces after any redraw.
							if(jigsawMode==JIGSAW_THEME){
								baseImage=maker.drawBack(backgroundImage);
							}
							baseView.setImageBitmap(baseImage);
							break;
					}
					
					// The detector's onDown returns true, which keeps later events coming for
					// scroll, fling and double tap.
					return gestureDetector.onTouchEvent(event);
				}else return false;
			}
		});
	}
	
	 /**
	  * Touch handling for the link view. Down stops any fling and its pending redraw, up without a
	  * fling snaps the window back inside the image, and every event goes to gestureDetector,
	  * whose onScroll moves the window and onFling starts a ScrollThread.
	  */
	 public void setTouchForLink() {
		linkView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Clearing isScroll ends a running ScrollThread loop; removing scrollStep
					// drops a redraw it already posted.
					isScroll=false;
					scrollHandler.removeCallbacks(scrollStep);
					break;
				case MotionEvent.ACTION_UP:
					// A release during a fling leaves the window to the fling's own snap back.
					if(!isScroll){
						oldDistance=distance;
			            // On release without a fling, the window snaps back inside the image.
			            // Example: linkRect[5]=-40 moves it down 40 so the top is 0. Example:
			            // linkHeight 3000 and linkRect[7]=3050 moves it up 50.
			            if((linkRect[5]<0&&linkHeight>linkRect[3]-linkRect[1])||(linkHeight<linkRect[3]-linkRect[1]&&linkRect[5]<(linkRect[3]-linkRect[1]-linkHeight)/2)){
		        				speedS=Math.abs(0-linkRect[5])/100;
		        				range=Math.abs(0-linkRect[5]);
		        				GLog.e("distance:"+Math.abs(0-linkRect[5]));
		        				linkRect[5]+=range;
		        				linkRect[7]+=range;
		        				gPicture.GetViewBitmap(baseImage, linkRect[0], linkRect[1],linkRect[2], linkRect[3], linkRect[4], linkRect[5], linkRect[6], linkRect[7] );
		        				linkView.setImageBitmap(baseImage);
		        				oldDistance=linkRect[5];
			            }else if((linkRect[7]>linkHeight&&linkHeight>linkRect[3]-linkRect[1])||(linkHeight<linkRect[3]-linkRect[1]&&linkRect[7]>(linkRect[3]-linkRect[1]-linkHeight)/2)){
			            	range=Math.abs(linkHeight-linkRect[7]);
			            	linkRect[5]-=range;
		        				linkRect[7]-=range;
		        				gPicture.GetViewBitmap(baseImage, linkRect[0], linkRect[1],linkRect[2], linkRect[3], linkRect[4], linkRect[5], linkRect[6], linkRect[7] );
		        				linkView.setImageBitmap(baseImage);
		        				oldDistance=linkRect[5];
			            }
					}
					break;
				}
				// The detector does the actual moving of the window.
				return gestureDetector.onTouchEvent(event);		//响应滑动
			}
		});
	}
	
	 //判断连拍模式是否可以滚动
	 public boolean canMoveForLink() {
		 // Returns false when the view is taller than the whole image, and true only while the
		 // window lies strictly inside it. Example: a top of exactly 0 gives false, so a fling
		 // cannot start at the very top.
		 if(linkView.getHeight()>linkHeight)		//当fitCenter模式h较小显示在中间。
			 return false;
		 if(linkRect[5]>0&&linkRect[7]<linkHeight){
			return true;
		 }else return false;
	 }
	/**
	 * Gesture callbacks shared by baseView and linkView; each branches on jigsawMode and
	 * currentPosition.
	 */
	class MyGustureDetector extends SimpleOnGestureListener{
		
		@Override
		public boolean onDown(MotionEvent e) {
			GLog.i("onDown");
			startX=(int)e.getX();
			startY=(int)e.getY();
			// Returning true claims the gesture so the detector reports later scroll and fling
			// events.
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			GLog.i("onDoubleTap");
			// Free mode toggles zoom. If either side is under 1.3 times its original, the piece
			// grows to 1.5 times, centered by moving left and top back half the growth. Example:
			// original and current width 200 gives left minus 50 and width 300.
			if(currentPosition!=-1&&jigsawMode==JIGSAW_FREE){
				FreeBitmap tempFb=freeBitmaps.get(currentPosition);
				if((tempFb.getWidth()<1.3*tempFb.getOriWidth())||(tempFb.getHeight()<1.3*tempFb.getOriHeight())){
					int tempWD=(int)((1.5*tempFb.getOriWidth()-tempFb.getWidth())/2);
	            	int tempHD=(int)((1.5*tempFb.getOriHeight()-tempFb.getHeight())/2);
					
	            	tempFb.setLeft(tempFb.getLeft()-tempWD);
	            	tempFb.setWidth((int)(1.5*tempFb.getOriWidth()));
	            	tempFb.setTop(tempFb.getTop()-tempHD);
	            	tempFb.setHeight((int)(1.5*tempFb.getOriHeight()));
					moveScale=(float)tempFb.getWidth()/(float)(tempFb.getOriWidth());
				}else{
					// Otherwise the piece returns to its original size, centered by moving left
					// and top forward half the shrink.
					int tempWD=(tempFb.getWidth()-tempFb.getOriWidth())/2;
	            	int tempHD=(tempFb.getHeight()-tempFb.getOriHeight())/2;
		            tempFb.setLeft(tempFb.getLeft()+tempWD);
		            tempFb.setWidth(tempFb.getOriWidth());
	            	tempFb.setTop(tempFb.getTop()+tempHD);
	            	tempFb.setHeight(tempFb.getOriHeight());
					moveScale=(float)tempFb.getWidth()/(float)(tempFb.getOriWidth());
				}
			}
			if(currentPosition!=-1&&jigsawMode==JIGSAW_TEMPLATE){
				// Template mode toggles between the original cut and its central half, a twofold
				// zoom. Example: original 0,0 at 400x300 goes to 100,75 at 200x150.
				if(jBitmaps.get(currentPosition).getCutWidth()>oriCutRects.get(currentPosition).width()/2){
					GLog.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> --> cutWidth:"+jBitmaps.get(currentPosition).getCutWidth()+"oriWidth:"+oriCutRects.get(currentPosition).width()/2);
					jBitmaps.get(currentPosition).setCutRect(oriCutRects.get(currentPosition).left+oriCutRects.get(currentPosition).width()/4,oriCutRects.get(currentPosition).top+oriCutRects.get(currentPosition).height()/4,oriCutRects.get(currentPosition).width()/2, oriCutRects.get(currentPosition).height()/2);
				}else{
					GLog.e("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< --> cutWidth:"+jBitmaps.get(currentPosition).getCutWidth()+"oriWidth:"+oriCutRects.get(currentPosition).width()/2);
					// The other branch restores the original cut rect.
					jBitmaps.get(currentPosition).setCutRect(oriCutRects.get(currentPosition).left,oriCutRects.get(currentPosition).top,oriCutRects.get(currentPosition).width(), oriCutRects.get(currentPosition).height());
				}
				moveScale=(float)jBitmaps.get(currentPosition).getCutWidth()/(float)(oriCutRects.get(currentPosition).width());
				baseImage=maker.drawImage(jBitmaps.get(currentPosition),true);
				baseView.setImageBitmap(baseImage);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			GLog.i("onFling");
			// A fling scrolls only above 1000 pixels per second and while the window can move;
			// each qualifying fling starts its own thread.
			if(Math.abs(velocityY)>1000&&canMoveForLink()){
				ScrollThread st=new ScrollThread(velocityY);
				isScroll=true;
				st.start();
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			GLog.i("onlongpress");
			isDrag=true;
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			GLog.i("onscroll");
			// Runs when a piece is selected, or in link mode where nothing needs selecting.
			if(currentPosition!=-1||jigsawMode==JIGSAW_LINK){
	        	GLog.e("the e1's X:"+e1.getX()+",the e2's X:"+e2.getX());
	        	// Offsets are measured from the previous event and scaled by 1.7, and
	        	// startX/startY are reset below. A positive moveX means the finger moved left.
	        	moveX=(int) ((startX-e2.getX())*1.7);
	        	moveY=(int) ((startY-e2.getY())*1.7);
	        	if(jigsawMode==JIGSAW_TEMPLATE||jigsawMode==JIGSAW_THEME)
	        		jBitmaps.get(currentPosition).move(jBitmaps.get(currentPosition).getBitmap(), moveX, moveY);
	        	else if(jigsawMode==JIGSAW_FREE){
	        		int tempLeft=freeBitmaps.get(currentPosition).getLeft()-moveX;
	        		int tempTop=freeBitmaps.get(currentPosition).getTop()-moveY;
	        		int tempRight=freeBitmaps.get(currentPosition).getWidth()+tempLeft-moveX;
	        		int tempBottom=freeBitmaps.get(currentPosition).getHeight()+tempTop-moveY;
	        		// In free mode the horizontal move is applied only while tempRight is above 60
	        		// and tempLeft below layoutWidth-60; the vertical move is checked the same way
	        		// on its own.
	        		if(tempRight>60&&tempLeft<layoutWidth-60)
	        			freeBitmaps.get(currentPosition).setLeft(tempLeft);
	        		if(tempBottom>60&&tempTop<layoutHeight-60)
	        			freeBitmaps.get(currentPosition).setTop(tempTop);
	        	}else if(jigsawMode==JIGSAW_LINK){
	        		// distanceY is the detector's change since the last scroll event, added to the
	        		// running offset. Example: oldDistance 100 and distanceY 12 show rows from
	        		// 112.
	        		distance=(int)(oldDistance+distanceY);
	        		linkRect=maker.setLinkRect(0, 0, linkView.getWidth(),linkView.getHeight(), 0, distance, linkWidth, linkHeight+distance);
	        		gPicture.GetViewBitmap(baseImage, linkRect[0], linkRect[1],linkRect[2], linkRect[3], linkRect[4], linkRect[5], linkRect[6], linkRect[7] );
	        		oldDistance+=distanceY;
	        		linkView.setImageBitmap(baseImage);
	        	}
	        	// The start point moves to this event, so the next offset is incremental.
	        	startX=(int)e2.getX();
	        	startY=(int)e2.getY();
				if(jigsawMode==JIGSAW_TEMPLATE){
					baseImage=maker.drawImage(jBitmaps.get(currentPosition),true);
				}else if(jigsawMode==JIGSAW_THEME){
					baseImage=maker.drawImage(jBitmaps.get(currentPosition),false);
					baseImage=maker.drawBack(backgroundImage);
				}else if(jigsawMode==JIGSAW_FREE){
					baseImage=maker.drawImage(baseImage,freeImage);
					baseImage=maker.drawFreeImage(null, freeBitmaps.get(currentPosition), false, false,false);
				}
        		baseView.setImageBitmap(baseImage);
			}
			// Returning false lets the event carry on to other handlers.
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			GLog.i("onshowpress");
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			GLog.i("onsingletapup");
			// A tap on a selected template piece opens the edit bar with rotate, flip and return.
			if(currentPosition!=-1&&jigsawMode==JIGSAW_TEMPLATE){
				chooseBorder.setVisibility(View.INVISIBLE);
				mainLayout.setVisibility(View.INVISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}
	}
	
	/**
	 * Fling loop for link mode on its own thread. Every 50 ms it moves the window by a step taken
	 * from the velocity, posts a redraw to scrollHandler and cuts the velocity by 5%, until the
	 * velocity is at most 50, the window reaches an edge or isScroll is cleared.
	 */
	class ScrollThread extends Thread{
    	float velocityY;
		public ScrollThread(float velocityY){
			this.velocityY=velocityY;
		}
    	@Override
    	public void run(){
			// The first redraw is posted before the loop runs.
			scrollHandler.post(scrollStep);
    		while(Math.abs(velocityY)>50&&canMoveForLink()&&isScroll){
    			int step;
				// Above 100 the step is the velocity divided by 80 with its sign flipped,
				// otherwise one pixel against the velocity's sign. Example: -2000 gives 25, and
				// after one cut -1900 gives 23.
				if(Math.abs(velocityY)>100)
					step=-(int)velocityY/80;
				else if(velocityY>0)step=-1;
				else{
					step=1;
				}
				// The thread only changes the offset; drawing happens when scrollHandler handles
				// the posted step on the UI thread.
				distance=oldDistance+step;
				scrollHandler.post(scrollStep);
    			oldDistance+=step;
    			// The 5% cut makes the fling end. Example: from 2000 it falls to 50 or below after
    			// 72 steps, about 3.6 seconds.
    			velocityY=velocityY*95.0f/100;
    			try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    	}
    }
	
	/**
	 * Called after a new free background is chosen: reloads backgroundPath and draws every piece
	 * over it, without their highlight.
	 */
	public void changeFreeBackground(){
		initJigsaw();
		baseImage=maker.drawBack(backgroundImage);
		for (int i = 0; i < SIZE; i++) {
			baseImage=maker.drawFreeImage(baseImage, freeBitmaps.get(i), false, false,false);
		}
	}
	
	/**
	 * Picks the free piece under a canvas point: the point must be inside the piece's touch box
	 * and on a pixel that is not fully transparent. The piece found is swapped into index 0 and
	 * selected as position 0; with no hit it returns false and the selection stays at -1.
	 */
	public boolean inFreeRect(int x,int y){
		// Pieces are tested from index 0 up, and the first hit wins.
		for(int i=0;i<freeBitmaps.size();i++){
			if((new Rect(freeBitmaps.get(i).getLeft(), freeBitmaps.get(i).getTop(), freeBitmaps.get(i).getTouchRight(), freeBitmaps.get(i).getTouchBottom()).contains(x,y))){
				FreeBitmap tempFb=freeBitmaps.get(i);
				// The point is made relative to the piece. Example: a touch at 150,120 on a piece
				// at 100,100 reads pixel 50,20.
				int touchX=x-freeBitmaps.get(i).getLeft();
				int touchY=y-freeBitmaps.get(i).getTop();
				//只有点在不透明像素上才算选中，选中的图片移到最前面
				if(maker.getFreeBitmap(tempFb).getPixel(touchX, touchY)!=Color.TRANSPARENT){
					// Swapping, not removing, keeps the list length at SIZE.
					freeBitmaps.set(i, freeBitmaps.get(0));
					freeBitmaps.set(0, tempFb);
					currentPosition=0;
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Angle in degrees of the line from point 0 to point 1, using the arctangent of the slope, so
	 * the raw value is in -90..90 and a vertical line gives 90. With isOverturn true, it adds or
	 * subtracts 180 once the two fingers have swapped sides since the gesture began. Example: 0,0
	 * and 100,0 turned a half turn to 100,0 and 0,0 gives -180, not 0.
	 */
	public int getAngle(boolean isOverturn,float x1, float x2, float y1, float y2) {
		int iAngle=0;
		if(x2-x1==0){
			iAngle=90;
		}else{
			float k=(y2-y1)/(x2-x1);
			float fd=(float) Math.atan(k);
			iAngle = (int) (180*fd/Math.PI);
		}
		// Records the current finger order in overturnResult as a side effect.
		if(x2-x1<0){
			overturnResult=true;
		}else overturnResult=false;
		if(!isOverturn){
			return iAngle;
		}else{
			// Different values here mean the fingers are still in their starting order, so the raw
			// angle is returned.
			if(oriResult!=overturnResult)
				return iAngle;
			else{
				if(iAngle<0)
					return iAngle+180;
				else
					return iAngle-180;
			}
		}
    }
	/**
	 * Straight-line distance; note the argument order x1, x2, y1, y2.
	 */
	public float getDistance(float x1, float x2, float y1, float y2){
        return (float) Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Temporary scaled copies are deleted before closing.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		delTempFile();
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Opens ChooseJigsawActivity in border style with three string arrays and the current
	 * selection; the answer returns with result code 4.
	 */
	public void initChooseBorder(int borderIndex,int backIndex,int drawableIndex){
		Intent intent=new Intent(this,ChooseJigsawActivity.class);
		intent.putExtra("style", "border");
		intent.putExtra("borderArray", getResources().getStringArray(borderIndex));
		intent.putExtra("backArray", getResources().getStringArray(backIndex));
		intent.putExtra("drawableArray", getResources().getStringArray(drawableIndex));
		intent.putExtra("position", chooseModePosition);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Opens the chooser in theme style; the answer returns with result code 5 and a layout path.
	 */
	public void initChooseTheme(){
		Intent intent=new Intent(this,ChooseJigsawActivity.class);
		intent.putExtra("style", "theme");
		intent.putExtra("themeArray", themeContainer);
		intent.putExtra("themeBackArray", themeBackContainer);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Opens the chooser in free style with the current background index; the answer returns with
	 * result code 1.
	 */
	public void initChooseFree(){
		Intent intent=new Intent(this,ChooseJigsawActivity.class);
		intent.putExtra("style", "free");
		// freeArray carries the background paths and freeBackArray the icon names.
		intent.putExtra("freeArray", freeBackContainer);
		intent.putExtra("freeBackArray", freeIcon);
		intent.putExtra("position", chooseFreeBackground);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Fills the chooseBorder strip in place: one map per style with its name, its parameter and a
	 * drawable id looked up by name. A click marks the chosen item and rebuilds the template with
	 * params2 as the base map and params1 as the border.
	 */
	public void initMyChooseBorder(int borderIndex,int backIndex,int drawableIndex){
		String []styleNames=getResources().getStringArray(borderIndex);
		final String []styleParams=getResources().getStringArray(backIndex);
		String []styleDrawables=getResources().getStringArray(drawableIndex);
		final ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<styleNames.length;i++){
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("params1", styleNames[i]);
			map.put("params2", styleParams[i]);
			map.put("drawable", getResources().getIdentifier(styleDrawables[i], "drawable", getPackageName()));
			list.add(map);
		}
		// The adapter's image list is what the click handler uses to move the marker.
		final BorderBottom.MyAdapter adapter=new BorderBottom.MyAdapter(list,this,R.layout.border_item,R.id.borderImage);
		chooseBorder.setOnItemClickListener(new BorderBottom.OnItemClickListener() {
			@Override
			public void onItemClick(int index, View v) {
				for(int i=0;i<adapter.getCount();i++){
					if(i==index){
						adapter.image.get(i).setImageResource(R.drawable.lx_jigsaw_pressed);
					}else
						adapter.image.get(i).setImageResource(R.drawable.transparent);
				}
				HashMap<String, Object> map=adapter.getItem(index);
				String borderParams=map.get("params1").toString();
				String backParams=map.get("params2").toString();
				// randomJigsaw decides whether showJigsaw re-reads parsedXML or the first layout.
				if(randomJigsaw)showJigsaw(true,backParams, borderParams);
				else showJigsaw(false,backParams, borderParams);
			}
		});
		// The strip is reset to its start before the new adapter is set.
		chooseBorder.hideBar();
		chooseBorder.scrollTo(0, 0);
		chooseBorder.setAdapter(adapter);
	}
	
	/**
	 * Sets the tab look for 0 (none), 1 (free), 2 (template) or 3 (link). It also swaps baseView
	 * and linkView visibility and keeps freePixels only in free mode.
	 */
	public void changeBackground(int number){
		if(number==0){
			freeJigsaw.setBackgroundResource(R.drawable.transparent);
			formworkJigsaw.setBackgroundResource(R.drawable.transparent);
			linkJigsaw.setBackgroundResource(R.drawable.transparent);
			freeJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_free);
			formworkJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_model);
			linkJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_link);
			freeJigsawButton.setTextColor(getResources().getColor(R.color.top_color));
			formworkJigsawButton.setTextColor(getResources().getColor(R.color.top_color));
			linkJigsawButton.setTextColor(getResources().getColor(R.color.top_color));
        	
			if(freePixels!=null){
	        	freePixels.removeAll(freePixels);
	        	freePixels=null;
	        	System.gc();
			}
        }
		if(number==1){
			// The layout index resets only when arriving from another mode, so the counter starts
			// at 1 of the free layout count.
			if(jigsawMode!=JIGSAW_FREE)currentModel=0;
			topText.setText((currentModel+1)+"/"+freeContainer.length);
			freeJigsaw.setBackgroundResource(R.drawable.lx_3_button_pressed);
			formworkJigsaw.setBackgroundResource(R.drawable.transparent);
			linkJigsaw.setBackgroundResource(R.drawable.transparent);
			freeJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_free_pressed);
			formworkJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_model);
			linkJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_link);
			freeJigsawButton.setTextColor(Color.WHITE);
			formworkJigsawButton.setTextColor(getResources().getColor(R.color.top_color));
			linkJigsawButton.setTextColor(getResources().getColor(R.color.top_color));
        	
			// Free and template draw in baseView; link mode shows linkView instead.
			baseView.setVisibility(View.VISIBLE);
			linkView.setVisibility(View.INVISIBLE);
        	freePixels=new ArrayList<int[]>();
		}
		if(number==2){
			if(jigsawMode!=JIGSAW_TEMPLATE)currentModel=0;
			topText.setText((currentModel+1)+"/"+modelContainer.length);
			freeJigsaw.setBackgroundResource(R.drawable.transparent);
			formworkJigsaw.setBackgroundResource(R.drawable.lx_3_button_pressed);
			linkJigsaw.setBackgroundResource(R.drawable.transparent);
			freeJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_free);
			formworkJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_model_pressed);
			linkJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_link);
			freeJigsawButton.setTextColor(getResources().getColor(R.color.top_color));
			formworkJigsawButton.setTextColor(Color.WHITE);
			linkJigsawButton.setTextColor(getResources().getColor(R.color.top_color));
        	
			baseView.setVisibility(View.VISIBLE);
			linkView.setVisibility(View.INVISIBLE);
			if(freePixels!=null){
	        	freePixels.removeAll(freePixels);
	        	freePixels=null;
	        	System.gc();
			}
        }
		// Link mode shows a fixed title instead of a layout counter.
		if(number==3){
			topText.setText(R.string.link);
			freeJigsaw.setBackgroundResource(R.drawable.transparent);
			formworkJigsaw.setBackgroundResource(R.drawable.transparent);
			linkJigsaw.setBackgroundResource(R.drawable.lx_3_button_pressed);
			freeJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_free);
			formworkJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_model);
			linkJigsawImage.setImageResource(R.drawable.lx_3_jigsaw_link_pressed);
			freeJigsawButton.setTextColor(getResources().getColor(R.color.top_color));
			formworkJigsawButton.setTextColor(getResources().getColor(R.color.top_color));
			linkJigsawButton.setTextColor(Color.WHITE);
			
			baseView.setVisibility(View.INVISIBLE);
			linkView.setVisibility(View.VISIBLE);
			if(freePixels!=null){
	        	freePixels.removeAll(freePixels);
	        	freePixels=null;
	        	System.gc();
			}
        }
	}
	
	/**
	 * Loads one layout XML: the canvas size from the size node, then each item's pos values into
	 * params and, for type 1 items, its angle into angles. backgroundPath is read from the items'
	 * bk attribute in theme mode, and in free mode unless changeBack is false. Any exception is
	 * swallowed, so a failure can leave params empty or half filled.
	 */
	public void parseXML(boolean parsed){
		// Both lists are emptied first so indices start at 0 for item 0.
		params.removeAll(params);
		if(angles!=null){
			angles.removeAll(angles);
		}else
			angles=new ArrayList<Float>();
		try {
			AssetManager am=getResources().getAssets();
			String xmlAdd,tempStr;
			int type;
			// With parsed set, the XML named in parsedXML is used. Otherwise the first layout for
			// this photo count is used, and in template mode the model index is reset to 0.
			if(parsed)
				xmlAdd=parsedXML;
			else if(jigsawMode==JIGSAW_FREE)
				xmlAdd="jigsaw_free/"+SIZE+"/free_"+SIZE+"_1.xml";
			else{
				xmlAdd="jigsaw/"+SIZE+"/"+SIZE+"_1.xml";
				parsedXML=xmlAdd;
				currentModel=0;
			}
				
			InputStream is=am.open(xmlAdd);
			if(parser.LoadXmlFromInputStream(is)){
				Element element=parser.GetNodeWithNameFromRoot("size");
				String size=getXMLContent(element);
				// The size text is two integers split at the comma. Example: 600,800 gives
				// layoutWidth 600 and layoutHeight 800.
				layoutWidth=Integer.parseInt(size.substring(0, size.indexOf(",")));
				layoutHeight=Integer.parseInt(size.substring(size.indexOf(",")+1));
				bitmapWidth=layoutWidth;
				bitmapHeight=layoutHeight;
				if((jigsawMode==JIGSAW_FREE&&changeBack)||jigsawMode==JIGSAW_THEME){
					element=parser.GetNodeWithNameFromRoot("items");
					backgroundPath=parser.GetElementParam(element, "bk");
				}else element=parser.GetNodeWithNameFromRoot("items");
				// Each item adds all of its pos numbers, four per slot as setRect and setFreeData
				// expect.
				NodeList list=element.getElementsByTagName("item");
				for(int i=0;i<list.getLength();i++){
					Element rootElement=(Element) list.item(i);
					element=parser.GetNodeWithName(rootElement, "type");
					type=Integer.parseInt(getXMLContent(element));
					element=parser.GetNodeWithName(rootElement, "pos");
					tempStr= getXMLContent(element);
					String []positions=tempStr.split(",");
					for(int j=0;j<positions.length;j++){
						params.add(Float.parseFloat(positions[j]));											//获取item节点里的position信息，调用setRect()函数设置包含区域
					}
					// Only type 1 items add an angle, so free layouts need one for each photo.
					if(type==1){
						element=parser.GetNodeWithName(rootElement, "angle");
						angles.add(Float.parseFloat(getXMLContent(element)));					//获取item节点里的angles信息
					}
				}
			}
			is.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the list of template layouts for SIZE photos, one asset path per item's param child;
	 * on failure modelContainer keeps its previous value.
	 */
	public void initModels(){
		try {
			AssetManager am=getResources().getAssets();
			String xmlAdd="jigsaw/"+SIZE+"/"+SIZE+".xml";
			InputStream is=am.open(xmlAdd);
			if(parser.LoadXmlFromInputStream(is)){
				Element element=parser.GetNodeWithNameFromRoot("items");
				NodeList list=element.getElementsByTagName("item");
				modelContainer=new String[list.getLength()];
				for(int i=0;i<list.getLength();i++){
					element=(Element) list.item(i);
					Element rootElement=parser.GetNodeWithName(element, "param");
					modelContainer[i]=getXMLContent(rootElement);
				}
			}
			is.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * getTextContent exists from API 8 on; earlier versions read the value of the first child
	 * node, the element's text.
	 */
	public  String getXMLContent(Element elementParam) {
		
		if(android.os.Build.VERSION.SDK_INT>=8)
			return elementParam.getTextContent();
		else
			return elementParam.getFirstChild().getNodeValue();

	}

	
	/**
	 * Reads theme layout paths and preview images for SIZE photos, then opens the theme chooser.
	 */
	public void initThemes(){
		try {
			AssetManager am=getResources().getAssets();
			String xmlAdd="jigsaw/"+SIZE+"/theme_"+SIZE+".xml";
			InputStream is=am.open(xmlAdd);
			if(parser.LoadXmlFromInputStream(is)){
				Element element=parser.GetNodeWithNameFromRoot("items");
				NodeList list=element.getElementsByTagName("item");
				themeContainer=new String[list.getLength()];
				themeBackContainer=new String[list.getLength()];
				for(int i=0;i<list.getLength();i++){
					element=(Element) list.item(i);
					Element rootElement=parser.GetNodeWithName(element, "param");
					themeContainer[i]=getXMLContent(rootElement);
					rootElement=parser.GetNodeWithName(element, "image");
					themeBackContainer[i]=getXMLContent(rootElement);
				}
			}
			is.close();
			initChooseTheme();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the free layouts for SIZE photos, then the shared free background list with a param
	 * path and an icon per item.
	 */
	public void initFrees(){
		try {
			AssetManager am=getResources().getAssets();
			String xmlAdd="jigsaw_free/"+SIZE+"/free_"+SIZE+".xml";
			InputStream is=am.open(xmlAdd);
			if(parser.LoadXmlFromInputStream(is)){
				Element element=parser.GetNodeWithNameFromRoot("items");
				NodeList list=element.getElementsByTagName("item");
				freeContainer=new String[list.getLength()];
				for(int i=0;i<list.getLength();i++){
					element=(Element) list.item(i);
					Element rootElement=parser.GetNodeWithName(element, "param");
					freeContainer[i]=getXMLContent(rootElement);
				}
			}
			
			// The background list is shared by all photo counts.
			xmlAdd="jigsaw_free/free_bg.xml";
			is=am.open(xmlAdd);
			if(parser.LoadXmlFromInputStream(is)){
				Element element=parser.GetNodeWithNameFromRoot("items");
				NodeList list=element.getElementsByTagName("item");
				freeBackContainer=new String[list.getLength()];
				freeIcon=new String[list.getLength()];
				for(int i=0;i<list.getLength();i++){
					element=(Element) list.item(i);
					Element rootElement=parser.GetNodeWithName(element, "param");
					freeBackContainer[i]=getXMLContent(rootElement);
					rootElement=parser.GetNodeWithName(element, "image");
					freeIcon[i]=getXMLContent(rootElement);
				}
			}
			is.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Stitches the photos into one long image file named by SaveImage for the given style. Up to
	 * nine path and orientation pairs are passed, with null and 0 for slots past SIZE, and photos
	 * after the ninth are not passed. The call's return value becomes linkHeight.
	 */
	public void saveLinkBitmap(int saveStyle){
		linkFileName=saver.getImageNameOnly(getResources().getString(R.string.jigsaw_save_file),saveStyle);
		linkHeight=gPicture.MontageLongImage(linkFileName, SIZE, 480, 10, 80, SIZE>0?path[0]:null,SIZE>0?maker.getDegree(path[0]):0,
    			SIZE>1?path[1]:null,SIZE>1?maker.getDegree(path[1]):0,SIZE>2?path[2]:null,SIZE>2?maker.getDegree(path[2]):0,
    			SIZE>3?path[3]:null,SIZE>3?maker.getDegree(path[3]):0,SIZE>4?path[4]:null,SIZE>4?maker.getDegree(path[4]):0,
    			SIZE>5?path[5]:null,SIZE>5?maker.getDegree(path[5]):0,SIZE>6?path[6]:null,SIZE>6?maker.getDegree(path[6]):0,
    			SIZE>7?path[7]:null,SIZE>7?maker.getDegree(path[7]):0,SIZE>8?path[8]:null,SIZE>8?maker.getDegree(path[8]):0 );
		
		// Matches the width argument passed to MontageLongImage above.
		linkWidth=480;
	}
	
	/**
	 * Recycles the canvases and every piece bitmap and drops jBitmaps; it is only called just
	 * before finish.
	 */
	public void recycleImage(){
		if(backgroundImage!=null){
			backgroundImage.recycle();
			backgroundImage=null;
		}
		if(baseImage!=null){
			baseImage.recycle();
			baseImage=null;
		}
		if(freeImage!=null){
			freeImage.recycle();
			freeImage=null;
		}
		// After this jBitmaps is null, so no build or redraw may follow.
		if(jBitmaps!=null){
			for(int i=0;i<jBitmaps.size();i++){
				jBitmaps.get(i).getBitmap().recycle();
			}
			jBitmaps.clear();
			jBitmaps=null;
		}
	}
	
	/**
	 * Deletes the files directly inside PT360/.temp on external storage; File.delete does not
	 * remove a subfolder that still holds files.
	 */
	public void delTempFile(){
        File file=new File(Environment.getExternalStorageDirectory()+"/PT360/.temp/");
        // Returns when the folder is missing (listFiles gives null) or empty.
        if(file.listFiles()==null||file.listFiles().length==0)
            return;
        for(File f:file.listFiles()){
            f.delete();
        }
    }
	
	/**
	 * Every chooser is started with request code 0, so the choice is told apart by resultCode: 4
	 * template border and base, 5 theme layout, 1 free background. Any other code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case 4:
			String borderParams=data.getExtras().getString("resultBorder");
			String backParams=data.getExtras().getString("resultBack");
			chooseModePosition=data.getExtras().getInt("choosePosition");
			showJigsaw(true,backParams, borderParams);
			break;
		case 5:
			parsedXML=data.getExtras().getString("result");
			showTheme(true);
			break;
		// Stores the chosen background and its index, then redraws the free collage with it.
		case 1:
			backgroundPath=data.getExtras().getString("result");
			chooseFreeBackground=data.getExtras().getInt("choosePosition");
			changeFreeBackground();
		}
	}
	
	/**
	 * Checks storage again whenever the activity becomes visible; if it is gone, the activity
	 * finishes and opens WrongActivity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		//判断是否存在SD卡
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	finish();
        	startActivity(new Intent(ThemeJigsawActivity.this, WrongActivity.class));
		}
	}
	
	/**
	 * Reports resume to MobclickAgent, paired with the onPause call below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
