/*
 * Shows one picture of the shared list GTools.mAlbumThumbsInfo at a time, with a strip of small
 * thumbs below it and buttons that act on the shown file. mIndex is both the shared list's index
 * of the shown picture and the row index in mGalleryList, so each change to the list (rename,
 * delete, rotate, an edit that saves a new file) must keep the two in step and end with ShowImage.
 * Changes that other screens must show set myApplication.mNeedRefreshMain.
 */
package Renbenix.Android.Photo360;

import Renbenix.Android.Photo360.Data.DataAdapter;
import Renbenix.Android.Photo360.Data.DataApplication;
import Renbenix.Android.Photo360.Data.TMediaDB;
import Renbenix.Android.Photo360.Tools.GTools;
import Renbenix.Android.Photo360.Tools.TMyExif;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One picture of GTools.mAlbumThumbsInfo at screen size, opened from the thumbs screen at index
 * _Key_Intent_SelectImageID. A swipe, the arrow buttons or the strip below move to another one.
 */
public class PicViewGalleryActivity extends Activity {

	/**
	 * Must stay "img": ThumbActivity.LoadThumbs writes each loaded thumb under its own key of that
	 * same value, and the strip adapter reads it from these rows.
	 */
	private static final String KEY_IMG = "img";

	/**
	 * Index of the shown picture in GTools.mAlbumThumbsInfo; ShowImage only ever sets it to an
	 * index inside the list.
	 */
	private int mIndex;
	/**
	 * Path of the shown picture, kept so it can be found again by name after the list changes
	 * order.
	 */
	private String mShownFile;
	private ImageView mImageView;
	private Gallery mGallery;
	private List<Map<String, Object>> mGalleryList = new ArrayList<Map<String, Object>>();
	private DataAdapter.PicGalleryAdapter mGalleryAdapter;
	private TMediaDB mMediaDB;
	private DataApplication myApplication;
	private Handler mHandler;
	private GestureDetector mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picture_viewex);

		myApplication = (DataApplication) getApplication();
		mMediaDB = new TMediaDB(this);
		mHandler = new Handler();
		// Falls back to the first picture when the extra is missing.
		mIndex = getIntent().getIntExtra(DataAdapter._Key_Intent_SelectImageID, 0);

		mImageView = (ImageView) findViewById(R.id.image1);
		mGallery = (Gallery) findViewById(R.id.layoutPicGallery);
		mGalleryAdapter = new DataAdapter.PicGalleryAdapter(this, new String[] { KEY_IMG }, mGalleryList);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShowImage(position);
			}
		});

		// The detector only sees the touches passed to onTouchEvent below, that is, those no child
		// view consumes.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A swipe to the left shows the next picture, to the right the previous one.
				ShowImage(e1.getX() > e2.getX() ? mIndex + 1 : mIndex - 1);
				return true;
			}
		});

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Path of the shown picture when the button is pressed; the dialog callbacks below
				// keep using this value.
				final String strFile = GTools.mAlbumThumbsInfo.getFileName(mIndex);
				Intent intent;
				switch (v.getId()) {
				case R.id.Button_next1:
					// Button_next1 steps back and Button_next2 forward; at either end ShowImage
					// ignores the step, so the list does not wrap.
					ShowImage(mIndex - 1);
					break;
				case R.id.Button_next2:
					ShowImage(mIndex + 1);
					break;
				case R.id.picture_rename:
					final EditText edit = new EditText(PicViewGalleryActivity.this);
					edit.setText(new File(strFile).getName());
					new AlertDialog.Builder(PicViewGalleryActivity.this)
						.setTitle(GTools.loadString(PicViewGalleryActivity.this, R.string.rename))
						.setView(edit)
						.setPositiveButton(GTools.loadString(PicViewGalleryActivity.this, R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The new name stays in the picture's own folder, e.g.
								// "/sdcard/DCIM/a.jpg" renamed to "b.jpg" becomes
								// "/sdcard/DCIM/b.jpg"; the typed text is used as it is.
								File dst = new File(GTools.getExtractFilePath(strFile) + edit.getText().toString());
								// Another picture of that name is never overwritten.
								if (!dst.exists() && new File(strFile).renameTo(dst)) {
									// The folder's cover is dropped so it is made again from the
									// renamed files.
									new File(GTools.getP360CoverFile(strFile)).delete();
									GTools.mAlbumThumbsInfo.rename(mIndex, dst.getAbsolutePath());
									myApplication.mNeedRefreshMain = true;
									// Shows the same index again so mShownFile takes the new name.
									ShowImage(mIndex);
								}
							}
						})
						.setNegativeButton(GTools.loadString(PicViewGalleryActivity.this, R.string.cancel), null).show();
					break;
				case R.id.details:
					new AlertDialog.Builder(PicViewGalleryActivity.this)
						.setTitle(GTools.loadString(PicViewGalleryActivity.this, R.string.title_details))
						.setMessage(new TMyExif(PicViewGalleryActivity.this, strFile).getInfoString())
						.setPositiveButton(GTools.loadString(PicViewGalleryActivity.this, R.string.yes), null).show();
					break;
				case R.id.picture_sign:
					// The tag albums on the main screen change with the tags.
					myApplication.mNeedRefreshMain = true;
					intent = new Intent(PicViewGalleryActivity.this, TagActivity.class);
					intent.putExtra("imageName", strFile);
					startActivity(intent);
					break;
				case R.id.picture_del:
					new AlertDialog.Builder(PicViewGalleryActivity.this)
						.setTitle(GTools.loadString(PicViewGalleryActivity.this, R.string.tips))
						.setMessage(GTools.loadString(PicViewGalleryActivity.this, R.string.want_delect))
						.setPositiveButton(GTools.loadString(PicViewGalleryActivity.this, R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Nothing in the lists changes if the file could not be deleted.
								if (new File(strFile).delete()) {
									new File(GTools.getP360CoverFile(strFile)).delete();
									// The picture leaves the shared list and the strip at the same
									// index, keeping the two aligned.
									GTools.mAlbumThumbsInfo.remove(mIndex);
									mGalleryList.remove(mIndex);
									mGalleryAdapter.notifyDataSetChanged();
									myApplication.mNeedRefreshMain = true;
									// Example: deleting index 4 of 5 leaves 4 pictures, so index
									// min(4, 3) = 3, the new last one, is shown; deleting the only
									// picture closes the viewer.
									if (GTools.mAlbumThumbsInfo.getCount() == 0)
										finish();
									else
										ShowImage(Math.min(mIndex, GTools.mAlbumThumbsInfo.getCount() - 1));
								}
							}
						})
						.setNegativeButton(GTools.loadString(PicViewGalleryActivity.this, R.string.cancel), null).show();
					break;
				case R.id.picture_edit:
					intent = new Intent(PicViewGalleryActivity.this, PhotoshopActivity.class);
					intent.putExtra(DataAdapter._Key_Intent_SelectImageFile, strFile);
					// The outcome comes back in onActivityResult under this request code.
					startActivityForResult(intent, DataAdapter._RequestCode_PicView2Photoshop);
					break;
				case R.id.picture_rotate:
					ThumbActivity.RotateImage(strFile);
					myApplication.mNeedRefreshMain = true;
					// RotateImage dropped the cached thumbs, so the strip entry is fetched again
					// for the turned file; this runs on the UI thread.
					mGalleryList.get(mIndex).put(KEY_IMG, mMediaDB.getP360ThumbFileWithOrgImageFile(strFile));
					mGalleryAdapter.notifyDataSetChanged();
					// Reloads the large image of the turned file.
					ShowImage(mIndex);
					break;
				case R.id.picture_share:
					intent = new Intent(PicViewGalleryActivity.this, ShareActivity.class);
					intent.putExtra("imagePath", strFile);
					// Without it ShareActivity deletes the file when it closes.
					intent.putExtra("saved", true);
					startActivity(intent);
					break;
				}
			}
		};
		// All these buttons share the one listener, which tells them apart by view id.
		int[] buttons = { R.id.Button_next1, R.id.Button_next2, R.id.picture_rename, R.id.details, R.id.picture_sign,
				R.id.picture_del, R.id.picture_edit, R.id.picture_rotate, R.id.picture_share };
		for (int id : buttons)
			findViewById(id).setOnClickListener(listener);

		// The strip rows exist before ShowImage selects one of them.
		RefreshGallery();
		ShowImage(mIndex);
	}

	/**
	 * Shows the picture at index and selects it in the strip; an index outside the list does
	 * nothing and leaves mIndex as it was.
	 */
	private void ShowImage(int index) {
		if (index < 0 || index >= GTools.mAlbumThumbsInfo.getCount())
			return;
		mIndex = index;
		mShownFile = GTools.mAlbumThumbsInfo.getFileName(index);
		mImageView.setImageBitmap(mMediaDB.getThumbFileWithOrgImageFile(mShownFile));
		mGallery.setSelection(index);
	}

	/** One strip entry per picture; the small thumbs are loaded on a worker. */
	private void RefreshGallery() {
		// Rows are rebuilt from the shared list, one empty map per picture, so row i and picture i
		// name the same file.
		mGalleryList.clear();
		final List<String> files = new ArrayList<String>();
		for (int i = 0; i < GTools.mAlbumThumbsInfo.getCount(); i++) {
			mGalleryList.add(new HashMap<String, Object>());
			files.add(GTools.mAlbumThumbsInfo.getFileName(i));
		}
		// Notified now so the strip shows its entries empty while the worker fills them in.
		mGalleryAdapter.notifyDataSetChanged();
		// The thumbs arrive later on the UI thread through mHandler.
		ThumbActivity.LoadThumbs(mMediaDB, mHandler, mGalleryList, files, mGalleryAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DataAdapter._RequestCode_PicView2Photoshop && resultCode == RESULT_OK) {
			// A save puts the new picture first in the list, so the shown one is found again by name.
			RefreshGallery();
			// If the name is no longer in the list, mIndex keeps its old value; with several
			// matches the last one wins.
			for (int i = 0; i < GTools.mAlbumThumbsInfo.getCount(); i++) {
				if (GTools.mAlbumThumbsInfo.getFileName(i).equals(mShownFile))
					mIndex = i;
			}
			ShowImage(mIndex);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reaching the activity go only to the fling detector, whose result decides
		// whether the event counts as handled.
		return mGestureDetector.onTouchEvent(event);
	}
}
