/*
 * Feeds the platform list in showBind: one row per WebSite constant in declaration order, each
 * tagged with its constant for the click listener. A row is white with the unbind label when
 * ShareInfoUtil holds a token record for the site, and grey with the bind label otherwise. The
 * check runs on every getView, so notifyDataSetChanged after clearing redraws the state.
 */
package us.dormelia.android.share.bind;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import us.dormelia.android.share.bind.Bind.WebSite;
import us.dormelia.android.share.util.GetIndexUtil;
import us.dormelia.android.share.util.ShareInfoUtil;

public class BindAdapter extends BaseAdapter{
	private Context mContext;
	private WebSite[] mArray=WebSite.values();
	private GetIndexUtil mGetIndex;
	public BindAdapter(Context context){
		this.mContext=context;
		mGetIndex=GetIndexUtil.getInstance(mContext);
	}
	@Override
	public int getCount() {
		return mArray.length;
	}

	@Override
	public Object getItem(int index) {
		return mArray[index];
	}

	@Override
	public long getItemId(int index) {
		// All rows share id 0; callers go by position or by the view tag.
		return 0;
	}

	@Override
	public View getView(int index, View v, ViewGroup parent) {
		if(v==null)
		{
			LayoutInflater flater=LayoutInflater.from(mContext);
			v=flater.inflate(mGetIndex.getLayoutIndex("share_listview"), null);
		}
		TextView webSitetv=(TextView)v.findViewById(mGetIndex.getIdIndex("share_website"));
		TextView isBindtv=(TextView)v.findViewById(mGetIndex.getIdIndex("share_isbind"));
		webSitetv.setText(mGetIndex.getStringIndex(mArray[index].getName()));
		// Recycled rows are re-tagged and recoloured on each call, so no state carries over
		// between positions.
		v.setTag(mArray[index]);
		if(ShareInfoUtil.getShareInfo(mContext).getWebSite(mArray[index])!=null){
			isBindtv.setText(mGetIndex.getStringIndex("share_quitbind"));
			webSitetv.setTextColor(Color.WHITE);
			isBindtv.setTextColor(Color.WHITE);
		}
		else
		{
			webSitetv.setTextColor(Color.GRAY);
			isBindtv.setTextColor(Color.GRAY);
			isBindtv.setText(mGetIndex.getStringIndex("share_bindname"));
		}	
		return v;
	}

}
