/*
 * Builds the album list for the adapter, either from image folders on external storage or from tag
 * groups in the tag database. RefreshData picks the source from the album type. Each source turns
 * its rows into TOneAlbumInfo records, and setOutAlbumDataList wraps each record in a map and
 * inserts it at its sorted position, posting an empty handler message so the view can redraw.
 * Folder mode first shows a cached folder string from the settings, then asks the native scanner
 * for the current list and replaces the output only when the two strings differ.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.Tools.GLog;
import Renbenix.Android.Photo360.Tools.GTools;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TImageAlbumInfo {
	private Context mContext;
	private boolean mLoadInvisible;
	private TMediaDB mMediaDB;
	/**
	 * Gets an empty message with what=0 when an item is added with immShow set, or when a
	 * rescanned folder list replaces the shown one.
	 */
	private Handler mHandler;
	/**
	 * Set to the album count after a tag refresh; a folder refresh resets it to 0.
	 */
	public int mCount;
	public static final int emAlbumFolder = 0;
	public static final int emAlbumTag = 1;
	private int mAlbumType;

	public TImageAlbumInfo(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mCount = 0;
		mAlbumType = emAlbumFolder;
		mMediaDB = new TMediaDB(mContext);
	}

	/**
	 * An unknown AlbumType leaves both outAlbumDataList and mCount untouched. SortType is passed
	 * through to Compare for every insert.
	 */
	public void RefreshData(int AlbumType, boolean LoadInvisible,
			List<Map<String, Object>> outAlbumDataList, int SortType) {
		mAlbumType = AlbumType;
		switch (mAlbumType) {
		case emAlbumFolder:
			RefreshGroupDataFromFolder(LoadInvisible, outAlbumDataList, SortType);
			break;
		case emAlbumTag:
			RefreshGroupDataFromTagDB(LoadInvisible, outAlbumDataList, SortType);
			break;
		default:
			break;
		}
	}

	private void RefreshGroupDataFromTagDB(boolean LoadInvisible,
			List<Map<String, Object>> outAlbumDataList, int SortType) {
		// The list is cleared before the query, so it stays empty if the query yields no cursor.
		outAlbumDataList.clear();
		System.gc();

		Cursor myCursor = mMediaDB.QueryTagDB_ImageGroup();
		if (myCursor != null) {
			// Read once and reused for each row's invisibility check.
			String[] tagInvisibleList = GTools.mSetting.getTagAlbumInVisibleList();

			int iDataCol = myCursor.getColumnIndex(TImageTagDB.ImageTagCol.FILENAME);
			int iThumbCol = myCursor.getColumnIndex(TImageTagDB.ImageTagCol.THUMBFILE);
			int iP360ThumbCol = myCursor.getColumnIndex(TImageTagDB.ImageTagCol.P360THUMBFILE);
			int iTagCol = myCursor.getColumnIndex(TImageTagDB.ImageTagCol.TAG);
			// "count" is read by name because it is not one of the ImageTagCol names.
			int iCountCol = myCursor.getColumnIndex("count");

			myCursor.moveToFirst();
			// The do/while handles the current row before moveToNext, so each group row yields one
			// album entry.
			do {
				// An exception in a row drops only that row; the loop goes on to the next row.
				try {
					TOneAlbumInfo myOneInfo = new TOneAlbumInfo();

					// Tag albums get -1 for both ids and -1 for mSize, since the tag row supplies
					// none of them.
					myOneInfo.mImageID = -1;
					myOneInfo.mBucketID = -1;

					myOneInfo.mImgFileName = myCursor.getString(iDataCol);
					myOneInfo.mName = myCursor.getString(iTagCol);
					myOneInfo.mCount = myCursor.getInt(iCountCol);
					myOneInfo.mSize = -1;
					myOneInfo.mThumbFileName = myCursor.getString(iThumbCol);
					myOneInfo.mP360ThumbFileName = myCursor.getString(iP360ThumbCol);

					myOneInfo.mIsInvisible = GTools.mSetting.getTagAlbumIsInvisible(tagInvisibleList,
							myOneInfo.mName);

					setOutAlbumDataList(myOneInfo, outAlbumDataList, SortType, true);

					GLog.i(myOneInfo.mName + "(" + myOneInfo.mCount + ")");
				} catch (Exception e) {
				}
			} while (myCursor.moveToNext());
			myCursor.close();

			mCount = outAlbumDataList.size();
		}
	}

	private void RefreshGroupDataFromFolder(boolean LoadInvisible,
			List<Map<String, Object>> outAlbumDataList, int SortType) {
		String dirCurrString;

		mCount = 0;
		String dirCacheString = GTools.mSetting.getFolderListString();
		if (!dirCacheString.equals("")) {
			// show the cached folder list first, then refresh it if the folders changed
			outAlbumDataList.clear();
			// Cached albums go in with immShow true, so the view fills item by item before the
			// slower native scan.
			AnalysisDirList(dirCacheString, outAlbumDataList, SortType, true);
			// The scanner returns folders as a ';'-separated string, the same form that is stored
			// as the cache.
			dirCurrString = GTools.mGPictureJNI.GetFolderList(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), LoadInvisible);
			// Plain string equality is the change test, so any difference in content or order
			// triggers a rebuild.
			if (!dirCurrString.equals(dirCacheString)) {
				GTools.mSetting.setFolderListString(dirCurrString);
				List<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();
				// The new list is built separately with immShow false so the shown list is not
				// emptied during the scan; it is swapped in with a single handler message.
				AnalysisDirList(dirCurrString, tmpList, SortType, false);
				outAlbumDataList.clear();
				outAlbumDataList.addAll(tmpList);
				mHandler.sendEmptyMessage(0);
			}
		} else {
			// No cache yet: scan, store the result as the cache, then build the list with per-item
			// updates.
			dirCurrString = GTools.mGPictureJNI.GetFolderList(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), LoadInvisible);
			GTools.mSetting.setFolderListString(dirCurrString);
			outAlbumDataList.clear();
			AnalysisDirList(dirCurrString, outAlbumDataList, SortType, true);
		}
	}

	/**
	 * Splits a folder string on ';' and adds one sorted album per folder. For example,
	 * "/sdcard/DCIM;/sdcard/Pictures" yields two entries, each from a native folder-info call
	 * whose duration is logged.
	 */
	private void AnalysisDirList(String dirString,
			List<Map<String, Object>> outAlbumDataList, int SortType, boolean immShow) {
		if (dirString == null || dirString.equals("")) {
			return;
		}

		String[] dirList = dirString.split(";");
		if (dirList.length > 0) {
			for (int i = 0; i < dirList.length; i++) {
				TOneAlbumInfo myOneInfo;

				String strPath = dirList[i];
				// The thumbnail cache is a hidden folder too, but never an album.
				if (strPath.startsWith(GTools._ThumbPathString)) {
					continue;
				}
				long dwTime1 = System.currentTimeMillis();
				myOneInfo = getAlbumInfoFromFolder(strPath);
				long dwTime2 = System.currentTimeMillis();
				GLog.i("get folder info:(" + strPath + ") time", dwTime2 - dwTime1);
				if (myOneInfo != null) {
					setOutAlbumDataList(myOneInfo, outAlbumDataList, SortType, immShow);
				}
			}
		}
	}

	/**
	 * Wraps one album in the map keys the adapter reads: the album object, a label such as "Camera
	 * (12)", the parent path of the cover file, the cover image and the invisible flag.
	 */
	private void setOutAlbumDataList(TOneAlbumInfo myOneInfo,
			List<Map<String, Object>> outAlbumDataList, int SortType, boolean immShow) {
		Map<String, Object> myItem = new HashMap<String, Object>();
		myItem.put(DataAdapter.TAG_ALBUM_LISTVIEW_AlbumObj, myOneInfo);
		myItem.put(DataAdapter.TAG_ALBUM_LISTVIEW_TEXT, myOneInfo.mName + " (" + myOneInfo.mCount + ")");
		myItem.put(DataAdapter.TAG_ALBUM_LISTVIEW_DESC, GTools.getExtractFilePath(myOneInfo.mImgFileName));

		myItem.put(DataAdapter.TAG_ALBUM_LISTVIEW_IMG, mMediaDB.getP360CoverFileWithAlbumInfo(myOneInfo));

		myItem.put(DataAdapter.TAG_ALBUM_LISTVIEW_INVISIBLE, myOneInfo.mIsInvisible);

		// keep the list sorted: insert before the first item that sorts after this one
		int insertIdx = 0;
		int icount = outAlbumDataList.size();
		// A linear scan stops at the first item for which Compare is negative, so equal items keep
		// their arrival order. Example with count sort, list 10,5,5 and new 5: against 10 Compare
		// gives 1, then 0 and 0, so the new item lands at index 3.
		for (insertIdx = 0; insertIdx < icount; insertIdx++) {
			TOneAlbumInfo otherInfo = (TOneAlbumInfo) (outAlbumDataList.get(insertIdx)
					.get(DataAdapter.TAG_ALBUM_LISTVIEW_AlbumObj));
			int icmp = Compare(myOneInfo, otherInfo, SortType);
			if (icmp < 0) {
				break;
			}
		}
		outAlbumDataList.add(insertIdx, myItem);
		if (immShow) {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * The album name is the last directory level of strPath; every other field comes from the
	 * key=value pairs in the native info string.
	 */
	private TOneAlbumInfo getAlbumInfoFromFolder(String strPath) {
		String strFolderInfo = GTools.mGPictureJNI.GetFolderInfo(strPath);
		GLog.e("strPath:" + strPath);
		GLog.e("strFolderInfo:" + strFolderInfo);

		// folder info is a list of "key=value" pairs separated by ';'
		HashMap<String, String> myMap = new HashMap<String, String>();
		String[] pairs = strFolderInfo.split(";");
		for (int i = 0; i < pairs.length; i++) {
			// Pairs without exactly one '=' are dropped; "a=b=c" splits into 3 parts and "a=" into
			// 1.
			String[] keyValue = pairs[i].split("=");
			if (keyValue.length == 2) {
				myMap.put(keyValue[0], keyValue[1]);
			}
		}

		TOneAlbumInfo myOneInfo = new TOneAlbumInfo();
		myOneInfo.mImageID = -1;
		myOneInfo.mBucketID = -1;
		myOneInfo.mName = GTools.getExtractLastLevelDir(strPath);

		// With no valid pairs the album is still returned, with count 0, empty file names and
		// marked invisible.
		if (myMap.size() > 0) {
			String strCount = myMap.get(DataAdapter._Key_JNI_FILECOUNT);
			if (strCount != null) {
				// Integer.parseInt throws NumberFormatException on a non-numeric value, and
				// nothing here catches it.
				myOneInfo.mCount = Integer.parseInt(strCount);
			} else {
				myOneInfo.mCount = 0;
			}

			String strFileName = myMap.get(DataAdapter._Key_JNI_FILENAME);
			if (strFileName != null) {
				myOneInfo.mImgFileName = strFileName;
			} else {
				myOneInfo.mImgFileName = "";
			}

			String strFileSize = myMap.get(DataAdapter._Key_JNI_FILESIZE);
			if (strFileSize != null) {
				myOneInfo.mSize = Integer.parseInt(strFileSize);
			} else {
				myOneInfo.mSize = 0;
			}

			// Both thumbnail names are derived from the cover image file, not from the folder.
			myOneInfo.mThumbFileName = GTools
					.getThumbFileFromOrgFileName(myOneInfo.mImgFileName);
			myOneInfo.mP360ThumbFileName = GTools.getP360CoverFile(myOneInfo.mImgFileName);

			myOneInfo.mIsInvisible = GTools.getPathIsInvisible(GTools
					.getExtractFilePath(myOneInfo.mImgFileName));
		} else {
			myOneInfo.mCount = 0;
			myOneInfo.mSize = 0;
			myOneInfo.mImgFileName = "";
			myOneInfo.mThumbFileName = "";
			myOneInfo.mP360ThumbFileName = "";
			myOneInfo.mIsInvisible = true;
		}

		return myOneInfo;
	}

	/**
	 * Returns whether the cursor is non-null and has rows.
	 */
	private boolean checkCursor(Cursor myCursor) {
		if (myCursor == null) {
			return false;
		} else {
			if (myCursor.getCount() <= 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Negative means object1 sorts first. Name and path compare ignoring case; count sorts largest
	 * first, so 12 vs 3 gives -1. An unknown SortType gives 0 for every pair, so
	 * setOutAlbumDataList appends in arrival order.
	 */
	public static int Compare(TOneAlbumInfo object1, TOneAlbumInfo object2, int SortType) {
		int iRet = 0;
		switch (SortType) {
		case DataAdapter.emSortTypeFolderName: {
			// by album name
			iRet = object1.mName.compareToIgnoreCase(object2.mName);
			break;
		}
		case DataAdapter.emSortTypePathName: {
			// by folder path
			String path1 = GTools.getExtractFilePath(object1.mImgFileName);
			String path2 = GTools.getExtractFilePath(object2.mImgFileName);
			iRet = path1.compareToIgnoreCase(path2);
			break;
		}
		case DataAdapter.emSortTypeCount: {
			// by image count, largest first
			if (object1.mCount > object2.mCount) {
				iRet = -1;
			} else if (object1.mCount < object2.mCount) {
				iRet = 1;
			} else {
				iRet = 0;
			}

			break;
		}
		default:
			break;
		}

		return iRet;
	}

	/**
	 * Both builders above set mImageID and mBucketID to -1. This is an inner class, so instances
	 * need an enclosing TImageAlbumInfo.
	 */
	public class TOneAlbumInfo {
		public String mName;
		public long mBucketID;
		public int mCount;
		public int mImageID;
		public String mImgFileName;
		public String mThumbFileName;
		public String mP360ThumbFileName;
		public int mSize;
		public boolean mIsIgnore;
		public boolean mIsInvisible;
	}
}
