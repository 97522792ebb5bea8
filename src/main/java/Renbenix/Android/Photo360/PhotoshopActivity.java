/*
 * Full-screen portrait editing screen for one picture, whose path arrives in the launching intent.
 * A worker thread binds the views and listeners in init, then a callback posted to the main thread
 * builds the bottom bar and effect galleries. The static model number records the current tool,
 * and the changeModelN methods swap the visible panels and set it, so most handlers branch on it.
 * Committed edits are saved through SaveImage, and the static currentPosition indexes
 * SaveImage.tempNameList, which undo, redo, cancel and the tools reload from. Effect, toning and
 * acuity renders run on worker threads and report back through handler and callback, while leaving
 * the screen empties the PT360 temp folders and recycles the shared bitmaps.
 */
package Renbenix.Android.Photo360;

import Renbenix.Android.Photo360.Data.EffectBottom;
import Renbenix.Android.Photo360.Data.MyBottom;
import Renbenix.Android.Photo360.Data.MyGallery;
import Renbenix.Android.Photo360.Data.Photo360Model;
import Renbenix.Android.Photo360.Tools.GLog;
import Renbenix.Android.Photo360.Tools.GTools;
import Renbenix.Android.Photo360.Tools.MyAnimation;
import Renbenix.Android.Photo360.Tools.MyView;
import Renbenix.Android.Photo360.Tools.SaveImage;
import Renbenix.Android.Photo360.Tools.TopView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.valrerel.android.bubble.MyBubble;

import mineRio.Android.GPicture.GPictureJNI;

public class PhotoshopActivity extends Activity {

	/**
	 * Slides topLayout in from one own height above over 1000 ms; built in initPop and started by
	 * changeModel5 and changeModel6 when the tool bar appears.
	 */
	AnimationSet animationSet;
	TranslateAnimation downAnimation;

	/**
	 * Panel animations loaded from resources in init: popAnimation goes with showing a panel,
	 * pushAnimation with hiding one, and RtoL and LtoR slide the intensity bar in and out.
	 */
	Animation popAnimation;
	Animation pushAnimation;
	Animation pushAnimation2;
	Animation RtoLAnimation;
	Animation LtoRAnimation;
	Animation showAnim;
	Animation hideAnim;

	/**
	 * Resource ids of the sub-arrays for the effect category picked last, parsed from its gallery
	 * map in setEffectMyGallery and passed to initMyGallery to rebuild the sub-effect strip.
	 */
	public int subDrawableTemp;
	public int subNameTemp;
	public int subParamsTemp;
	int position = 0;
	public int visibleModel;

	public ProgressBar myProgress;
	/**
	 * Current tool, shared and static: 0 base view, 1 entering edit, 3 rotate, 4 whole-image
	 * effect, 5 crop, 7 edit menu, 8 frame, 10 toning, 11 acuity, 13 texture, plus the
	 * Photo360Model constants for partial and alpha-blended effects. changeModel6 turns 6 into 4,
	 * while leaving a partial effect sets 6 directly.
	 */
	public static int model;

	/**
	 * Horizontal fling thresholds read by onFling: the finger must travel more than 60 px along x
	 * at over 50 px per second.
	 */
	public final static int SWIPE_MIN_DISTANCE = 60;
	public final static int SWIPE_MAX_OFF_PATH = 260;
	public final static int SWIPE_THRESHOLD_VELOCITY = 50;
	/**
	 * Index of the highlighted item in the frames or textures strip; set on click and moved by one
	 * per fling, kept within 0 to count minus 1.
	 */
	public int currentIndex;
	RelativeLayout activityBottom;

	/**
	 * True once a texture category (frame gallery entries 1 and 2) is chosen, so frames-strip
	 * clicks call TextureImage with texturePaths instead of frameImage.
	 */
	boolean isTexture;

	private GridView menuGrid;
	/**
	 * Native loader used by the first crop, which reads the original file rather than the shown
	 * bitmap.
	 */
	private GPictureJNI gPicture;

	private Button partEffect;
	int x;
	int startX;

	/**
	 * Sets up the window before setContentView, since requestWindowFeature must come before any
	 * content is added, then loads on a worker thread behind a cancelable spinner. The galleries
	 * are built only after init returns, in the callback posted to the main-thread handler,
	 * because initBottom and setEffectMyGallery use the views and listeners init binds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The temp folders under PT360 live on external storage, so the screen closes without it.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			finish();
		} else {
			getWindow().setBackgroundDrawableResource(R.drawable.lx_3_bg);
			setContentView(R.layout.compile);
			// Both sizes are 10 px under the display, e.g. a 480x800 display gives 470x790; later
			// layout heights scale screenHeight by n/480.
			screenWidth = getWindowManager().getDefaultDisplay().getWidth() - 10;
			screenHeight = getWindowManager().getDefaultDisplay().getHeight() - 10;
			// A fresh screen starts at the first history entry in base mode; both fields are
			// static and would otherwise keep the last session's values.
			currentPosition = 0;
			model = 0;
			// getPath fills path and savePath, which init hands to setPath.
			getPath();
			canClick = true;

			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.load_image));
			progressDialog.setCancelable(true);
			progressDialog.setProgress(0);
			progressDialog.show();

			final Handler handler = new Handler();
			final Runnable callback = new Runnable() {
				public void run() {
					initBottom(R.array.bottom_text, R.array.bottom_drawable);
					setEffectMyGallery(R.array.effect_style,
							R.array.effect_params, R.array.effect_drawable,
							R.array.effect_style_name,
							R.array.effect_params_name,
							R.array.effect_drawable_name);

					progressDialog.dismiss();
					mv.invalidate();
				}
			};

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// Exceptions from init are only printed and the callback is posted anyway,
						// so gallery setup and the spinner dismissal run in either case.
						init();
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.post(callback);
				}
			};

			thread.start();
		}
	}

	/**
	 * Reads the caller's picture path from the intent extra. savePath keeps that original path
	 * after path moves on to history entries, for the first crop and for Save; without extras
	 * getExtras returns null and the lookup throws.
	 */
	public void getPath() {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		path = bundle.getString("_Key_Intent_SelectImageFile");
		savePath = path;

		Log.e("path:", path);
	}

	/**
	 * Runs on onCreate's worker thread: binds the view, fits the picture and hooks up the buttons,
	 * seek bars and touch handlers, ending with initPop. adjust receives MyView.disposeMap and a
	 * box of screenWidth by 380/480 of screenHeight, e.g. 790 gives 625.
	 */
	public void init() {
		mv = (MyView) findViewById(R.id.myview);
		mv.setPath(path);
		mv.setScreen(screenWidth, screenHeight);

		// The calls below read MyView.disposeMap right after setPath and setScreen, so their order
		// matters.
		mv.NeedRotate(MyView.disposeMap);
		mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 380 / 480);
		mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
		bottom = (MyBottom) findViewById(R.id.bottom);
		editScroll = (MyBottom) findViewById(R.id.editScroll);
		activityBottom = (RelativeLayout) findViewById(R.id.activityBottom);
		editTemp = (RelativeLayout) findViewById(R.id.tempEdit);
		effectsMyGallery = (EffectBottom) findViewById(R.id.myGallery);
		tempEffect = (RelativeLayout) findViewById(R.id.tempEffect);
		intensity = (RelativeLayout) findViewById(R.id.intensity);
		alphaSeekbar = (SeekBar) findViewById(R.id.seekbar);
		popButton = (Button) findViewById(R.id.popButton);
		pushButton = (Button) findViewById(R.id.pushButton);
		effectButton = (TextView) findViewById(R.id.effectButton);

		showAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		showAnim.setDuration(500);
		showAnim.setFillAfter(true);

		hideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		hideAnim.setDuration(500);
		hideAnim.setFillAfter(true);

		effectMyGallery = (MyGallery) findViewById(R.id.effectMyGallery);
		cropScroll = (ScrollView) findViewById(R.id.cropScroll);
		rotateScroll = (ScrollView) findViewById(R.id.rotateScroll);
		frameMyGallery = (MyGallery) findViewById(R.id.frameMyGallery);
		framesMyGallery = (EffectBottom) findViewById(R.id.framesMyGallery);

		popAnimation = AnimationUtils
				.loadAnimation(this, R.anim.popanimation);
		pushAnimation = AnimationUtils.loadAnimation(this,
				R.anim.pushanimation);
		pushAnimation2 = AnimationUtils.loadAnimation(this,
				R.anim.pushanimation2);
		RtoLAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rtolanimation);
		LtoRAnimation = AnimationUtils.loadAnimation(this,
				R.anim.ltoranimation);

		// setFillBefore applies each animation's first frame before it starts, so a panel does not
		// flash at its final place.
		popAnimation.setFillBefore(true);
		pushAnimation.setFillBefore(true);
		pushAnimation2.setFillBefore(true);
		RtoLAnimation.setFillBefore(true);
		LtoRAnimation.setFillBefore(true);

		// Empty until an effect category or tool sets them; s_style + s_params forms both the
		// render request and the key of SaveImage.effectMap.
		s_style = new String();
		s_params = new String();
		proRelative = (RelativeLayout) findViewById(R.id.proRelative);
		// The pop button slides the intensity bar in and hides itself; the push button reverses
		// that.
		popButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intensity.setAnimation(RtoLAnimation);
				RtoLAnimation.start();
				intensity.setVisibility(View.VISIBLE);
				popButton.setVisibility(View.INVISIBLE);
			}
		});
		pushButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intensity.setAnimation(LtoRAnimation);
				LtoRAnimation.start();
				intensity.setVisibility(View.INVISIBLE);
				popButton.setVisibility(View.VISIBLE);
			}
		});
		// Alpha of the effect overlay: progress 0 to 100 maps to 0 to 255, e.g. 50 gives 12750 /
		// 100 = 127. Only user drags count, so setProgress(100) from disposeEffect leaves
		// MyView.alpha as it is.
		alphaSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (fromUser) {
							effectButton.setText(new StringBuilder().append(
									progress).append("%"));
							MyView.alpha = (255 * progress) / 100;
							mv.invalidate();
						}
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}
				});

		topView = (RelativeLayout) findViewById(R.id.topView);
		choose = (Button) findViewById(R.id.choose);
		redo = (ImageView) findViewById(R.id.redo);
		undo = (ImageView) findViewById(R.id.undo);
		save = (Button) findViewById(R.id.save);
		saveSpinner = (LinearLayout) findViewById(R.id.saveSpinner);
		spinnerSave = (Button) findViewById(R.id.spinnerSave);
		spinnerShare = (Button) findViewById(R.id.spinnerShare);
		spinnerCancel = (Button) findViewById(R.id.spinnerCancel);
		// On finger-up the result is set for the gallery screen and the static state shared with
		// MyView and SaveImage is torn down before finish, since those static fields outlive this
		// activity. Returning false lets the button's own touch handling still see each event.
		choose.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					choose.setTextColor(Color.WHITE);
					choose.setBackgroundResource(R.drawable.lx_3_share_button_pressed);
					break;
				case MotionEvent.ACTION_UP:
					choose.setTextColor(getResources().getColor(R.color.lx_3_color));
					choose.setBackgroundResource(R.drawable.transparent);

					Intent intent = new Intent();
					intent.setClass(PhotoshopActivity.this,
							PicViewGalleryActivity.class);
					PhotoshopActivity.this
							.setResult(Activity.RESULT_OK, intent);

					File tempDir = new File(Environment.getExternalStorageDirectory()
							+ "/PT360/.temp/");
					delTempFile(tempDir);
					SaveImage.effectMap.clear();

					File effectTempDir = new File(Environment.getExternalStorageDirectory()
							+ "/PT360/.effectTemp");
					delTempFile(effectTempDir);

					// Recycling and nulling both bitmaps frees their pixel memory at once; the
					// checks skip bitmaps already gone.
					if (null != MyView.disposeMap && !MyView.disposeMap.isRecycled()) {
						MyView.disposeMap.recycle();
						MyView.disposeMap = null;
					}

					if (null != MyView.disposeTemp
							&& !MyView.disposeTemp.isRecycled()) {
						MyView.disposeTemp.recycle();
						MyView.disposeTemp = null;
					}

					System.gc();

					MyView.scale = 0;
					MyView.effect = false;
					SaveImage.isOval = false;
					isToning = false;
					finish();
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Opens the save, share and cancel spinner only while it is hidden; each spinner button
		// closes it again and restores the save button's style.
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (View.INVISIBLE == saveSpinner.getVisibility()) {
					save.setTextColor(Color.WHITE);
					save.setBackgroundResource(R.drawable.lx_3_share_button_pressed);
					saveSpinner.setVisibility(View.VISIBLE);
				}

			}
		});
		// Undo steps one entry back in SaveImage.tempNameList and reloads it, fitted between the
		// top and bottom bars; at position 0 nothing happens. changeDo then updates the arrow
		// images.
		undo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPosition > 0) {
					currentPosition--;

					Log.e("tempName's size:" + SaveImage.tempNameList.size(),
							"currentPosition:" + currentPosition + "");

					mv.setPath(SaveImage.tempNameList.get(currentPosition));
					mv.adjust(MyView.disposeMap, screenWidth,
							screenHeight - topView.getHeight()
									- bottom.getHeight());
					mv.middle(MyView.disposeMap.getWidth(),
							MyView.disposeMap.getHeight());
					mv.invalidate();

					Log.e("the name:", SaveImage.tempNameList
							.get(currentPosition));
					changeDo();
				}

			}
		});

		// Redo moves forward only while a later entry exists, e.g. with 3 entries it stops at
		// position 2; the null check covers a null list.
		redo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (null != SaveImage.tempNameList
						&& ((currentPosition + 1) < SaveImage.tempNameList.size())) {
					currentPosition++;

					Log.e("tempName's size:" + SaveImage.tempNameList.size(),
							"currentPosition:" + currentPosition + "");

					mv.setPath(SaveImage.tempNameList.get(currentPosition));
					mv.adjust(MyView.disposeMap, screenWidth,
							screenHeight - topView.getHeight()
									- bottom.getHeight());
					mv.middle(MyView.disposeMap.getWidth(),
							MyView.disposeMap.getHeight());
					mv.invalidate();

					Log.e("the name:", SaveImage.tempNameList
							.get(currentPosition));
					changeDo();

				}

			}
		});

		// Share saves the shown bitmap as a TEMP entry and then hands the last entry of
		// tempNameList to ShareActivity, so it depends on that save having added the entry.
		spinnerShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				save.setTextColor(getResources().getColor(R.color.lx_3_color));
				save.setBackgroundResource(R.drawable.transparent);
				saveSpinner.setVisibility(View.INVISIBLE);
				try {
					saver.saveing(mv.path, MyView.disposeMap, SaveImage.TEMP);
				} catch (IOException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(PhotoshopActivity.this,
						ShareActivity.class);
				intent.putExtra("imagePath",
						SaveImage.tempNameList.get(SaveImage.tempNameList
								.size() - 1));
				startActivity(intent);
			}
		});

		// Save writes MyView.disposeMap to savePath in PATH mode, then update broadcasts a
		// media-mounted intent so the saved picture is rescanned.
		spinnerSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				save.setTextColor(getResources().getColor(R.color.lx_3_color));
				save.setBackgroundResource(R.drawable.transparent);
				saveSpinner.setVisibility(View.INVISIBLE);

				try {
					saver.saveing(savePath, MyView.disposeMap, SaveImage.PATH);
				} catch (IOException e) {
					e.printStackTrace();
				}
				update();

			}
		});

		spinnerCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				save.setTextColor(getResources().getColor(R.color.lx_3_color));
				save.setBackgroundResource(R.drawable.transparent);
				saveSpinner.setVisibility(View.INVISIBLE);
			}
		});

		// Created here so the crop commit in initPop can load the original file for the first
		// crop.
		gPicture = new GPictureJNI();

		initPop();
	}

	/**
	 * Builds the three-item bottom bar from two parallel arrays, labels and drawable names,
	 * resolving each name with getIdentifier, which gives 0 when nothing matches. Index 0 opens
	 * editing, 1 effects and 2 frames; each first calls mv.clear and puts that item's label into
	 * centerText.
	 */
	public void initBottom(int nameIndex, int drawableIndex) {
		String[] styleNames = getResources().getStringArray(nameIndex);
		String[] styleDrawables = getResources()
				.getStringArray(drawableIndex);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		// The arrays are read in parallel, so the drawable array needs at least as many entries as
		// the labels.
		for (int i = 0; i < styleNames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", styleNames[i]);
			map.put("drawable", getResources().getIdentifier(styleDrawables[i],
					"drawable", getPackageName()));
			list.add(map);
		}

		final MyBottom.MyAdapter adapter = new MyBottom.MyAdapter(list,
				this, R.layout.bottom_item, R.id.bottom_text,
				R.id.bottom_image);
		bottom.setOnItemClickListener(new MyBottom.OnItemClickListener() {
			@Override
			public void onItemClick(int index, View v) {
				switch (index) {
				case 0:
					mv.clear();
					disposeEdit();
					centerText.setText(getResources().getStringArray(
							R.array.bottom_text)[0]);
					break;

				case 1:
					mv.clear();
					centerText.setText(getResources().getStringArray(
							R.array.bottom_text)[1]);
					disposeEffect();
					break;
				case 2:
					mv.clear();
					disposeFrame();
					centerText.setText(getResources().getStringArray(
							R.array.bottom_text)[2]);
					break;
				}
			}
		});
		bottom.hideBar();
		bottom.scrollTo(0, 0);
		bottom.setAdapter(adapter);
		bottom.setVisibility(View.VISIBLE);

		Log.e("bottom's visible", bottom.getVisibility() + "");

	}

	/**
	 * Builds the strip of four tools handled by disposePrune, disposeRotate, disposeToning and
	 * disposeAcutance, with toggle state in adapter.pressed. A click flips its own flag, clears
	 * the others and swaps icons and text colours to match; after the listener is set, item 0 is
	 * drawn pressed.
	 */
	public void initEditScroll(int nameIndex, int drawableIndex) {
		String[] styleNames = getResources().getStringArray(nameIndex);
		String[] styleDrawables = getResources()
				.getStringArray(drawableIndex);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < styleNames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", styleNames[i]);
			map.put("drawable", getResources().getIdentifier(styleDrawables[i],
					"drawable", getPackageName()));
			list.add(map);
		}

		final MyBottom.MyAdapter adapter = new MyBottom.MyAdapter(list,
				this, R.layout.edit_item, R.id.edit_text, R.id.edit_image);
		editScroll.setOnItemClickListener(new MyBottom.OnItemClickListener() {
			public void onItemClick(final int index, View v) {
				switch (index) {
				case 0:
					// A crop click while model is already 5 is ignored, so the frame is not
					// rebuilt; otherwise path is pinned to the shown history entry, which reset
					// returns to.
					if (model != 5) {
						path = SaveImage.tempNameList.get(currentPosition);
						adapter.pressed.set(index,
								!adapter.pressed.get(index));
						for (int i = 0; i < adapter.getCount(); i++) {
							if (i != index) {
								adapter.pressed.set(i, false);
								editScroll.getItem(i).setBackgroundResource(R.drawable.transparent);
								adapter.text.get(index).setTextColor(getResources().getColor(R.color.lx_3_color));
							}
						}
						if (adapter.pressed.get(index)) {
							editScroll.getItem(index).setBackgroundResource(
									R.drawable.lx_3_button_pressed);
							adapter.image.get(index).setImageResource(
									R.drawable.lx_3_edit_prune_pressed);
							adapter.text.get(index).setTextColor(Color.WHITE);
							adapter.image.get(1).setImageResource(
									R.drawable.lx_3_edit_rotate);
							adapter.text.get(1).setTextColor(getResources().getColor(R.color.lx_3_color));
							adapter.image.get(2).setImageResource(
									R.drawable.lx_3_edit_toning);
							adapter.text.get(2).setTextColor(getResources().getColor(R.color.lx_3_color));
							adapter.image.get(3).setImageResource(
									R.drawable.lx_3_edit_acutance);
							adapter.text.get(3).setTextColor(getResources().getColor(R.color.lx_3_color));
						} else {
							editScroll.getItem(index).setBackgroundResource(
									R.drawable.transparent);
							adapter.image.get(index).setImageResource(
									R.drawable.lx_3_edit_prune);
							adapter.text.get(index).setTextColor(getResources().getColor(R.color.lx_3_color));
						}

						disposePrune();
					}
					break;
				case 1:
					adapter.pressed.set(index,
							!adapter.pressed.get(index));
					for (int i = 0; i < adapter.getCount(); i++) {
						if (i != index) {
							adapter.pressed.set(i, false);
							editScroll.getItem(i).setBackgroundResource(
									R.drawable.transparent);
							adapter.text.get(index).setTextColor(getResources().getColor(R.color.lx_3_color));
						}
					}
					if (adapter.pressed.get(index)) {
						editScroll.getItem(index).setBackgroundResource(
								R.drawable.lx_3_button_pressed);
						adapter.image.get(index).setImageResource(
								R.drawable.lx_3_edit_rotate_pressed);
						adapter.text.get(index).setTextColor(Color.WHITE);
						adapter.image.get(0).setImageResource(
								R.drawable.lx_3_edit_prune);
						adapter.text.get(0).setTextColor(getResources().getColor(R.color.lx_3_color));
						adapter.image.get(2).setImageResource(
								R.drawable.lx_3_edit_toning);
						adapter.text.get(2).setTextColor(getResources().getColor(R.color.lx_3_color));
						adapter.image.get(3).setImageResource(
								R.drawable.lx_3_edit_acutance);
						adapter.text.get(3).setTextColor(getResources().getColor(R.color.lx_3_color));
					} else {
						editScroll.getItem(index).setBackgroundResource(
								R.drawable.transparent);
						adapter.image.get(index).setImageResource(
								R.drawable.lx_3_edit_rotate);
						adapter.text.get(index).setTextColor(getResources().getColor(R.color.lx_3_color));
					}
					// Rotation works in a box of 300/480 of the screen height, e.g. 790 gives 493,
					// leaving room for the panels below.
					mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);
					mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
					disposeRotate();
					break;
				case 2:
					adapter.pressed.set(index,
							!adapter.pressed.get(index));
					for (int i = 0; i < adapter.getCount(); i++) {
						if (i != index) {
							adapter.pressed.set(i, false);
							editScroll.getItem(i).setBackgroundResource(
									R.drawable.transparent);
							adapter.text.get(index).setTextColor(getResources().getColor(R.color.lx_3_color));
						}
					}
					if (adapter.pressed.get(index)) {
						editScroll.getItem(index).setBackgroundResource(
								R.drawable.lx_3_button_pressed);
						adapter.image.get(index).setImageResource(
								R.drawable.lx_3_edit_toning_pressed);
						adapter.text.get(index).setTextColor(Color.WHITE);
						adapter.image.get(0).setImageResource(
								R.drawable.lx_3_edit_prune);
						adapter.text.get(0).setTextColor(getResources().getColor(R.color.lx_3_color));
						adapter.image.get(1).setImageResource(
								R.drawable.lx_3_edit_rotate);
						adapter.text.get(1).setTextColor(getResources().getColor(R.color.lx_3_color));
						adapter.image.get(3).setImageResource(
								R.drawable.lx_3_edit_acutance);
						adapter.text.get(3).setTextColor(getResources().getColor(R.color.lx_3_color));
					} else {
						editScroll.getItem(index).setBackgroundResource(
								R.drawable.transparent);
						adapter.image.get(index).setImageResource(
								R.drawable.lx_3_edit_toning);
						adapter.text.get(index).setTextColor(getResources().getColor(R.color.lx_3_color));
					}
					// a turn or mirror not yet committed is dropped, as cancel drops it, so the
					// picture matches the history entry the tool reads
					mv.setPath(SaveImage.tempNameList.get(currentPosition));
					mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);
					mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
					disposeToning();
					break;
				case 3:
					adapter.pressed.set(index,
							!adapter.pressed.get(index));
					for (int i = 0; i < adapter.getCount(); i++) {
						if (i != index) {
							adapter.pressed.set(i, false);
							editScroll.getItem(i).setBackgroundResource(
									R.drawable.transparent);
							adapter.text.get(index).setTextColor(getResources().getColor(R.color.top_color));
						}
					}
					if (adapter.pressed.get(index)) {
						editScroll.getItem(index).setBackgroundResource(
								R.drawable.lx_3_button_pressed);
						adapter.image.get(index).setImageResource(
								R.drawable.lx_3_edit_acutance_pressed);
						adapter.text.get(index).setTextColor(Color.WHITE);
						adapter.image.get(0).setImageResource(
								R.drawable.lx_3_edit_prune);
						adapter.text.get(0).setTextColor(getResources().getColor(R.color.lx_3_color));
						adapter.image.get(2).setImageResource(
								R.drawable.lx_3_edit_toning);
						adapter.text.get(2).setTextColor(getResources().getColor(R.color.lx_3_color));
						adapter.image.get(1).setImageResource(
								R.drawable.lx_3_edit_rotate);
						adapter.text.get(1).setTextColor(getResources().getColor(R.color.lx_3_color));
					} else {
						editScroll.getItem(index).setBackgroundResource(
								R.drawable.transparent);
						adapter.image.get(index).setImageResource(
								R.drawable.lx_3_edit_acutance);
						adapter.text.get(index).setTextColor(getResources().getColor(R.color.lx_3_color));
					}
					mv.setPath(SaveImage.tempNameList.get(currentPosition));
					mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);
					mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
					disposeAcutance();
					break;
				}
			}
		});
		editScroll.hideBar();
		editScroll.scrollTo(0, 0);
		editScroll.setAdapter(adapter);
		// Item 0 is marked pressed without a click because disposeEdit enters crop mode right
		// after building this strip.
		adapter.pressed.set(0, !adapter.pressed.get(0));
		editScroll.getItem(0).setBackgroundResource(R.drawable.lx_3_button_pressed);
		adapter.image.get(0).setImageResource(R.drawable.lx_3_edit_prune_pressed);
		adapter.text.get(0).setTextColor(Color.WHITE);
	}

	/**
	 * Enters the edit tools. model 1 is set first because changeModel5, called last, checks model
	 * == 1 to swap the top and bottom bars for topLayout before it sets 5; path is pinned to the
	 * shown history entry, and the effect and frame strips are hidden so only the edit panel
	 * shows.
	 */
	public void disposeEdit() {
		model = 1;

		mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);
		mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
		path = SaveImage.tempNameList.get(currentPosition);
		if (View.VISIBLE == effectMyGallery.getVisibility()) {
			effectMyGallery.setVisibility(View.INVISIBLE);
		}
		effectMyGallery.clearAnimation();
		if (View.VISIBLE == frameMyGallery.getVisibility()) {
			frameMyGallery.setVisibility(View.INVISIBLE);
		}

		frameMyGallery.clearAnimation();

		initEditScroll(
				R.array.editScroll_text, R.array.editScroll_drawable);
		editScroll.setVisibility(View.VISIBLE);

		activityBottom.setBackgroundResource(R.drawable.transparent);
		editTemp.setVisibility(View.VISIBLE);

		cropScroll.setAnimation(popAnimation);
		popAnimation.start();
		cropScroll.setVisibility(View.VISIBLE);
		changeModel5();
	}

	/**
	 * Gates clicks on the effect categories; disposeEffect and disposeFrame set it.
	 */
	boolean canEffectClick;

	/**
	 * Opens the effect panels only while the category strip is hidden, so a second tap does
	 * nothing. It highlights the first category, loads the enhance sub-strip, and prepares the
	 * shown history entry with readyImage on a worker thread behind a spinner.
	 */
	public void disposeEffect() {
		if (effectMyGallery.getVisibility() == View.INVISIBLE) {
			canEffectClick = true;
			currentEffects = 0;
			for (int i = 0; i < effectMyGallery.getAdapter().backList.size(); i++) {
				if (i == 0) {
					effectMyGallery.getAdapter().backList
							.get(0)
							.setBackgroundResource(
									R.drawable.lx_3_effect_text_pressed);
				} else {
					effectMyGallery.getAdapter().backList.get(i)
							.setBackgroundResource(R.drawable.lx_3_effect_text);
				}
			}
			effectMyGallery.setVisibility(View.VISIBLE);

			initMyGallery(R.array.enhance_style, R.array.enhance_params,
					R.array.enhance_drawable);

			effectsMyGallery.setVisibility(View.VISIBLE);

			effectMyGallery.setAnimation(popAnimation);
			effectsMyGallery.setAnimation(popAnimation);
			popButton.setAnimation(popAnimation);
			popButton.setVisibility(View.VISIBLE);
			popAnimation.start();

			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.load_image));
			progressDialog.show();
			final Handler handler = new Handler();
			final Runnable callback = new Runnable() {
				public void run() {
					progressDialog.dismiss();

					mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);
					mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
					mv.postInvalidate();
				}
			};
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// s_style starts as the first effect_params entry, matching the first
						// category highlighted above.
						s_style = getResources().getStringArray(R.array.effect_params)[0];
						path = SaveImage.tempNameList.get(currentPosition);
						mv.readyImage(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.post(callback);
				}
			};
			thread.start();
			// Done once per effect session: MyView.effect stays true until changeModel0,
			// partEffect or leaving the screen clears it, and intensity restarts at 100%.
			if (!MyView.effect) {
				mv.setTempImage(SaveImage.tempNameList.get(currentPosition));
				MyView.effect = true;

				alphaSeekbar.setProgress(100);
				effectButton.setText("100%");
			}
			// A session already in model 4 keeps it; otherwise 6 is set so changeModel6 hides the
			// bars and turns it into 4.
			if (model != 4) {
				model = 6;
				changeModel6();
			}
		}
	}

	/**
	 * Opens the frame panels when hidden, preselecting the first frame category: frameParamList
	 * gets one parameter array per entry of that category's named array, in strip order. model
	 * becomes 8 on every call and the picture is refitted to the 300/480 box.
	 */
	public void disposeFrame() {
		if (frameMyGallery.getVisibility() == View.INVISIBLE) {
			MyView.myScale = MyView.initScale;
			mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
			setFrameMyGallery(R.array.frame_style, R.array.frame_style_name,
					R.array.frame_params_name, R.array.frame_drawable_name);
			canEffectClick = true;
			frameMyGallery.getAdapter().backList.get(0)
					.setBackgroundResource(R.drawable.lx_3_effect_text_pressed);
			frameMyGallery.setVisibility(View.VISIBLE);
			setFramesMyGallery(R.array.classics_style,
					R.array.frame_classics, R.array.classics_drawable);
			framesMyGallery.setVisibility(View.VISIBLE);
			frameMyGallery.setAnimation(popAnimation);
			framesMyGallery.setAnimation(popAnimation);
			popAnimation.start();
			isTexture = false;
			Resources res = getResources();
			String[] subClassParams = res.getStringArray(R.array.frame_params_name);
			int frameInt = res.getIdentifier(subClassParams[0], "array", getPackageName());
			String[] tempFrame = res.getStringArray(frameInt);
			frameParamList = new ArrayList<String[]>();
			for (int i = 0; i < tempFrame.length; i++) {
				int intSingle = res.getIdentifier(tempFrame[i], "array", getPackageName());
				frameParamList.add(res.getStringArray(intSingle));
			}
			framesMyGallery.hideBar();
			framesMyGallery.scrollTo(0, 0);
			changeModel6();
		}
		model = 8;
		mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);
		mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
		mv.invalidate();
	}

	/**
	 * Builds the effect category strip from six parallel arrays: each category's label, its style
	 * string, and getIdentifier ids of the arrays holding its sub-effect names, parameters and
	 * drawables. A click highlights the item, sets s_style, takes the first sub-parameter as
	 * s_params and rebuilds the sub-strip.
	 */
	public void setEffectMyGallery(int namesIndex, int paramsIndex,
			int drawableIndex, int subClassNameIndex,
			int subClassParamsIndex, int subClassDrawableIndex) {

		String[] namesString = getResources().getStringArray(namesIndex);
		String[] paramsString = getResources().getStringArray(paramsIndex);
		String[] subClassName = getResources().getStringArray(subClassNameIndex);
		String[] subClassParams = getResources().getStringArray(subClassParamsIndex);
		String[] subClassDrawable = getResources().getStringArray(subClassDrawableIndex);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();

		for (int i = 0; i < namesString.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", namesString[i]);
			map.put("params",paramsString[i]);
			map.put("subName", getResources().getIdentifier(subClassName[i], "array", getPackageName()));
			map.put("subParams", getResources().getIdentifier(subClassParams[i], "array", getPackageName()));
			map.put("subDrawable", getResources().getIdentifier(subClassDrawable[i], "array", getPackageName()));
			list.add(map);
		}

		final MyGallery.MyAdapter adapter = new MyGallery.MyAdapter(list,
				this, R.layout.effect_item, R.id.effectText);
		effectMyGallery
				.setOnItemClickListener(new MyGallery.OnItemClickListener() {
					public void onItemClick(int index) {
						// canClick is shared with the sub-strip, whose worker render keeps it
						// false until handler runs, so category clicks wait for a pending render;
						// part-touch mode blocks them too.
						if (canClick && !mv.isPartTouch) {
							canClick = false;
							// Clicking the category already highlighted does nothing, since
							// currentEffects must change.
							if (((canEffectClick)) && currentEffects != index) {
								currentEffects = index;
								for (int i = 0; i < adapter.getCount(); i++) {
									if (i != index) {
										effectMyGallery
												.getAdapter().backList.get(i)
												.setBackgroundResource(
														R.drawable.lx_3_effect_text);
									} else {
										effectMyGallery
												.getAdapter()
												.backList
												.get(i)
												.setBackgroundResource(
														R.drawable.lx_3_effect_text_pressed);
									}
								}

								HashMap<String, Object> map = adapter
										.getItem(index);
								s_style = map.get("params").toString();
								if (model != 4) {
									model = 6;
								}
								// Map values were stored as Integer ids and are read back through
								// toString and parseInt.
								subNameTemp = Integer.parseInt(map
										.get("subName").toString());
								subParamsTemp = Integer
										.parseInt(map.get("subParams")
												.toString());
								subDrawableTemp = Integer
										.parseInt(map.get("subDrawable")
												.toString());
								// The first entry of the category's parameter array is the
								// default, so s_params is set before any sub-item is tapped.
								s_params = getResources()
										.getStringArray(
												Integer.parseInt(map.get(
														"subParams").toString()))[0];

								mv.invalidate();

								// Runs when MyView.effect is false, e.g. after partEffect cleared
								// it: the temp image is captured again and the intensity bar
								// slides in.
								if (!MyView.effect) {
									mv.setTempImage(SaveImage.tempNameList
											.get(currentPosition));
									MyView.effect = true;

									intensity.setAnimation(RtoLAnimation);
									RtoLAnimation.start();
									intensity
											.setVisibility(View.VISIBLE);
								}
								tempEffect.setVisibility(View.VISIBLE);

								initMyGallery(subNameTemp,
										subParamsTemp, subDrawableTemp);
								if (model == 6)
									changeModel6();
							}
						}
						canClick = true;
					}
				});
		effectMyGallery.hideBar();
		effectMyGallery.setAdapter(adapter);
	}

	/**
	 * Builds the sub-effect strip from three parallel arrays. A click marks the item with the
	 * cover image, forms effectMode from s_style and the item's params, and either reloads a
	 * cached render from SaveImage.effectMap or renders on a worker thread behind proRelative.
	 * canClick stays false until handler has processed the render's second message.
	 */
	public void initMyGallery(int nameIndex, int paramIndex,int drawableIndex) {

		String[] styleNames = getResources().getStringArray(nameIndex);
		String[] styleParams = getResources().getStringArray(paramIndex);
		String[] styleDrawables = getResources().getStringArray(drawableIndex);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < styleNames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", styleNames[i]);
			map.put("params", styleParams[i]);
			map.put("drawable", getResources().getIdentifier(styleDrawables[i],"drawable", getPackageName()));
			list.add(map);
		}

		final EffectBottom.MyAdapter adapter = new EffectBottom.MyAdapter(list, this, R.layout.item, R.id.ItemText, R.id.ItemImage);
		effectsMyGallery.setOnItemClickListener(new EffectBottom.OnItemClickListener() {
			public void onItemClick(int index,View v) {
				if (canClick && !mv.isPartTouch) {
					canClick = false;
					HashMap<String, Object> map = adapter.getItem(index);

					for (int i = 0; i < adapter.getCount(); i++) {
						if (i == index) {
							adapter.image.get(i).setImageResource(R.drawable.lx_3_pt_cover);
						} else {
							adapter.image.get(i).setImageResource(R.drawable.transparent);
						}
					}

					s_params = map.get("params").toString();
					effectMode = s_style + s_params;
					// an effect already rendered for this style is loaded from its temp file
					if (null != SaveImage.effectMap.get(effectMode)) {

						mv.setPath(SaveImage.effectMap.get(effectMode));

						mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);
						mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
						mv.invalidate();
						canClick = true;
						return;
					}
					proRelative.setVisibility(View.VISIBLE);
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								// Any exception is only printed; setVisible and callback still
								// run, so canClick comes back.
								mv.opretionEffectImage(s_style + s_params);
							} catch (Exception e) {
								e.printStackTrace();
							}
							setVisible = true;
							handler.post(callback);
						}
					};
					thread.start();
				}
			}
		});
		effectsMyGallery.hideBar();
		effectsMyGallery.scrollTo(0, 0);
		effectsMyGallery.setAdapter(adapter);
		Log.e("the effectsMyGallery's top:", effectsMyGallery.getTop() + "");
	}

	/**
	 * Builds the frame category strip; each entry stores getIdentifier ids for its sub-strip's
	 * names, params and drawables. A click highlights the item, rebuilds the frames strip with
	 * setFramesMyGallery, hides the bars through changeModel8, and then prepares either
	 * texturePaths with model 13 or frameParamList with model 8.
	 */
	public void setFrameMyGallery(int namesIndex, int paramsIndex,
			int subClassParamsIndex, int subClassDrawableIndex) {

		String[] namesString = getResources().getStringArray(namesIndex);
		String[] paramsString = getResources().getStringArray(paramsIndex);
		String[] subClassParams = getResources().getStringArray(subClassParamsIndex);
		String[] subClassDrawable = getResources().getStringArray(subClassDrawableIndex);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();

		for (int i = 0; i < namesString.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", namesString[i]);
			map.put("subName", getResources().getIdentifier(paramsString[i], "array", getPackageName()));
			map.put("subParams", getResources().getIdentifier(subClassParams[i], "array", getPackageName()));
			map.put("subDrawable", getResources().getIdentifier(subClassDrawable[i], "array", getPackageName()));
			list.add(map);
		}

		final MyGallery.MyAdapter adapter = new MyGallery.MyAdapter(list,
				this, R.layout.frame_item, R.id.frameText);
		frameMyGallery
				.setOnItemClickListener(new MyGallery.OnItemClickListener() {
					public void onItemClick(int index) {
						// This strip leaves canClick set, since its clicks start no worker render.
						if (canClick) {
							for (int i = 0; i < adapter.getCount(); i++) {
								if (i != index) {
									frameMyGallery
											.getAdapter()
											.backList
											.get(i)
											.setBackgroundResource(
													R.drawable.lx_3_effect_text);
								} else {
									frameMyGallery
											.getAdapter()
											.backList
											.get(i)
											.setBackgroundResource(
													R.drawable.lx_3_effect_text_pressed);
								}
							}
							HashMap<String, Object> map = adapter
									.getItem(index);
							if (model != 8) {
								model = 8;
							}
							setFramesMyGallery(Integer.parseInt(map.get(
									"subName").toString()), Integer.parseInt(map.get("subParams").toString()),
									Integer.parseInt(map.get("subDrawable").toString()));
							changeModel8();
							mv.clear();
							// entries 1 and 2 are textures, the others are frames
							if (index == 1 || index == 2) {
								isTexture = true;
								model = 13;
								Resources res = getResources();
								mv.setPath(SaveImage.tempNameList.get(currentPosition));
								String[] tempFrame = res.getStringArray(res.getIdentifier(
										map.get("subParams").toString(), "string", getPackageName()));
								texturePaths = new String[tempFrame.length];
								for (int i = 0; i < tempFrame.length; i++) {
									texturePaths[i] = res.getString(res.getIdentifier(tempFrame[i], "string", getPackageName()));
								}
							} else {
								isTexture = false;
								Resources res = getResources();
								int frameInt = res.getIdentifier(map.get("subParams").toString(), "array", getPackageName());
								String[] tempFrame = res.getStringArray(frameInt);
								frameParamList = new ArrayList<String[]>();
								for (int i = 0; i < tempFrame.length; i++) {
									int intSingle = res.getIdentifier(tempFrame[i], "array", getPackageName());
									frameParamList.add(res.getStringArray(intSingle));
								}
								mv.setPath(SaveImage.tempNameList.get(currentPosition));
							}
						}
					}
				});
		frameMyGallery.setAdapter(adapter);
	}

	/**
	 * Builds the frames or textures strip for one category. A click records currentIndex, marks
	 * the item, applies the matching entry of frameParamList or texturePaths, and refits the
	 * picture to the 300/480 box.
	 */
	public void setFramesMyGallery(int nameIndex, int paramIndex,int drawableIndex) {
		int i;
		String[] styleNames = getResources().getStringArray(nameIndex);
		String[] styleParams = getResources().getStringArray(paramIndex);
		String[] styleDrawables = getResources()
				.getStringArray(drawableIndex);

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (i = 0; i < styleNames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", styleNames[i]);
			map.put("params", styleParams[i]);
			map.put("drawable", getResources().getIdentifier(styleDrawables[i],
					"drawable", getPackageName()));
			list.add(map);
		}

		final EffectBottom.MyAdapter adapter = new EffectBottom.MyAdapter(list,
				this, R.layout.item, R.id.ItemText, R.id.ItemImage);
		framesMyGallery
				.setOnItemClickListener(new EffectBottom.OnItemClickListener() {
					@Override
					public void onItemClick(int index, View v) {
						if (canClick) {
							canClick = false;
							currentIndex = index;
							adapter.getItem(index);
							for (int i = 0; i < adapter.getCount(); i++) {
								if (i == index) {
									adapter.image.get(i).setImageResource(
											R.drawable.lx_3_pt_cover);
								} else {
									adapter.image.get(i).setImageResource(
											R.drawable.transparent);
								}
							}
							mv.clear();

							// frameParamList holds one parameter array per frame item, and
							// frameImage reads eight entries from it. For textures, texturePaths
							// holds one string per item, indexed like the gallery.
							if (!isTexture) {
								if (null != frameParamList) {
									String[] params = frameParamList.get(index);
									mv.setPath(SaveImage.tempNameList
											.get(currentPosition));
									mv.frameImage(params[0], params[1],
											params[2], params[3], params[4],
											params[5], params[6], params[7]);
								}
								model = 8;
							} else {
								model = 13;
								mv.TextureImage(texturePaths[index]);
							}

							mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);
							mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
							mv.invalidate();
							canClick = true;
						}
					}
				});
		framesMyGallery.hideBar();
		framesMyGallery.scrollTo(0, 0);
		framesMyGallery.setAdapter(adapter);
	}

	/**
	 * Binds the tool panels and their handlers; it runs at the end of init because the saver is
	 * created from MyView.disposeMap and the path loaded there. The three toning values and their
	 * rendered copies start at 0, so RunToning is false until a seek bar moves.
	 */
	public void initPop() {
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		seekbarLayout = (TableLayout) findViewById(R.id.seekbarLayout);
		showAcuity = (TableLayout) findViewById(R.id.showAcuity);
		saturationSeekbar = (SeekBar) findViewById(R.id.saturationSeekbar);
		contrastSeekbar = (SeekBar) findViewById(R.id.contrastSeekbar);
		nightSeekbar = (SeekBar) findViewById(R.id.nightSeekbar);
		acuitySeekbar = (SeekBar) findViewById(R.id.acuitySeekbar);
		saturation_text = (TextView) findViewById(R.id.saturation_text);
		contrast_text = (TextView) findViewById(R.id.contrast_text);
		night_text = (TextView) findViewById(R.id.night_text);
		acuity_text = (TextView) findViewById(R.id.acuity_text);
		contrastInt = 0;
		nightInt = 0;
		saturationInt = 0;
		renderedContrast = 0;
		renderedNight = 0;
		renderedSaturation = 0;
		resetSeekbar = (Button) findViewById(R.id.resetSeekbar);
		hideSeekbar = (Button) findViewById(R.id.hideSeekbar);
		scale = (Button) findViewById(R.id.scale);
		reset = (Button) findViewById(R.id.reset);
		iTrue = (Button) findViewById(R.id.iTrue);
		l_rotate = (Button) findViewById(R.id.l_rotate);
		r_rotate = (Button) findViewById(R.id.r_rotate);
		l_overturn = (Button) findViewById(R.id.l_overturn);
		t_overturn = (Button) findViewById(R.id.t_overturn);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		centerText = (TextView) findViewById(R.id.centerText);
		// saver is shared by every commit below and by the effect cache in handler.
		saver = new SaveImage(this, MyView.disposeMap, mv.path, this);

		animationSet = new AnimationSet(true);
		downAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		downAnimation.setDuration(1000);
		animationSet.addAnimation(downAnimation);

		// The aspect chooser answers through onActivityResult; the request code is 0.
		scale.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PhotoshopActivity.this,
						ChooseScaleActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		// Reset reloads path, the entry pinned when editing or cropping began, refits it between
		// the bars, and arms a fresh crop frame through changeArea, which also sets model 5.
		reset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mv.setPath(path);
				mv.adjust(MyView.disposeMap, screenWidth,
						screenHeight - topView.getHeight()
								- bottom.getHeight());
				mv.middle(MyView.disposeMap.getWidth(),
						MyView.disposeMap.getHeight());
				if (cutView != null) {
					cutView.setVisibility(View.INVISIBLE);
				}
				cutView = null;
				changeArea();
				mv.invalidate();
			}
		});

		// Crop commit. The first crop reads savePath instead of the shown copy: createCutRectForWH
		// maps the frame from the shown bitmap's size to the file's, and GetViewBitmap fills a new
		// bitmap sized like the frame from that region. Later crops cut MyView.disposeMap directly
		// at TopView's static frame bounds.
		iTrue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// no crop frame after a refusal (too small to crop): nothing to cut
				if (cutView == null) {
					return;
				}
				if (currentPosition == 0) {
					// the first crop is taken from the full-size original file
					cutPath = savePath;
					// Load slot 0 is selected for this load and released with -1 afterwards,
					// whatever the result.
					gPicture.SetLoaddImageIndex(0);
					int loadResult = gPicture.LoadImageWithBreak(cutPath, 0,
							GTools.getNeedRotateFromFile(cutPath));
					int[] tempRect = cutView.createCutRectForWH(
							gPicture.GetBitmapWidth(),
							gPicture.GetBitmapHeight(),
							MyView.disposeMap.getWidth(),
							MyView.disposeMap.getHeight());
					// Only result 0 replaces MyView.disposeMap; -1 is logged and any other result
					// leaves the picture as it was.
					if (loadResult == -1) {
						GLog.e("load bitmap failed...");
					} else if (loadResult == 0) {
						MyView.disposeMap = Bitmap.createBitmap(
								TopView.right_c - TopView.left_c,
								TopView.bottom_c - TopView.top_c,
								Bitmap.Config.ARGB_8888);
						gPicture.GetViewBitmap(MyView.disposeMap, 0, 0,
								MyView.disposeMap.getWidth(),
								MyView.disposeMap.getHeight(), tempRect[0],
								tempRect[2], tempRect[1], tempRect[3]);
						cutView.resetRect();
					}
					gPicture.SetLoaddImageIndex(-1);
				} else {
					MyView.disposeMap = Bitmap.createBitmap(MyView.disposeMap,
							TopView.left_c, TopView.top_c,
							TopView.right_c - TopView.left_c,
							TopView.bottom_c - TopView.top_c);
					cutView.resetRect();
				}
				// The oval crop uses the frame width for both sides, sets the saver's oval flag and
				// opens the bubble screen.
				if (cutMode == TopView.OVAL) {
					mv.ovalImage(0, 0, TopView.right_c - TopView.left_c,
							TopView.right_c - TopView.left_c);
					SaveImage.isOval = true;
					Intent intent = new Intent();
					intent.setClass(PhotoshopActivity.this, MyBubble.class);
					startActivity(intent);
				}
				try {
					saver.saveing(mv.path, MyView.disposeMap, SaveImage.TEMP);
					// currentPosition advances only when the save does not throw, so it stays on
					// the last entry written.
					currentPosition++;
				} catch (IOException e) {
					e.printStackTrace();
				}
				mv.middle(MyView.disposeMap.getWidth(),
						MyView.disposeMap.getHeight());
				changeDo();
				mv.invalidate();
				// A result under 160 px on both sides is refused for further crops, e.g. 150x120:
				// the frame is removed and the next iTrue returns early. 150x400 passes, as one
				// side is large enough.
				if (MyView.disposeMap.getWidth() < 160
						&& MyView.disposeMap.getHeight() < 160) {
					Toast.makeText(PhotoshopActivity.this,
							R.string.can_not_cut, Toast.LENGTH_LONG).show();
					if (cutView != null) {
						cutView.setVisibility(View.INVISIBLE);
					}
					cutView = null;
				} else {
					cutView.setRect();
					cutView.invalidate();
				}
			}
		});

		// Quarter turns left and right; ok saves the turned bitmap and cancel reloads the entry.
		l_rotate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mv.spinImage(-90.0f);
				mv.invalidate();
			}
		});

		r_rotate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mv.spinImage(90.0f);
				mv.invalidate();
			}
		});

		// Both mirror buttons play a 0 to 90 degree half flip; DisplayNextView mirrors the picture
		// at its end and plays the second half. true for l_overturn, false for t_overturn is
		// passed on to MyAnimation and reversalImage.
		l_overturn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				applyRotation(0, 0.0f, 90.0f, true);
			}
		});

		t_overturn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				applyRotation(0, 0.0f, 90.0f, false);
			}
		});

		// Contrast maps progress p to p - 50, so the reset position 50 gives 0, and the label
		// shows p%. Each user step stores the value and starts a ToningThread if none is alive;
		// that thread renders at most once per 200 ms.
		contrastSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (fromUser) {
							isRun = true;
							s_style = "effect=basecolor_class,100,";
							toningValue = progress - 50;
							contrastInt = toningValue;
							contrast_text.setText(progress + "%");
							// myToning must be non-null here, which disposeToning ensures. isAlive
							// is false for a finished thread and for the unstarted one
							// disposeToning stores, so a new thread is made, as a Thread can run
							// only once.
							if (!myToning.isAlive()) {
								(myToning = new ToningThread()).start();
							}
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// On release the drag thread ends because isRun is false, and a ToningEnd
					// thread renders the values still unshown.
					public void onStopTrackingTouch(SeekBar seekBar) {
						isRun = false;
						new Thread(new ToningEnd()).start();
						disposeToning = false;
					}
				});

		// Saturation maps p to p - 100 and labels p / 2 %, so reset position 100 gives 0 and 50%;
		// e.g. p = 150 gives 50 and 75%.
		saturationSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (fromUser) {
							isRun = true;
							s_style = "effect=basecolor_class,100,";
							toningValue = progress - 100;
							saturationInt = toningValue;
							saturation_text.setText(progress / 2 + "%");
							if (!myToning.isAlive()) {
								(myToning = new ToningThread()).start();
							}
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						isRun = false;
						new Thread(new ToningEnd()).start();
						disposeToning = false;
					}
				});

		// Night uses the same mapping as saturation: p - 100, labelled p / 2 %.
		nightSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (fromUser) {
							isRun = true;
							s_style = "effect=basecolor_class,100,";
							toningValue = progress - 100;
							nightInt = toningValue;
							night_text.setText(progress / 2 + "%");
							if (!myToning.isAlive()) {
								(myToning = new ToningThread()).start();
							}
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						isRun = false;
						new Thread(new ToningEnd()).start();
						disposeToning = false;
					}
				});

		// Acuity maps p to p / 20 in whole steps, e.g. 45 gives 2, so many drag steps leave the
		// level unchanged and AcuityThread finds nothing to render. The level is joined to the
		// style prefix set by disposeAcutance.
		acuitySeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (fromUser) {
							isRun = true;
							acuity_text.setText(progress + "%");
							toningValue = progress / 20;
							acuityInt = toningValue;
							if (!myAcuity.isAlive()) {
								(myAcuity = new AcuityThread()).start();
							}
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// On release the final level is rendered directly on the main thread, without
					// waiting for AcuityThread.
					public void onStopTrackingTouch(SeekBar seekBar) {
						isRun = false;
						mv.opretionImage(s_style + toningValue);
						mv.invalidate();
						disposeToning = false;
					}
				});

		// Reset moves the seek bars to their zero positions and clears the requested values, then
		// reloads the shown history entry. setProgress from code does not take the listeners'
		// fromUser branch, so no render thread starts.
		resetSeekbar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				nightSeekbar.setProgress(100);
				contrastSeekbar.setProgress(50);
				saturationSeekbar.setProgress(100);
				nightSeekbar.refreshDrawableState();
				night_text.setText("50%");
				contrast_text.setText("50%");
				saturation_text.setText("50%");
				nightInt = 0;
				contrastInt = 0;
				saturationInt = 0;
				mv.setPath(SaveImage.tempNameList.get(currentPosition));
				mv.readyImage(path);
				mv.invalidate();
			}
		});

		// Done for toning: the result is saved as a new history entry, shown, and the edit menu
		// comes back through changeModel7.
		hideSeekbar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// the values a render thread has not shown yet are rendered before the save
				toningImage();
				try {
					saver.saveing(mv.path, MyView.disposeMap, SaveImage.TEMP);
					currentPosition++;
				} catch (IOException e) {
					e.printStackTrace();
				}
				path = SaveImage.tempNameList.get(currentPosition);
				mv.setPath(SaveImage.tempNameList.get(currentPosition));
				mv.invalidate();
				changeDo();
				changeModel7();
			}
		});

		// ok commits the current tool on finger-up when canClick is set. Frame, texture, partial
		// and alpha-blended results are saved from MyView.disposeTemp and the others from
		// MyView.disposeMap; afterwards the view moves to the new entry and changeModel0 returns
		// to the base view.
		ok.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (canClick) {
						ok.setTextColor(Color.WHITE);
						ok.setBackgroundResource(R.drawable.lx_3_share_button_pressed);
					}
					break;
				case MotionEvent.ACTION_UP:
					ok.setTextColor(Color.BLACK);
					ok.setBackgroundResource(R.drawable.transparent);
					if (canClick) {
						// a partly transparent effect is blended into the current image first
						if (MyView.alpha != 255) {
							model = Photo360Model.ALPHA_EFFECT;
							mv.setPath(SaveImage.tempNameList.get(currentPosition));
							mv.orgPath = SaveImage.tempNameList.get(currentPosition);
							mv.effectMode = SaveImage.effectMap.get(effectMode);
							mv.setImageForAlpha();
						}
						MyView.alpha = 255;
						// A pending crop frame is cut straight from the shown bitmap at TopView's
						// frame bounds, without the file reload iTrue does for the first crop.
						if (model == 5 && cutView != null) {
							MyView.disposeMap = Bitmap.createBitmap(
									MyView.disposeMap, TopView.left_c,
									TopView.top_c,
									TopView.right_c - TopView.left_c,
									TopView.bottom_c - TopView.top_c);
						}
						try {
							if (model != 8 && model != 13
									&& model != Photo360Model.PART_EFFECT
									&& model != Photo360Model.ALPHA_EFFECT) {
								saver.saveing(mv.path, MyView.disposeMap, SaveImage.TEMP);
							} else {
								saver.saveing(mv.path, MyView.disposeTemp, SaveImage.TEMP);
							}
							currentPosition++;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// path and the view move to the entry just saved, so the next tool starts
						// from it.
						path = SaveImage.tempNameList.get(currentPosition);
						Log.e("tempName's size:" + SaveImage.tempNameList.size(),
								"currentPosition:" + currentPosition);
						Log.e("tempName's last file:", ""
								+ SaveImage.tempNameList.get(currentPosition));
						mv.setPath(SaveImage.tempNameList.get(currentPosition));
						changeDo();
						// disposeTemp is recycled only for whole-image effects and frames; the
						// other modes leave it in place.
						if ((model == 4 || model == 8)
								&& null != MyView.disposeTemp
								&& !MyView.disposeTemp.isRecycled()) {
							MyView.disposeTemp.recycle();
							MyView.disposeTemp = null;
						}
						System.gc();
						if (model == 5) {
							if (cutView != null) {
								cutView.setVisibility(View.INVISIBLE);
							}
							cutView = null;
						}
						changeModel0();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// cancel drops the tool's uncommitted result by reloading the shown history entry; only in
		// base mode (model 0) does it also step one entry back.
		cancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (canClick) {
						cancel.setTextColor(Color.WHITE);
						cancel.setBackgroundResource(R.drawable.lx_3_share_button_pressed);
					}
					break;
				case MotionEvent.ACTION_UP:
					cancel.setTextColor(Color.BLACK);
					cancel.setBackgroundResource(R.drawable.transparent);
					if (canClick) {
						MyView.alpha = 255;
						if (model == 0 && currentPosition > 0) {
							currentPosition--;
						}
						mv.setPath(SaveImage.tempNameList.get(currentPosition));
						mv.adjust(MyView.disposeMap, screenWidth, screenHeight
								- topView.getHeight() - bottom.getHeight());
						mv.invalidate();
						if (model == 4 && null != MyView.disposeTemp
								&& !MyView.disposeTemp.isRecycled()) {
							MyView.disposeTemp.recycle();
							MyView.disposeTemp = null;
						}
						System.gc();
						if (model == 5) {
							if (cutView != null) {
								cutView.setVisibility(View.INVISIBLE);
							}
							cutView = null;
						}
						// leaving the partial effect returns to the whole-image effect
						if (model == Photo360Model.PART_EFFECT) {
							MyView.effect = true;
							mv.isPartEffect = false;
							mv.isPartTouch = false;
							model = 6;
							mv.setPath(SaveImage.effectMap.get(effectMode));
							mv.setTempImage(SaveImage.tempNameList.get(currentPosition));
							mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);
							mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
							mv.invalidate();
							break;
						}
						if (model == 8) {
							mv.setPath(SaveImage.tempNameList.get(currentPosition));
						}
						changeModel0();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Switches from the whole-image effect to applying it by touch: the original entry and the
		// cached effect file for effectMode are handed to the view, and while isPartTouch is set
		// both effect strips ignore clicks.
		partEffect = (Button) findViewById(R.id.partEffect);
		partEffect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyView.effect = false;
				mv.isPartTouch = true;
				mv.setPath(SaveImage.tempNameList.get(currentPosition));
				mv.orgPath = SaveImage.tempNameList.get(currentPosition);
				mv.effectMode = SaveImage.effectMap.get(effectMode);
				mv.invalidate();
				model = Photo360Model.PART_EFFECT;
			}
		});
	}

	/**
	 * Crop frame; null whenever no frame is shown, and changeArea fetches and re-arms it.
	 */
	TopView cutView;
	MyBottom bottom, editScroll;
	RelativeLayout editTemp;
	MyGallery effectMyGallery;
	MyGallery frameMyGallery;

	EffectBottom effectsMyGallery, framesMyGallery;

	RelativeLayout topLayout, intensity;
	SeekBar saturationSeekbar, contrastSeekbar, nightSeekbar, acuitySeekbar;
	SeekBar alphaSeekbar;
	TextView saturation_text, contrast_text, night_text, acuity_text;
	TableLayout seekbarLayout, showAcuity;
	Button l_rotate, r_rotate, l_overturn, t_overturn, popButton, pushButton;
	TextView effectButton;
	TextView edit, effect, jigsaw, rahmen;
	Button ok, cancel, iTrue, reset, scale;
	ImageView redo, undo;
	Button save, choose;
	LinearLayout saveSpinner;
	Button spinnerSave, spinnerShare, spinnerCancel;
	Button resetSeekbar, hideSeekbar;
	ScrollView cropScroll, rotateScroll;
	TextView centerText;
	RelativeLayout tempEffect;

	/**
	 * True while a toning or acuity seek bar is held; the drag threads exit once it clears.
	 */
	private static boolean isRun;
	/**
	 * Set by ToningEnd while values remain unrendered, so ToningThread holds off.
	 */
	private static boolean noStop;

	/**
	 * Values last requested by the seek bars; toningImage and AcuityThread compare them with the
	 * rendered copies.
	 */
	private int saturationInt, contrastInt, nightInt, acuityInt;

	/**
	 * Passed to the crop frame. OVAL also selects the oval crop in iTrue.
	 */
	public int cutMode = TopView.FREE;

	// arg1 7: effect rendered, hide the progress and re-post; 8: show and cache the effect
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 7:
				proRelative.setVisibility(View.INVISIBLE);
				setVisible = false;
				handler.post(callback);
				break;
			case 8:
				mv.showEffectImage();
				mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);

				mv.middle(MyView.disposeMap.getWidth(),
						MyView.disposeMap.getHeight());
				// The shown render is stored as a temp file under effectMode, which the
				// sub-strip's cache check finds on the next click of the same item.
				saver.saveEffectTemp(path, MyView.disposeMap,
						SaveImage.TEMP, effectMode);

				handler.removeCallbacks(callback);
				mv.postInvalidate();
				break;
			}
			// Both messages end a render, so clicks are allowed again here.
			canClick = true;
			super.handleMessage(msg);
		}
	};
	/**
	 * Posted by the render worker and by message 7, it runs on the main thread and picks the
	 * message from setVisible, so each render yields message 7 and then 8.
	 */
	Runnable callback = new Runnable() {
		@Override
		public void run() {
			Message m = handler.obtainMessage();
			if (setVisible) {
				m.arg1 = 7;
			} else {
				m.arg1 = 8;
			}
			m.sendToTarget();
		}
	};
	/**
	 * True between the render worker's post and handler's first message; decides whether callback
	 * sends 7 or 8.
	 */
	private boolean setVisible;
	boolean disposeToning;

	/**
	 * One texture string per item of the chosen texture category, indexed like the frames strip.
	 */
	private String[] texturePaths;
	private ArrayList<String[]> frameParamList;

	/**
	 * Fed by onTouchEvent; only onFling is handled.
	 */
	MyGustureDetector gestureListener = new MyGustureDetector();
	GestureDetector gestureDetector = new GestureDetector(gestureListener);

	/**
	 * Touches that no child view consumes reach the gesture detector, which steps through frames
	 * by fling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Handles the aspect chooser's answer. resultCode 1 carries the label and a TopView mode
	 * number; the scale label keeps its text up to and including the first '-', e.g. 'A-B' with
	 * result 'C' becomes 'A-C', and a label without '-' gives an empty prefix since indexOf
	 * returns -1. Any other result code only re-arms the crop frame in the current mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			String result = data.getExtras().getString("result");
			int number = data.getExtras().getInt("resultNumber");
			// The oval choice takes effect only on every fourth pick. The first three picks only
			// raise hideCount to 1, 2 and 3; the fourth is applied, and hideCount goes back to 0.
			if (number == TopView.OVAL && hideCount != 3) {
				hideCount++;
				break;
			}

			String labelPrefix = "";
			try {
				labelPrefix = scale.getText().toString().substring(0,scale.getText().toString().indexOf("-") + 1);
			} catch (Exception e) {
			}

			scale.setText(labelPrefix + result);
			cutMode = number;
			cutView = null;
			changeArea();
			if (hideCount == 3) {
				hideCount = 0;
			}
			break;
		default:
			cutView = null;
			changeArea();
			break;
		}
	}

	/**
	 * History entry the running tool started from; reset and the toning and acuity tools read it.
	 */
	String path;

	/**
	 * The caller's original file, used by Save and by the first crop.
	 */
	String savePath;
	MyView mv;
	SaveImage saver;
	/**
	 * Index of the shown entry in SaveImage.tempNameList; static, so onCreate resets it.
	 */
	public static int currentPosition;
	String cutPath;
	public static boolean photo_rotate = false;
	String s_style, s_params;
	String effectMode;
	/**
	 * Values last sent to the renderer; any mismatch with the requested ones makes RunToning true.
	 */
	private int renderedSaturation, renderedContrast, renderedNight, renderedAcuity;
	int screenWidth, screenHeight;
	static int disposeValue;

	/**
	 * Latest mapped seek-bar value, shared by toning and acuity; the acuity release renders it
	 * directly.
	 */
	static int toningValue;
	/**
	 * Cleared while an effect render is pending and set again by handler; ok, cancel, back and the
	 * strips check it.
	 */
	private boolean canClick;
	/**
	 * Set while a drag thread renders, so ToningThread and AcuityThread do not render at the same
	 * moment.
	 */
	boolean isdoing;
	/**
	 * Selects FIXED_COUNT in saveImage; cleared when leaving the screen.
	 */
	boolean isToning;

	public int hideCount;
	/**
	 * Index of the highlighted effect category; clicking it again is ignored.
	 */
	int currentEffects;

	/**
	 * Steps through the frames strip by fling in frame (8) or texture (13) mode. A leftward fling
	 * over 60 px at over 50 px/s selects the previous item and scrolls the strip 100 px, a
	 * rightward one the next; at either end the index stays and the current item is applied again.
	 * Frame items read eight parameters from the string-array named by the item's params, textures
	 * the string resource of that name.
	 */
	class MyGustureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Log.v("ffff", "move to left");
				if ((model == 8) || (model == 13)) {
					EffectBottom.MyAdapter adapter = framesMyGallery.getAdapter();
					if (currentIndex > 0) {
						currentIndex--;
						framesMyGallery.scrollBy(-100, 0);
					}
					HashMap<String, Object> map = adapter.getItem(currentIndex);

					if (model == 8) {
						String[] params = getResources().getStringArray(getResources().getIdentifier(
								map.get("params").toString(), "array", getPackageName()));
						mv.setPath(SaveImage.tempNameList.get(currentPosition));
						mv.frameImage(params[0], params[1], params[2], params[3],
								params[4], params[5], params[6], params[7]);
					} else {

						String param = getResources().getString(getResources().getIdentifier(
								map.get("params").toString(), "string", getPackageName()));
						mv.TextureImage(param);
					}
					mv.adjust(MyView.disposeMap, screenWidth, screenHeight * 300 / 480);
					mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
					mv.invalidate();
				}
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Log.v("ffff", "move to right");
				if ((model == 8)
						|| (model == 13)) {
					EffectBottom.MyAdapter adapter = framesMyGallery
							.getAdapter();
					if (currentIndex < adapter.getCount() - 1) {
						currentIndex++;
						framesMyGallery.scrollBy(100, 0);
					}
					HashMap<String, Object> map = adapter.getItem(currentIndex);

					if (model == 8) {
						String[] params = getResources().getStringArray(
								getResources().getIdentifier(
										map.get("params").toString(), "array",
										getPackageName()));
						mv.setPath(SaveImage.tempNameList.get(currentPosition));
						mv.frameImage(params[0], params[1], params[2],
								params[3], params[4], params[5], params[6],
								params[7]);
					} else {
						String param = getResources().getString(
								getResources().getIdentifier(
										map.get("params").toString(), "string",
										getPackageName()));
						mv.TextureImage(param);
					}
					mv.adjust(MyView.disposeMap, screenWidth,
							screenHeight * 300 / 480);
					mv.middle(MyView.disposeMap.getWidth(),
							MyView.disposeMap.getHeight());
					mv.invalidate();
				}
			}
			return false;
		}
	}

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	/**
	 * disposeAcutance stores an unstarted instance, and the acuity drag replaces it with a new one
	 * whenever none is alive, since a Thread can run only once.
	 */
	class AcuityThread extends Thread {

		@Override
		public void run() {
			// Polls every 200 ms until renderedAcuity matches acuityInt, and stops at once when isRun
			// is cleared. isdoing is shared with ToningThread.
			while (acuityInt != renderedAcuity) {
				if (isRun) {
					if (!isdoing) {
						isdoing = true;
						// read under the render lock: no older level lands after the final one
						synchronized (mv) {
							mv.opretionImage(s_style + acuityInt);
						}
						mv.postInvalidate();
						renderedAcuity = acuityInt;
						isdoing = false;
					}
				} else {
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Listener for the first half of a mirror flip: at its end SwapViews is posted to run on the
	 * main thread.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		boolean horizontal;

		private DisplayNextView(boolean horizontal) {
			this.horizontal = horizontal;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			mv.post(new SwapViews(horizontal));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Listener for the second half: redraws at its start and clears the view's animation at its
	 * end, so the filled-after transform is removed.
	 */
	private final class DisplayNextView2 implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
			mv.invalidate();
		}

		public void onAnimationEnd(Animation animation) {
			mv.clearAnimation();
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class NextRotate implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			initMyGallery(subNameTemp, subParamsTemp, subDrawableTemp);
			float centerX = effectsMyGallery.getWidth() / 2.0f;
			float centerY = effectsMyGallery.getHeight() / 2.0f;
			MyAnimation myAnimation = new MyAnimation(-90, 0, centerX, centerY,
					310.0f, false, false);
			myAnimation.setDuration(300);
			myAnimation.setFillAfter(true);
			myAnimation.setInterpolator(new DecelerateInterpolator());
			myAnimation.setAnimationListener(new DisplayNextView2());
			myAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					canEffectClick = true;
				}

				public void onAnimationRepeat(Animation animation) {
				}
			});
			effectsMyGallery.startAnimation(myAnimation);
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Mirrors the picture when constructed, i.e. inside onAnimationEnd; run then plays the -90 to
	 * 0 second half around a centre lifted 60/480 of the screen height above the view's middle,
	 * e.g. 790 gives 98 px. horizontal true gives reversalImage(false).
	 */
	private final class SwapViews implements Runnable {
		private final boolean horizontal;

		public SwapViews(boolean horizontal) {
			this.horizontal = horizontal;
			if (horizontal) {
				mv.reversalImage(false);
			} else {
				mv.reversalImage(true);
			}
		}

		public void run() {
			float centerX = mv.getWidth() / 2.0f;
			float centerY = mv.getHeight() / 2.0f - screenHeight * 60 / 480;

			MyAnimation myAnimation = new MyAnimation(-90, 0, centerX, centerY,
					310.0f, false, horizontal);
			myAnimation.setDuration(500);
			myAnimation.setFillAfter(true);
			myAnimation.setInterpolator(new DecelerateInterpolator());
			myAnimation.setAnimationListener(new DisplayNextView2());
			mv.startAnimation(myAnimation);
		}
	}

	class ToningDispose implements Runnable {

		@Override
		public void run() {
			while (disposeValue != toningValue) {
				if (!disposeToning) {
					disposeToning = true;
					disposeValue = toningValue;
					mv.opretionImage(s_style + nightInt + "," + contrastInt + "," + saturationInt);
					mv.postInvalidate();
					disposeToning = false;
				}

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Finishes toning after a release: while requested values differ from rendered ones it tries
	 * every 200 ms, rendering only when no AcuityThread is alive, and keeps noStop set during each
	 * round so ToningThread waits.
	 */
	class ToningEnd extends Thread {

		@Override
		public void run() {
			while (RunToning()) {
				noStop = true;
				if (myAcuity == null || !myAcuity.isAlive()) {
					toningImage();
					noStop = false;
				}

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Renders toning while a seek bar is held, at most once per 200 ms, until the values are shown
	 * or isRun clears; it yields to ToningEnd via noStop and to AcuityThread via isdoing.
	 */
	class ToningThread extends Thread {

		@Override
		public void run() {
			while (RunToning()) {
				if (isRun) {
					if (!isdoing) {
						if (!noStop) {
							isdoing = true;
							toningImage();
							isdoing = false;
						}
					}
				} else {
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True when any of the three toning values differs from what was last rendered; acuity is not
	 * part of it.
	 */
	public boolean RunToning() {
		return saturationInt != renderedSaturation || contrastInt != renderedContrast
				|| nightInt != renderedNight;

	}

	/**
	 * Renders the toning values not yet rendered, one render at a time, and marks as rendered the
	 * values it read, so a value changed meanwhile is rendered by the next call.
	 */
	synchronized void toningImage() {
		if (RunToning()) {
			int night = nightInt, contrast = contrastInt, saturation = saturationInt;
			mv.opretionImage(s_style + night + "," + contrast + "," + saturation);
			mv.postInvalidate();
			renderedNight = night;
			renderedContrast = contrast;
			renderedSaturation = saturation;
		}
	}

	ToningThread myToning;

	RelativeLayout topView;
	public RelativeLayout proRelative;
	AcuityThread myAcuity;

	/**
	 * Saves the shown bitmap and shows the result: afterwards the view is pointed at
	 * tempNameList[currentPosition] and the undo and redo arrows are refreshed.
	 */
	public void saveImage() {
		try {
			// In toning, FIXED_COUNT replaces the newest entry and currentPosition does not advance.
			if (!isToning) {
				saver.saveing(mv.path, MyView.disposeMap, SaveImage.TEMP);
			} else {
				saver.saveing(mv.path, MyView.disposeMap, SaveImage.FIXED_COUNT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isToning) {
			currentPosition++;
		}
		mv.setPath(SaveImage.tempNameList.get(currentPosition));
		Log.e("currentPosition:", "" + currentPosition);
		Log.e("tempList's size:", "" + SaveImage.tempNameList.size());
		changeDo();
	}

	/**
	 * Plays the first half of a mirror flip on the view from start to end degrees, around a centre
	 * lifted 30/480 of the screen height above the view's middle, e.g. 790 gives 49 px;
	 * DisplayNextView carries on at its end.
	 */
	private void applyRotation(int position, float start, float end,
			boolean horizontal) {
		float centerX = mv.getWidth() / 2.0f;
		float centerY = mv.getHeight() / 2.0f - screenHeight * 30 / 480;
		MyAnimation myAnimation = new MyAnimation(start, end, centerX, centerY,
				310.0f, true, horizontal);
		myAnimation.setDuration(500);
		myAnimation.setFillAfter(true);
		myAnimation.setInterpolator(new AccelerateInterpolator());
		myAnimation.setAnimationListener(new DisplayNextView(horizontal));
		mv.startAnimation(myAnimation);
	}

	private void rotateEffects(int position, float start, float end,
			boolean horizontal) {
		canEffectClick = false;
		float centerX = effectsMyGallery.getWidth() / 2.0f;
		float centerY = effectsMyGallery.getHeight() / 2.0f;
		MyAnimation myAnimation = new MyAnimation(start, end, centerX, centerY,
				310.0f, true, horizontal);
		myAnimation.setDuration(300);
		myAnimation.setFillAfter(true);
		myAnimation.setInterpolator(new AccelerateInterpolator());
		myAnimation.setAnimationListener(new NextRotate());
		effectsMyGallery.startAnimation(myAnimation);
	}

	private ListAdapter getMenuAdapter(int[] menuImageArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuImageArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", menuImageArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data,
				R.layout.item_menu, new String[] { "itemImage" },
				new int[] { R.id.item_image });

	}

	/**
	 * Enters crop mode and arms the frame: model 5, the current cutMode, a fresh rectangle, shown
	 * and redrawn. Callers drop the old cutView first or rely on this fetch replacing it.
	 */
	public void changeArea() {
		model = 5;
		cutView = (TopView) findViewById(R.id.cutView);
		cutView.setMode(cutMode);
		cutView.initRect();
		cutView.setVisibility(View.VISIBLE);
		cutView.invalidate();
	}

	/**
	 * Shows the crop panel if hidden and lets changeModel5 decide whether the frame appears.
	 */
	public void disposePrune() {

		if (cropScroll.getVisibility() == View.INVISIBLE) {
			cropScroll.setAnimation(popAnimation);
			popAnimation.start();
			cropScroll.setVisibility(View.VISIBLE);
		}
		changeModel5();

	}

	/**
	 * Toggles the rotate panel: the first tap shows it and enters model 3, a second hides it and
	 * returns to the edit menu through changeModel7.
	 */
	public void disposeRotate() {
		if (rotateScroll.getVisibility() == View.INVISIBLE) {
			rotateScroll.setAnimation(popAnimation);
			popAnimation.start();
			rotateScroll.setVisibility(View.VISIBLE);
			changeModel3();
		} else {

			rotateScroll.setVisibility(View.INVISIBLE);
			rotateScroll.setAnimation(pushAnimation);
			pushAnimation.start();
			changeModel7();
		}

	}

	/**
	 * Enters toning: a fresh, unstarted ToningThread is stored so the seek bars' isAlive check has
	 * a thread to test, and changeModel10 toggles the panel.
	 */
	public void disposeToning() {
		myToning = new ToningThread();
		mv.readyImage(path);
		changeModel10();
	}

	/**
	 * Enters acuity with a fresh AcuityThread and the acuity style prefix; the acuity panel
	 * toggles on each tap.
	 */
	public void disposeAcutance() {
		myAcuity = new AcuityThread();
		if (showAcuity.getVisibility() == View.INVISIBLE) {
			showAcuity.setVisibility(View.VISIBLE);
		} else {
			showAcuity.setVisibility(View.INVISIBLE);
		}
		mv.readyImage(path);
		s_style = "effect=basecolor_class,4,";
		changeModel11();
	}

	/**
	 * Frame mode: closes the save spinner and swaps the top and bottom bars for the frames strip.
	 */
	public void changeModel8() {
		save.setTextColor(getResources().getColor(R.color.lx_3_color));
		save.setBackgroundResource(R.drawable.transparent);
		saveSpinner.setVisibility(View.INVISIBLE);
		topView.setVisibility(View.INVISIBLE);
		bottom.setVisibility(View.INVISIBLE);
		framesMyGallery.setVisibility(View.VISIBLE);
	}


	/**
	 * Effect mode: closes the save spinner, drops topLayout in with animationSet, hides the bars
	 * and turns model 6 into 4.
	 */
	public void changeModel6() {
		save.setTextColor(getResources().getColor(R.color.lx_3_color));
		save.setBackgroundResource(R.drawable.transparent);
		saveSpinner.setVisibility(View.INVISIBLE);
		 topLayout.startAnimation(animationSet);
		 topLayout.layout(topLayout.getLeft(), topLayout.getTop(),
					topLayout.getRight(), topLayout.getBottom());
		 topLayout.setVisibility(View.VISIBLE);
		 topView.setVisibility(View.INVISIBLE);
		 bottom.setVisibility(View.INVISIBLE);
		if (model == 6) {
			model = 4;
		}
		mv.middle(MyView.disposeMap.getWidth(),
				MyView.disposeMap.getHeight());
	}


	/**
	 * Crop mode: closes the other panels, swaps the bars for topLayout when coming from
	 * disposeEdit (model 1), and arms the frame only when the crop panel shows and the picture
	 * exceeds 160 px on both sides, e.g. 800x600 is armed and 800x150 shows the too-small toast.
	 * model becomes 5 either way.
	 */
	public void changeModel5() {
		save.setTextColor(getResources().getColor(R.color.lx_3_color));
		save.setBackgroundResource(R.drawable.transparent);
		saveSpinner.setVisibility(View.INVISIBLE);
		showAcuity.setVisibility(View.INVISIBLE);

		if (rotateScroll.getVisibility() == View.VISIBLE) {
			rotateScroll.setVisibility(View.INVISIBLE);
			rotateScroll.setAnimation(pushAnimation);
			pushAnimation.start();
		}
		if (seekbarLayout.getVisibility() == View.VISIBLE) {
			seekbarLayout.setVisibility(View.INVISIBLE);
			seekbarLayout.setAnimation(pushAnimation);
			pushAnimation.start();
			resetSeekbar.setVisibility(View.INVISIBLE);
			hideSeekbar.setVisibility(View.INVISIBLE);
		}

		if (model == 1) {
			topView.setVisibility(View.INVISIBLE);
			bottom.setVisibility(View.INVISIBLE);
			topLayout.startAnimation(animationSet);
			topLayout.layout(topLayout.getLeft(), topLayout.getTop(),
					topLayout.getRight(), topLayout.getBottom());
			topLayout.setVisibility(View.VISIBLE);
		}
	if(MyView.disposeMap.getWidth()>160 && MyView.disposeMap.getHeight() >160){
		if(cropScroll.getVisibility() == View.VISIBLE){
			changeArea();
	}
	}else{
		Toast.makeText(this, R.string.can_not_cut, Toast.LENGTH_LONG).show();
	}

		model = 5;
		mv.invalidate();
	}


	/**
	 * Rotate mode: tears down the crop panel and frame only when leaving crop, closes the toning
	 * and acuity panels, and sets model 3.
	 */
	public void changeModel3() {
		mv.middle(MyView.disposeMap.getWidth(),MyView.disposeMap.getHeight());
		if (model == 5) {
			if (cropScroll.getVisibility() == View.VISIBLE) {
				cropScroll.setVisibility(View.INVISIBLE);
				cropScroll.setAnimation(pushAnimation);
				pushAnimation.start();
			}
			if (null != cutView) {
				cutView.setVisibility(View.INVISIBLE);
				cutView = null;
			}
		}
		if (seekbarLayout.getVisibility() == View.VISIBLE) {
			seekbarLayout.setVisibility(View.INVISIBLE);
			seekbarLayout.setAnimation(pushAnimation);
			pushAnimation.start();
			resetSeekbar.setVisibility(View.INVISIBLE);
			hideSeekbar.setVisibility(View.INVISIBLE);
		}

		if (showAcuity.getVisibility() == View.VISIBLE) {
			showAcuity.setVisibility(View.INVISIBLE);
		}
		model = 3;
		mv.invalidate();
	}

	/**
	 * Toning mode: closes the crop, rotate and acuity panels and toggles the seek bar panel with
	 * its reset and done buttons; model is 10 even when the tap hid the panel.
	 */
	public void changeModel10() {

		if (null != cutView) {
			cutView.setVisibility(View.INVISIBLE);
			cutView = null;
		}
		if (cropScroll.getVisibility() == View.VISIBLE) {
			cropScroll.setVisibility(View.INVISIBLE);
			cropScroll.setAnimation(pushAnimation);
			pushAnimation.start();
		}

		if (rotateScroll.getVisibility() == View.VISIBLE) {
			rotateScroll.setVisibility(View.INVISIBLE);
			rotateScroll.setAnimation(pushAnimation);
			pushAnimation.start();
		}
		if (showAcuity.getVisibility() == View.VISIBLE) {
			showAcuity.setVisibility(View.INVISIBLE);
		}

		cropScroll.setVisibility(View.INVISIBLE);

		if (seekbarLayout.getVisibility() == View.INVISIBLE) {
			seekbarLayout.setAnimation(popAnimation);
			popAnimation.start();
			seekbarLayout.setVisibility(View.VISIBLE);
			seekbarLayout.setClickable(true);

			resetSeekbar.setVisibility(View.VISIBLE);
			hideSeekbar.setVisibility(View.VISIBLE);
		} else {
			seekbarLayout.setVisibility(View.INVISIBLE);
			seekbarLayout.setAnimation(pushAnimation);
			pushAnimation.start();
			resetSeekbar.setVisibility(View.INVISIBLE);
			hideSeekbar.setVisibility(View.INVISIBLE);
		}

		model = 10;
		mv.invalidate();
	}

	/**
	 * Acuity mode: closes the crop, rotate and toning panels; disposeAcutance toggles the acuity
	 * panel itself.
	 */
	public void changeModel11() {

		if (null != cutView) {
			cutView.setVisibility(View.INVISIBLE);
			cutView = null;
		}
		if (cropScroll.getVisibility() == View.VISIBLE) {
			cropScroll.setVisibility(View.INVISIBLE);
			cropScroll.setAnimation(pushAnimation);
			pushAnimation.start();
		}

		if (rotateScroll.getVisibility() == View.VISIBLE) {
			rotateScroll.setVisibility(View.INVISIBLE);
			rotateScroll.setAnimation(pushAnimation);
			pushAnimation.start();
		}
		if (seekbarLayout.getVisibility() == View.VISIBLE) {
			seekbarLayout.setVisibility(View.INVISIBLE);
			seekbarLayout.setAnimation(pushAnimation);
			pushAnimation.start();
			resetSeekbar.setVisibility(View.INVISIBLE);
			hideSeekbar.setVisibility(View.INVISIBLE);
		}
		model = 11;
		mv.invalidate();
	}

	/**
	 * Back to the edit menu after a tool: closes each tool panel, draws the four tool buttons
	 * unpressed, and shows topLayout and the tool strip with model 7.
	 */
	public void changeModel7() {
		save.setTextColor(getResources().getColor(R.color.lx_3_color));
		save.setBackgroundResource(R.drawable.transparent);
		saveSpinner.setVisibility(View.INVISIBLE);
		if (null != cutView) {
			cutView.setVisibility(View.INVISIBLE);
			cutView = null;
		}
		if (cropScroll.getVisibility() == View.VISIBLE) {
			cropScroll.setVisibility(View.INVISIBLE);
			cropScroll.setAnimation(pushAnimation);
			pushAnimation.start();
		}
		if (rotateScroll.getVisibility() == View.VISIBLE) {
			rotateScroll.setVisibility(View.INVISIBLE);
			rotateScroll.setAnimation(pushAnimation);
			pushAnimation.start();
		}
		if (seekbarLayout.getVisibility() == View.VISIBLE) {
			seekbarLayout.setVisibility(View.INVISIBLE);
			seekbarLayout.setAnimation(pushAnimation);
			pushAnimation.start();
			resetSeekbar.setVisibility(View.INVISIBLE);
			hideSeekbar.setVisibility(View.INVISIBLE);
		}
		showAcuity.setVisibility(View.INVISIBLE);
		for (int i = 0; i < editScroll.getAdapter().getCount(); i++) {
			editScroll.getItem(i).setBackgroundResource(R.drawable.transparent);
		}
		editScroll.getAdapter().image.get(0).setImageResource(
				R.drawable.lx_3_edit_prune);
		editScroll.getAdapter().text.get(0).setTextColor(getResources().getColor(R.color.lx_3_color));
		editScroll.getAdapter().image.get(1).setImageResource(
				R.drawable.lx_3_edit_rotate);
		editScroll.getAdapter().text.get(1).setTextColor(getResources().getColor(R.color.lx_3_color));
		editScroll.getAdapter().image.get(2).setImageResource(
				R.drawable.lx_3_edit_toning);
		editScroll.getAdapter().text.get(2).setTextColor(getResources().getColor(R.color.lx_3_color));
		editScroll.getAdapter().image.get(3).setImageResource(
				R.drawable.lx_3_edit_acutance);
		editScroll.getAdapter().text.get(3).setTextColor(getResources().getColor(R.color.lx_3_color));
		topLayout.setVisibility(View.VISIBLE);
		editScroll.setVisibility(View.VISIBLE);
		activityBottom.setBackgroundResource(R.drawable.transparent);
		editTemp.setVisibility(View.VISIBLE);

		model = 7;
		mv.invalidate();
	}

	/**
	 * Back to the base view from any mode: hides every tool and effect panel, sets myToning and
	 * myAcuity to null, resets the effect and part flags, and refits the picture between the top
	 * and bottom bars with model 0.
	 */
	public void changeModel0() {

		topLayout.setVisibility(View.INVISIBLE);
		editScroll.setVisibility(View.INVISIBLE);
		activityBottom.setBackgroundResource(R.drawable.lx_3_shadow_bottom);
		editTemp.setVisibility(View.INVISIBLE);
		if (cropScroll.getVisibility() == View.VISIBLE) {
			cropScroll.setVisibility(View.INVISIBLE);
			cropScroll.setAnimation(pushAnimation);
			pushAnimation.start();
		}
		if (rotateScroll.getVisibility() == View.VISIBLE) {
			rotateScroll.setVisibility(View.INVISIBLE);
			rotateScroll.setAnimation(pushAnimation);
			pushAnimation.start();
		}
		if (seekbarLayout.getVisibility() == View.VISIBLE) {
			seekbarLayout.setVisibility(View.INVISIBLE);
			seekbarLayout.setAnimation(pushAnimation);
			pushAnimation.start();
			resetSeekbar.setVisibility(View.INVISIBLE);
			hideSeekbar.setVisibility(View.INVISIBLE);
		}
		myToning = null;
		myAcuity = null;
		if (null != cutView) {
			cutView.setVisibility(View.INVISIBLE);
			cutView = null;
		}
		showAcuity.setVisibility(View.INVISIBLE);
		if (View.VISIBLE == effectsMyGallery.getVisibility()) {
			effectsMyGallery.clearAnimation();
			effectsMyGallery.setVisibility(View.INVISIBLE);

			tempEffect.setVisibility(View.INVISIBLE);
			popButton.clearAnimation();
			popButton.setVisibility(View.INVISIBLE);
			intensity.clearAnimation();
			intensity.setVisibility(View.INVISIBLE);
			effectMyGallery.clearAnimation();
			effectMyGallery.setVisibility(View.INVISIBLE);
		}
		// The effect cache is keyed by style alone, not by picture, so it is emptied, folder
		// included, whenever a tool session ends.
		SaveImage.effectMap.clear();
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/PT360/.effectTemp");
		if (file != null) {
			delTempFile(file);
		}
		if (View.VISIBLE == frameMyGallery.getVisibility()) {
			framesMyGallery.clearAnimation();
			framesMyGallery.setVisibility(View.INVISIBLE);
			frameMyGallery.clearAnimation();
			frameMyGallery.setVisibility(View.INVISIBLE);
		}
		MyView.effect = false;
		isTexture = false;
		mv.isPartEffect = false;
		mv.isPartTouch = false;
		// The title is the file name without folder and extension, e.g. '/a/b/pic.jpg' gives
		// 'pic'; a null path or one with no '.' after the last '/' throws and falls back to the
		// show_photo360 string.
		try {
			centerText.setText(path.substring(path.lastIndexOf("/") + 1,
					path.lastIndexOf(".")));
		} catch (Exception e) {
			centerText.setText(getResources().getString(R.string.show_photo360));
		}
		topView.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);

		model = 0;
		mv.adjust(MyView.disposeMap, screenWidth, screenHeight - topView.getHeight()
				- bottom.getHeight());
		mv.middle(MyView.disposeMap.getWidth(), MyView.disposeMap.getHeight());
		mv.invalidate();
		mv.clear();
		System.gc();
	}

	/**
	 * Deletes the entries directly inside file; a non-empty subfolder stays, as File.delete does
	 * not remove a directory with entries. A missing folder lists as null and nothing happens.
	 */
	public void delTempFile(File file) {
		File[] files = file.listFiles();
		if (null != files && 0 != files.length) {
			for (File f : file.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * Enables redo when an entry lies after currentPosition and undo when one lies before, e.g. 3
	 * entries at position 1 enable both, at position 2 only undo.
	 */
	public void changeDo() {
		if (null != SaveImage.tempNameList) {
			if ((SaveImage.tempNameList.size() > 1)
					&& (currentPosition + 1 < SaveImage.tempNameList.size())) {
				redo.setBackgroundResource(R.drawable.lx_3_redo_enable);
			} else {
				redo.setBackgroundResource(R.drawable.lx_3_redo_disable);
			}
			if (currentPosition > 0) {
				undo.setBackgroundResource(R.drawable.lx_3_undo_enable);
			} else {
				undo.setBackgroundResource(R.drawable.lx_3_undo_disable);
			}
		}

	}

	/**
	 * Back key when canClick is set: base mode leaves through finishActivity, and any other mode
	 * cancels like the cancel button, including the return from a partial effect to effect mode 6.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canClick) {
				if (model == 0) {
					finishActivity();
				} else {
					MyView.alpha = 255;
					if (model == 0 && currentPosition > 0) {
						currentPosition--;
					}
					mv.setPath(SaveImage.tempNameList.get(currentPosition));
					mv.adjust(MyView.disposeMap, screenWidth, screenHeight
							- topView.getHeight() - bottom.getHeight());
					mv.invalidate();
					if (model == 4
							&& null != MyView.disposeTemp
							&& !MyView.disposeTemp.isRecycled()) {
						MyView.disposeTemp.recycle();
						MyView.disposeTemp = null;
					}
					System.gc();
					if (model == 5) {
						if (cutView != null) {
							cutView.setVisibility(View.INVISIBLE);
						}
						cutView = null;
					}
					if (model == Photo360Model.PART_EFFECT) {
						MyView.effect = true;
						mv.isPartEffect = false;
						mv.isPartTouch = false;
						model = 6;
						mv.setPath(SaveImage.effectMap.get(effectMode));
						mv.setTempImage(SaveImage.tempNameList.get(currentPosition));
						mv.adjust(MyView.disposeMap, screenWidth,screenHeight * 300 / 480);
						mv.middle(MyView.disposeMap.getWidth(),MyView.disposeMap.getHeight());
						mv.invalidate();
					} else {
						if (model == 8) {
							mv.setPath(SaveImage.tempNameList
									.get(currentPosition));
						}
						changeModel0();
					}
				}
			}

		}

		return false;
	}

	/**
	 * Same cleanup as the choose button before returning to the gallery; a save to the picture's
	 * folder ends here too.
	 */
	public void finishActivity() {
		File tempDir = new File(Environment.getExternalStorageDirectory()
				+ "/PT360/.temp/");
		delTempFile(tempDir);
		SaveImage.effectMap.clear();
		File effectTempDir = new File(Environment.getExternalStorageDirectory()
				+ "/PT360/.effectTemp");
		delTempFile(effectTempDir);
		if (null != MyView.disposeMap && !MyView.disposeMap.isRecycled()) {
			MyView.disposeMap.recycle();
			MyView.disposeMap = null;
		}
		if (null != MyView.disposeTemp && !MyView.disposeTemp.isRecycled()) {
			MyView.disposeTemp.recycle();
			MyView.disposeTemp = null;
		}
		System.gc();
		MyView.scale = 0;
		MyView.effect = false;
		SaveImage.isOval = false;
		isToning = false;
		Intent intent = new Intent();
		intent.setClass(PhotoshopActivity.this,PicViewGalleryActivity.class);
		PhotoshopActivity.this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Registers a receiver for the scanner start and finish broadcasts, then broadcasts
	 * ACTION_MEDIA_MOUNTED for the storage root so the saved picture is rescanned. The 'file' data
	 * scheme is needed because those broadcasts carry a file URI, and a filter without a scheme
	 * does not match intents that carry data.
	 */
	private void update() {

		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");
		ScanSdFilesReceiver scanSdFileReceiver = new ScanSdFilesReceiver();
		this.registerReceiver(scanSdFileReceiver, intentFilter);
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
				.parse("file://"
						+ Environment.getExternalStorageDirectory()
								.getAbsolutePath())));

	}

	/**
	 * Logs when the media scan of the saved picture starts and ends, and unregisters itself at the
	 * end.
	 */
	private class ScanSdFilesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				GLog.e("--> scan is start~~~~~~~~~~~");
			}
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				GLog.e("--> scan is end~~~~~~~~~~~");
				context.unregisterReceiver(this);
			}
		}
	}

	/**
	 * Checked on every start, not only in onCreate; without mounted storage this screen closes and
	 * WrongActivity opens.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			finish();
			startActivity(new Intent(this, WrongActivity.class));
		}
	}

	/**
	 * MobclickAgent's resume call is paired with the pause call in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
