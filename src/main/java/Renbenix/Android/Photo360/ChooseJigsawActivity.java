/*
 * Shows a grid of jigsaw choices in one of three modes, picked by the "style" extra, and returns
 * the tapped choice to the caller. init wires the cancel button and then calls initTheme,
 * initBorder or initFree. Each of these reads string arrays from the intent extras, installs an
 * adapter for the thumbnails, and adds a click listener that sets a mode-specific result code (5
 * theme, 4 border, 1 free) before finishing. The choosePosition field is shared: the init methods
 * set it from the extras, and both adapters read it in getView to put a check icon on that cell.
 */
package Renbenix.Android.Photo360;

import Renbenix.Android.Photo360.Tools.GTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.io.InputStream;

public class ChooseJigsawActivity extends Activity {

	GridView menuGrid;
	TextView showTop;
	Button cancelChoose;

	/**
	 * Read by both adapters when drawing; the theme mode never sets it, so there the first cell is
	 * marked.
	 */
	int choosePosition=0;// 记录用户选择的拼图框边框背景的菜单位置
	
	String parsedXML;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, //无状态栏
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);////强制为竖屏									
		setContentView(R.layout.jigsaw_gridview_menu);

		getWindow().setBackgroundDrawableResource(R.drawable.jigsawcolor);
		
		init();
	}

	public void init(){
		showTop=(TextView)findViewById(R.id.showTop);
		cancelChoose=(Button)findViewById(R.id.cancelChoose);		
		cancelChoose.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				//返回
				// ACTION_DOWN shows the pressed look; any ACTION_UP, even one lifted outside the
				// button, restores it and cancels. Returning false also leaves each event to the
				// button's own handling.
				switch (event.getAction()) {
	            // 用户触摸按钮后抬起
				case MotionEvent.ACTION_UP:
					cancelChoose.setTextColor(getResources().getColor(R.color.lx_3_color));
					cancelChoose.setBackgroundResource(R.drawable.transparent);
					setResult(RESULT_CANCELED, null);
					finish();
					break;
					// 用户按下按钮
				case MotionEvent.ACTION_DOWN:
					cancelChoose.setTextColor(Color.WHITE);
					cancelChoose.setBackgroundResource(R.drawable.lx_3_share_button_pressed);
		
					break;
				} 						
				return false;
			}
		});
		
		// Any style other than the three below sets no adapter or listener, leaving only the
		// cancel button working.
		String style=getIntent().getExtras().getString("style");

		if("theme".equals(style)){			
			initTheme();			
		}else if("border".equals(style)){
			initBorder();						
		}else if("free".equals(style)){			
			initFree();	
		}
						
	}
	
	@SuppressWarnings("deprecation")
	private void initFree() {
		showTop.setText(GTools.loadString(this, R.string.back_free));
		
		String [] menu_free_array=null;
		String [] menu_drawable_array=null;
		
		// If reading the extras throws, the arrays stay null and choosePosition keeps its previous
		// value.
		try{			
			menu_free_array=getIntent().getExtras().getStringArray("freeArray");
			menu_drawable_array=getIntent().getExtras().getStringArray("freeBackArray");	
			// Bundle.getInt yields 0 for an absent key, so the first cell is marked by default.
			choosePosition=getIntent().getExtras().getInt("position");
		}catch(Exception e){
		}
		
		menuGrid=(GridView)findViewById(R.id.gridview);
		// Thumbnails come from freeBackArray while clicks return freeArray entries, so both arrays
		// must line up by index: tapping the third cell returns freeArray[2] with choosePosition
		// 2.
		menuGrid.setAdapter(new MyAdapter(this, menu_drawable_array));
	
		//添加选择点击事件
		final String[] backArray=menu_free_array;		
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int number,
					long id) {

				Intent intent=new Intent(ChooseJigsawActivity.this,ThemeJigsawActivity.class);				
				intent.putExtra("result", backArray[number]);
				choosePosition=number;
				intent.putExtra("choosePosition", choosePosition);
				// Result code 1 tells the caller this is a free-background pick; theme and border
				// use 5 and 4.
				setResult(1, intent);
				finish();
			}
		});  		
	}

	@SuppressWarnings("deprecation")
	private void initTheme(){
		
		showTop.setText("主题列表");
		String [] menu_theme_array=null;
		String [] menu_drawable_array=null;

		try{
			menu_theme_array=getIntent().getExtras().getStringArray("themeArray");
			menu_drawable_array=getIntent().getExtras().getStringArray("themeBackArray");
		}catch(Exception e){
		}
		
		menuGrid=(GridView)findViewById(R.id.gridview);
		menuGrid.setAdapter(new MyAdapter(this, menu_drawable_array));
	
		//添加选择点击事件
		final String[] backArray=menu_theme_array;		
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int number,
					long id) {

				Intent intent=new Intent(ChooseJigsawActivity.this,ThemeJigsawActivity.class);				
				intent.putExtra("result", backArray[number]);
				// No choosePosition is sent back in theme mode, which matches it never reading a
				// position.
				setResult(5, intent);
				finish();
			}
		});  		
		
	}

	@SuppressWarnings("deprecation")
	private void initBorder(){
		showTop.setText(GTools.loadString(this, R.string.back_frame));
		
		String [] menu_border_array=null;
		String [] menu_back_array=null;
		String [] menu_drawable_array =null;
		
		try{
			menu_border_array=getIntent().getExtras().getStringArray("borderArray");
			menu_back_array=getIntent().getExtras().getStringArray("backArray");
			menu_drawable_array=getIntent().getExtras().getStringArray("drawableArray");
			choosePosition=getIntent().getExtras().getInt("position");
		}catch(Exception e){
		}
		

		// Drawable names are turned into resource ids; getIdentifier returns 0 for a name with no
		// matching drawable.
		int [] menu_drawable_array_int=new int[menu_drawable_array.length];
		for(int i=0;i<menu_drawable_array.length;i++){
			menu_drawable_array_int[i]=
					getResources().getIdentifier(menu_drawable_array[i],"drawable", getPackageName());	
		}			
		menuGrid=(GridView)findViewById(R.id.gridview);
		menuGrid.setAdapter(new BorderAdapter(this, menu_drawable_array_int));
		
		final String[] borderArray=menu_border_array;
		final String[] backArray=menu_back_array;
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int number,
					long id) {
				
				Intent data=new Intent(ChooseJigsawActivity.this,ThemeJigsawActivity.class);				
				// borderArray and backArray are indexed by the same grid position as
				// drawableArray, so the three arrays must have matching order and length.
				data.putExtra("resultBorder", borderArray[number]);
				data.putExtra("resultBack", backArray[number]);
				choosePosition=number;				
				data.putExtra("choosePosition", choosePosition);
				setResult(4, data);
				finish();	
			}
		});
						
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Reports the resume to MobclickAgent; paired with the onPause call below.
	    MobclickAgent.onResume(this);       
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this); 
	}
	 
	/**
	 * 自定义Adapter-边框
	 */
	@SuppressWarnings("deprecation")
	public class BorderAdapter extends BaseAdapter{
		Context context;
		/**
		 * Drawable resource ids, one per grid cell, in the order of the border array.
		 */
		int [] drawList;
		
		public BorderAdapter(Context c,int [] drawableList){
			context=c;
			drawList=drawableList;
			
		}				
		@Override
		public int getCount() {
			return drawList.length;
		}
		@Override
		public Object getItem(int position) {
			// No item object is exposed; the click listeners work from the position alone.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						
			// A new cell is inflated on every call; convertView is not used.
			LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=layoutInflater.inflate(R.layout.jigsaw_item_menu, null);
			ImageView adapterImage=(ImageView)view.findViewById(R.id.item_image);
			
			// The thumbnail goes in the background, so the check icon, set as the image, is drawn
			// on top of it.
			adapterImage.setBackgroundResource(drawList[position]);
			if(position==choosePosition){
				adapterImage.setImageResource(R.drawable.lx_2_choose_icon);
			}					
			return view;
		}		
	}
	
	/**
	 * 自定义Adapter-背景
	 */
	public class MyAdapter extends BaseAdapter{
		//外界传进来的到上下文
		Context context;
		/**
		 * Asset file paths, opened through AssetManager in getView.
		 */
		String [] drawList;
		
		public MyAdapter(Context c,String [] drawableList){
			context=c;
			drawList=drawableList;
			
		}				
		@Override
		public int getCount() {
			return drawList.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						
			LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=layoutInflater.inflate(R.layout.jigsaw_item_menu, null);
			ImageView adapterImage=(ImageView)view.findViewById(R.id.item_image);
			
			Drawable d=null;
				
			// If the asset cannot be opened or decoded, the exception is dropped and d stays null,
			// so the cell has no background but can still show the check icon.
			try {
				AssetManager am=getResources().getAssets();
				InputStream is=am.open(drawList[position]);
				d=Drawable.createFromStream(is, null);	
				is.close();
			} catch (Exception e) {
			}  			
			adapterImage.setBackgroundDrawable(d);
			if(position==choosePosition){
				adapterImage.setImageResource(R.drawable.lx_2_choose_icon);
			}					
			return view;
		}		
	}
	
}
