/*
 * Writes editor bitmaps to external storage and tracks the written files. Each write sets the
 * shared file field, either directly or through setImageName, the name-search helpers or a dialog
 * callback, and then calls createImage, which compresses theBitmap into it. Temporary snapshots go
 * to /PT360/.temp and are listed in the static tempNameList, which the TEMP style prunes against
 * PhotoshopActivity.currentPosition. User saves ask for a name in an AlertDialog and write only
 * from its callback, after saveing has returned.
 */
package Renbenix.Android.Photo360.Tools;

import Renbenix.Android.Photo360.Data.DataApplication;
import Renbenix.Android.Photo360.Data.TMediaDB;
import Renbenix.Android.Photo360.PhotoshopActivity;
import Renbenix.Android.Photo360.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveImage {
	Bitmap theBitmap;
	Context context;
	/**
	 * Target of the next createImage call; every naming method and dialog callback reassigns it.
	 */
	File file;
	String oldBitName;
	/**
	 * Next number tried for a "(n)" suffix; createImage and both getImageName helpers reset it to
	 * 1, setImageName does not, so its numbering continues from where count was left.
	 */
	int count = 1;
	/**
	 * Style codes for saveing.
	 */
	public static final int TEMP = 1;
	public static final int USER = 2;
	public static final int FIXED_COUNT = 3;
	public static final int JIGSAW = 4;
	public static final int PATH = 5;
	public static final int JIGSAW_USER = 6;
	/**
	 * Static, so shared by all instances; both constructors replace it with an empty list, which
	 * drops the earlier list but not its files.
	 */
	public static List<String> tempNameList;
	/**
	 * Only the four-argument constructor creates this map, so saveEffectTemp needs such an
	 * instance to have been built.
	 */
	public static HashMap<String, String> effectMap;
	public static String partImage;
	/**
	 * When true, createImage writes PNG and the dialogs use a .png name; otherwise JPEG at quality
	 * 90 and .jpg.
	 */
	public static boolean isOval;
	private DataApplication myApplication ;
 TMediaDB mMediaDB;
 Activity activity;
	/**
	 * Leaves theBitmap and activity null and does not touch effectMap, so this instance cannot
	 * serve the PATH style.
	 */
	public SaveImage(Context c) {
		context = c;
		tempNameList = new ArrayList<String>();
		myApplication = (DataApplication) context.getApplicationContext();
		mMediaDB=new TMediaDB(context);
	}

	/**
	 * Saves bitmap at once as a TEMP snapshot named after imagePath, so tempNameList normally
	 * starts with the original image; an IOException is only logged.
	 */
	public SaveImage(Context c, Bitmap bitmap, String imagePath,Activity activity) {
		context = c;
		this.activity=activity;
		theBitmap = bitmap;
		tempNameList = new ArrayList<String>();
		effectMap = new HashMap<String, String>();
		myApplication = (DataApplication) context.getApplicationContext();
		mMediaDB=new TMediaDB(context);
		try {
			saveing(imagePath, bitmap, TEMP);
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * TEMP, FIXED_COUNT and JIGSAW write at once; USER, PATH and JIGSAW_USER write only when the
	 * dialog's positive button is pressed, so the file may not exist when this returns.
	 */
	@SuppressWarnings("deprecation")
	public synchronized void saveing(final String imagePath, Bitmap bitmap,
			int style) throws IOException {

		theBitmap = bitmap;
		createDirectory();
		if (style != JIGSAW_USER) {

			oldBitName = null;
			// Takes the text between the last '/' and the last '.': "/sdcard/DCIM/a.jpg" gives
			// "a". With no '.' after the last '/', substring throws and the name stays null, which
			// setImageName concatenates as "null".
			try {
				oldBitName = imagePath.substring(imagePath.lastIndexOf("/") + 1,
						imagePath.lastIndexOf("."));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// file now points at a free name; oldBitName keeps the unsuffixed name plus .jpg.
			oldBitName = setImageName(oldBitName, style);
		}
		// judge the style
		if (style == USER) {

			final EditText nameEdit = new EditText(context);
			// The suggested stem is free among plain .jpg names; the callback appends _Photo360
			// and checks the final path again.
			nameEdit.setText(file.getName().substring(0,
					file.getName().lastIndexOf(".")));
			nameEdit.selectAll();
			new AlertDialog.Builder(context)
					.setTitle(
							GTools.loadString(context, R.string.input_file_name))
					.setView(nameEdit)
					.setPositiveButton(
							GTools.loadString(context, R.string.yes),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Runs after saveing has returned: it rebuilds file from the
									// typed text, never overwrites an existing file, and reports
									// the result in a Toast.
									if (isOval)
										file = new File(
												Environment
														.getExternalStorageDirectory()
														+ GTools.loadString(
																context,
																R.string.jigsaw_save_path)
														+ nameEdit.getText()
																.toString()
														+ "_Photo360.png");
									else
										file = new File(
												Environment
														.getExternalStorageDirectory()
														+ GTools.loadString(
																context,
																R.string.jigsaw_save_path)
														+ nameEdit.getText()
																.toString()
														+ "_Photo360.jpg");
									if (!file.exists()) {
										if (createImage())
											Toast.makeText(
													context,
													GTools.loadString(
															context,
															R.string.saved_path)
															+ file,
													Toast.LENGTH_LONG).show();
										else
											Toast.makeText(
													context,
													GTools.loadString(
															context,
															R.string.prompt_save_fail),
													Toast.LENGTH_LONG).show();
									} else
										Toast.makeText(
												context,
												GTools.loadString(context,
														R.string.prompt_rename),
												Toast.LENGTH_LONG).show();
								}
							})
					.setNegativeButton(
							GTools.loadString(context, R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
		// temp is different from fixed
		// temp is change when operate
		// fixed is fixed when finish effect
		else if (style == TEMP) {

			Log.e("the i:" + tempNameList.size(), "the position:"
					+ (PhotoshopActivity.currentPosition + 1));

			// Deletes snapshots after the current position before appending: with five entries and
			// currentPosition 2, indices 4 and 3 go from disk and list, and the new file becomes
			// index 3.
			for (int i = tempNameList.size() - 1; i > PhotoshopActivity.currentPosition; i--) {

				File delFile = new File(tempNameList.get(i));
				delFile.delete();
				Log.e("del'd file", "" + tempNameList.get(i));
				tempNameList.remove(i);
			}
			tempNameList.add(file.getAbsolutePath());
			createImage();
		} else if (style == FIXED_COUNT) {

			// Replaces the newest snapshot, so the list length stays the same; the list must not
			// be empty.
			File delFile = new File(tempNameList.get(tempNameList.size() - 1));
			delFile.delete();
			tempNameList.remove(tempNameList.get(tempNameList.size() - 1));
			tempNameList.add(file.getAbsolutePath());
			createImage();
		} else if (style == JIGSAW) {

			tempNameList.add(file.getAbsolutePath());
			createImage();
		} else if (style == PATH) {
			// Directory of imagePath with its trailing '/': "/sdcard/DCIM/a.jpg" gives
			// "/sdcard/DCIM/".
			final String savePath = imagePath.substring(0,
					imagePath.lastIndexOf("/") + 1);

			final EditText nameEdit = new EditText(context);
			// setImageName searched /PT360/.temp here, so this stem need not be free in savePath.
			nameEdit.setText(file.getName().substring(0,
					file.getName().lastIndexOf(".")));
			nameEdit.selectAll();
			new AlertDialog.Builder(context)
					.setTitle(
							GTools.loadString(context, R.string.input_file_name))
					.setView(nameEdit)
					.setPositiveButton(
							GTools.loadString(context, R.string.yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (isOval)
										file = new File(savePath
												+ nameEdit.getText().toString()
												+ "_Photo360" + ".png");
									else
										file = new File(savePath
												+ nameEdit.getText().toString()
												+ "_Photo360" + ".jpg");
									if (!file.exists()) {
										if (createImage()) {

											Toast.makeText(
													context,
													GTools.loadString(
															context,
															R.string.saved_path)
															+ file,
													Toast.LENGTH_LONG).show();
											String path= file.getAbsolutePath();
											String folder=path.substring(0,path.lastIndexOf("/")+1);
											
											String changeThumbName = GTools._ThumbPathString
													+ folder + "cover_p.jpg";
											
											// The cover path combines _ThumbPathString, the saved
											// file's folder and cover_p.jpg; mAlbumThumbsInfo is
											// updated only when it exists.
											mMediaDB.changeP360CoverFile(file.getAbsolutePath(),
													changeThumbName);
											if (GTools.mAlbumThumbsInfo != null)
												GTools.mAlbumThumbsInfo.Append(0,
													path);
											myApplication.mNeedRefreshMain=true;
											// activity is set only by the four-argument
											// constructor, so PATH needs an instance built with
											// it: the editor, which cleans up and answers
											// RESULT_OK.
											((PhotoshopActivity) activity).finishActivity();
										}
										else
											Toast.makeText(
													context,
													GTools.loadString(
															context,
															R.string.prompt_save_fail),
													Toast.LENGTH_LONG).show();
									} else
										Toast.makeText(
												context,
												GTools.loadString(context,
														R.string.prompt_rename),
												Toast.LENGTH_LONG).show();
								}
							})
					.setNegativeButton(
							GTools.loadString(context, R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		} else if (style==JIGSAW_USER) {
			final EditText nameEdit = new EditText(context);
			GLog.e("path:"+imagePath);
			// Here imagePath is used as a bare name stem, not a path. With USER the search runs in
			// the jigsaw_save_path directory.
			nameEdit.setText(getImageNameNoToast(imagePath,USER));
			// This second search resets count and reassigns file, giving the same stem while the
			// directory is unchanged.
			GLog.e("last:"+getImageNameNoToast(imagePath,USER));
			nameEdit.selectAll();
			new AlertDialog.Builder(context)
					.setTitle(
							GTools.loadString(context, R.string.input_file_name))
					.setView(nameEdit)
					.setPositiveButton(
							GTools.loadString(context, R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (isOval)
										file = new File(
												Environment
														.getExternalStorageDirectory()
														+ GTools.loadString(
																context,
																R.string.jigsaw_save_path)
														+ nameEdit.getText()
																.toString()
														+ "_Photo360.png");
									else
										file = new File(
												Environment
														.getExternalStorageDirectory()
														+ GTools.loadString(
																context,
																R.string.jigsaw_save_path)
														+ nameEdit.getText()
																.toString()
														+ "_Photo360.jpg");
									if (!file.exists()) {
										if (createImage()){
											Toast.makeText(
													context,
													GTools.loadString(
															context,
															R.string.saved_path)
															+ file,
													Toast.LENGTH_LONG).show();
											// Same follow-up as PATH, but no album thumbnail is
											// appended and the activity is not finished.
											String path= file.getAbsolutePath();
											String folder=path.substring(0,path.lastIndexOf("/")+1);
											String changeThumbName = GTools._ThumbPathString
													+ folder + "cover_p.jpg";
											mMediaDB.changeP360CoverFile(file.getAbsolutePath(),
													changeThumbName);
											myApplication.mNeedRefreshMain=true;
										}
										else
											Toast.makeText(
													context,
													GTools.loadString(
															context,
															R.string.prompt_save_fail),
													Toast.LENGTH_LONG).show();

									} else
										Toast.makeText(
												context,
												GTools.loadString(context,
														R.string.prompt_rename),
												Toast.LENGTH_LONG).show();
								}
							})
					.setNegativeButton(
							GTools.loadString(context, R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
	}

	// overwrite the temp file at the given position with the bitmap
	public synchronized void saveing(String imagePath, Bitmap bitmap,
			boolean first, int position) throws IOException {

		theBitmap = bitmap;
		createDirectory();

		// Holds a full path from tempNameList, not a stem; rewriting the same path keeps the list
		// entry valid. position must be a valid index.
		oldBitName = tempNameList.get(position);
		GLog.e(oldBitName);
		File delFile = new File(oldBitName);
		delFile.delete();
		file = new File(oldBitName);

		createImage();
		GLog.e("the saved file's name:" + oldBitName);
	}

	// according to the effectKey to save the temp file of effect

	public synchronized void saveEffectTemp(String imagePath, Bitmap bitmap,
			int style, String effectKey) {

		theBitmap = bitmap;
		// The effect file itself is named by setImageName, which puts it in /PT360/.temp for any
		// style but USER.
		File effectTempDir = new File(Environment.getExternalStorageDirectory()
				+ "/PT360/.effectTemp");

		if (!effectTempDir.exists()) {
			effectTempDir.mkdirs();
		}

		oldBitName = null;
		try {
			oldBitName = imagePath.substring(imagePath.lastIndexOf("/") + 1,
					imagePath.lastIndexOf("."));
		} catch (Exception e) {
			e.printStackTrace();
		}
		oldBitName = setImageName(oldBitName, style);
		// A later save under the same key replaces the mapped path; the old file is not deleted
		// here.
		effectMap.put(effectKey, file.getAbsolutePath());
		createImage();
	}

	// using a fixed file to save part image
	public synchronized void saveEffectPart(Bitmap bitmap) {
		theBitmap = bitmap;
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ "/PT360/.temp");

		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// Fixed path, deleted first, so each call overwrites the previous part image.
		file = new File(Environment.getExternalStorageDirectory()
				+ "/PT360/.temp/part.png");

		if (file.exists()) {
			file.delete();
		}

		partImage = file.getAbsolutePath();
		// Forces PNG output for this write. Afterwards isOval is back to what it was before.
		boolean oval = isOval;
		isOval = true;
		if (createImage())
			GLog.e("save is successful");
		else
			GLog.e("save is faild");
		isOval = oval;
	}

	/**
	 * Tries bitName, then bitName(count), bitName(count+1) and so on, leaving the first missing
	 * path in file: with a.jpg taken and count at 1, file becomes a(1).jpg. The return value is
	 * always bitName plus ".jpg", whatever suffix was chosen.
	 */
	public String setImageName(String bitName, int saveStyle) {
		String newBitName = bitName;

		if(saveStyle!=USER)
			file = new File(Environment.getExternalStorageDirectory()
				+ "/PT360/.temp/" + newBitName + ".jpg");
		else
			file = new File(Environment.getExternalStorageDirectory()+GTools.loadString(context,
					R.string.jigsaw_save_path) + newBitName + ".jpg");
		// exist same name file
		while (file.exists()) {
			newBitName = bitName + "(" + count + ")";
			count++;
			if(saveStyle!=USER)
			file = new File(Environment.getExternalStorageDirectory()
					+ "/PT360/.temp/" + newBitName + ".jpg");
			else
				file = new File(Environment.getExternalStorageDirectory()+GTools.loadString(context,
						R.string.jigsaw_save_path) + newBitName + ".jpg");
		}
		bitName = bitName + ".jpg";
		Log.e("f's path:", file.getAbsolutePath());

		return bitName;
	}

	/**
	 * Same search starting at (1), returning the full chosen path; TEMP searches /PT360/.temp,
	 * USER the jigsaw save path, other styles the storage root. With b.jpg and b(1).jpg taken, it
	 * returns the path ending b(2).jpg.
	 */
	public String getImageNameOnly(String bitName, int saveStyle) {
		String newBitName = bitName;
		String savePath="";
		if(saveStyle==TEMP)
			savePath="/PT360/.temp/";
		else if (saveStyle==USER) {
			savePath=GTools.loadString(context, R.string.jigsaw_save_path);
		}
		count = 1;
		file = new File(Environment.getExternalStorageDirectory() + savePath
				+ newBitName + ".jpg");
		// exist same name file
		while (file.exists()) {
			newBitName = bitName + "(" + count + ")";
			count++;
			file = new File(Environment.getExternalStorageDirectory() + savePath
					+ newBitName + ".jpg");
		}
		newBitName = newBitName + ".jpg";
		
		return Environment.getExternalStorageDirectory() + savePath+ newBitName;
	}
	/**
	 * Checks names ending in _Photo360.jpg and returns only the stem: with x_Photo360.jpg taken,
	 * it returns "x(1)".
	 */
	public String getImageNameNoToast(String bitName, int saveStyle) {
		String newBitName = bitName;
		String savePath="";
		if(saveStyle==TEMP)
			savePath="/PT360/.temp/";
		else if (saveStyle==USER) {
			savePath=GTools.loadString(context, R.string.jigsaw_save_path);
		}
		count = 1;
		file = new File(Environment.getExternalStorageDirectory() + savePath
				+ newBitName + "_Photo360.jpg");
		// exist same name file
		while (file.exists()) {
			newBitName = bitName + "(" + count + ")";
			count++;
			file = new File(Environment.getExternalStorageDirectory() + savePath
					+ newBitName  + "_Photo360.jpg");
		}
		GLog.e(GTools.loadString(context,
				R.string.jigsaw_path_1)+file.getPath()+GTools.loadString(context,
						R.string.jigsaw_path_2));

		return newBitName;
	}
	/**
	 * Returns false only when compression throws; failures to create, flush or close are logged
	 * and leave the result unchanged.
	 */
	public synchronized boolean createImage() {

		try {
			file.createNewFile();

		} catch (IOException e1) {

			e1.printStackTrace();
		}
		GLog.e(file.getAbsolutePath());
		
		count = 1;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		try {
	
			if (isOval)
				theBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			else
				theBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
		try {
			fos.flush();
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			fos.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Creates the temp and user save directories; saveing calls this first, so the dialog writes
	 * find their folder.
	 */
	public void createDirectory() {
		File tempDir = new File(Environment.getExternalStorageDirectory()
				+ "/PT360/.temp");

		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		File saveDir = new File(Environment.getExternalStorageDirectory()
				+ GTools.loadString(context, R.string.jigsaw_save_path));

		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
	}
}
