/*
 * Shows a horizontally scrolling strip of item views held in one LinearLayout, which the
 * constructors create. setAdapter clears the strip and adds one view per list entry through
 * MyAdapter.getView, which tags each view with its position. OnItemClickListener later parses that
 * tag back into a position for onItemClick. The listener can be set before or after the adapter:
 * setAdapter attaches the stored listener, and setOnItemClickListener re-attaches it to existing
 * children. setWH must come before items are added, because addItem reads the size when it adds.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.Tools.GLog;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeBottom extends HorizontalScrollView {
	private MyAdapter adapter;
	private OnItemClickListener myItemClickListener;
	private LinearLayout myLayout;
	/**
	 * Size given to each child as it is added; children already added keep the size they got.
	 */
	private int itemWidth=LayoutParams.WRAP_CONTENT;
	private int itemHeight=LayoutParams.WRAP_CONTENT;
	private Context context;
	public ThemeBottom(Context context) {
		super(context);
		this.context=context;
		init();
	}

	public ThemeBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public ThemeBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	public void setWH(int itemWidth,int itemHeight){
		this.itemWidth=itemWidth;
		this.itemHeight=itemHeight;
	}
	public void hideBar(){
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}
	private void init() {
		myLayout = new LinearLayout(context);
		myLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(myLayout);
	}

	public void addItem(View v) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, itemHeight);
		myLayout.addView(v, params);
	}

	public View getItem(int index) {
		return myLayout.getChildAt(index);
	}

	public void setAdapter(MyAdapter adapter) {
		this.adapter = adapter;
		if (myLayout.getChildCount() > 0) {
			myLayout.removeAllViews();
		}
		// Each child gets the current listener, which is still null if setOnItemClickListener has
		// not been called yet.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i);
			v.setOnClickListener(myItemClickListener);
			addItem(v);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		myItemClickListener = listener;

		int count = myLayout.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				myLayout.getChildAt(i).setOnClickListener(listener);
			}
		}

	}


	public MyAdapter getAdapter() {
		return adapter;
	}

	public static abstract class OnItemClickListener implements
			View.OnClickListener {

		public abstract void onItemClick(int position, View v);

		@Override
		public void onClick(View v) {
			// Relies on the tag set by MyAdapter.getView; a view with no tag, or a non-numeric
			// tag, makes this throw.
			int index = Integer.parseInt(v.getTag().toString());
			onItemClick(index, v);

		}

	}
	public static abstract class OnItemLongClickListener implements
	View.OnLongClickListener{

	public abstract void onItemLongClick(int position);

	@Override
	public boolean onLongClick(View v) {
		int index = Integer.parseInt(v.getTag().toString());
		onItemLongClick(index);
		return true;
	}
	}

	public static class MyAdapter {

		private ArrayList<HashMap<String, Object>> list;
		private Context context;
		/**
		 * Layout resource inflated for each item, and the id of the ImageView inside it that
		 * receives the background.
		 */
		int layoutIndex;
		int imageIndex;
		/**
		 * Holds each ImageView returned by getView, in call order; this class never clears it, so
		 * its size counts all earlier getView calls on this adapter.
		 */
		public List<ImageView> images=new ArrayList<ImageView>();

		public MyAdapter(ArrayList<HashMap<String, Object>> list,
				Context context, int layoutIndex, int imageIndex) {

			this.list = list;
			this.context = context;
			this.layoutIndex = layoutIndex;
			this.imageIndex = imageIndex;
		}

		public int getCount() {
			return list.size();
		}

		public HashMap<String, Object> getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// 对指定子选项进行设置
		public View getView(int position) {

			HashMap<String, Object> map = list.get(position);
			View v = LayoutInflater.from(context).inflate(layoutIndex, null);
			ImageView image = (ImageView) v.findViewById(imageIndex);
			int currentPosition=0;
			// A non-Integer value here is logged and 0 is kept.
			if (map.get("currentPosition") != null) {
				try {
				currentPosition=(Integer)map.get("currentPosition");
				} catch (Exception e) {
					GLog.e(e.getMessage());
				}
			}
			// The value is an asset path; if opening or decoding fails, the error is printed and
			// the item has no background.
			if (map.get("drawable") != null) {
				try {
					AssetManager am = context.getResources().getAssets();
			        InputStream is = am.open((String)map.get("drawable"));
				
			        Drawable drawable = Drawable.createFromStream(is, null);
			        is.close();
			        // items other than the current one are shown dimmed
			        if(images.size()!=currentPosition){
			        // images.size() equals this item's index only when getView runs once per
			        // position, in order, as setAdapter does; with currentPosition 2, the third
			        // call keeps full alpha and the others get 100 of 255.
			        drawable.setAlpha(100);		
			        }
					image.setBackgroundDrawable(drawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			images.add(image);
			v.setTag(position);
			return v;
		}
	}
}
