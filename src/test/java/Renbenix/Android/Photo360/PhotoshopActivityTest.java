/*
 * Drives PhotoshopActivity under Robolectric with native graphics. Most tests start it either
 * directly by intent through open() or through the browse, thumb and viewer screens through
 * launch(). Each test then presses the editor's controls and reads the static fields of MyView,
 * TopView, SaveImage and PhotoshopActivity, where the editor keeps its picture, crop box and
 * history. Those fields outlive each activity, so setUp resets the ones the tests rely on before
 * every test. Helpers idle the main looper after each action, and waitFor polls with short sleeps
 * for results that land later. Colours are compared per channel with a tolerance, because the
 * pictures are JPEGs.
 */
package Renbenix.Android.Photo360;

import Renbenix.Android.Photo360.Data.DataAdapter;
import Renbenix.Android.Photo360.Data.DataApplication;
import Renbenix.Android.Photo360.Data.EffectBottom;
import Renbenix.Android.Photo360.Data.MyBottom;
import Renbenix.Android.Photo360.Data.MyGallery;
import Renbenix.Android.Photo360.Data.Photo360Model;
import Renbenix.Android.Photo360.Tools.GTools;
import Renbenix.Android.Photo360.Tools.MyView;
import Renbenix.Android.Photo360.Tools.SaveImage;
import Renbenix.Android.Photo360.Tools.TopView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mineRio.Android.GPhoto.GPhotoJNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor's jobs, each started as the viewer starts it: PhotoshopActivity with the
 * picture's path in "_Key_Intent_SelectImageFile", or reached from the launcher as a user reaches
 * it. The pictures are made here: red on the left half, blue on the right, unless told otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoshopActivityTest {
	/**
	 * Set by start(); view() and every click helper look controls up in it, so a test must open
	 * the editor before pressing anything.
	 */
	private PhotoshopActivity pa;

	@Before
	public void setUp() {
		// The pictures, the PT360/.temp history and the saved files all live under external
		// storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These are static, so without this reset an effect flag, alpha, scratch bitmap or oval
		// setting left by an earlier test would carry into the next one.
		MyView.effect = false;
		MyView.alpha = 255;
		MyView.disposeTemp = null;
		SaveImage.isOval = false;
		// opened without an album, as by another app
		GTools.mAlbumThumbsInfo = null;
	}

	// ---- the jobs ----

	@Test
	public void openLoadsThePictureUprightAndWritesTheFirstHistoryEntry() throws Exception {
		String pic = picture("pic.jpg", 600, 400);
		ExifInterface exif = new ExifInterface(pic);
		// EXIF orientation 6 means the stored picture must be turned a quarter clockwise to show
		// upright.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		open(pic);
		// Turned upright, the 600x400 picture becomes 400 wide and 600 tall, and its red left half
		// becomes the top, so (200, 10) reads red.
		assertEquals(400, MyView.disposeMap.getWidth());
		assertEquals(600, MyView.disposeMap.getHeight());
		assertColor(Color.RED, MyView.disposeMap.getPixel(200, 10));
		// Opening writes one history entry, a copy under PT360/.temp that keeps the picture's file
		// name.
		assertEquals(1, SaveImage.tempNameList.size());
		assertTrue(new File(ext(), "PT360/.temp/pic.jpg").exists());
		assertEquals(3, ((MyBottom) view(R.id.bottom)).getAdapter().getCount());
		assertEquals(4, ((MyGallery) view(R.id.effectMyGallery)).getAdapter().getCount());
	}

	@Test
	public void cropCutsTheBoxFromTheOriginalAndOkCommits() throws Exception {
		open(picture("pic.jpg", 600, 400));
		bottomItem(R.id.bottom, 0);
		// The first bottom-bar item enters crop, which sets the static model to 5.
		assertEquals(5, PhotoshopActivity.model);
		// The box is read in picture pixels before confirming, so the cropped bitmap's size can be
		// compared with it.
		int w = TopView.right_c - TopView.left_c, h = TopView.bottom_c - TopView.top_c;
		click(R.id.iTrue);
		assertEquals(w, MyView.disposeMap.getWidth());
		assertEquals(h, MyView.disposeMap.getHeight());
		// the free box is the middle third, across the red/blue border
		assertColor(Color.RED, MyView.disposeMap.getPixel(5, h / 2));
		assertColor(Color.BLUE, MyView.disposeMap.getPixel(w - 5, h / 2));
		// iTrue adds the crop as a second entry; ok adds a third, moves currentPosition to index 2
		// and returns model to 0.
		assertEquals(2, SaveImage.tempNameList.size());
		tap(R.id.ok);
		assertEquals(3, SaveImage.tempNameList.size());
		assertEquals(2, PhotoshopActivity.currentPosition);
		assertEquals(0, PhotoshopActivity.model);
	}

	@Test
	public void chooseScaleReturnsTheRatioOrCancel() {
		ChooseScaleActivity choose = Robolectric.buildActivity(ChooseScaleActivity.class).setup().get();
		GridView grid = choose.findViewById(R.id.gridview);
		// Cell 6 is the 16:9 ratio; the click returns result code 1 with the label and its index,
		// then finishes the chooser.
		grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
		assertEquals(1, shadowOf(choose).getResultCode());
		assertEquals("16:9", shadowOf(choose).getResultIntent().getStringExtra("result"));
		assertEquals(6, shadowOf(choose).getResultIntent().getIntExtra("resultNumber", -1));
		assertTrue(choose.isFinishing());

		choose = Robolectric.buildActivity(ChooseScaleActivity.class).setup().get();
		// Cancel returns result code 2, with no ratio.
		choose.findViewById(R.id.cancelGrid).performClick();
		assertEquals(2, shadowOf(choose).getResultCode());
	}

	@Test
	public void aChosenRatioShapesTheCropBox() throws Exception {
		open(picture("pic.jpg", 600, 400));
		bottomItem(R.id.bottom, 0);
		chooseRatio(6, "16:9");
		assertEquals("Ratio-16:9", ((Button) view(R.id.scale)).getText().toString());
		float ratio = (TopView.right_c - TopView.left_c) / (float) (TopView.bottom_c - TopView.top_c);
		assertEquals(16 / 9f, ratio, 0.05f);
		// the box starts at half the picture: half its height at 16:9, half its width at 1:1
		assertEquals(200, TopView.bottom_c - TopView.top_c, 3);
		chooseRatio(0, "1:1");
		assertEquals(300, TopView.right_c - TopView.left_c, 3);
	}

	@Test
	public void aRatioBoxPushedToItsLeastHeightKeepsTheRatio() throws Exception {
		picture("pic.jpg", 600, 400);
		// Reached through launch(), so the editor runs with the screen size and state a user would
		// have.
		launch();
		bottomItem(R.id.bottom, 0);
		chooseRatio(6, "16:9");
		// the bottom handle pulled up past the least height of 80 screen pixels
		dragBox((TopView.left_c + TopView.right_c) / 2, TopView.bottom_c, 0, -30, 3);
		float ratio = (TopView.right_c - TopView.left_c) / (float) (TopView.bottom_c - TopView.top_c);
		assertEquals(16 / 9f, ratio, 0.05f);
	}

	@Test
	public void aBoxMovedToTheLowerRightOfAnEnlargedPictureIsKept() throws Exception {
		picture("pic.jpg", 240, 180);
		launch();
		bottomItem(R.id.bottom, 0);
		// A 240x180 picture is drawn enlarged, so screen and picture pixels differ here.
		assertTrue(MyView.myScale > 1);
		int w = TopView.right_c - TopView.left_c, h = TopView.bottom_c - TopView.top_c;
		// the whole box moved into the lower right corner keeps its size there
		dragBox((TopView.left_c + TopView.right_c) / 2, (TopView.top_c + TopView.bottom_c) / 2, 200, 200, 1);
		assertEquals(w, TopView.right_c - TopView.left_c, 2);
		assertEquals(h, TopView.bottom_c - TopView.top_c, 2);
		assertEquals(240, TopView.right_c, 2);
		assertEquals(180, TopView.bottom_c, 2);
	}

	@Test
	public void aSmallPictureIsNotCroppedAndCropThenDoesNothing() throws Exception {
		picture("small.jpg", 150, 120);
		launch();
		bottomItem(R.id.bottom, 0);
		// A 150x120 picture is refused for cropping with a toast, and the box is hidden.
		assertEquals(pa.getString(R.string.can_not_cut), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, view(R.id.cutView).getVisibility());
		click(R.id.iTrue);
		// Confirming with no box adds no history entry.
		assertEquals(1, SaveImage.tempNameList.size());
		// nor after a crop that came out below 160 px (the middle third of 300x200)
		open(picture("pic.jpg", 300, 200));
		bottomItem(R.id.bottom, 0);
		click(R.id.iTrue);
		// The first crop is made, and the box for the next one is already hidden.
		assertEquals(View.INVISIBLE, view(R.id.cutView).getVisibility());
		// This confirmation on the refused box adds nothing, so the count stays at 2.
		click(R.id.iTrue);
		assertEquals(2, SaveImage.tempNameList.size());
	}

	@Test
	public void circleCropSavesPngAndOpensTheBubble() throws Exception {
		open(picture("pic.jpg", 600, 400));
		bottomItem(R.id.bottom, 0);
		// the circle is the blank ninth cell and takes effect on the fourth pick
		for (int i = 0; i < 4; i++)
			chooseRatio(8, "");
		// Confirming the circle sets the static oval flag, which the saver reads.
		click(R.id.iTrue);
		assertTrue(SaveImage.isOval);
		byte[] head = new byte[4];
		FileInputStream in = new FileInputStream(SaveImage.tempNameList.get(1));
		in.read(head);
		in.close();
		// A PNG file starts with the byte 0x89 followed by "PNG", so bytes 1 to 3 show the oval
		// crop was written as PNG rather than JPEG.
		assertEquals("PNG", new String(head, 1, 3, "ISO-8859-1"));
		assertEquals(org.valrerel.android.bubble.MyBubble.class.getName(),
				shadowOf(pa).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rotateTurnsAQuarterAndCancelOrAnotherToolDropsIt() throws Exception {
		picture("pic.jpg", 600, 400);
		launch();
		bottomItem(R.id.bottom, 0);
		// The second edit item is rotate; it sets model 3 and colours its label with lx_3_color.
		bottomItem(R.id.editScroll, 1);
		assertEquals(3, PhotoshopActivity.model);
		assertEquals(pa.getResources().getColor(R.color.lx_3_color),
				((MyBottom) view(R.id.editScroll)).getAdapter().text.get(0).getCurrentTextColor());
		// A quarter turn makes the picture 400 wide and puts the red left half on top.
		click(R.id.r_rotate);
		assertEquals(400, MyView.disposeMap.getWidth());
		assertColor(Color.RED, MyView.disposeMap.getPixel(200, 10));
		// Cancel restores the 600-wide picture, adds no entry and returns model to 0.
		tap(R.id.cancel);
		assertEquals(600, MyView.disposeMap.getWidth());
		assertEquals(1, SaveImage.tempNameList.size());
		assertEquals(0, PhotoshopActivity.model);
		// toning or sharpness picked with a turn pending starts from the picture it reads
		bottomItem(R.id.bottom, 0);
		// Tools 2 and 3 each must show the unturned 600-wide picture, red on the left at (10,
		// 200).
		for (int tool = 2; tool <= 3; tool++) {
			bottomItem(R.id.editScroll, 1);
			click(R.id.r_rotate);
			bottomItem(R.id.editScroll, tool);
			assertEquals(600, MyView.disposeMap.getWidth());
			assertColor(Color.RED, MyView.disposeMap.getPixel(10, 200));
		}
	}

	@Test
	public void mirrorFlipsAfterTheTurnAnimation() throws Exception {
		open(picture("pic.jpg", 600, 400));
		bottomItem(R.id.bottom, 0);
		bottomItem(R.id.editScroll, 1);
		click(R.id.l_overturn);
		// The flip lands after an animation, so virtual time is advanced two seconds before the
		// pixels are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertColor(Color.BLUE, MyView.disposeMap.getPixel(10, 200));
		// turned, the blue half is on top; mirrored top to bottom, the red one
		click(R.id.r_rotate);
		click(R.id.t_overturn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertColor(Color.RED, MyView.disposeMap.getPixel(200, 10));
	}

	@Test
	public void toningAppliesTheFinalValuesAndSharpnessKeepsThem() throws Exception {
		// Warm on the left and dark on the right, so toning changes both halves visibly.
		picture("pic.jpg", 600, 400, Color.rgb(200, 180, 100), Color.rgb(40, 20, 80));
		launch();
		bottomItem(R.id.bottom, 0);
		bottomItem(R.id.editScroll, 2);
		assertEquals(View.VISIBLE, view(R.id.seekbarLayout).getVisibility());
		// Night 80%, Contrast 80%, Saturation 15%, and Apply at once: each value counts here
		drag(R.id.nightSeekbar, 160);
		drag(R.id.contrastSeekbar, 80);
		drag(R.id.saturationSeekbar, 30);
		click(R.id.hideSeekbar);
		// Applying the toning writes a second history entry.
		assertEquals(2, SaveImage.tempNameList.size());
		Bitmap applied = BitmapFactory.decodeFile(SaveImage.tempNameList.get(1));
		// The expected pixels come from running the same toning op with the values 60, 30 and -70
		// on the first entry through GPhotoJNI.
		int[] want = toned(SaveImage.tempNameList.get(0), "60,30,-70");
		// want is row-major at 600 wide, so pixel (10, 200) sits at 200 * 600 + 10; one point is
		// checked on each half.
		assertColor(want[200 * 600 + 10], applied.getPixel(10, 200));
		assertColor(want[200 * 600 + 590], applied.getPixel(590, 200));
		// sharpness right after Apply starts from the toned picture
		bottomItem(R.id.editScroll, 3);
		drag(R.id.acuitySeekbar, 100);
		// The sharpened result is polled for; its left-half pixel must stay close to the toned
		// one, not the untoned original.
		waitFor(() -> near(applied.getPixel(10, 200), MyView.disposeMap.getPixel(10, 200)));
	}

	@Test
	public void sharpnessSteepensTheBorder() throws Exception {
		open(picture("pic.jpg", 600, 400));
		Bitmap before = MyView.disposeMap.copy(Bitmap.Config.ARGB_8888, false);
		bottomItem(R.id.bottom, 0);
		bottomItem(R.id.editScroll, 3);
		assertEquals(View.VISIBLE, view(R.id.showAcuity).getVisibility());
		SeekBar acuity = (SeekBar) view(R.id.acuitySeekbar);
		// The listener is called directly, a value and then a release, as a drag to the end would.
		SeekBar.OnSeekBarChangeListener l = shadowOf(acuity).getOnSeekBarChangeListener();
		l.onProgressChanged(acuity, 100, true);
		l.onStopTrackingTouch(acuity);
		// Column 299 is the last red one beside the border at 300, where sharpening should raise
		// red minus blue above the original's.
		int x = 299;
		assertTrue(Color.red(MyView.disposeMap.getPixel(x, 200)) - Color.blue(MyView.disposeMap.getPixel(x, 200))
				> Color.red(before.getPixel(x, 200)) - Color.blue(before.getPixel(x, 200)));
	}

	@Test
	public void effectStyleRendersAndIsCached() throws Exception {
		open(picture("pic.jpg", 600, 400));
		effect(3);
		// The render is cached under a key naming the op's class and style, and the cached file
		// must exist.
		assertTrue(new File(SaveImage.effectMap.get("effect=enhance_class,negative")).exists());
		// The negative of pure red (255, 0, 0) is cyan (0, 255, 255).
		assertColor(Color.CYAN, MyView.disposeMap.getPixel(10, 200));
	}

	@Test
	public void intensityBlendsTheEffectWithTheOriginalOnOk() throws Exception {
		open(picture("pic.jpg", 600, 400));
		effect(3);
		SeekBar seekbar = (SeekBar) view(R.id.seekbar);
		// At progress 50 the committed pixel is an even mix of cyan and red, about 128 in each
		// channel.
		shadowOf(seekbar).getOnSeekBarChangeListener().onProgressChanged(seekbar, 50, true);
		tap(R.id.ok);
		assertEquals(2, SaveImage.tempNameList.size());
		assertColor(Color.rgb(128, 128, 128),
				BitmapFactory.decodeFile(SaveImage.tempNameList.get(1)).getPixel(10, 200));
	}

	@Test
	public void partialEffectShowsWhereStroked() throws Exception {
		open(picture("pic.jpg", 600, 400));
		effect(3);
		click(R.id.partEffect);
		assertEquals(Photo360Model.PART_EFFECT, PhotoshopActivity.model);
		MyView mv = (MyView) view(R.id.myview);
		long t = SystemClock.uptimeMillis();
		int[] xs = { 50, 100, 150, 200, 250 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Picture points along row 200, from column 50 to 250, are turned into screen points
			// with the view's offset and scale.
			mv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action,
					MyView.positionX + xs[i] * MyView.myScale, MyView.positionY + 200 * MyView.myScale, 0));
		}
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 0, 0, 0));
		// A progress dialog shows while the stroke is worked in, and the mask file exists once it
		// closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(SaveImage.partImage).exists());
		tap(R.id.ok);
		Bitmap saved = BitmapFactory.decodeFile(SaveImage.tempNameList.get(1));
		// Under the stroke the saved picture shows the effect's cyan; at row 50, away from it, the
		// original red stays.
		assertColor(Color.CYAN, saved.getPixel(150, 200));
		assertColor(Color.RED, saved.getPixel(150, 50));
	}

	@Test
	public void thePictureRedrawsWhileStrokesAreWorkedIn() throws Exception {
		open(picture("pic.jpg", 600, 400));
		effect(3);
		click(R.id.partEffect);
		MyView mv = (MyView) view(R.id.myview);
		Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		float y = MyView.positionY + 200 * MyView.myScale;
		// a few strokes, the screen redrawing while the worker swaps each one in
		for (int stroke = 0; stroke < 5; stroke++) {
			long t = SystemClock.uptimeMillis();
			mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, MyView.positionX + 50 * MyView.myScale, y, 0));
			mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, MyView.positionX + 250 * MyView.myScale, y, 0));
			mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 0, 0, 0));
			// Drawing for half a second after each stroke makes the draws overlap the worker's
			// swap of the stroke result.
			for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; )
				mv.draw(screen);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// After five strokes over the same row the scratch bitmap holds the effect under them.
		assertColor(Color.CYAN, MyView.disposeTemp.getPixel(150, 200));
	}

	@Test
	public void aBubbleDoubleTappedAwayCanBeShownAgain() throws Exception {
		org.valrerel.android.bubble.MyBubble first = Robolectric.buildActivity(
				org.valrerel.android.bubble.MyBubble.class).setup().get();
		long t = SystemClock.uptimeMillis();
		first.mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		first.mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// The second press comes 200 ms after the first, which the bubble treats as a double tap
		// and closes.
		first.mv.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 200, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The closed bubble clears the static window manager field, and a bubble started after
		// that must build its view again.
		waitFor(() -> org.valrerel.android.bubble.MyBubble.wm == null);
		assertTrue(Robolectric.buildActivity(org.valrerel.android.bubble.MyBubble.class).setup().get().mv != null);
	}

	@Test
	public void frameIsDrawnAroundThePictureAndOkCommits() throws Exception {
		open(picture("pic.jpg", 600, 400));
		bottomItem(R.id.bottom, 2);
		EffectBottom frames = (EffectBottom) view(R.id.framesMyGallery);
		// The third bottom item opens the frame gallery, whose first entry is labelled "Frame 1".
		assertEquals("Frame 1", frames.getAdapter().text.get(0).getText().toString());
		frames.getItem(0).performClick();
		assertEquals(8, PhotoshopActivity.model);
		// The top-left corner of the framed picture takes the colour of the corner asset, and the
		// inside at (100, 200) stays red.
		assertColor(asset("frame/1/corner.png"), MyView.disposeTemp.getPixel(2, 2));
		assertColor(Color.RED, MyView.disposeTemp.getPixel(100, 200));
		tap(R.id.ok);
		assertEquals(2, SaveImage.tempNameList.size());
		assertColor(asset("frame/1/corner.png"),
				BitmapFactory.decodeFile(SaveImage.tempNameList.get(1)).getPixel(2, 2));
	}

	@Test
	public void textureLightensThePicture() throws Exception {
		open(picture("pic.jpg", 600, 400));
		bottomItem(R.id.bottom, 2);
		((MyGallery) view(R.id.frameMyGallery)).getItem(2).performClick();
		((EffectBottom) view(R.id.framesMyGallery)).getItem(0).performClick();
		// The third gallery item switches to textures; applying the first sets model 13.
		assertEquals(13, PhotoshopActivity.model);
		int tex = asset("texture/texture_1.png");
		// Red stays at 255 while green and blue match the texture, which is what taking the larger
		// value in each channel gives.
		assertColor(Color.rgb(255, Color.green(tex), Color.blue(tex)), MyView.disposeTemp.getPixel(10, 200));
	}

	@Test
	public void flingOverThePictureStepsToTheNeighbouringFrame() throws Exception {
		open(picture("pic.jpg", 600, 400));
		bottomItem(R.id.bottom, 2);
		((EffectBottom) view(R.id.framesMyGallery)).getItem(1).performClick();
		assertColor(asset("frame/2/corner.png"), MyView.disposeTemp.getPixel(2, 2));
		long t = SystemClock.uptimeMillis();
		float y = MyView.positionY + 200 * MyView.myScale;
		// A 200-pixel right-to-left swipe over the picture, sent to the activity itself.
		pa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		pa.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 150, y, 0));
		pa.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y, 0));
		// From the second frame, index 1, the swipe steps to the first, and its corner is drawn.
		assertEquals(0, pa.currentIndex);
		assertColor(asset("frame/1/corner.png"), MyView.disposeTemp.getPixel(2, 2));
	}

	@Test
	public void undoAndRedoMoveThroughTheHistory() throws Exception {
		open(picture("pic.jpg", 600, 400));
		bottomItem(R.id.bottom, 0);
		bottomItem(R.id.editScroll, 1);
		click(R.id.r_rotate);
		tap(R.id.ok);
		// Undo returns to entry 0, the unturned 600-wide picture, and redo returns to entry 1.
		click(R.id.undo);
		assertEquals(0, PhotoshopActivity.currentPosition);
		assertEquals(600, MyView.disposeMap.getWidth());
		click(R.id.redo);
		assertEquals(1, PhotoshopActivity.currentPosition);
		assertEquals(400, MyView.disposeMap.getWidth());
	}

	@Test
	public void saveWritesTheNamedFileBesideTheOriginalAndReturns() throws Exception {
		String pic = picture("pic.jpg", 600, 400);
		open(pic);
		// save() names the file "mine"; the editor adds "_Photo360.jpg" and writes it in the
		// original's folder.
		save("mine");
		assertTrue(new File(new File(pic).getParent(), "mine_Photo360.jpg").exists());
		// The flag tells the main screen to reload its list.
		assertTrue(((DataApplication) pa.getApplication()).mNeedRefreshMain);
		assertTrue(pa.isFinishing());
		// the viewer is told to show the list again, and no history is left for the next session
		assertEquals(Activity.RESULT_OK, shadowOf(pa).getResultCode());
		assertEquals(0, new File(ext(), "PT360/.temp").list().length);
	}

	@Test
	public void shareHandsTheNewestEntryToShareActivity() throws Exception {
		open(picture("pic.jpg", 600, 400));
		// Pressing save leaves an entry at index 1, and share passes that entry's path.
		click(R.id.save);
		click(R.id.spinnerShare);
		Intent share = shadowOf(pa).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(SaveImage.tempNameList.get(1), share.getStringExtra("imagePath"));
	}

	@Test
	public void backLeavesAndEmptiesTheTempFolder() throws Exception {
		open(picture("pic.jpg", 600, 400));
		// Back finishes with RESULT_OK and clears every history file.
		pa.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pa.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pa).getResultCode());
		assertEquals(0, new File(ext(), "PT360/.temp").list().length);
	}

	@Test
	public void anEditOfAnAlbumPictureIsSavedIntoTheAlbum() throws Exception {
		String pic = picture("pic.jpg", 600, 400);
		launch();
		bottomItem(R.id.bottom, 0);
		bottomItem(R.id.editScroll, 1);
		click(R.id.r_rotate);
		tap(R.id.ok);
		save("mine");
		File saved = new File(new File(pic).getParent(), "mine_Photo360.jpg");
		// The saved file holds the committed quarter turn, so it is 400 wide.
		assertEquals(400, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		// The album's first entry now names the saved file.
		assertEquals(saved.getPath(), GTools.mAlbumThumbsInfo.getFileName(0));
		assertTrue(pa.isFinishing());
	}

	// ---- the rules ----

	@Test
	public void aNewEntryDropsTheEntriesAfterTheCurrentPosition() throws Exception {
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// currentPosition is the static history index that saveing() reads, so the loop sets it to
		// 0 and then 1 before each save.
		SaveImage saver = new SaveImage(RuntimeEnvironment.getApplication(), b, "/x/a.jpg", null);
		for (PhotoshopActivity.currentPosition = 0; PhotoshopActivity.currentPosition < 2; PhotoshopActivity.currentPosition++)
			saver.saveing("/x/a.jpg", b, SaveImage.TEMP);
		String dropped = SaveImage.tempNameList.get(2);
		// With entries 0 to 2 and the position back at 1, the next save deletes entry 2 and its
		// file and appends a new one.
		PhotoshopActivity.currentPosition = 1;
		saver.saveing("/x/a.jpg", b, SaveImage.TEMP);
		// The list stays at 3, but index 2 now names a different file.
		assertEquals(3, SaveImage.tempNameList.size());
		assertFalse(new File(dropped).exists());
		assertNotEquals(dropped, SaveImage.tempNameList.get(2));
	}

	@Test
	public void everyCropBoxLiesInsideThePicture() {
		MyView.disposeMap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		MyView.positionX = 10;
		MyView.positionY = 20;
		MyView.myScale = 0.5f;
		// Row n is the width:height expected for mode n; the zero row is the free box, whose shape
		// is not checked.
		int[][] ratio = { { 1, 1 }, { 2, 3 }, { 3, 2 }, { 3, 4 }, { 4, 3 }, { 9, 16 }, { 16, 9 }, { 0, 0 }, { 1, 1 } };
		// as in the editor, the box starts free (7) and each ratio reshapes the box before it
		TopView box = new TopView(RuntimeEnvironment.getApplication());
		// The free box is drawn first, so each ratio reshapes an existing box.
		box.setMode(7);
		box.initRect();
		for (int mode = 0; mode <= 8; mode++) {
			box.setMode(mode);
			box.initRect();
			assertTrue(TopView.left_c >= 0 && TopView.top_c >= 0);
			// The picture is 300x200, so the box must stay within these bounds in picture pixels.
			assertTrue(TopView.right_c <= 300 && TopView.bottom_c <= 200);
			if (ratio[mode][0] > 0)
				assertEquals(ratio[mode][0] / (float) ratio[mode][1],
						(TopView.right_c - TopView.left_c) / (float) (TopView.bottom_c - TopView.top_c), 0.08f);
		}
	}

	@Test
	public void frameEdgesHoldWholeTiles() throws Exception {
		MyView mv = new MyView(RuntimeEnvironment.getApplication());
		MyView.disposeMap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		String f = "frame/1/";
		mv.frameImage(f + "corner.png", f + "corner.png", f + "corner.png", f + "corner.png",
				f + "htile.png", f + "htile.png", f + "vtile.png", f + "vtile.png");
		// pieces are scaled by (600 + 400) / 1600: corners 20, tiles 30 long, so 560 between
		// the corners is cut to 540
		assertEquals(580, MyView.disposeTemp.getWidth());
		// 400 less two 20-pixel corners leaves 360, twelve whole 30-pixel tiles, so the height is
		// not cut; the width is 20 + 540 + 20 = 580.
		assertEquals(400, MyView.disposeTemp.getHeight());
		// Column 555 lies in the last top tile, which spans 20 to 560, and row 375 lies in the
		// left tiles, which span 20 to 380.
		assertColor(asset("frame/1/htile.png"), MyView.disposeTemp.getPixel(555, 2));
		assertColor(asset("frame/1/vtile.png"), MyView.disposeTemp.getPixel(2, 375));
		// Only the border is drawn; the middle of the scratch bitmap stays transparent.
		assertEquals(0, Color.alpha(MyView.disposeTemp.getPixel(300, 200)));
	}

	// ---- helpers ----

	private File ext() {
		return Environment.getExternalStorageDirectory();
	}

	private String picture(String name, int w, int h) throws Exception {
		return picture(name, w, h, Color.RED, Color.BLUE);
	}

	private String picture(String name, int w, int h, int left, int right) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// The whole picture is filled with the left colour, and the right half from column w / 2
		// is painted over it.
		c.drawColor(left);
		Paint p = new Paint();
		p.setColor(right);
		c.drawRect(w / 2, 0, w, h, p);
		File dir = new File(ext(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// Written as a JPEG at quality 95 under DCIM, so exact colours shift slightly and tests
		// compare with near().
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file.getPath();
	}

	private void open(String file) throws Exception {
		// The viewer passes the picture's path under this key; no album is set, as setUp clears
		// it.
		start(new Intent(RuntimeEnvironment.getApplication(), PhotoshopActivity.class)
				.putExtra(DataAdapter._Key_Intent_SelectImageFile, file));
	}

	// as a user gets there: the launcher, the one album, its first thumb, the viewer's Edit
	private void launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = Robolectric.buildActivity(BrowseActivity.class, launch).setup().get();
		final GridView albums = main.findViewById(R.id.lbfImageGrid);
		// The album grid fills later, so the test polls until its single album, DCIM, is listed.
		waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
		albums.performItemClick(null, 0, 0);
		// Each screen is built from the intent the previous one started, just as the system would
		// chain them.
		Activity thumbs = Robolectric.buildActivity(ThumbActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((GridView) thumbs.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Activity viewer = Robolectric.buildActivity(PicViewGalleryActivity.class, shadowOf(thumbs).getNextStartedActivity()).setup().get();
		viewer.findViewById(R.id.picture_edit).performClick();
		// The Edit button's intent is started through start(), which checks that it targets the
		// editor.
		start(shadowOf(viewer).getNextStartedActivity());
	}

	private void start(Intent intent) throws Exception {
		// A wrong target fails here, before any editor control is looked up.
		assertEquals(PhotoshopActivity.class.getName(), intent.getComponent().getClassName());
		pa = Robolectric.buildActivity(PhotoshopActivity.class, intent).setup().get();
		final MyBottom bottom = (MyBottom) view(R.id.bottom);
		// The bottom bar's adapter is set after setup, and tests press its items, so the wait is
		// needed.
		waitFor(() -> bottom.getAdapter() != null);
	}

	// applies effect style n of the first category (enhance)
	private void effect(int n) throws Exception {
		// The second bottom item opens effects; a dialog shows while their previews load.
		bottomItem(R.id.bottom, 1);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EffectBottom) view(R.id.myGallery)).getItem(n).performClick();
		// The chosen style has rendered once its single render is cached.
		waitFor(() -> SaveImage.effectMap.size() == 1);
	}

	private void save(String name) {
		click(R.id.save);
		// Save first shows a menu with save and share.
		assertEquals(View.VISIBLE, view(R.id.saveSpinner).getVisibility());
		click(R.id.spinnerSave);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		// The name dialog's positive button writes the file; idle lets the activity finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// a drag to progress in a few steps, then the release
	private void drag(int id, int progress) {
		SeekBar bar = (SeekBar) view(id);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		for (int i = 1; i <= 5; i++)
			l.onProgressChanged(bar, bar.getProgress() + (progress - bar.getProgress()) * i / 5, true);
		// The release is what the editor acts on, after the intermediate values.
		l.onStopTrackingTouch(bar);
	}

	// the toning op with these values rendered from a history entry at the editor's 600x400
	private static int[] toned(String entry, String values) throws Exception {
		// Reads the history entry's encoded bytes, which the engine decodes itself.
		byte[] data = Files.readAllBytes(new File(entry).toPath());
		GPhotoJNI engine = new GPhotoJNI();
		// The preview is sized to the editor's 600x400, so the returned pixels line up with the
		// applied entry.
		engine.beginProcessPreview(data, data.length, 600, 400, 10, 10);
		// Returns the toned pixels as one row-major int array.
		return engine.ProcessPrevImage("effect=basecolor_class,100," + values, 0);
	}

	private void chooseRatio(int number, String label) {
		click(R.id.scale);
		Intent request = shadowOf(pa).getNextStartedActivity();
		assertEquals(ChooseScaleActivity.class.getName(), request.getComponent().getClassName());
		// Result code 1 is what the chooser returns for a pick, with the label and the cell index.
		shadowOf(pa).receiveResult(request, 1,
				new Intent().putExtra("result", label).putExtra("resultNumber", number));
	}

	// a touch on the crop box at a picture point, moved by dx, dy screen pixels a step
	private void dragBox(int x, int y, int dx, int dy, int steps) {
		View box = view(R.id.cutView);
		// Picture coordinates are turned into screen coordinates by the view's offset plus the
		// point times its scale.
		float sx = MyView.positionX + x * MyView.myScale, sy = MyView.positionY + y * MyView.myScale;
		long t = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		for (int i = 1; i <= steps; i++)
			box.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, sx + dx * i, sy + dy * i, 0));
		// The release lands at the last move's point, so the box ends where the drag left it.
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 20 + 20, MotionEvent.ACTION_UP, sx + dx * steps, sy + dy * steps, 0));
		idle();
	}

	private View view(int id) {
		return pa.findViewById(id);
	}

	private void bottomItem(int bar, int index) {
		((MyBottom) view(bar)).getItem(index).performClick();
		idle();
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	// ok, cancel and choose act on the touch's release
	private void tap(int id) {
		long t = SystemClock.uptimeMillis();
		// Both events hit point (1, 1) in the view's own coordinates, 50 ms apart.
		view(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view(id).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private void idle() {
		// Runs only tasks already queued on the main looper; work on other threads is left to
		// waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		// Up to 1000 tries 10 ms apart, about ten seconds, idling after each so results posted to
		// the main thread land.
		for (int i = 0; i < 1000 && !holds(done); i++) {
			Thread.sleep(10);
			idle();
		}
		// Fails the test if the condition still does not hold.
		assertTrue(holds(done));
	}

	// a worker may be swapping the bitmap being looked at
	private static boolean holds(BooleanSupplier done) {
		try {
			return done.getAsBoolean();
		} catch (RuntimeException e) {
			// An exception counts as not ready yet, so the next poll tries again.
			return false;
		}
	}

	private int asset(String path) throws Exception {
		// The asset's top-left pixel is the reference colour the framed or textured picture is
		// checked against.
		return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(path)).getPixel(0, 0);
	}

	private static boolean near(int expected, int actual) {
		// Each of red, green and blue must differ by less than 24; alpha is not compared.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}

	private static void assertColor(int expected, int actual) {
		// The message shows both colours in hex when a check fails.
		assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), near(expected, actual));
	}
}
