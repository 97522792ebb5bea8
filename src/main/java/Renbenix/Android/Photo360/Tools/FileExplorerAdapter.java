/*
 * Binds file-explorer rows: obtain builds the adapter with a fixed row layout and maps each
 * entry's "name" value to the row's name TextView.
 */
package Renbenix.Android.Photo360.Tools;

import Renbenix.Android.Photo360.R;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class FileExplorerAdapter extends AbsCommonAdapter {

	public static final int LAYOUT = R.layout.list_file_explorer_item;
	public static final String NAME = "name";
	public static final String PATH = "path";

	public static final String[] FROM = {NAME};
	public static final int[] TO = { R.id.list_file_explorer_item_name };

	public FileExplorerAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	protected void adaptiveData2View(Object data, String text, View view) {
		// Any bound target other than a TextView throws the exception that obtainException builds
		// for that view and data.
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		} else {
			throw obtainException(view, data);
		}
	}

	public static FileExplorerAdapter obtain(Context context,
			List<? extends Map<String, ?>> data) {
		return new FileExplorerAdapter(context, data,
				LAYOUT, FROM, TO);
	}

}
