/*
 * Holds the ordered list of image file paths for one album, which is either a folder or a tag.
 * RefreshData closes any open cursor and refills the list. Folder albums take '|'-separated names
 * from a native call, while tag albums read file names from the tag database through TMediaDB.
 * Callers then read paths by index, derive thumbnail names through GTools, reorder with Sort, or
 * edit the list directly with remove, rename and the Append methods.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.Tools.GLog;
import Renbenix.Android.Photo360.Tools.GTools;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TAlbumThumbsInfo implements Serializable
{
	public int  	mAlbumType;	// 0: folder album, 1: tag album
	public String   mAlbumFolder;
	public long     mBucketID;
	public String   mTagName;
	private TMediaDB			mMediaDB;
	private Context 			mContext;
	private Cursor  			mDataCursor;
	/**
	 * Column indices for the current cursor, set when a query is loaded.
	 */
	private int		mDataCol,mImgIDCol,mBucketIDCol,mThumbCol,mSizeCol,mP360ThumbCol;

	private List<String>		mFileList;
	/**
	 * Read by the Sort comparator on every comparison.
	 */
	private int mSortType = emSortTypeName;
	public static final int emSortTypeName = 0;
	public static final int emSortTypeNameDesc = 1;
	public static final int emSortTypeTime = 2;
	public static final int emSortTypeTimeDesc = 3;
	public TAlbumThumbsInfo(Context context)
	{
		mContext=context;
		mAlbumType=DataAdapter.enumAlbumFolder;
		mBucketID=0;
		mDataCursor=null;
		mMediaDB = new TMediaDB(mContext);
		mFileList=new ArrayList<String>();
	}
	
	public void Close()
	{
		if(mDataCursor!=null)
		{
			mDataCursor.close();
			mDataCursor=null;
		}		
	}
	
	/**
	 * Close runs first so the previous query's cursor is released before a new one replaces it. An
	 * unknown album type leaves the list as it was.
	 */
	public void RefreshData(int AlbumType,long BucketID,String strTag,String strFolder)
	{
		mAlbumType=AlbumType;
		mBucketID=BucketID;
		mTagName=strTag;
		Close();
		System.gc();
		switch(mAlbumType)
		{
		case DataAdapter.enumAlbumFolder:
			mAlbumFolder=strFolder;
			RefreshFolderData();
			break;
		case DataAdapter.enumAlbumTag:
			// For tag albums the tag name is also stored as the folder label.
			mAlbumFolder = strTag;
			RefreshTagData();
			break;
		default:
			break;
		}
	}	

	// Builds the file list from the '|'-separated names returned for the folder
	private void RefreshFolderData()
	{
		  long dw1 = System.currentTimeMillis();
		  String strFiles=GTools.mGPictureJNI.GetFolderFileList(mAlbumFolder);
		  GLog.i("GetFolderFileList Time",System.currentTimeMillis() - dw1);
		  String[] fileNames=strFiles.split("\\|");
		  mFileList.clear();
		  for(int i=0;i<fileNames.length;i++)
		  {
			  // Each name is prefixed with the folder path as given, so the folder must end with a
			  // separator: "/photos/" and "a.jpg" give "/photos/a.jpg".
			  mFileList.add(mAlbumFolder+fileNames[i]);
				}
		  GLog.i("Files OKOKOK:");
	}
	
	private void RefreshSysDBData()
	{
		mDataCursor=mMediaDB.QueryImagesFromSysDB(mBucketID,0);
		// Column indices are cached only when the query returned at least one row.
		if(mDataCursor!=null)
		{
			int iCount=mDataCursor.getCount();
			if(iCount>0)
			{
				mDataCursor.moveToFirst();
				mImgIDCol = mDataCursor.getColumnIndex("_id"); 
				mBucketIDCol = mDataCursor.getColumnIndex("bucket_id");
				mDataCol = mDataCursor.getColumnIndex("_data");
				mSizeCol=mDataCursor.getColumnIndex("_size");
			}
		}		
	}

	private void RefreshTagData()
	{
		mDataCursor=mMediaDB.QueryImagesFromTagDB(mTagName,0);
		if(mDataCursor!=null)
		{
			mDataCol = mDataCursor.getColumnIndex(TImageTagDB.ImageTagCol.FILENAME);
			
			mDataCursor.moveToFirst();
			mFileList.clear();
			GLog.i("RefreshTagData 111111");
			// The count check keeps an empty cursor from being read, since getString would fail on
			// the missing first row.
			if(mDataCursor.getCount()>0)
			{
				do{
					mFileList.add(mDataCursor.getString(mDataCol));
				}while(mDataCursor.moveToNext());
			}
			GLog.i("RefreshTagData 2222222");
		}		
	}
	
	public int getCount()
	{
		return mFileList.size();
	}
	
	public String getFileName(int index)
	{
		return mFileList.get(index);
	}
	
	public String getThumbFileName(int index)
	{
		return GTools.getThumbFileFromOrgFileName(mFileList.get(index));
	}
	
	public String getP360ThumbFileName(int index)
	{
		return GTools.getP360ThumbFileFromOrgFileName(mFileList.get(index));
	}
	public void Sort(int SortType)
	{
		mSortType=SortType;
		Collections.sort(mFileList, new Comparator<String>()
		{
			@Override
			public int compare(String fileName1, String fileName2)
			{
				int iRet=0;
				// An unknown sort type makes every pair compare equal. Because Collections.sort is
				// stable, the order then stays unchanged.
				switch(mSortType)
				{
				case emSortTypeName:
					iRet=fileName1.compareTo(fileName2);
					break;
				case emSortTypeNameDesc:
					iRet=fileName2.compareTo(fileName1);
					break;
				case emSortTypeTime:
					// Times come from the shared file time cache. For times 100 and 200 this
					// returns -1, so the older file sorts first.
					long iTime1=GTools.mFilesTimeInfo.getTimeFromFile(fileName1);
					long iTime2=GTools.mFilesTimeInfo.getTimeFromFile(fileName2);
					if(iTime1>iTime2)
						iRet=1;
					else if(iTime1 < iTime2)
					{
						iRet=-1;
					}
					else
					{
						iRet=0;
					}
					break;
				case emSortTypeTimeDesc:
					iTime1=GTools.mFilesTimeInfo.getTimeFromFile(fileName1);
					iTime2=GTools.mFilesTimeInfo.getTimeFromFile(fileName2);
					if(iTime1>iTime2)
						iRet=-1;
					else if(iTime1 < iTime2)
					{
						iRet=1;
					}
					else
					{
						iRet=0;
					}
					break;
				}
				return iRet;
			}
		} ); 
	}
	public void remove(int index)
	{
		mFileList.remove(index);
	}
	
	public void rename(int Index, String strNewFileName)
	{
		mFileList.set(Index, strNewFileName);
	} 
	
	public void Append(String strImgFile)
	{
		mFileList.add(strImgFile);
	}
	
	public void Append(int num,String strImgFile)
	{
		// Inserts at position 0, so the new file is listed first until the next Sort.
		mFileList.add(0,strImgFile);
	}
	
	public void Clear()
	{
		mFileList.clear();
		System.gc();
	}
    
}
