/*
 * Shows a horizontally scrolling strip of item views, all held in one inner horizontal
 * LinearLayout. The nested adapter inflates one view per map, fills its text and image, and tags
 * it with its position. It also records the item's views and a pressed flag in parallel lists.
 * setAdapter rebuilds the strip and attaches the click listener, and OnItemClickListener parses
 * the tag back into the index.
 */
package Renbenix.Android.Photo360.Data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义一个底部栏类
 * 可以按照效果逐个加入，加入可以指定大小；
 */

public class MyBottom extends HorizontalScrollView
{
	/**
	 * -2 is LayoutParams.WRAP_CONTENT; addItem reads these values, so setWH changes only items
	 * added after it.
	 */
	private int itemWidth = -2;
    private int itemHeight = -2;
    
    private Context context;
 
    private LinearLayout myLayout;
 
    private OnItemClickListener myItemClickListener;
    
    private MyAdapter adapter;
    
    
    public MyBottom(Context context)
    {
        super(context);
        this.context = context;
        init();
    }// MyBottom
    
    
    
    public MyBottom(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }
 
    public MyBottom(Context context, AttributeSet attrs, int defStyle)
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
     * The scroll view gets this LinearLayout as its single child; every item is added to it, and
     * getItem indexes its children.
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
     * ViewGroup.getChildAt returns null for an index outside 0..childCount-1.
     */
    public View getItem(int index)
    {
        return myLayout.getChildAt(index);
    }
 
    public void setAdapter(MyAdapter adapter)
    {
        this.adapter = adapter;
        
        // Old items are dropped so a second call replaces the strip; the adapter's image, text and
        // pressed lists are not cleared and grow again on every call.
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
	}
    
    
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
		}
		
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
     * layoutIndex is the item layout resource, and textIndex and imageIndex are view ids inside
     * it. Each map's "name" fills the text view and its "drawable", an Integer resource id, fills
     * the image.
     */
    public static class MyAdapter
	{
		private ArrayList<HashMap<String,Object>> list;
		private Context context;
		
		int layoutIndex = 0, textIndex = 0, imageIndex = 0;
		
		public List<ImageView> image = new ArrayList<ImageView>();
		
		public List<TextView> text = new ArrayList<TextView>();

		/**
		 * One flag per built item, parallel to image and text; getView only appends false, and
		 * nothing in this class changes an entry afterwards.
		 */
		public List<Boolean> pressed = new ArrayList<Boolean>();
		
		public MyAdapter(ArrayList<HashMap<String,Object>> list, Context context,
							int layoutIndex, int textIndex, int imageIndex)
		{
			this.list = list;
			this.context =context;
			
			this.layoutIndex = layoutIndex;
			this.textIndex = textIndex;
			this.imageIndex = imageIndex;
			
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
			
			TextView tv =(TextView) view.findViewById(textIndex);
			
			if(map.get("name") != null)
			{
				tv.setText(map.get("name").toString());
				
			}// if
			
			ImageView iv =(ImageView) view.findViewById(imageIndex);
			
			if(map.get("drawable") != null)
			{
				// setImageResource sets the image content, not the background; a non-Integer value
				// throws ClassCastException.
				iv.setImageResource((Integer)map.get("drawable"));
				
			}// if
			
			image.add(iv);
			
			text.add(tv);
			
			pressed.add(false);
			
			// The tag is the Integer position that the click listeners parse back.
			view.setTag(position);
				
			return view;
			
			
		}// getView
	}// MyAdapter
}// MyBottom
