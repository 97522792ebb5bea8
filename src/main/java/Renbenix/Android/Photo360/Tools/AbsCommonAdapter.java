package Renbenix.Android.Photo360.Tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * Like SimpleAdapter: each row is a map, and the value under from[i] is shown in the view with
 * id to[i] of the item layout. Subclasses decide how a value goes into its view.
 */
public abstract class AbsCommonAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;

	public AbsCommonAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * The row map itself.
	 */
	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mResource, parent, false);
		}
		Map<String, ?> row = mData.get(position);
		for (int i = 0; i < mTo.length; i++) {
			Object data = row.get(mFrom[i]);
			adaptiveData2View(data, data == null ? "" : data.toString(),
					view.findViewById(mTo[i]));
		}
		return view;
	}

	/**
	 * Puts one value of a row into its view; text is the value as a string ("" for null).
	 */
	protected abstract void adaptiveData2View(Object data, String text, View view);

	protected RuntimeException obtainException(View view, Object data) {
		return new IllegalStateException(view + " cannot be bound to " + data
				+ " by " + getClass().getName());
	}
}
