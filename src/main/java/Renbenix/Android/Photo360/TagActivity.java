/*
 * Edits the tags of one image, named by the "imageName" intent extra. initAdapter loads every
 * known tag from TMediaDB as the grid's list, and loads the image's current tags into both
 * choiceTag and oldTag; grid taps and the add button then change only choiceTag. The confirm
 * button compares the two lists, deleting dropped tags and inserting new ones through
 * GTools.mImageTagDB. The delete button removes the chosen tags from the tag database outright.
 * The activity and its MyAdapter share one stringList object, so a change made through either name
 * shows in the grid after notifyDataSetChanged.
 */
package Renbenix.Android.Photo360;

import Renbenix.Android.Photo360.Data.TImageTagDB;
import Renbenix.Android.Photo360.Data.TMediaDB;
import Renbenix.Android.Photo360.Tools.GLog;
import Renbenix.Android.Photo360.Tools.GTools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TagActivity extends Activity {

	TMediaDB tdb;

	private MyAdapter newAdapter;// 产生自定义的适配器adapter
	private GridView tagGrid;// 标签栏
	private EditText setTag;// 编辑框，用于在标签栏内添加标签

	Button addTag;// 添加标签按钮
	Button delTag;// 删除标签按钮
	Button tag_true;// 退出标签设计并保存按钮
	Button tag_return;// 退出标签设计不保存按钮

	public List<String> stringList;// 存储标签栏内的所有标签
	public List<String> choiceTag;// 当前图片选中的标签
	public List<String> oldTag;// 当前图片原有的标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐去标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 隐去状态栏

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 固定屏幕为竖屏

		getWindow().setBackgroundDrawableResource(R.drawable.lx_2_photo360_bg);

		setContentView(R.layout.tag_set);

		init();
	}

	public void init() {

		// Both lists must exist before initAdapter runs, because QueryTag fills them.
		choiceTag = new ArrayList<String>();
		oldTag = new ArrayList<String>();

		setTag = ((EditText) findViewById(R.id.setTag));

		// initAdapter must come before initGrid, which hands newAdapter to the grid.
		initAdapter();
		initGrid();

		tag_true = (Button) this.findViewById(R.id.tag_true);
		tag_true.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < oldTag.size(); i++) {
					GLog.i("oldTag:" + oldTag.get(i));
				}
				for (int i = 0; i < choiceTag.size(); i++) {
					GLog.i("choiceTag:" + choiceTag.get(i));
				}
				// Deletes before inserting. For example, with oldTag {a, b} and choiceTag {b, c},
				// a is deleted, c is inserted and b is left alone.
				delImageTag();
				makeImageTag();
				finish();
			}
		});

		tag_return = (Button) this.findViewById(R.id.tag_return);
		tag_return.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		setTag = ((EditText) findViewById(R.id.setTag));
		addTag = ((Button) findViewById(R.id.addTag));
		addTag.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tag = setTag.getText().toString();
				// Empty input and a tag already chosen are skipped.
				if (!"".equals(tag) && !choiceTag.contains(tag)) {
					choiceTag.add(tag);
					// newAdapter.stringList is the same list as stringList, so the new tag appears
					// in the grid already chosen.
					newAdapter.stringList.add(tag);
					setTag.setText("");
					newAdapter.notifyDataSetChanged();
				}
			}
		});

		delTag = ((Button) findViewById(R.id.delTag));
		delTag.setOnClickListener(new OnClickListener() {// 当点击删除按钮时。。。
					public void onClick(View v) {
						int i;
						for (int j = 0; j < choiceTag.size(); j++) {
							// The one-argument deleteItem gets only the tag, with no file name,
							// unlike the call in delImageTag.
							GTools.mImageTagDB.deleteItem(choiceTag.get(j));

							for (i = 0; i < stringList.size(); i++) {
								if (stringList.get(i).equals(choiceTag.get(j))) {
									// i-- makes the loop recheck the index whose element shifted
									// down after the removal, so back-to-back duplicates are all
									// removed.
									stringList.remove(i--);
									newAdapter.notifyDataSetChanged();
								}
							}
							GLog.e(choiceTag.get(j) + "~~~~~~~~~~~~~~~~~~~~~~~~~~~"
									+ choiceTag.size());
						}
						// Empties choiceTag, so nothing stays chosen once its tags are gone.
						choiceTag.removeAll(choiceTag);
					}
				});
	}

	public void initGrid() {
		tagGrid = (GridView) findViewById(R.id.tagGrid);
		tagGrid.setAdapter(newAdapter);
		tagGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int number, long id) {
				// A tap chooses the tag, a second tap takes it back.
				if (choiceTag.remove(stringList.get(number))) {
					view.setBackgroundResource(0);
				} else {
					choiceTag.add(stringList.get(number));
					view.setBackgroundResource(R.drawable.tempclick);
				}

			}

		});
	}

	/**
	 * Returns all known tags and, as a side effect, appends the image's current tags to both
	 * choiceTag and oldTag.
	 */
	public List<String> QueryTag() {

		List<String> allTags = new ArrayList<String>();

		Cursor c = tdb.QueryTagDB_ImageGroup();// 从数据库中提取所有已有的标签
		if (c != null) {
			if (c.moveToFirst()) {
				for (int i = 0; i < c.getCount(); i++) {
					allTags.add(c.getString(c.getColumnIndex(TImageTagDB.ImageTagCol.TAG)));
					c.moveToNext();
				}
			}
			c.close();
		}

		// If the extra is missing, the exception is printed and the query below runs with the
		// empty name.
		String filename = "";
		try {
			filename = getIntent().getExtras().getString("imageName");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Cursor c2 = tdb.QueryTag(filename);// 从数据库中提取当前图片已有的标签
		if (c2 != null) {
			if (c2.moveToFirst()) {
				GLog.e("count:" + c2.getCount());
				for (int i = 0; i < c2.getCount(); i++) {
					String temp = c2.getString(c2.getColumnIndex(TImageTagDB.ImageTagCol.TAG));
					GLog.e("look temp:" + temp);
					choiceTag.add(temp);
					oldTag.add(temp);
					c2.moveToNext();
				}
			}
			c2.close();
		}
		return allTags;
	}

	public void initAdapter() {
		stringList = new ArrayList<String>();
		// tdb must exist before QueryTag uses it; the empty list made on the line above is
		// replaced by QueryTag's result.
		tdb=new TMediaDB(this);
		stringList = QueryTag();

		newAdapter = new MyAdapter(this, stringList);

	}

	public void makeImageTag() {// 本函数用于在离开标签界面时，将新添加到当前图片的标签加入到数据库中

		String fileName = "";
		try {
			fileName = getIntent().getExtras().getString("imageName");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only tags not already in oldTag are inserted, so tags kept from before are not written
		// twice.
		for (int i = 0; i < choiceTag.size(); i++) {
			boolean add = true;
			String tag = choiceTag.get(i);

			for (int j = 0; j < oldTag.size(); j++) {
				if (oldTag.get(j).equals(tag)) {
					add = false;
				}
			}

			if (add) {
				// The thumb names let the tag album build its cover on the main screen.
				GTools.mImageTagDB.insertItem(fileName, GTools.getThumbFileFromOrgFileName(fileName),
						GTools.getP360ThumbFileFromOrgFileName(fileName), tag);
			}
		}
	}

	public void delImageTag() {
		String fileName = "";
		try {
			fileName = getIntent().getExtras().getString("imageName");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each old tag missing from choiceTag has only its link to this file deleted.
		for (int i = 0; i < oldTag.size(); i++) {
			boolean del = true;
			String tag = oldTag.get(i);

			for (int j = 0; j < choiceTag.size(); j++) {
				if (choiceTag.get(j).equals(tag)) {
					GLog.e("not del:" + choiceTag.size());
					del = false;// 不删除
				}
			}

			if (del) {
				GTools.mImageTagDB.deleteItem(fileName, tag);
			}
		}
	}

	/**
	 * Inflates a fresh view on every getView call and never reuses convertView; a cell is
	 * highlighted when its text is in choiceTag.
	 */
	public class MyAdapter extends BaseAdapter {

		Context context;
		List<String> stringList;
		List<View> views;
		List<TextView> texts;

		public MyAdapter(Context context, List<String> stringList) {
			this.context = context;
			this.stringList = stringList;
			views = new ArrayList<View>();
			texts = new ArrayList<TextView>();
		}

		@Override
		public int getCount() {
			return stringList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.tag_item_menu, null);
			TextView adapterText = (TextView) view.findViewById(R.id.item_text);
			adapterText.setText(stringList.get(position));

			for (int j = 0; j < choiceTag.size(); j++) {
				if (adapterText.getText().toString().equals(choiceTag.get(j))) {
					view.setBackgroundResource(R.drawable.tempclick);
				}
			}

			// texts and views track the built cells. When the list size is position + 1, the last
			// entry is replaced; otherwise the view is appended. For example, a first pass over
			// positions 0, 1 and 2 appends three entries, and a repeat call for 2 replaces the
			// third.
			if (texts.size() == position + 1) {
				texts.set(position, adapterText);
				views.set(position, view);
			} else {
				texts.add(adapterText);
				views.add(view);
			}

			GLog.e("texts's size:" + texts.size());
			GLog.e("texts:" + position + "--" + texts.get(position).getText());

			return view;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call, so the analytics agent sees each session start and end.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
