/*
 * Shows a grid of aspect-ratio choices and returns the tapped one to the caller. menu_name_array
 * and menu_drawable_array are parallel by index. getMenuAdapter builds the cells from the
 * drawables, and the click listener returns the name and index at the tapped position with result
 * code 1. The cancel button returns code 2 with no data.
 */
package Renbenix.Android.Photo360;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseScaleActivity extends Activity {

	GridView menuGrid;
	TextView showTop;
	Button cancelChoose;

	/**
	 * Index 7 is "free", and the last entry is an empty label paired with a transparent drawable,
	 * giving a blank ninth cell. Example: tapping the fourth cell returns "3:4" with resultNumber
	 * 3.
	 */
	final String[] menu_name_array = { "1:1", "2:3", "3:2", "3:4", "4:3", "9:16", "16:9", "free", ""};
	final int[] menu_drawable_array = { R.drawable.pt_choose_1for1, R.drawable.pt_choose_2for3, R.drawable.pt_choose_3for2,
			R.drawable.pt_choose_3for4, R.drawable.pt_choose_4for3, R.drawable.pt_choose_9for16,
			R.drawable.pt_choose_16for9, R.drawable.pt_choose_free, R.drawable.transparent };
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as window features cannot be requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//无状态栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);////强制为竖屏												
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.lx_2_photo360_bg));
		setContentView(R.layout.gridview_activity);	
		
		init();
	}

	public void init(){
		
		menuGrid=(GridView)findViewById(R.id.gridview);
		menuGrid.setAdapter(getMenuAdapter(menu_drawable_array));
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int number,
					long id) {
				Intent intent=new Intent(ChooseScaleActivity.this,PhotoshopActivity.class);				
				intent.putExtra("result", menu_name_array[number]);
				intent.putExtra("resultNumber", number);
				setResult(1, intent);
				finish();
				
			}
		});  	
		
		cancelChoose=(Button)findViewById(R.id.cancelGrid);
		cancelChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 2 with null data marks a cancel, distinct from the selection code 1.
				setResult(2, null);
				finish();
			}
		});
		
	}
	
	private ListAdapter getMenuAdapter(int[] menuImageArray) {  
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();  
		for (int i = 0; i < menuImageArray.length; i++) {  
			HashMap<String, Object> map = new HashMap<String, Object>();    
			// SimpleAdapter binds an Integer value to an ImageView as an image resource id.
			map.put("itemImage", menuImageArray[i]);   
			data.add(map);  
		}  
		return new SimpleAdapter(this, data,    
				R.layout.jigsaw_item_menu,  
				new String[] {"itemImage"},  
				new int[] {R.id.item_image});   
	}  	
	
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
