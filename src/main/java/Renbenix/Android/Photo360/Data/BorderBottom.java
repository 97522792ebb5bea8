/*
 * Shows a horizontally scrolling row of item views built from an adapter whose entries are maps
 * that may name a background drawable. A single horizontal LinearLayout is the scroll view's only
 * child. setAdapter rebuilds that row with one view per entry, and each view carries its position
 * as its tag, which the abstract click listeners parse back into an index. The item click listener
 * may be set before or after the adapter: setAdapter attaches the current one to each new view,
 * and setOnItemClickListener rebinds the existing ones. setWH only affects views added after it.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BorderBottom
	extends HorizontalScrollView
{
	/**
	 * Layout size for each item; it stays wrap content until setWH is called, and addItem reads it
	 * for every view it adds.
	 */
	private int itemWidth = LayoutParams.WRAP_CONTENT;
	private int itemHeight = LayoutParams.WRAP_CONTENT;
	private LinearLayout myLayout;
	private OnItemClickListener myItemClickListener;
	private MyAdapter adapter;
	private Context context;

	public BorderBottom(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public BorderBottom(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public BorderBottom(Context context, AttributeSet attrs, int defStyle)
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
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Every constructor calls this, so the row exists before any addItem or setAdapter call.
	 */
	private void init()
	{
		myLayout = new LinearLayout(context);
		myLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(myLayout);
	}

	public void addItem(View v)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		myLayout.addView(v, params);
	}

	public View getItem(int index)
	{
		return myLayout.getChildAt(index);
	}

	public void setAdapter(MyAdapter adapter)
	{
		this.adapter = adapter;
		// Clears the old row so that entries don't pile up when an adapter is set again; the click
		// listener is attached to each view before it is added.
		if (myLayout.getChildCount() > 0)
		{
			myLayout.removeAllViews();
		}
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View v = adapter.getView(i);
			v.setOnClickListener(myItemClickListener);
			addItem(v);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.myItemClickListener = listener;
		int count = myLayout.getChildCount();
		if (count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				myLayout.getChildAt(i).setOnClickListener(listener);
			}
			return;
		}
	}

	public MyAdapter getAdapter()
	{
		return adapter;
	}

	public static abstract class OnItemLongClickListener
		implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			// MyAdapter.getView sets the tag to an Integer, so toString and then parseInt give
			// back the position; a view without a tag throws on toString.
			int index = Integer.parseInt(v.getTag().toString());
			onItemLongClick(index);
			return true;
		}

		public abstract void onItemLongClick(int index);
	}

	public static abstract class OnItemClickListener
		implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int index = Integer.parseInt(v.getTag().toString());
			onItemClick(index, v);
		}

		public abstract void onItemClick(int index, View view);
	}

	public static class MyAdapter
	{
		public List<ImageView> image = new ArrayList<ImageView>();
		private ArrayList<HashMap<String,Object>> list;
		private Context context;
		int layoutIndex;
		int imageIndex;

		public MyAdapter(ArrayList<HashMap<String,Object>> list, Context context, int layoutIndex, int imageIndex)
		{
			this.list = list;
			this.context = context;
			this.layoutIndex = layoutIndex;
			this.imageIndex = imageIndex;
		}

		public int getCount()
		{
			return list.size();
		}

		public HashMap<String,Object> getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position)
		{
			
			final HashMap<String,Object> map = list.get(position);
			View v = LayoutInflater.from(context).inflate(layoutIndex, null);
			ImageView iv = (ImageView) v.findViewById(imageIndex);
			if (map.get("drawable") != null)
			{
				iv.setBackgroundResource((Integer) map.get("drawable"));
			}

			// Only the first view built by this adapter instance gets the lx_jigsaw_pressed image.
			// The image list grows by one on every getView call, including repeat calls for the
			// same position.
			if (this.image.size() == 0)
			{
				iv.setImageResource(R.drawable.lx_jigsaw_pressed);
			}
			this.image.add(iv);
			v.setTag(position);
			return v;
		}
	}
}
