/*
 * Shows a horizontally scrolling row of item views, built either one at a time through addItem or
 * all at once from a MyAdapter. All items live in one inner horizontal LinearLayout that init
 * creates in every constructor. setAdapter clears that row, asks the adapter for one view per list
 * entry and gives each view the current click listener. setOnItemClickListener also applies its
 * listener to views already present, so the two may be called in either order. Each adapter view
 * carries its position as its tag, which the nested listener classes turn back into an index
 * before calling onItemClick or onItemLongClick.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyGallery extends HorizontalScrollView {

    private Context context;
    private OnItemClickListener myItemClickListener;

    // Horizontal container holding the item views
    private LinearLayout myLayout;

    private MyAdapter adapter;

    /**
     * WRAP_CONTENT until setWH is called; addItem reads these values each time it adds a view.
     */
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public MyGallery(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Sets the layout size used for items added afterwards.
     *
     * @param width  item width
     * @param height item height
     */
    public void setWH(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    /**
     * Hides both scroll bars.
     */
    public void hideBar() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
    }

    /**
     * A HorizontalScrollView takes a single direct child, so every item goes into this one
     * LinearLayout instead of the scroll view itself.
     */
    private void init() {
        myLayout = new LinearLayout(context);
        myLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(myLayout);
    }

    public void addItem(View v) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        myLayout.addView(v, params);
    }

    public View getItem(int position) {
        return myLayout.getChildAt(position);
    }

    /**
     * Reads the adapter's textList, so it needs setAdapter first. setAdapter calls getView once
     * per position in ascending order, so for a fresh adapter entry i is the text view of item i.
     */
    public TextView getChildText(int position) {
        return adapter.textList.get(position);
    }

    // Replaces all items with the views built by the adapter
    public void setAdapter(MyAdapter adapter) {
        this.adapter = adapter;
        if (myLayout.getChildCount() > 0) {
            myLayout.removeAllViews();
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i);
            // Uses whichever listener is set at this moment; if none is set yet,
            // setOnItemClickListener later attaches one to these views.
            v.setOnClickListener(this.myItemClickListener);
            addItem(v);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.myItemClickListener = listener;

        int count = myLayout.getChildCount();
        // Apply the listener to items already present
        if (count > 0) {
            for (int n = 0; n < count; n++) {
                View v = myLayout.getChildAt(n);
                v.setOnClickListener(listener);
            }
        }
    }

    public MyAdapter getAdapter() {
        return adapter;
    }


    /**
     * Builds the item views from a list of maps holding "name" and optional "drawable".
     */
    public static class MyAdapter {
        /**
         * Filled in getView with one text view and one background button per built item, in the
         * order the views are built.
         */
        public List<TextView> textList = new ArrayList<TextView>();

        public List<Button> backList = new ArrayList<Button>();
        private ArrayList<HashMap<String, Object>> list;

        int textIndex;

        int layoutIndex;

        /**
         * layoutIndex is the layout resource inflated for each item, and textIndex is the id of
         * the TextView inside it that shows the name.
         */
        public MyAdapter(ArrayList<HashMap<String, Object>> list, Context context, int layoutIndex, int textIndex) {
            super();
            this.list = list;
            this.context = context;

            this.layoutIndex = layoutIndex;
            this.textIndex = textIndex;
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

        public View getView(int position) {
            final HashMap<String, Object> map = list.get(position);

            // Inflated with no parent, so the layout params that addItem gives decide the item
            // size.
            View v = LayoutInflater.from(context).inflate(layoutIndex, null);

            TextView tv = (TextView) v.findViewById(textIndex);

            // Every map must hold a "name" entry; its toString gives the label.
            tv.setText(map.get("name").toString());

            textList.add(tv);

            // The optional "drawable" entry is a drawable resource id stored as an Integer, and it
            // is drawn above the label.
            if (map.get("drawable") != null) {
                Drawable draw = context.getResources().getDrawable(((Integer) map.get("drawable")).intValue());
                tv.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
                tv.setCompoundDrawablePadding(-13);
            }
            // The item layout is searched for a view with id effectBg, and the result is kept in
            // backList.
            Button back = (Button) v.findViewById(R.id.effectBg);
            backList.add(back);

            // The position is kept in the tag so click listeners can recover it
            v.setTag(position);

            return v;
        }

        private Context context;

    }

    public static abstract class OnItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag set in getView is an Integer, so for item 3 the tag text is "3" and parsing
            // yields position 3.
            int position = Integer.parseInt(v.getTag().toString());
            onItemClick(position);
        }

        public abstract void onItemClick(int position);

    }

    public static abstract class OnItemLongClickListener implements OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            int position = Integer.parseInt(v.getTag().toString());
            onItemLongClick(position);
            // Returning true marks the long click as handled, so no ordinary click follows it.
            return true;
        }

        public abstract void onItemLongClick(int position);

    }

}
