/*
 * Main album screen: it lists folder albums and tag albums in a two-column grid or a one-column
 * list, opens an album's pictures in ThumbActivity, and runs a collage pick that collects 2 to 9
 * pictures before starting ThemeJigsawActivity. onCreate looks up the views, builds the shared
 * settings in GTools, reads the launch intent into the application object, then creates the
 * databases and handler and starts the first album load. Album loading runs on a worker thread and
 * passes its list to the handler, which refills mAlbumDataList in place so the current adapter
 * only needs notifying. Collage picks live in the application's jigsawName and jigsawBack lists,
 * which onResume redraws after the thumbs screen adds to them.
 */
package Renbenix.Android.Photo360;

import Renbenix.Android.Photo360.Data.DataAdapter;
import Renbenix.Android.Photo360.Data.DataApplication;
import Renbenix.Android.Photo360.Data.TFilesTimeInfo;
import Renbenix.Android.Photo360.Data.JigsawBottom;
import Renbenix.Android.Photo360.Data.TImageAlbumInfo;
import Renbenix.Android.Photo360.Data.TImageTagDB;
import Renbenix.Android.Photo360.Data.TMediaDB;
import Renbenix.Android.Photo360.Data.TSetting;
import Renbenix.Android.Photo360.Tools.GTools;
import Renbenix.Android.Photo360.Tools.ToolUtil;
import mineRio.Android.GPicture.GPictureJNI;
import us.dormelia.android.updateonline.UpdateInterface;
import us.dormelia.android.updateonline.UpdateManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself handles taps and long presses on the album grid.
 */
public class BrowseActivity extends Activity implements AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener{

	/**
	 * These are stored through TSetting.setAlbumBrowseType, so 0 and 1 are the values the saved
	 * setting holds, and mCurrentBrowseType is always one of them.
	 */
	private static final int BROWSEGRID=0;
	private static final int BROWSELIST=1;
	private GridView  browseMainGrid;
	
	private int mCurrentBrowseType;
	private TMediaDB	mMediaDB;
	

	/**
	 * Set only when external storage is not mounted at start. The collage button then shows a
	 * storage prompt instead of entering pick mode, and nothing in this activity clears the flag.
	 */
	private boolean notClick=false;
	
	/**
	 * Handed to each adapter. The handler clears and refills this same list, so an adapter built
	 * before a load still sees the new albums.
	 */
	private List<Map<String, Object>> mAlbumDataList =null;
	
	private int jigsawLayoutHeight;
	private RelativeLayout jigsawLayout;//拼图管理界面

	private JigsawBottom choiceImage;
	private TextView choiced;
	private TextView surplused;	
	private Button jigsawCancel;
	private Button jigsawBegin;
	private Button jigsawBegin2;
	private Button browseJigsaw;
	private Button browseStyle;
	private Button switchAlbum;
	private Button switchList;
	private TextView contentText;
	private RelativeLayout switchDialog;
	private RelativeLayout topLayout;
	private RelativeLayout jigsawTop;
	private RelativeLayout tempLayout;
	
	
	private DataApplication myApplication;
	/**
	 * Replaced by setGridAdapter on each browse-type change, and the handler notifies whichever
	 * adapter is current.
	 */
	private BaseAdapter	mGridDataAdapter=null;
	private Handler mHandler;
	/**
	 * Kept so the menu's item click can dismiss the dialog that holds the grid.
	 */
	private AlertDialog mMenuDialog;

   
	 
	
	@Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.browse_activity);       
        
        
        // This only wires listeners. They read myApplication and switchDialog when touched, and by
        // then onCreate has set both.
        FindViewFromXML();
        
        // Must exist before LoadSetting and init, which both read GTools.mSetting. init also needs
        // the myApplication that LoadSetting assigns.
        GTools.mSetting=new TSetting(this);
        LoadSetting();
        init();
        // At most once a day, and only on Wi-Fi: UpdateManager shows the update dialog if there is one.
        if (ToolUtil.AppUpdateCheck(this))
        	UpdateManager.autoUpdate(this);
    }

	/**
	 * The menu's update check. UpdateManager itself shows the answers (no network: update_noconnect,
	 * WAP access point: update_changenet, failure: update_updatefail, none: update_isnewest, else
	 * the update dialog), so nothing is left to do here.
	 */
	public void manualUpdate()
	{
		UpdateManager.ManualUpdate(this, new UpdateInterface() {
			@Override
			public void fail() {
			}

			@Override
			public void noUpdateOutThread() {
			}

			@Override
			public void noUpdateInThread() {
			}

			@Override
			public void beforeShow() {
			}
		});
	}

	public void LoadSetting()
	{
		myApplication=(DataApplication)this.getApplication();  
    	
		mCurrentBrowseType=GTools.mSetting.getAlbumBrowseType();
		
		
		Intent intent				=this.getIntent();
		String action=intent.getAction();
		
		// GET_CONTENT or PICK means another app wants a picture back. The intent and its extras
		// are kept on the application for later screens, and onActivityResult returns the chosen
		// picture.
		if(Intent.ACTION_GET_CONTENT.equalsIgnoreCase(action)||Intent.ACTION_PICK.equals(action))
		{
			myApplication.isThird=true;
			myApplication.thirdIntent=intent;
			myApplication.thirdExtras=intent.getExtras();
		}
		else{
			myApplication.isThird=false;
		}
		
		
	}

	
	private void FindViewFromXML()
	{
		
		
		
		browseMainGrid=(GridView) findViewById(R.id.lbfImageGrid);
		
		browseMainGrid.setOnItemClickListener(this);
		browseMainGrid.setOnItemLongClickListener(this);
	
		browseStyle=(Button) findViewById(R.id.browse_style);
		browseStyle.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // The down event gives the pressed look and the up event restores it; the up also
				 // toggles the browse-type popup. Returning false leaves the event to the button's
				 // own handling.
				 switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: // 按下 
				        browseStyle.setTextColor(Color.WHITE);
				        browseStyle.setBackgroundResource(R.drawable.lx_3_share_button_pressed);	
		                break;
		                
		            case MotionEvent.ACTION_UP:// 弹起 
		            	browseStyle.setTextColor(Color.BLACK);
		            	browseStyle.setBackgroundResource(R.drawable.transparent);	
		                if(switchDialog.getVisibility()==View.VISIBLE)
		                	switchDialog.setVisibility(View.INVISIBLE);
		                else
		                	switchDialog.setVisibility(View.VISIBLE);	
		                break;
				 }
		            return false;   
				
			}
		});
		
		switchDialog=(RelativeLayout) findViewById(R.id.switch_dialog);
		// Starts hidden. The browse-style button toggles it, and choosing a type hides it again.
		switchDialog.setVisibility(View.INVISIBLE);
		
		contentText=(TextView) findViewById(R.id.content_text);
		switchAlbum=(Button) findViewById(R.id.switch_Album);
		switchAlbum.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: // 按下 
				        switchAlbum.setTextColor(Color.WHITE);
				        switchAlbum.setBackgroundResource(R.drawable.lx_3_share_button_pressed);	
		                break;
		                
		            case MotionEvent.ACTION_UP:// 弹起 
		            	switchAlbum.setTextColor(Color.BLACK);
		            	switchAlbum.setBackgroundResource(R.drawable.transparent);	
		            	// setBrowseType hides the popup and rebuilds the adapter only when the
		            	// type actually changes.
		            	setBrowseType(BROWSEGRID);  
		        		contentText.setText(switchAlbum.getText());
		                break;
				 }
		            return false;   
				
			}
		});
		
		
		switchList=(Button) findViewById(R.id.switch_List);
		switchList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: // 按下 
				        switchList.setTextColor(Color.WHITE);
				        switchList.setBackgroundResource(R.drawable.lx_3_share_button_pressed);	
		                break;
		                
		            case MotionEvent.ACTION_UP:// 弹起 
		            	switchList.setTextColor(Color.BLACK);
		            	switchList.setBackgroundResource(R.drawable.transparent);	
		            	setBrowseType(BROWSELIST);   
		        		contentText.setText(switchList.getText());
		                break;
				 }
		            return false;   
				
			}
		});
		
		
		jigsawLayout=(RelativeLayout) findViewById(R.id.jigsawLayout);
		
		choiced=(TextView) findViewById(R.id.choiced);
		choiceImage=(JigsawBottom) findViewById(R.id.choiceImage);
	
		
		tempLayout=(RelativeLayout) findViewById(R.id.tempLayout); 
		
		topLayout=(RelativeLayout) findViewById(R.id.lbfTitleBar);
		
		jigsawTop=(RelativeLayout) findViewById(R.id.jigsaw_top);
		
		jigsawCancel=(Button) findViewById(R.id.jigsaw_cancel);
		jigsawCancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: // 按下 
				        jigsawCancel.setTextColor(Color.WHITE);
				        jigsawCancel.setBackgroundResource(R.drawable.lx_3_share_button_pressed);	
		                break;
		                
		            case MotionEvent.ACTION_UP:// 弹起 
		            	jigsawCancel.setTextColor(Color.BLACK);
		            	jigsawCancel.setBackgroundResource(R.drawable.transparent);	
 
		            	// Leaving pick mode empties both pick lists so the next pick starts fresh,
		            	// and swaps the collage bar back for the normal title bar.
		            	myApplication.isJigsaw=false;
			    		myApplication.jigsawName.removeAll(myApplication.jigsawName);
			    		myApplication.jigsawBack.removeAll(myApplication.jigsawBack);
			    		
			    		jigsawLayout.setVisibility(View.GONE);
			    		topLayout.setVisibility(View.VISIBLE);
			    		jigsawTop.setVisibility(View.INVISIBLE);
 
		                break;
				 }
		            return false;   
				
			}
		});
		
		
		jigsawBegin=(Button) findViewById(R.id.jigsaw_begin);
		jigsawBegin.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: // 按下 
				        jigsawBegin.setTextColor(Color.WHITE);
				        jigsawBegin.setBackgroundResource(R.drawable.lx_3_share_button_pressed);	
		                break;
		                
		            case MotionEvent.ACTION_UP:// 弹起 
		            	jigsawBegin.setTextColor(Color.BLACK);
		            	jigsawBegin.setBackgroundResource(R.drawable.transparent);	 
		            

						// Needs 2 to 9 picked pictures. With 1 or 10 picks, the prompt toast shows
						// instead.
						if(myApplication.jigsawName.size()>1&&myApplication.jigsawName.size()<10)
						{
							disposeJigsaw();
						}
						else{
							Toast.makeText(BrowseActivity.this, GTools.loadString(BrowseActivity.this, R.string.prompt_only_choice), Toast.LENGTH_SHORT).show();
						}
 
		                break;
				 }
		            return false;   
				
			}
		});
		
		
		jigsawBegin2=(Button) findViewById(R.id.jigsaw_begin2);
		jigsawBegin2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Same 2-to-9 check as jigsawBegin, but on a plain click instead of a touch
				// release.
				if(myApplication.jigsawName.size()>1&&myApplication.jigsawName.size()<10)
				{
					disposeJigsaw();
				}
				else{
					Toast.makeText(BrowseActivity.this, GTools.loadString(BrowseActivity.this, R.string.prompt_only_choice), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		
		

		
		browseJigsaw=(Button) findViewById(R.id.browse_jigsaw);
		browseJigsaw.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				
				 switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: // 按下 
		            	// With storage missing, a press only shows the prompt dialog, whose button
		            	// just closes it; the release then does nothing.
		            	if(!notClick)
		            	{
		            		browseJigsaw.setTextColor(Color.WHITE);
		            		browseJigsaw.setBackgroundResource(R.drawable.lx_3_share_button_pressed);
		            	}
		            	else{
		            		new AlertDialog.Builder(BrowseActivity.this)
        							.setTitle(GTools.loadString(BrowseActivity.this, R.string.tips))
        							.setMessage(GTools.loadString(BrowseActivity.this, R.string.prompt_find_sdcard))
        							.setPositiveButton(GTools.loadString(BrowseActivity.this, R.string.yes), new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialoginterface, int i) {

        								}
        							}).show();
		            	}
		            	
				        
		                break;
		                
		            case MotionEvent.ACTION_UP:// 弹起 
		            	if(!notClick)
		            	{
		            		browseJigsaw.setTextColor(Color.BLACK);
		            		browseJigsaw.setBackgroundResource(R.drawable.transparent);	
		            	
			    
					    		// Entering pick mode clears any old picks and draws the empty bar
					    		// before the collage layout is shown.
					    		myApplication.jigsawName.removeAll(myApplication.jigsawName);
					    		myApplication.jigsawBack.removeAll(myApplication.jigsawBack);
					    		initChoiceImage(myApplication.jigsawName,myApplication.jigsawBack);
					    		
					    		myApplication.isJigsaw=true;
					    		jigsawLayout.setVisibility(View.VISIBLE);
					    		topLayout.setVisibility(View.INVISIBLE);
					    		jigsawTop.setVisibility(View.VISIBLE);
				    		
		            	}
		            	break;
				 }
		            return false;   
				
			}
		});	
	}
	
    protected void setBrowseType(int BrowseType) {
    	
    	switchDialog.setVisibility(View.INVISIBLE);
    	
		// Choosing the current type again only closes the popup. Otherwise the choice is saved and
		// the adapter rebuilt.
		if(BrowseType!=mCurrentBrowseType)
		{
		
			mCurrentBrowseType=BrowseType;
			GTools.mSetting.setAlbumBrowseType(mCurrentBrowseType);
			setGridAdapter();
		}
	}
	
	// Grid cells for BROWSEGRID, one row per album for BROWSELIST, both over mAlbumDataList.
	private void setGridAdapter()
	{
		// The list adapter also binds the description key. The grid uses two columns and the list
		// uses one.
		if(mCurrentBrowseType==BROWSELIST)
		{
			mGridDataAdapter=new DataAdapter.BrowseListAdapter(this, new String[]{DataAdapter.TAG_ALBUM_LISTVIEW_IMG,DataAdapter.TAG_ALBUM_LISTVIEW_TEXT,DataAdapter.TAG_ALBUM_LISTVIEW_DESC,DataAdapter.TAG_ALBUM_LISTVIEW_INVISIBLE}, mAlbumDataList);
			browseMainGrid.setNumColumns(1);
		}
		else
		{
			mGridDataAdapter=new DataAdapter.BrowseGridAdapter(this, new String[]{DataAdapter.TAG_ALBUM_LISTVIEW_IMG,DataAdapter.TAG_ALBUM_LISTVIEW_TEXT,DataAdapter.TAG_ALBUM_LISTVIEW_INVISIBLE}, mAlbumDataList);
			browseMainGrid.setNumColumns(2);
		}
		browseMainGrid.setAdapter(mGridDataAdapter);
	}
	
	/**
	 * Loads folder albums and then tag albums on a worker into a new list, which the handler puts
	 * in place of the shown one. Hidden albums are left out unless the setting shows them.
	 */
	public void RefreshAlbum()
	{
		new Thread(){
			public void run(){
				// Settings are read on the worker each time, so a change made just before the call
				// applies to this load.
				boolean bShowInvisible=GTools.mSetting.getShowInVisibleAlbum();
				int iSortType=GTools.mSetting.getAlbumSortType();
				TImageAlbumInfo myAlbumInfo=new TImageAlbumInfo(BrowseActivity.this, mHandler);
				List<Map<String, Object>> folderList=new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> tagList=new ArrayList<Map<String, Object>>();
				myAlbumInfo.RefreshData(TImageAlbumInfo.emAlbumFolder, bShowInvisible, folderList, iSortType);
				myAlbumInfo.RefreshData(TImageAlbumInfo.emAlbumTag, bShowInvisible, tagList, iSortType);
				// Tag albums follow folder albums in the shown order. Each group keeps the order
				// RefreshData gave it for iSortType.
				folderList.addAll(tagList);
				List<Map<String, Object>> newList=new ArrayList<Map<String, Object>>();
				for(Map<String, Object> item:folderList)
				{
					// This unboxes the hidden flag, so every item needs
					// TAG_ALBUM_LISTVIEW_INVISIBLE. Example: with bShowInvisible false, a folder
					// album whose flag is true is dropped; with it true, every album passes.
					if(bShowInvisible||!(Boolean)item.get(DataAdapter.TAG_ALBUM_LISTVIEW_INVISIBLE))
						newList.add(item);
				}
				// Sends the new list to the main thread as message 1, so the adapter's list is
				// only changed there.
				mHandler.obtainMessage(1, newList).sendToTarget();
			}
		}.start();
	}
	
	public void init()
    {
		
    	
    	// Resets any pick mode left in the application object.
    	myApplication.isJigsaw=false;
    	
    	mMediaDB=new TMediaDB(this);
    	
    	mAlbumDataList=new ArrayList<Map<String, Object>>();
    	
    	
    	GTools.mImageTagDB=new TImageTagDB(this); 
    	GTools.mGPictureJNI=new GPictureJNI();
    	GTools.mFilesTimeInfo=new TFilesTimeInfo();
        
    	// Created on the main thread, so its messages run there. It must exist before RefreshAlbum
    	// sends to it.
    	mHandler=new Handler(){
    		@Override
    		public void handleMessage(Message msg){
    			// TImageAlbumInfo's own progress messages (what 0) carry no list and are not needed here.
    			if(msg.what==1)
    			{
    				mAlbumDataList.clear();
    				mAlbumDataList.addAll((List<Map<String, Object>>)msg.obj);
    				mGridDataAdapter.notifyDataSetChanged();
    			}
    		}
    	};
    	// Built before the first load so the handler always has an adapter to notify.
    	setGridAdapter();
    	
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    	{
    		RefreshAlbum();
    	}
    	else{
    		notClick=true;
    		Toast.makeText(this, GTools.loadString(this, R.string.prompt_find_sdcard), Toast.LENGTH_LONG).show();
    	}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set by a save in the editor or collage, or by the collage's answer to request 900.
		if(myApplication.mNeedRefreshMain)
		{
			// Cleared before the reload so that one save leads to one refresh.
			myApplication.mNeedRefreshMain=false;
			RefreshAlbum();
		}
		// Shows the pictures the thumbs screen added to the collage pick.
		if(myApplication.isJigsaw)
		{
			initChoiceImage(myApplication.jigsawName,myApplication.jigsawBack);
			choiced.setText(String.format(getResources().getString(R.string.choosed), myApplication.jigsawName.size()));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When picking for another app, a picture returned by the thumbs screen closes this screen
		// with that same result.
		if(requestCode==DataAdapter._RequestCode_Main2Thumb&&myApplication.isThird&&resultCode==RESULT_OK)
		{
			// The picture chosen for the other app goes back to it.
			setResult(RESULT_OK, data);
			finish();
		}
		else if(requestCode==900&&(data==null||data.getBooleanExtra(DataAdapter._Key_Intent_NeedRefreshMain, true)))
		{
			myApplication.mNeedRefreshMain=true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the custom grid menu and consumes the key.
		if(keyCode==KeyEvent.KEYCODE_MENU)
		{
			showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The menu grid: labels from menu_name_array, icons named by menu_drawable_array.
	 */
	public void showMenu()
	{
		String[] names=getResources().getStringArray(R.array.menu_name_array);
		String[] drawables=getResources().getStringArray(R.array.menu_drawable_array);
		// When hidden albums are shown, the second entry becomes the label to hide them again, and
		// case 1 below flips the setting.
		if(GTools.mSetting.getShowInVisibleAlbum())
			names[1]=GTools.loadString(this, R.string.no_show_hide);
		ArrayList<HashMap<String, Object>> data=new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<names.length;i++)
		{
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("name", names[i]);
			// Icons are looked up by name at run time, so menu_drawable_array must be at least as
			// long as the names and in the same order. A name with no drawable gives id 0.
			map.put("drawable", getResources().getIdentifier(drawables[i], "drawable", getPackageName()));
			data.add(map);
		}
		GridView menuGrid=(GridView) getLayoutInflater().inflate(R.layout.gridview_menu, null);
		menuGrid.setAdapter(new SimpleAdapter(this, data, R.layout.item, new String[]{"drawable","name"}, new int[]{R.id.ItemImage,R.id.ItemText}));
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow menu_name_array: sort, hidden albums, about, update.
				mMenuDialog.dismiss();
				switch(position){
					case 0:
						showSortDialog();
						break;
					case 1:
						GTools.mSetting.setShowInVisibleAlbum(!GTools.mSetting.getShowInVisibleAlbum());
						RefreshAlbum();
						break;
					case 2:
						startActivity(new Intent(BrowseActivity.this,AboutActivity.class));
						break;
					case 3:
						manualUpdate();
						break;
				}
			}
		});
		mMenuDialog=new AlertDialog.Builder(this).setView(menuGrid).show();
	}
	
	// Sort types follow DataAdapter.emSortType*: name, path, count.
	private void showSortDialog()
	{
		// Item order matches the sort type numbers, so the saved type is the checked index and the
		// chosen index is saved as is.
		String[] items=new String[]{GTools.loadString(this, R.string.name_up),GTools.loadString(this, R.string.path_up),GTools.loadString(this, R.string.amount_down)};
		new AlertDialog.Builder(this)
			.setTitle(GTools.loadString(this, R.string.sequencing))
			.setSingleChoiceItems(items, GTools.mSetting.getAlbumSortType(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					GTools.mSetting.setAlbumSortType(which);
					RefreshAlbum();
				}
			}).show();
	}
	
	/**
	 * Rebuilds the pick bar from the two pick lists, pairing them by index: imagePath.get(i) goes
	 * with drawable.get(i). Both lists must therefore hold the same number of entries.
	 */
	public void initChoiceImage( List<String> imagePath, List<Bitmap> drawable){
		ArrayList<HashMap<String, Object>> menuItem = new ArrayList<HashMap<String, Object>>();  
        for (int i = 0; i< imagePath.size(); i++) {  
	         HashMap<String, Object> map = new HashMap<String, Object>();  
	         map.put("imagePath", imagePath.get(i));
	         map.put("drawable", drawable.get(i));
	         menuItem.add(map);  
        }  
                
        JigsawBottom.MyAdapter adapter = new JigsawBottom.MyAdapter(menuItem, this, R.layout.jigsaw_bottom_item, R.id.backImage, R.id.drawImage);  
        	 
        choiceImage.setOnItemClickListener(new JigsawBottom.OnItemClickListener() {
			
			@Override
			public void onItemClick(int id,View view) {
				// Removing by position in both lists keeps them aligned, and the bar is then
				// rebuilt and the count label updated. Example: with picks A, B, C, tapping B (id
				// 1) leaves A, C and the label shows 2.
				choiceImage.removeItem(view);
				
				myApplication.jigsawName.remove(id);
				myApplication.jigsawBack.remove(id);
				
				initChoiceImage(myApplication.jigsawName,myApplication.jigsawBack);
				choiced.setText(String.format(getResources().getString(R.string.choosed), myApplication.jigsawName.size()));
				
			}
		});  
        
        // Returns the bar to its start before the new adapter is set.
        choiceImage.hideBar();
        choiceImage.scrollTo(0, 0);
        choiceImage.setAdapter(adapter); 
	}
	

	public void disposeJigsaw()
	{
		String[] jigsawNames=new String[myApplication.jigsawName.size()];
		
		Intent intent=new Intent(BrowseActivity.this,ThemeJigsawActivity.class); 
		for(int i=0;i<myApplication.jigsawName.size();i++)
		{
			jigsawNames[i]=myApplication.jigsawName.get(i);
		}
		
		// The names go as a String[] under the key jigsawName.
		intent.putExtra("jigsawName",jigsawNames);
		// Request code 900 is what onActivityResult checks to mark the albums for refresh.
		this.startActivityForResult(intent, 900);
		
	}
	
	//响应GridView中选项被点击的事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Both browse types open the album's pictures.
		TImageAlbumInfo.TOneAlbumInfo obj=(TImageAlbumInfo.TOneAlbumInfo) mAlbumDataList.get(position).get(DataAdapter.TAG_ALBUM_LISTVIEW_AlbumObj);
		Intent intent=new Intent(this,ThumbActivity.class);
		// Tag albums carry no size (-1); a folder album's folder is the one of its cover.
		if(obj.mSize==-1)
		{
			intent.putExtra(DataAdapter._Key_Intent_AlbumType, DataAdapter.enumAlbumTag);
			intent.putExtra(DataAdapter._Key_Intent_AlbumTagName, obj.mName);
		}
		else{
			intent.putExtra(DataAdapter._Key_Intent_AlbumType, DataAdapter.enumAlbumFolder);
			intent.putExtra(DataAdapter._Key_Intent_AlbumFolder, GTools.getExtractFilePath(obj.mImgFileName));
		}
		// Bucket id and name are sent for both album kinds.
		intent.putExtra(DataAdapter._Key_Intent_AlbumBucketID, obj.mBucketID);
		intent.putExtra(DataAdapter._Key_Intent_AlbumName, obj.mName);
		// Started for a result so that a pick for another app can be passed back.
		startActivityForResult(intent, DataAdapter._RequestCode_Main2Thumb);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Hides an album or shows it again; a tag album can also be removed (its pictures stay).
		final TImageAlbumInfo.TOneAlbumInfo obj=(TImageAlbumInfo.TOneAlbumInfo) mAlbumDataList.get(position).get(DataAdapter.TAG_ALBUM_LISTVIEW_AlbumObj);
		String strHide=GTools.loadString(this, obj.mIsInvisible?R.string.cancel_hide:R.string.hide);
		// Only tag albums get a second item, so which==1 below always means removing a tag album.
		String[] items=obj.mSize==-1?new String[]{strHide,GTools.loadString(this, R.string.remove)}:new String[]{strHide};
		new AlertDialog.Builder(this)
			.setTitle(obj.mName)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// For a tag album, the current hidden flag is passed as the new visible value.
					// A hidden album (true) is made visible, and a shown one (false) is hidden.
					if(which==1)
						GTools.mImageTagDB.deleteItem(obj.mName);
					else if(obj.mSize==-1)
						GTools.mSetting.setTagAlbumVisible(obj.mName, obj.mIsInvisible);
					else{
						// A folder is hidden by a .nomedia file in it.
						File noMedia=new File(GTools.getExtractFilePath(obj.mImgFileName), ".nomedia");
						try {
							// Deleting the file shows the folder again, and creating it hides it.
							if(obj.mIsInvisible)
								noMedia.delete();
							else
								noMedia.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Reloads in every case so the list shows the new hidden state or the removed
					// tag.
					RefreshAlbum();
				}
			}).show();
	    // Consumes the long press so that no item click follows.
	    return true;
	}
	
}
