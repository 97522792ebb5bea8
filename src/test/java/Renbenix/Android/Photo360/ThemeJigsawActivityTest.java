/*
 * Checks the collage flow: the browse screen's pick that starts ThemeJigsawActivity, then the
 * template, free and link layouts built from two solid-colour photos, the border and background
 * choices, saving, sharing and leaving. Each test opens the screen with open(), which waits for
 * the build thread through its progress dialog, and every layout switch or choice that rebuilds is
 * followed by built() for the same reason. The tests read and set the activity's fields directly
 * and compare pixels with near(), whose tolerance allows for JPEG loss and scaling. tap() turns
 * canvas points into view touches.
 */
package Renbenix.Android.Photo360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import Renbenix.Android.Photo360.Data.DataApplication;
import Renbenix.Android.Photo360.Data.FreeBitmap;
import Renbenix.Android.Photo360.Data.JigsawBitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The collage jobs on two photos made here, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeJigsawActivityTest {
	/**
	 * BG_2 is the free background shown by default here, BG_1 the one chosen from cell 0, and
	 * BASE_1 the base behind the border from cell 1, each compared through near().
	 */
	private static final int BG_1 = 0xFFF6E7C8, BG_2 = 0xFFCFE3D4, BASE_1 = 0xFF2F4F6F;
	/**
	 * External storage root; the photos go in DCIM and the screen's copies in PT360/.temp.
	 */
	private File ext;
	/**
	 * Absolute paths of the two photos, always passed red first.
	 */
	private String red, blue;

	@Before
	public void photos() throws Exception {
		// Storage must be mounted before its root is read and the photos written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ext = Environment.getExternalStorageDirectory();
		red = photo("red.jpg", Color.RED);
		blue = photo("blue.jpg", Color.BLUE);
	}

	@Test
	public void pickStartsTheCollageWithTwoToNinePhotos() throws Exception {
		BrowseActivity main = Robolectric.buildActivity(BrowseActivity.class).setup().get();
		DataApplication app = (DataApplication) main.getApplication();
		press(main.findViewById(R.id.browse_jigsaw));
		assertTrue(app.isJigsaw);
		assertEquals(View.VISIBLE, main.findViewById(R.id.jigsawLayout).getVisibility());

		// jigsawName and jigsawBack are filled together, one 8x8 bitmap per path; with a single
		// photo, begin only shows the prompt_only_choice toast.
		app.jigsawName.add(red);
		app.jigsawBack.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		main.findViewById(R.id.jigsaw_begin2).performClick();
		assertEquals(main.getString(R.string.prompt_only_choice), ShadowToast.getTextOfLatestToast());
		app.jigsawName.add(blue);
		app.jigsawBack.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		main.findViewById(R.id.jigsaw_begin2).performClick();
		// Two photos start ThemeJigsawActivity for a result with request code 900, with the paths
		// in pick order.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(900, started.requestCode);
		assertEquals(ThemeJigsawActivity.class.getName(), started.intent.getComponent().getClassName());
		assertArrayEquals(new String[] {red, blue}, started.intent.getStringArrayExtra("jigsawName"));

		// Cancel hides the pick bar and empties the chosen names.
		press(main.findViewById(R.id.jigsaw_cancel));
		assertEquals(View.GONE, main.findViewById(R.id.jigsawLayout).getVisibility());
		assertTrue(app.jigsawName.isEmpty());
	}

	@Test
	public void templatePutsThePhotosInTheLayoutSlots() throws Exception {
		// The first template places the photos side by side on a 480x640 canvas with a white gap
		// at x = 240; red's slot holds x = 124 and blue's holds x = 355.
		ThemeJigsawActivity act = open(red, blue);
		Bitmap canvas = act.baseImage;
		assertEquals(480, canvas.getWidth());
		assertEquals(640, canvas.getHeight());
		near(Color.RED, canvas.getPixel(124, 320));
		near(Color.BLUE, canvas.getPixel(355, 320));
		near(Color.WHITE, canvas.getPixel(240, 320));
		// Each photo is first copied to PT360/.temp under its own name.
		assertTrue(new File(ext, "PT360/.temp/red.jpg").exists());
		tap(act, 124, 320);
		assertEquals(0, act.currentPosition);

		// changeRight switches to the second template and rebuilds; "2/2" shows it, and the photos
		// now stack, red on top and blue below.
		act.findViewById(R.id.changeRight).performClick();
		built();
		assertEquals("2/2", text(act, R.id.topText));
		near(Color.RED, act.baseImage.getPixel(240, 160));
		near(Color.BLUE, act.baseImage.getPixel(240, 480));

		// Tapping the blue slot selects it and opens the bottom bar; rotate turns that slot's
		// bitmap a quarter, swapping its width and height.
		tap(act, 240, 480);
		assertEquals(1, act.currentPosition);
		assertEquals(View.VISIBLE, act.findViewById(R.id.bottomLayout).getVisibility());
		Bitmap before = act.jBitmaps.get(1).getBitmap();
		press(act.findViewById(R.id.bottom_rotate));
		assertEquals(before.getWidth(), act.jBitmaps.get(1).getBitmap().getHeight());
		assertEquals(before.getHeight(), act.jBitmaps.get(1).getBitmap().getWidth());

		// a tap between the slots leaves none selected with the bar still open; rotate then turns nothing
		tap(act, 240, 320);
		// -1 means no slot is selected; the press that follows must not throw.
		assertEquals(-1, act.currentPosition);
		press(act.findViewById(R.id.bottom_rotate));
	}

	@Test
	public void borderChoiceRebuildsTheCanvas() throws Exception {
		ThemeJigsawActivity act = open(red, blue);
		act.findViewById(R.id.borderButton).performClick();
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("border", pick.getStringExtra("style"));

		// Cell 1 answers with result code 4 and "jigsaw_basemap_2", which is handed back as the
		// answer to the screen's own request.
		Intent data = choose(pick, 1, 4);
		assertEquals("jigsaw_basemap_2", data.getStringExtra("resultBorder"));
		shadowOf(act).receiveResult(pick, 4, data);
		built();
		Bitmap canvas = act.baseImage;
		// With this border, the canvas edge at x = 2 is transparent and the gap shows BASE_1,
		// while the photos stay in place.
		assertEquals(0, Color.alpha(canvas.getPixel(2, 320)));
		near(BASE_1, canvas.getPixel(240, 320));
		near(Color.RED, canvas.getPixel(124, 320));
	}

	@Test
	public void freeCollageLaysTheTurnedPhotosOnTheBackground() throws Exception {
		ThemeJigsawActivity act = open(red, blue);
		// the second template's index is not kept into free mode, which has one layout
		act.findViewById(R.id.changeRight).performClick();
		built();
		// Free mode rebuilds on a 600x800 canvas, shows "1/1" and gives the template button the
		// top_color text colour.
		press(act.findViewById(R.id.freeJigsaw));
		built();
		assertEquals("1/1", text(act, R.id.topText));
		assertEquals(act.getResources().getColor(R.color.top_color), ((TextView) act.findViewById(R.id.formworkJigsawButton)).getCurrentTextColor());
		Bitmap canvas = act.baseImage;
		assertEquals(600, canvas.getWidth());
		assertEquals(800, canvas.getHeight());
		near(BG_2, canvas.getPixel(5, 5));
		// The blue photo's centre is the midpoint of its left/top and touch right/bottom edges.
		FreeBitmap second = act.freeBitmaps.get(1);
		near(Color.BLUE, canvas.getPixel((second.getLeft() + second.getTouchRight()) / 2, (second.getTop() + second.getTouchBottom()) / 2));
		// the turned photo's corners show the background
		near(BG_2, canvas.getPixel(second.getLeft() + 1, second.getTop() + 1));

		// freeBorder asks with style "free"; cell 0 answers with result code 1, and the background
		// becomes BG_1 with no built() wait.
		act.findViewById(R.id.freeBorder).performClick();
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("free", pick.getStringExtra("style"));
		shadowOf(act).receiveResult(pick, 1, choose(pick, 0, 1));
		near(BG_1, act.baseImage.getPixel(5, 5));
	}

	@Test
	public void linkStacksThePhotosIntoOneStrip() throws Exception {
		ThemeJigsawActivity act = open(red, blue);
		// a tap where no photo is leaves none selected, which the strip doesn't need
		tap(act, 240, 320);
		// With nothing selected, linkJigsaw builds the strip and shows linkView.
		assertEquals(-1, act.currentPosition);
		press(act.findViewById(R.id.linkJigsaw));
		built();
		View strip = act.findViewById(R.id.linkView);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// The strip is at least 360 pixels tall per photo, and red comes first, at the top.
		assertTrue(act.linkHeight >= 2 * 360);
		near(Color.RED, act.baseImage.getPixel(act.baseImage.getWidth() / 2, 5));
		// Dragging the strip up by 100 view pixels makes distance positive.
		strip.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 400));
		strip.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 300));
		assertTrue(act.distance > 0);
	}

	@Test
	public void saveWritesTheNamedFileAndShareHandsOverACopy() throws Exception {
		ThemeJigsawActivity act = open(red, blue);
		// jOk opens the save spinner; spinnerSave asks for confirmation, and the positive button
		// writes Jigsaw_Photo360.jpg under jigsaw_save_path in external storage.
		act.findViewById(R.id.jOk).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.saveSpinner).getVisibility());
		act.findViewById(R.id.spinnerSave).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(ext + act.getString(R.string.jigsaw_save_path) + "Jigsaw_Photo360.jpg").exists());

		act.findViewById(R.id.jOk).performClick();
		act.findViewById(R.id.spinnerShare).performClick();
		// Share starts ShareActivity only after some looper time, so the test idles until an
		// activity is started; its imagePath names a file that exists.
		idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(new File(share.getStringExtra("imagePath")).exists());
	}

	@Test
	public void backClearsTheTemporaryCopiesAndAddReturnsToThePicker() throws Exception {
		ThemeJigsawActivity act = open(red, blue);
		File temp = new File(ext, "PT360/.temp");
		assertTrue(temp.list().length > 0);
		// Back, as a key down, empties PT360/.temp and finishes the screen.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, temp.list().length);
		assertTrue(act.isFinishing());

		act = open(red, blue);
		act.findViewById(R.id.addButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
		// The add button finishes with RESULT_CANCELED and an explicit false for
		// _Key_Intent_NeedRefreshMain; without the extra, the lookup's default of true would show.
		assertFalse(shadowOf(act).getResultIntent().getBooleanExtra("_Key_Intent_NeedRefreshMain", true));
		assertTrue(act.isFinishing());
	}

	/** Every layout for 2 to 9 photos gives one slot of four percentages per photo, free ones an angle too. */
	@Test
	public void everyLayoutGivesOneSlotPerPhoto() throws Exception {
		ThemeJigsawActivity act = open(red, blue);
		for (int n = 2; n <= 9; n++) {
			// SIZE and jigsawMode are set directly, and initModels and initFrees then refill the
			// layout containers for n photos.
			act.SIZE = n;
			act.jigsawMode = ThemeJigsawActivity.JIGSAW_TEMPLATE;
			act.initModels();
			act.initFrees();
			assertTrue(act.modelContainer.length > 0 && act.freeContainer.length > 0);
			for (String layout : act.modelContainer)
				slots(act, layout, n);
			act.jigsawMode = ThemeJigsawActivity.JIGSAW_FREE;
			for (String layout : act.freeContainer) {
				slots(act, layout, n);
				assertEquals(layout, n, act.angles.size());
				// Each free layout's backgroundPath must name an asset that opens.
				act.getAssets().open(act.backgroundPath).close();
			}
		}
		// Every entry of freeBackContainer must open as an asset too.
		for (String bg : act.freeBackContainer)
			act.getAssets().open(bg).close();
	}

	/** A slot is the layout's percentages of the canvas; the photo is cut to the slot's shape, centred; double tap zooms to its middle half. */
	@Test
	public void slotsAreCutToTheirShape() throws Exception {
		ThemeJigsawActivity act = open(red, blue);
		JigsawBitmap first = act.jBitmaps.get(0);
		// Slot 0 spans (14, 19) to (234, 620) on the 480x640 canvas, so it is 220 wide and 601
		// tall.
		assertEquals(new Rect(14, 19, 234, 620), first.getShowRect());
		Rect cut = first.getCutRect();
		int[] photo = act.tempSize.get(0);
		// The cut keeps the whole photo height and the slot's 220:601 shape, centred across; a
		// 160x120 copy would give a cut of about 44x120 starting at x = 58.
		assertEquals(photo[1], cut.height());
		assertEquals((photo[0] - cut.width()) / 2, cut.left);
		assertEquals(220f / 601f, (float) cut.width() / cut.height(), 0.02f);

		Rect ori = new Rect(cut);
		act.currentPosition = 0;
		// A double tap on the selected slot sets its cut to the middle half: a cut 44 wide at x =
		// 58 would become 22 wide at 58 + 11 = 69.
		act.new MyGustureDetector().onDoubleTap(event(MotionEvent.ACTION_DOWN, 1, 1));
		assertEquals(new Rect(ori.left + ori.width() / 4, ori.top + ori.height() / 4, ori.left + ori.width() / 4 + ori.width() / 2, ori.top + ori.height() / 4 + ori.height() / 2), first.getCutRect());

		// dragged to the photo's left edge, zooming out widens the cut on the right
		ThemeJigsawActivity.MyGustureDetector gestures = act.new MyGustureDetector();
		// A scroll of -999 drags the cut to the photo's left edge; lessenImage against the
		// original cut then widens it by 2 while left stays 0.
		gestures.onDown(event(MotionEvent.ACTION_DOWN, 1, 1));
		gestures.onScroll(event(MotionEvent.ACTION_DOWN, 1, 1), event(MotionEvent.ACTION_MOVE, 1000, 1), -999, 0);
		int width = first.getCutWidth();
		act.maker.lessenImage(first.getCutRect(), act.oriCutRects.get(0));
		assertEquals(0, first.getCutRect().left);
		assertEquals(width + 2, first.getCutWidth());
	}

	/** A touch picks a free photo only on its own pixels; a drag keeps 60 pixels of it on the canvas. */
	@Test
	public void freePhotoHitAndDragBounds() throws Exception {
		ThemeJigsawActivity act = open(red, blue);
		press(act.findViewById(R.id.freeJigsaw));
		built();
		FreeBitmap second = act.freeBitmaps.get(1);
		// Just inside the turned photo's corner lies background, so that point is no hit.
		assertFalse(act.inFreeRect(second.getLeft() + 1, second.getTop() + 1));
		// A tap at its centre selects it and moves it to index 0 of freeBitmaps.
		tap(act, (second.getLeft() + second.getTouchRight()) / 2, (second.getTop() + second.getTouchBottom()) / 2);
		assertEquals(0, act.currentPosition);
		assertTrue(second == act.freeBitmaps.get(0));

		ThemeJigsawActivity.MyGustureDetector gestures = act.new MyGustureDetector();
		int left = second.getLeft();
		// A 10-pixel drag moves it 17 canvas pixels left; the 1000-pixel drag to the right then
		// leaves it where it was.
		gestures.onDown(event(MotionEvent.ACTION_DOWN, 100, 100));
		gestures.onScroll(event(MotionEvent.ACTION_DOWN, 100, 100), event(MotionEvent.ACTION_MOVE, 90, 100), 10, 0);
		assertEquals(left - 17, second.getLeft());
		gestures.onDown(event(MotionEvent.ACTION_DOWN, 100, 100));
		gestures.onScroll(event(MotionEvent.ACTION_DOWN, 100, 100), event(MotionEvent.ACTION_MOVE, 1100, 100), -1000, 0);
		assertEquals(left - 17, second.getLeft());

		// a pinch step past half the size lands on half the size
		act.maker.lessenFree(second, second.getWidth());
		// A step as large as the width stops at half the original size on the smaller side.
		assertEquals(second.getOriWidth() / 2, Math.min(second.getWidth(), second.getHeight()));
	}

	private void slots(ThemeJigsawActivity act, String layout, int n) {
		act.parsedXML = layout;
		act.parseXML(true);
		assertEquals(layout, 4 * n, act.params.size());
		// Each slot is four percentages: the first must be below the third and the second below
		// the fourth, all within 0 to 100.
		for (int i = 0; i < act.params.size(); i += 4) {
			assertTrue(layout, 0 <= act.params.get(i) && act.params.get(i) < act.params.get(i + 2) && act.params.get(i + 2) <= 100);
			assertTrue(layout, 0 <= act.params.get(i + 1) && act.params.get(i + 1) < act.params.get(i + 3) && act.params.get(i + 3) <= 100);
		}
	}

	/** Runs ChooseJigsawActivity on the screen's request, picks a cell and returns its answer. */
	private static Intent choose(Intent pick, int cell, int resultCode) {
		// Runs the chooser on the screen's own request; the grid has two cells, and a click
		// finishes it with the given result code.
		ChooseJigsawActivity choose = Robolectric.buildActivity(ChooseJigsawActivity.class, pick).setup().get();
		GridView grid = choose.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, cell, cell);
		assertTrue(choose.isFinishing());
		assertEquals(resultCode, shadowOf(choose).getResultCode());
		return shadowOf(choose).getResultIntent();
	}

	private ThemeJigsawActivity open(String... paths) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeJigsawActivity.class).putExtra("jigsawName", paths);
		ThemeJigsawActivity act = Robolectric.buildActivity(ThemeJigsawActivity.class, intent).setup().get();
		// Building starts when the activity opens; built() waits for it before baseImage is read.
		built();
		assertNotNull(act.baseImage);
		return act;
	}

	/** Waits for the build thread: its progress dialog closes when the canvas is shown. */
	private static void built() throws Exception {
		// The latest dialog must be the build's progress dialog for this wait to mean anything.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds, 20 ms apart, about 10 seconds; the final assertTrue fails the test if
		// the condition never held.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/**
	 * Writes a 160x120 solid-colour JPEG at quality 95 under DCIM and returns its absolute path.
	 */
	private String photo(String name, int colour) throws Exception {
		File file = new File(ext, "DCIM/" + name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file.getAbsolutePath();
	}

	/**
	 * Down time and event time are both now, with meta state 0.
	 */
	private static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/**
	 * A down then an up at (1, 1), for controls that act on either event.
	 */
	private static void press(View v) {
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
	}

	/** taps the canvas point (x, y) of the shown collage */
	private static void tap(ThemeJigsawActivity act, int x, int y) {
		// Canvas points are scaled by view size over bitmap size: with a 240-wide view over the
		// 480-wide canvas, x = 124 would become 62.
		tap(act.baseView, (float) x * act.baseView.getWidth() / act.baseImage.getWidth(), (float) y * act.baseView.getHeight() / act.baseImage.getHeight());
	}

	private static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void near(int expected, int actual) {
		String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
		// Alpha may differ by 8 and each colour channel by 24, enough for JPEG loss and scaling.
		assertEquals(msg, Color.alpha(expected), Color.alpha(actual), 8);
		assertEquals(msg, Color.red(expected), Color.red(actual), 24);
		assertEquals(msg, Color.green(expected), Color.green(actual), 24);
		assertEquals(msg, Color.blue(expected), Color.blue(actual), 24);
	}
}
