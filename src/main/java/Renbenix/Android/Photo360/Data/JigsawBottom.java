/*
 * Shows a horizontally scrolling strip of item views, all held in one inner horizontal
 * LinearLayout, and items can be removed one by one. The nested adapter inflates one view per map.
 * Each view shows a Bitmap thumbnail and a button with a delete background, and carries its
 * position as a tag. setAdapter rebuilds the strip and attaches the click listener, and
 * OnItemClickListener parses the tag back into an index.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义一个底部栏类
 * 可以按照效果逐个加入，加入可以指定大小；
 * 删除可以指定某特定一项删除；
 */

public class JigsawBottom extends HorizontalScrollView
{

	/**
	 * setWH only changes items added after the call.
	 */
	private int itemWidth = LayoutParams.WRAP_CONTENT;
    /**
     * LayoutParams.WRAP_CONTENT here is the scroll view's inherited LayoutParams constant, -2.
     */
    private int itemHeight = LayoutParams.WRAP_CONTENT;
    
    private Context context;
 
    private LinearLayout myLayout;
 
    private OnItemClickListener myItemClickListener;
    
    private MyAdapter adapter;
    
    
    public JigsawBottom(Context context)
    {
        super(context);
        this.context = context;
        init();
    }// JigsawBottom
    
    
    
    public JigsawBottom(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }
 
    public JigsawBottom(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
 
    
    public void setWH(int itemWidth, int itemHeight)
    {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }
    
    
    public void hideBar()
    {
        setVerticalScrollBarEnabled(false); 
        setHorizontalScrollBarEnabled(false);
    }
 
    
    /**
     * The scroll view gets this LinearLayout as its single child; addItem, removeItem and getItem
     * all work on its children.
     */
    private void init()
    {
        myLayout = new LinearLayout(context);
        myLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(myLayout);
    }
 
    public void addItem(View view)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        myLayout.addView(view, params);
    }
 
    /**
     * Remaining children keep the position tags set in getView: after removing item 1 of items 0,
     * 1 and 2, the last child still reports index 2, while getItem(1) now returns it.
     */
    public void removeItem(View view)
    {
        myLayout.removeView(view);
        
    }// removeItem
    
    
    /**
     * ViewGroup.getChildAt returns null for an index outside 0..childCount-1.
     */
    public View getItem(int index)
    {
        return myLayout.getChildAt(index);
    }
 
    public void setAdapter(MyAdapter adapter)
    {
        this.adapter = adapter;
        
        // Old items are dropped so the adapter replaces the strip; the adapter's image list is not
        // cleared and gains one more button for each item on every call.
        if(myLayout.getChildCount() >0 )
        {
        	myLayout.removeAllViews();
	    }// if    

	    for(int i=0; i< adapter.getCount(); i++)
	    {
	    	View view = adapter.getView(i);
	    	
	    	// Before any setOnItemClickListener call this attaches null; that method later rebinds
	    	// every child.
	    	view.setOnClickListener(myItemClickListener);
	    	
		    addItem(view);
	    }// for

	}// setAdapter
 
    
    /**
     * Stores the listener for later setAdapter calls and also binds it to every child already in
     * the strip.
     */
    public void setOnItemClickListener(OnItemClickListener itemListener)
    {
        myItemClickListener = itemListener;
        
		int length = myLayout.getChildCount();
		if(length >0)
		{
			for(int i=0; i< length; i++)
			{
				myLayout.getChildAt(i).setOnClickListener(itemListener);
	    	
			}// for
			
	    }// if
	}// setOnItemClickListener
    
    
    public MyAdapter getAdapter()
    {
    	return adapter;
    	
    }// getAdapter
    
    
    /**
     * Turns a click into an item index by parsing the view's tag, set to the position in getView;
     * a missing or non-numeric tag throws here.
     */
    public abstract static class OnItemClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int index = Integer.parseInt(v.getTag().toString());
			
			onItemClick(index,v);
		}// onClick
		
		public abstract void onItemClick(int index,View v);
		
	}// OnItemClickListener
    
    
    /**
     * Same tag lookup for long clicks; returning true consumes the long click, so no normal click
     * follows.
     */
    public abstract static class OnItemLongClickListener implements OnLongClickListener
	{
    	
		@Override
		public boolean onLongClick(View v)
		{
			int index = Integer.parseInt(v.getTag().toString());
			
			onItemLongClick(index);
			
			return true;
		}// onLongClick
		
		public abstract void onItemLongClick(int index);
		
	}// OnItemLongClickListener
	
    
    /**
     * layoutIndex is the item layout resource, and backIndex and drawIndex are the ids of the
     * image view and the button inside it. The "drawable" key holds a Bitmap here, not a resource
     * id.
     */
    public static class MyAdapter
	{
		private ArrayList<HashMap<String,Object>> list;
		private Context context;
		
		int layoutIndex = 0, backIndex = 0, drawIndex = 0;
		
		/**
		 * One button per getView call, in build order, so entry i matches position i only after a
		 * single pass.
		 */
		public List<Button> image = new ArrayList<Button>();
		
		public MyAdapter(ArrayList<HashMap<String,Object>> list, Context context,
							int layoutIndex, int backIndex, int drawIndex)
		{
			this.list = list;
			this.context =context;
			
			this.layoutIndex = layoutIndex;
			this.backIndex = backIndex;
			this.drawIndex = drawIndex;
			
		}// MyAdapter

		
		public int getCount()
		{
			return list.size();
		}// getCount
	
		
		public HashMap<String,Object> getItem(int position)
		{
			return list.get(position);
		}// getItem
		
	
		public long getItemId(int position)
		{
			return position;
		}// getItemId
	
	
		public View getView(int position)
		{
			HashMap<String, Object> map = list.get(position);
			
			View view = LayoutInflater.from(context).inflate(layoutIndex, null);
			
			ImageView iv =(ImageView) view.findViewById(backIndex);
			
			if(map.get("drawable") != null)
			{
				// The value must be a Bitmap, or the cast throws; setImageBitmap shows it as the
				// view's image content.
				iv.setImageBitmap((Bitmap)map.get("drawable"));
				
			}// if

			Button draw = (Button) view.findViewById(drawIndex);
			draw.setBackgroundResource(R.drawable.lx_3_jigsaw_del);
			
			//The draw cannot click
			draw.setClickable(false);
			
			// Not focusable either, so taps and focus go to the item view, whose listener reports
			// the index.
			draw.setFocusable(false);
			
			image.add(draw);
			
			// The tag is the Integer position that the click listeners parse back.
			view.setTag(position);
				
			return view;
			
			
		}// getView
	}// MyAdapter
}// JigsawBottom
