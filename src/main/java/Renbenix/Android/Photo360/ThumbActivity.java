/*
 * Lists the pictures of one album in a grid, chosen by the album type, bucket id, tag name and
 * folder given in the intent and sorted by the saved sort type. The list is kept in
 * GTools.mAlbumThumbsInfo, which the viewer also reads, and mirrored row by row in mThumbList, so
 * index i in both means the same file; each removal goes through removeItem to keep that true. In
 * multi-select mode clicks tick rows, and copy, move, delete and rotate act on the ticked rows;
 * otherwise a click opens the viewer, adds to the collage pick or returns the file to another app.
 * Thumbs are loaded on a worker thread and handed to the UI thread through mHandler.
 */
package Renbenix.Android.Photo360;

import Renbenix.Android.Photo360.Data.DataAdapter;
import Renbenix.Android.Photo360.Data.DataApplication;
import Renbenix.Android.Photo360.Data.TAlbumThumbsInfo;
import Renbenix.Android.Photo360.Data.TMediaDB;
import Renbenix.Android.Photo360.Tools.GTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures of one album, opened from the main screen. Its list is GTools.mAlbumThumbsInfo,
 * which the viewer reads by index; a click opens the viewer, adds to the collage pick, or answers
 * another app's pick.
 */
public class ThumbActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Same value as the viewer's key, since LoadThumbs serves both screens.
	 */
	private static final String KEY_IMG = "img";
	/**
	 * Boolean tick of a row; every row gets false when built, so the casts to Boolean below never
	 * meet null.
	 */
	private static final String KEY_CHECKED = "checked";
	// ThumbsSortType values offered by the sort dialog, in the order of its items
	private static final int[] SORT_TYPES = { TAlbumThumbsInfo.emSortTypeName, TAlbumThumbsInfo.emSortTypeTime, TAlbumThumbsInfo.emSortTypeTimeDesc };

	private List<Map<String, Object>> mThumbList = new ArrayList<Map<String, Object>>();
	private DataAdapter.ThumbsGridAdapter mThumbsAdapter;
	private TMediaDB mMediaDB;
	private DataApplication myApplication;
	private Handler mHandler;
	/**
	 * True while the grid shows check boxes and the multi-select bars.
	 */
	private boolean mMultSelect = false;
	private View mMultSelectDialog;
	private View mToolsMultBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.thumb);

		myApplication = (DataApplication) getApplication();
		mMediaDB = new TMediaDB(this);
		// Made on the UI thread, so the runnables LoadThumbs posts to it run there too.
		mHandler = new Handler();

		Intent intent = getIntent();
		((TextView) findViewById(R.id.ltv_albumtitle)).setText(intent.getStringExtra(DataAdapter._Key_Intent_AlbumName));
		// Each time this screen opens it replaces the list the viewer reads by index.
		GTools.mAlbumThumbsInfo = new TAlbumThumbsInfo(this);
		GTools.mAlbumThumbsInfo.RefreshData(intent.getIntExtra(DataAdapter._Key_Intent_AlbumType, DataAdapter.enumAlbumFolder),
				intent.getLongExtra(DataAdapter._Key_Intent_AlbumBucketID, -1),
				intent.getStringExtra(DataAdapter._Key_Intent_AlbumTagName),
				intent.getStringExtra(DataAdapter._Key_Intent_AlbumFolder));
		GTools.mAlbumThumbsInfo.Sort(GTools.mSetting.getThumbsSortType());

		mThumbsAdapter = new DataAdapter.ThumbsGridAdapter(this, new String[] { KEY_IMG, KEY_CHECKED }, mThumbList, GTools.mAlbumThumbsInfo);
		GridView thumbGrid = (GridView) findViewById(R.id.gridview);
		thumbGrid.setAdapter(mThumbsAdapter);
		thumbGrid.setOnItemClickListener(this);

		mMultSelectDialog = findViewById(R.id.ltvMultSelectDialog);
		mToolsMultBar = findViewById(R.id.ltvToolsMultBar);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ltv_btnimg_mult:
					setMultSelect(!mMultSelect);
					break;
				case R.id.ltvBtnSelect_All:
				case R.id.ltvBtnSelect_Inv:
					for (Map<String, Object> item : mThumbList)
						item.put(KEY_CHECKED, v.getId() == R.id.ltvBtnSelect_All || !(Boolean) item.get(KEY_CHECKED));
					mThumbsAdapter.notifyDataSetChanged();
					break;
				case R.id.ltvBtnSelect_Cancel:
					setMultSelect(false);
					break;
				case R.id.thumb_copy:
				case R.id.thumb_move:
					Intent intent = new Intent(ThumbActivity.this, PicPathActivity.class);
					// The index extra is -1; the ticked rows are what onActivityResult copies or
					// moves.
					intent.putExtra(DataAdapter._Key_Intent_CopyMoveToPath_ImgIndex, -1);
					// The request code alone tells onActivityResult whether to copy or to move.
					startActivityForResult(intent, v.getId() == R.id.thumb_copy ? DataAdapter._RequestCode_CopyToPath : DataAdapter._RequestCode_MoveToPath);
					break;
				case R.id.thumb_delete:
					new AlertDialog.Builder(ThumbActivity.this)
						.setTitle(GTools.loadString(ThumbActivity.this, R.string.tips))
						.setMessage(GTools.loadString(ThumbActivity.this, R.string.want_delect))
						.setPositiveButton(GTools.loadString(ThumbActivity.this, R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Walks from the end because removeItem shifts later rows down:
								// deleting rows 1 and 3 of 0..4 removes row 3 first, so row 1
								// still names the same picture.
								for (int i = mThumbList.size() - 1; i >= 0; i--) {
									if ((Boolean) mThumbList.get(i).get(KEY_CHECKED) && new File(GTools.mAlbumThumbsInfo.getFileName(i)).delete()) {
										// Read before removeItem, while index i still names this
										// file.
										new File(GTools.getP360CoverFile(GTools.mAlbumThumbsInfo.getFileName(i))).delete();
										removeItem(i);
									}
								}
								myApplication.mNeedRefreshMain = true;
								mThumbsAdapter.notifyDataSetChanged();
							}
						})
						.setNegativeButton(GTools.loadString(ThumbActivity.this, R.string.cancel), null).show();
					break;
				case R.id.thumb_rotate:
					for (int i = 0; i < mThumbList.size(); i++) {
						if ((Boolean) mThumbList.get(i).get(KEY_CHECKED)) {
							RotateImage(GTools.mAlbumThumbsInfo.getFileName(i));
							// RotateImage dropped the cached thumb, so the row's image is fetched
							// again on the UI thread.
							mThumbList.get(i).put(KEY_IMG, mMediaDB.getP360ThumbFileWithOrgImageFile(GTools.mAlbumThumbsInfo.getFileName(i)));
						}
					}
					myApplication.mNeedRefreshMain = true;
					mThumbsAdapter.notifyDataSetChanged();
					break;
				}
			}
		};
		int[] buttons = { R.id.ltv_btnimg_mult, R.id.ltvBtnSelect_All, R.id.ltvBtnSelect_Inv, R.id.ltvBtnSelect_Cancel,
				R.id.thumb_copy, R.id.thumb_move, R.id.thumb_delete, R.id.thumb_rotate };
		for (int id : buttons)
			findViewById(id).setOnClickListener(listener);

		RefreshThumbs();
	}

	/**
	 * Turns the file 90 degrees clockwise in place; its cached thumbs and its folder's cover are
	 * dropped so they are made again. The viewer does the same.
	 */
	public static void RotateImage(String strFile) {
		GTools.mGPictureJNI.RotateImageFile(strFile, 90, 0, strFile);
		new File(GTools.getP360ThumbFileFromOrgFileName(strFile)).delete();
		new File(GTools.getThumbFileFromOrgFileName(strFile)).delete();
		new File(GTools.getP360CoverFile(strFile)).delete();
	}

	/** One row per picture of GTools.mAlbumThumbsInfo; the thumbs are loaded on a worker. */
	private void RefreshThumbs() {
		// Rows are rebuilt from the shared list, so all ticks are lost on each refresh.
		mThumbList.clear();
		final List<String> files = new ArrayList<String>();
		for (int i = 0; i < GTools.mAlbumThumbsInfo.getCount(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(KEY_IMG, null);
			item.put(KEY_CHECKED, false);
			mThumbList.add(item);
			files.add(GTools.mAlbumThumbsInfo.getFileName(i));
		}
		// Notified now so the grid shows empty cells while the worker fills them in.
		mThumbsAdapter.notifyDataSetChanged();
		LoadThumbs(mMediaDB, mHandler, mThumbList, files, mThumbsAdapter);
	}

	/**
	 * Puts each file's grid thumb into the row of the same index under "img", loaded on a worker;
	 * the adapter shows each as it comes.
	 */
	static void LoadThumbs(final TMediaDB db, final Handler handler, List<Map<String, Object>> rows,
			final List<String> files, final BaseAdapter adapter) {
		// The worker walks a copy, so a refresh that clears rows on the UI thread does not change
		// which maps it fills; an older worker then fills maps no longer in the list. rows[i] must
		// belong to files[i].
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(rows);
		new Thread() {
			public void run() {
				for (int i = 0; i < items.size(); i++) {
					final Map<String, Object> item = items.get(i);
					// Loaded off the UI thread; only the map update and the notify are posted
					// back.
					final Bitmap bmp = db.getP360ThumbFileWithOrgImageFile(files.get(i));
					handler.post(new Runnable() {
						public void run() {
							// Runs on the handler's thread, so the maps the adapter reads change
							// only there.
							item.put(KEY_IMG, bmp);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

	private void removeItem(int index) {
		// Both lists drop the same index so they stay aligned.
		mThumbList.remove(index);
		GTools.mAlbumThumbsInfo.remove(index);
	}

	private void setMultSelect(boolean bMult) {
		// Ticks are cleared both on entering and on leaving the mode.
		mMultSelect = bMult;
		for (Map<String, Object> item : mThumbList)
			item.put(KEY_CHECKED, false);
		mThumbsAdapter.setCheckBoxVisible(bMult);
		mMultSelectDialog.setVisibility(bMult ? View.VISIBLE : View.GONE);
		mToolsMultBar.setVisibility(bMult ? View.VISIBLE : View.GONE);
		mThumbsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String strFile = GTools.mAlbumThumbsInfo.getFileName(position);
		// Checked in this order: multi-select first, then a pick for another app, then the collage
		// pick, else the viewer.
		if (mMultSelect) {
			Map<String, Object> item = mThumbList.get(position);
			item.put(KEY_CHECKED, !(Boolean) item.get(KEY_CHECKED));
			mThumbsAdapter.notifyDataSetChanged();
		} else if (myApplication.isThird) {
			// Hands the file back as a file: Uri to the app that asked for a picture.
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(strFile))));
			finish();
		} else if (myApplication.isJigsaw) {
			myApplication.jigsawName.add(strFile);
			// The grid thumb is read on the UI thread and kept beside the name at the same index.
			myApplication.jigsawBack.add(mMediaDB.getP360ThumbFileWithOrgImageFile(strFile));
			Toast.makeText(this, String.format(getResources().getString(R.string.choosed), myApplication.jigsawName.size()), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, PicViewGalleryActivity.class);
			intent.putExtra(DataAdapter._Key_Intent_SelectImageID, position);
			// The grid position is also the viewer's index, since both read
			// GTools.mAlbumThumbsInfo.
			startActivityForResult(intent, DataAdapter._RequestCode_Thumb2PicView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code from the viewer leads to a refresh.
		if (requestCode == DataAdapter._RequestCode_Thumb2PicView) {
			// The viewer may have deleted, renamed, rotated or added pictures.
			RefreshThumbs();
		} else if ((requestCode == DataAdapter._RequestCode_CopyToPath || requestCode == DataAdapter._RequestCode_MoveToPath) && resultCode == 1) {
			// The picked path is joined directly with the file name, so it must end with "/".
			String strPath = data.getStringExtra(DataAdapter._Key_Intent_CopyMoveToPath_Path);
			// Walks from the end for the same reason as delete: a move removes row i and shifts
			// later rows.
			for (int i = mThumbList.size() - 1; i >= 0; i--) {
				if (!(Boolean) mThumbList.get(i).get(KEY_CHECKED))
					continue;
				File src = new File(GTools.mAlbumThumbsInfo.getFileName(i));
				File dst = new File(strPath + src.getName());
				// A file of that name is never overwritten.
				if (dst.exists())
					continue;
				// A copy keeps the row; a move removes it only when renameTo succeeds, and also
				// drops the cover of the folder it left.
				if (requestCode == DataAdapter._RequestCode_CopyToPath)
					CopyFile(src, dst);
				else if (src.renameTo(dst)) {
					new File(GTools.getP360CoverFile(src.getPath())).delete();
					removeItem(i);
				}
			}
			myApplication.mNeedRefreshMain = true;
			// Leaves multi-select mode and clears all ticks.
			setMultSelect(false);
		}
	}

	/**
	 * Copies through an 8 KB buffer until read returns -1 at the end of the file; an I/O error is
	 * only printed.
	 */
	private static void CopyFile(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the sort dialog instead of a menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			String[] items = { GTools.loadString(this, R.string.name_up), GTools.loadString(this, R.string.time_up), GTools.loadString(this, R.string.time_down) };
			new AlertDialog.Builder(this)
				.setTitle(GTools.loadString(this, R.string.sequencing))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the item's position, so the items must stay in SORT_TYPES
						// order; the choice is saved before the list is sorted and the rows are
						// rebuilt.
						GTools.mSetting.setThumbsSortType(SORT_TYPES[which]);
						GTools.mAlbumThumbsInfo.Sort(SORT_TYPES[which]);
						RefreshThumbs();
					}
				}).show();
			// Returning true marks the key as handled.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
