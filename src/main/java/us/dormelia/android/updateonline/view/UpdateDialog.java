package us.dormelia.android.updateonline.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import us.dormelia.android.updateonline.bean.UpdateReturnBean;
import us.dormelia.android.updateonline.util.GetIndexUtil;

/**
 * Shows what a new version brings. The update button opens its download address, the return
 * button closes the dialog.
 */
public class UpdateDialog extends Dialog {
	private Activity mActivity;
	private TextView mTitleTv;
	private TextView mTableTv;
	private String mPath;

	public UpdateDialog(Activity context) {
		super(context, GetIndexUtil.getInstance(context).getStyleIndex("dialog"));
		mActivity = context;
		final GetIndexUtil gi = GetIndexUtil.getInstance(context);
		setContentView(gi.getLayoutIndex("update_dialog"));
		mTitleTv = (TextView) findViewById(gi.getIdIndex("update_titletv"));
		mTableTv = (TextView) findViewById(gi.getIdIndex("update_table"));
		findViewById(gi.getIdIndex("update_updateb")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mPath)));
				dismiss();
			}
		});
		findViewById(gi.getIdIndex("update_returnb")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Shows the new features as the title and the fixed bugs below them.
	 */
	public void setInfo(UpdateReturnBean urb) {
		mTitleTv.setText(urb.getTitle());
		mTableTv.setText(urb.getContent());
		mPath = urb.getPath();
	}
}
