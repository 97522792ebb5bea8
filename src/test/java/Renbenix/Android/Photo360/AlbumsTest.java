/*
 * Robolectric tests that drive the photo screens end to end on JPEGs written into a fake external
 * storage folder. Each test starts the main screen, waits with albums() for the worker's album
 * grid, then takes the intent a tap starts, builds the next activity from it and feeds results
 * back with receiveResult. The screens share state through static GTools fields (settings, the
 * current album's picture list, the tag database) and DataApplication fields, so a screen built
 * later sees what earlier ones loaded and most tests launch the main screen first.
 */
package Renbenix.Android.Photo360;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import Renbenix.Android.Photo360.Data.DataAdapter;
import Renbenix.Android.Photo360.Data.DataApplication;
import Renbenix.Android.Photo360.Data.TMediaDB;
import Renbenix.Android.Photo360.Tools.GTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The albums jobs from the launcher on pictures made here, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {
	/**
	 * Storage root for every test; a, b and c hold the full paths of the three pictures written
	 * before each test, and viewerActions reassigns a after a rename.
	 */
	private File sd;
	private String a, b, c;

	@Before
	public void pictures() throws Exception {
		// one fixed root: PicPathActivity and GTools keep the first one in static finals
		sd = new File("target/albums-sd").getAbsoluteFile();
		// Emptied first so folders, covers or .nomedia files left by an earlier test add no
		// albums.
		delete(sd);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(sd.getPath()));
		// Mounted by default; the tests for missing storage switch the state to removed after this
		// runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 40 by 20 pictures, so a rotation shows as the width dropping to 20; DCIM gets two and
		// Pics one, which gives the counts in the album labels.
		a = picture("DCIM/a.jpg", Color.RED, 40, 20);
		b = picture("DCIM/b.jpg", Color.GREEN, 40, 20);
		c = picture("Pics/c.jpg", Color.BLUE, 40, 20);
	}

	@Test
	public void launcherShowsAlbumsOpensThumbsAndViewer() throws Exception {
		BrowseActivity main = launch(null);
		// default sort: by count, largest first
		GridView grid = albums(main, "DCIM (2)", "Pics (1)");
		// Each grid item is a map; a non-null "img" entry means the album got a cover bitmap.
		assertNotNull(((Map<?, ?>) grid.getAdapter().getItem(0)).get("img"));

		grid.performItemClick(null, 0, 0);
		// Robolectric records started activities instead of running them, so the next screen is
		// built by hand from this captured intent.
		ShadowActivity.IntentForResult toThumbs = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DataAdapter._RequestCode_Main2Thumb, toThumbs.requestCode);
		assertEquals(sd + "/DCIM/", toThumbs.intent.getStringExtra(DataAdapter._Key_Intent_AlbumFolder));
		ThumbActivity thumbs = Robolectric.buildActivity(ThumbActivity.class, toThumbs.intent).setup().get();
		GridView thumbGrid = (GridView) thumbs.findViewById(R.id.gridview);
		assertEquals(2, thumbGrid.getAdapter().getCount());
		assertEquals("DCIM", ((TextView) thumbs.findViewById(R.id.ltv_albumtitle)).getText().toString());

		thumbGrid.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult toViewer = shadowOf(thumbs).getNextStartedActivityForResult();
		assertEquals(DataAdapter._RequestCode_Thumb2PicView, toViewer.requestCode);
		// The tapped position 1 reaches the viewer as the picture index.
		assertEquals(1, toViewer.intent.getIntExtra(DataAdapter._Key_Intent_SelectImageID, -1));
		PicViewGalleryActivity viewer = Robolectric.buildActivity(PicViewGalleryActivity.class, toViewer.intent).setup().get();
		// The viewer opens on green b; the next button moves to red a and a leftward swipe from x
		// 300 to 50 comes back to green.
		assertEquals(Color.GREEN, shownColor(viewer));
		viewer.findViewById(R.id.Button_next1).performClick();
		assertEquals(Color.RED, shownColor(viewer));
		swipe(viewer, 300, 50);
		assertEquals(Color.GREEN, shownColor(viewer));
	}

	@Test
	public void switchSortAndHiddenAlbumsFromTheMainScreen() throws Exception {
		// A picture two folders deep: the album takes the innermost folder's name, its parentheses
		// included, and the label appends the count as "(1)".
		picture("Zoo/Bbb (2019)/e.jpg", Color.BLACK, 8, 8);
		BrowseActivity main = launch(null);
		GridView grid = albums(main, "DCIM (2)", "Pics (1)", "Bbb (2019) (1)");
		// The cell shows the name with one space on each side and the count in its own text view.
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals(" Bbb (2019) ", ((TextView) cell.findViewById(R.id.ItemGridText)).getText().toString());
		assertEquals("1", ((TextView) cell.findViewById(R.id.ItemGridCount)).getText().toString());
		// Choosing the list switch changes the adapter type and stores browse type 1 in the
		// settings.
		touch(main.findViewById(R.id.switch_List));
		assertTrue(grid.getAdapter() instanceof DataAdapter.BrowseListAdapter);
		assertEquals(1, GTools.mSetting.getAlbumBrowseType());
		touch(main.findViewById(R.id.switch_Album));
		assertTrue(grid.getAdapter() instanceof DataAdapter.BrowseGridAdapter);

		menu(main, 0);
		// Sorting by folder name orders the labels alphabetically: Bbb, DCIM, Pics.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(DataAdapter.emSortTypeFolderName);
		albums(main, "Bbb (2019) (1)", "DCIM (2)", "Pics (1)");
		menu(main, 0);
		// Sorting by path orders by full folder path, so sd/DCIM, sd/Pics, sd/Zoo/... give DCIM,
		// Pics, Bbb; the choice is kept in the settings.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(DataAdapter.emSortTypePathName);
		albums(main, "DCIM (2)", "Pics (1)", "Bbb (2019) (1)");
		assertEquals(DataAdapter.emSortTypePathName, GTools.mSetting.getAlbumSortType());

		// a long press hides a folder album; the menu shows hidden albums again
		main.onItemLongClick(grid, null, 1, 1);
		// Item 0 of the long-press dialog on position 1, Pics in path order, writes Pics/.nomedia
		// and drops that album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(new File(sd, "Pics/.nomedia").exists());
		albums(main, "DCIM (2)", "Bbb (2019) (1)");
		// Menu item 1 turns on showing hidden albums, so Pics is listed again.
		menu(main, 1);
		assertTrue(GTools.mSetting.getShowInVisibleAlbum());
		// the thumbnail cache, hidden as well, is no album and gets no covers of its own
		albums(main, "DCIM (2)", "Pics (1)", "Bbb (2019) (1)");
		assertFalse(new File(GTools._ThumbPathString + GTools._ThumbPathString).exists());
		// The reshown Pics album, at index 1, carries "invisible" set to true.
		assertEquals(true, ((Map<?, ?>) grid.getAdapter().getItem(1)).get("invisible"));
	}

	@Test
	public void tagsMadeInTagActivityBecomeTagAlbums() throws Exception {
		BrowseActivity main = launch(null);
		albums(main, "DCIM (2)", "Pics (1)");
		// b gets tag t1 straight in the tag database, with its thumbnail file names, before any
		// tag screen opens.
		GTools.mImageTagDB.insertItem(b, GTools.getThumbFileFromOrgFileName(b), GTools.getP360ThumbFileFromOrgFileName(b), "t1");
		Intent tagIntent = new Intent(main, TagActivity.class).putExtra("imageName", a);
		TagActivity tag = Robolectric.buildActivity(TagActivity.class, tagIntent).setup().get();
		GridView tags = (GridView) tag.findViewById(R.id.tagGrid);
		// Tapping cell 0 picks the existing tag t1 for a; typing t2 and pressing addTag adds a new
		// one, and tag_true saves both.
		tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
		((TextView) tag.findViewById(R.id.setTag)).setText("t2");
		tag.findViewById(R.id.addTag).performClick();
		tag.findViewById(R.id.tag_true).performClick();
		assertEquals(Arrays("t1", "t2"), column(new TMediaDB(tag).QueryTag(a)));

		// Tag albums come after folder albums; t1 counts a and b, t2 only a.
		main.RefreshAlbum();
		GridView grid = albums(main, "DCIM (2)", "Pics (1)", "t1 (2)", "t2 (1)");
		grid.performItemClick(null, 3, 3);
		Intent toThumbs = shadowOf(main).getNextStartedActivityForResult().intent;
		// Tapping index 3, the t2 album, sends the tag album type instead of a folder path.
		assertEquals(DataAdapter.enumAlbumTag, toThumbs.getIntExtra(DataAdapter._Key_Intent_AlbumType, -1));
		ThumbActivity thumbs = Robolectric.buildActivity(ThumbActivity.class, toThumbs).setup().get();
		assertEquals(1, ((GridView) thumbs.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(a, GTools.mAlbumThumbsInfo.getFileName(0));

		// a second tap takes a chosen tag back
		tag = Robolectric.buildActivity(TagActivity.class, tagIntent).setup().get();
		tags = (GridView) tag.findViewById(R.id.tagGrid);
		// Cell 1 is t2 here; saving after unselecting it leaves only t1.
		tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);
		tag.findViewById(R.id.tag_true).performClick();
		assertEquals(Arrays("t1"), column(new TMediaDB(tag).QueryTag(a)));
		// the album of the tag taken back opens empty
		thumbs = Robolectric.buildActivity(ThumbActivity.class, toThumbs).setup().get();
		// A thumbnail screen rebuilt from the same t2 intent now finds no pictures.
		assertEquals(0, ((GridView) thumbs.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void thumbsCopyMoveDeleteRotateAndSort() throws Exception {
		launch(null);
		ThumbActivity thumbs = thumbs("DCIM");
		DataApplication app = (DataApplication) thumbs.getApplication();
		GridView grid = (GridView) thumbs.findViewById(R.id.gridview);
		// The multi-select button shows the tool bar; tapping position 0 then selects a for the
		// copy.
		thumbs.findViewById(R.id.ltv_btnimg_mult).performClick();
		assertEquals(View.VISIBLE, thumbs.findViewById(R.id.ltvToolsMultBar).getVisibility());
		grid.performItemClick(null, 0, 0);
		thumbs.findViewById(R.id.thumb_copy).performClick();
		// Copy asks PicPathActivity for a target folder, which comes back as a path with result
		// code 1.
		ShadowActivity.IntentForResult pick = shadowOf(thumbs).getNextStartedActivityForResult();
		assertEquals(DataAdapter._RequestCode_CopyToPath, pick.requestCode);
		assertEquals(PicPathActivity.class.getName(), pick.intent.getComponent().getClassName());
		new File(sd, "Pics").mkdirs();
		shadowOf(thumbs).receiveResult(pick.intent, 1, new Intent().putExtra(DataAdapter._Key_Intent_CopyMoveToPath_Path, sd + "/Pics/"));
		// A copy leaves the original in place and marks the main screen for a reload.
		assertTrue(new File(sd, "Pics/a.jpg").exists() && new File(a).exists());
		assertTrue(app.mNeedRefreshMain);

		// The move's target folder must exist before the result comes back.
		new File(sd, "Aaa").mkdirs();
		thumbs.findViewById(R.id.ltv_btnimg_mult).performClick();
		grid.performItemClick(null, 0, 0);
		thumbs.findViewById(R.id.thumb_move).performClick();
		pick = shadowOf(thumbs).getNextStartedActivityForResult();
		// A placeholder cover for a, made just before the move, must be removed with the picture.
		File cover = cover(a);
		shadowOf(thumbs).receiveResult(pick.intent, 1, new Intent().putExtra(DataAdapter._Key_Intent_CopyMoveToPath_Path, sd + "/Aaa/"));
		assertFalse(new File(a).exists() || cover.exists());
		assertTrue(new File(sd, "Aaa/a.jpg").exists());
		// Only b is left in the album, at index 0.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(b, GTools.mAlbumThumbsInfo.getFileName(0));

		thumbs.findViewById(R.id.ltv_btnimg_mult).performClick();
		thumbs.findViewById(R.id.ltvBtnSelect_All).performClick();
		thumbs.findViewById(R.id.thumb_rotate).performClick();
		// Select all then rotate turns the 40 by 20 picture b into one 20 wide.
		assertEquals(20, BitmapFactory.decodeFile(b).getWidth());
		cover = cover(b);
		// Delete asks first; after confirm() the file and its cover are gone and the grid is
		// empty.
		thumbs.findViewById(R.id.thumb_delete).performClick();
		confirm();
		assertFalse(new File(b).exists() || cover.exists());
		assertEquals(0, grid.getAdapter().getCount());

		// time sort, newest first, from the menu key
		picture("DCIM/x.jpg", Color.RED, 8, 8);
		// y's modification time is set to 1000 ms after the epoch, far older than x, so a time
		// sort puts the two at opposite ends.
		new File(picture("DCIM/y.jpg", Color.RED, 8, 8)).setLastModified(1000);
		thumbs = thumbs("DCIM");
		thumbs.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Dialog item 2 stores sort type 3 and lists x first.
		assertEquals(3, GTools.mSetting.getThumbsSortType());
		assertEquals(sd + "/DCIM/x.jpg", GTools.mAlbumThumbsInfo.getFileName(0));
		thumbs.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Item 1 reverses the order, putting y first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(sd + "/DCIM/y.jpg", GTools.mAlbumThumbsInfo.getFileName(0));
	}

	@Test
	public void viewerActions() throws Exception {
		launch(null);
		// Fills GTools.mAlbumThumbsInfo with DCIM's pictures; the viewer opens from that list,
		// where index 0 is a.
		thumbs("DCIM");
		Intent open = new Intent().putExtra(DataAdapter._Key_Intent_SelectImageID, 0);
		PicViewGalleryActivity viewer = Robolectric.buildActivity(PicViewGalleryActivity.class, open).setup().get();
		viewer.findViewById(R.id.picture_edit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(DataAdapter._RequestCode_PicView2Photoshop, edit.requestCode);
		assertEquals(a, edit.intent.getStringExtra("_Key_Intent_SelectImageFile"));
		// a save puts its picture first; the viewer keeps showing the one it showed
		GTools.mAlbumThumbsInfo.Append(0, c);
		// RESULT_OK from the editor arrives after the list changed; the viewer must still show a,
		// now at index 1.
		shadowOf(viewer).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Color.RED, shownColor(viewer));

		viewer.findViewById(R.id.picture_share).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(a, share.getStringExtra("imagePath"));
		// Share opens ShareActivity with a's path and the saved flag set.
		assertTrue(share.getBooleanExtra("saved", false));
		viewer.findViewById(R.id.picture_sign).performClick();
		assertEquals(a, shadowOf(viewer).getNextStartedActivity().getStringExtra("imageName"));
		ExifInterface exif = new ExifInterface(a);
		exif.setAttribute(ExifInterface.TAG_DATETIME, "2019:05:03 10:00:00");
		exif.saveAttributes();
		// ISO-8859-1 maps each byte to one char and back unchanged, so the JPEG's binary data
		// survives the text replace.
		String jpeg = new String(Files.readAllBytes(Paths.get(a)), StandardCharsets.ISO_8859_1);
		// The time part of the EXIF date is blanked with spaces of the same length, keeping every
		// offset in the file; Details must then show the date alone in dash form.
		Files.write(Paths.get(a), jpeg.replace("2019:05:03 10:00:00", "2019:05:03         ").getBytes(StandardCharsets.ISO_8859_1));
		viewer.findViewById(R.id.details).performClick();
		// The Details message starts with the file path on its own line.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("File: " + a + "\n"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2019-05-03\n"));

		File cover = cover(a);
		viewer.findViewById(R.id.picture_rename).performClick();
		((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("r.jpg");
		confirm();
		// The rename stays in the folder; a is now r.jpg, at index 1 because c was put in front.
		a = sd + "/DCIM/r.jpg";
		assertEquals(a, GTools.mAlbumThumbsInfo.getFileName(1));
		assertFalse(cover.exists());
		cover = cover(a);
		viewer.findViewById(R.id.picture_rotate).performClick();
		assertEquals(20, BitmapFactory.decodeFile(a).getWidth());
		// Rotating turns 40 wide into 20 and removes the cover made for the new name.
		assertFalse(cover.exists());
		// the newest picture, whose cover the album shows, goes
		new File(a).setLastModified(System.currentTimeMillis() + 60000);
		// Launching the main screen builds the album covers while a is the newest picture of DCIM.
		albums(launch(null), "DCIM (2)", "Pics (1)");
		viewer.findViewById(R.id.picture_del).performClick();
		confirm();
		assertFalse(new File(a).exists());
		// Deleting a leaves c and b in the list, and the viewer moves on to green b.
		assertEquals(2, GTools.mAlbumThumbsInfo.getCount());
		assertEquals(Color.GREEN, shownColor(viewer));
		GridView grid = albums(launch(null), "DCIM (1)", "Pics (1)");
		// One DCIM picture remains and the cover is green, so the cover was made anew from b.
		assertEquals(Color.GREEN, color((Bitmap) ((Map<?, ?>) grid.getAdapter().getItem(0)).get("img")));

		// Details of a picture whose file went elsewhere
		new File(b).delete();
		// With b's file gone, Details still gives a message naming b's path.
		viewer.findViewById(R.id.details).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(b));
	}

	@Test
	public void anotherAppsPickIsAnsweredWithTheFileUri() throws Exception {
		// Started with ACTION_GET_CONTENT, the app acts as a picture picker for another app.
		BrowseActivity main = launch(Intent.ACTION_GET_CONTENT);
		// Position 1 is Pics, whose only picture is c.
		albums(main, "DCIM (2)", "Pics (1)").performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult toThumbs = shadowOf(main).getNextStartedActivityForResult();
		ThumbActivity thumbs = Robolectric.buildActivity(ThumbActivity.class, toThumbs.intent).setup().get();
		((GridView) thumbs.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// A tap in this mode finishes the thumbnail screen with RESULT_OK and c's file Uri.
		assertTrue(thumbs.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(thumbs).getResultCode());
		Intent answer = shadowOf(thumbs).getResultIntent();
		assertEquals(Uri.fromFile(new File(c)), answer.getData());
		// The main screen passes the same Uri on as its own result and finishes.
		shadowOf(main).receiveResult(toThumbs.intent, Activity.RESULT_OK, answer);
		assertTrue(main.isFinishing());
		assertEquals(Uri.fromFile(new File(c)), shadowOf(main).getResultIntent().getData());
	}

	@Test
	public void collagePickAndReloadsOfTheMainScreen() throws Exception {
		// The controller is kept so the test can pause and resume this main screen.
		ActivityController<BrowseActivity> screen = Robolectric.buildActivity(BrowseActivity.class).setup();
		BrowseActivity main = screen.get();
		DataApplication app = (DataApplication) main.getApplication();
		albums(main, "DCIM (2)", "Pics (1)");
		// The collage button enters collage picking; a thumbnail tap then adds b's name and bitmap
		// to the application's jigsaw lists and starts no activity.
		touch(main.findViewById(R.id.browse_jigsaw));
		ThumbActivity thumbs = thumbs("DCIM");
		((GridView) thumbs.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		assertEquals(b, app.jigsawName.get(0));
		assertNotNull(app.jigsawBack.get(0));
		assertEquals(null, shadowOf(thumbs).getNextStartedActivity());
		screen.pause().resume();
		// After a resume the main screen shows the count of chosen pictures through the choosed
		// string.
		assertEquals(String.format(main.getString(R.string.choosed), 1), ((TextView) main.findViewById(R.id.choiced)).getText().toString());

		picture("Aaa/d.jpg", Color.BLACK, 8, 8);
		// A result carrying NeedRefreshMain false clears the flag even though a new folder Aaa
		// exists.
		main.onActivityResult(900, Activity.RESULT_CANCELED, new Intent().putExtra(DataAdapter._Key_Intent_NeedRefreshMain, false));
		assertFalse(app.mNeedRefreshMain);
		// A result with no data leads to a reload on the next resume, which lists the new Aaa
		// album.
		main.onActivityResult(900, Activity.RESULT_CANCELED, null);
		screen.pause().resume();
		albums(main, "DCIM (2)", "Aaa (1)", "Pics (1)");
	}

	@Test
	public void menuOpensAboutAndAboutOpensItsLink() throws Exception {
		BrowseActivity main = launch(null);
		// Menu item 2 opens AboutActivity.
		menu(main, 2);
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The link button wraps a view intent for the download page in a chooser.
		screen.findViewById(R.id.about_camera360).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://update.example/Download.aspx?id=75507", view.getDataString());
	}

	@Test
	public void withoutStorageTheMainScreenSaysSo() throws Exception {
		// Set before launch so the main screen starts without storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BrowseActivity main = launch(null);
		assertEquals(main.getString(R.string.prompt_find_sdcard), ShadowToast.getTextOfLatestToast());
		// The collage button then shows the same message in a dialog and does not enter collage
		// mode.
		touch(main.findViewById(R.id.browse_jigsaw));
		assertEquals(main.getString(R.string.prompt_find_sdcard), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(((DataApplication) main.getApplication()).isJigsaw);
	}

	@Test
	public void folderPickerListsVisibleFoldersAndAnswersTheChosenOne() throws Exception {
		// PicPathActivity keeps its root in a static final, so the test works in that folder
		// rather than sd.
		File root = new File(PicPathActivity.SD_CARD_PATH);
		delete(root);
		new File(root, "DCIM").mkdirs();
		// A dot folder is left out of the list, so only DCIM shows.
		new File(root, ".hidden").mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(root.getPath()));
		Intent intent = new Intent().putExtra(DataAdapter._Key_Intent_CopyMoveToPath_ImgIndex, 3);
		PicPathActivity picker = Robolectric.buildActivity(PicPathActivity.class, intent).setup().get();
		ListView list = (ListView) ((FrameLayout) picker.findViewById(R.id.save_path_list_body)).getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
		// The select button stays hidden until a folder is picked.
		assertEquals(View.GONE, picker.findViewById(R.id.save_path_select).getVisibility());
		list.performItemClick(null, 0, 0);
		// The chosen folder shows relative to the root.
		assertEquals("/DCIM", ((TextView) picker.findViewById(R.id.save_path_text)).getText().toString());
		picker.findViewById(R.id.save_path_select).performClick();
		assertEquals(1, shadowOf(picker).getResultCode());
		assertEquals(root + "/DCIM/", shadowOf(picker).getResultIntent().getStringExtra(DataAdapter._Key_Intent_CopyMoveToPath_Path));
		// The picture index from the request comes back unchanged in the result.
		assertEquals(3, shadowOf(picker).getResultIntent().getIntExtra(DataAdapter._Key_Intent_CopyMoveToPath_ImgIndex, -1));
	}

	@Test
	public void folderPickerWithoutStorageListsNothing() throws Exception {
		File root = new File(PicPathActivity.SD_CARD_PATH);
		delete(root);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(root.getPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PicPathActivity picker = Robolectric.buildActivity(PicPathActivity.class).setup().get();
		ListView list = (ListView) ((FrameLayout) picker.findViewById(R.id.save_path_list_body)).getChildAt(0);
		// With storage removed the list is empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	// ---- helpers ----

	private BrowseActivity launch(String action) {
		// null means the launcher's own intent for this package; any other value becomes a bare
		// intent with that action.
		Intent intent = action == null ? RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()) : new Intent(action);
		return Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
	}

	/** Needs the globals a launched main screen sets. */
	private ThumbActivity thumbs(String folder) {
		// Folder path with a trailing slash and the album name, in the same form the main screen
		// sends.
		Intent intent = new Intent().putExtra(DataAdapter._Key_Intent_AlbumFolder, sd + "/" + folder + "/")
				.putExtra(DataAdapter._Key_Intent_AlbumName, folder);
		return Robolectric.buildActivity(ThumbActivity.class, intent).setup().get();
	}

	/** Waits for the worker's album list to show these albums. */
	private GridView albums(BrowseActivity main, String... expected) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.lbfImageGrid);
		// Polls at most 1000 times, 10 ms apart, about 10 s, running the main looper each time so
		// the worker's posted results reach the grid.
		for (int i = 0; i < 1000 && !texts(grid).equals(Arrays(expected)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked again after the loop so a timeout fails showing the last list seen.
		assertEquals(Arrays(expected), texts(grid));
		return grid;
	}

	/** The folder cover that the main screen keeps for the picture's album. */
	private static File cover(String picture) throws Exception {
		File cover = new File(GTools.getP360CoverFile(picture));
		// An empty file at the cover path, so a test can see whether an action deletes it.
		cover.getParentFile().mkdirs();
		cover.createNewFile();
		return cover;
	}

	private static void confirm() {
		// Presses OK on the newest dialog, then runs the main looper so the work it posts finishes
		// before the asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(BrowseActivity main, int item) {
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog menu = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		// The menu key opens a dialog whose grid holds four items; item is the position tapped.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, item, item);
	}

	private static List<String> texts(AdapterView<?> grid) {
		// Collects the "text" value of each adapter item, the album label such as "DCIM (2)".
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			list.add((String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"));
		return list;
	}

	private static List<String> column(android.database.Cursor cursor) {
		List<String> list = new ArrayList<String>();
		for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext())
			list.add(cursor.getString(0));
		// Sorted so the comparison does not depend on database row order.
		java.util.Collections.sort(list);
		return list;
	}

	private static List<String> Arrays(String... values) {
		// Shares its name with the JDK class, which is why java.util.Arrays is written out in
		// full.
		return java.util.Arrays.asList(values);
	}

	private static int shownColor(PicViewGalleryActivity viewer) {
		ImageView image = (ImageView) viewer.findViewById(R.id.image1);
		// Colour of the centre pixel of the bitmap the viewer's image1 shows.
		return color(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());
	}

	private static int color(Bitmap bmp) {
		// Each channel is rounded to 0 or 255 at 128: a decoded red of (254, 1, 0) gives (255, 0,
		// 0), equal to Color.RED.
		int pixel = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		// JPEG colours are near, not exact
		return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
	}

	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// A down then an up at (1, 1) 10 ms later, through dispatchTouchEvent, which reaches touch
		// listeners that performClick skips.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static void swipe(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, one move at the midpoint and up over 40 ms at y 200; swipe(300, 50) passes through
		// x 175.
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	private String picture(String name, int color, int w, int h) throws Exception {
		File file = new File(sd, name);
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// One solid colour, so the centre pixel still rounds back to it in color() after JPEG
		// loss.
		bmp.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		// An absolute path, since sd is absolute.
		return file.getPath();
	}

	private static void delete(File file) {
		// listFiles is null for a plain or missing file; children go first because only an empty
		// folder can be deleted.
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}
}
