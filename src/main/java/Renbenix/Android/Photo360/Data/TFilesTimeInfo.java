/*
 * Caches file modification times by path and records which albums have already had their times
 * collected, so sorting by time can avoid repeated file system lookups. getTimeFromFile returns a
 * cached time, or reads the time and caches it through setItem. SaveFilesTime writes both maps to
 * files on external storage with Java serialization. LoadFilesTime restores them, falling back to
 * empty maps when a file is absent or unreadable.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.Tools.GLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

public class TFilesTimeInfo
{
	/**
	 * Maps a path to its lastModified time in milliseconds.
	 */
	private HashMap<String,Long> mInfo;
	private HashMap<String,Boolean> mHadCollectInfo;
	// The saved maps hold only these classes; any other class in the files is refused.
	private static final List<String> mSavedClasses = Arrays.asList(HashMap.class.getName(), Long.class.getName(), Number.class.getName(), Boolean.class.getName());
	public TFilesTimeInfo()
	{
		mInfo=new HashMap<String,Long>();
		mHadCollectInfo = new HashMap<String,Boolean>();
	}
	
	public long setItem(String strFileName)
	{
		long iValue = 0;
		File myFile = new File(strFileName);
		// A missing file yields 0 and is not cached, so later lookups for it check the file system
		// again.
		if (myFile.exists())
		{
			iValue=myFile.lastModified();
			mInfo.put(strFileName, iValue);
		}
		return iValue;
	}
	
	public long getTimeFromFile(String strFileName)
	{
		long iRet=0;
		try
		{
			// A path that is not yet cached gives null here, and unboxing it throws; the catch
			// then reads the time from the file.
			iRet=mInfo.get(strFileName);
			if(iRet == 0)
			{
				iRet=setItem(strFileName);
			}
		}
		catch(Exception e)
		{
			iRet=setItem(strFileName);
		}
		return iRet;
	}

	public void setAlbumIsCollected(String strAlbumName)
	{
		mHadCollectInfo.put(strAlbumName, true);
	}
	
	public boolean getAlbumIsCollected(String strAlbumName)
	{
		boolean bOK=false;
		try
		{
			// For an album that was never marked, get returns null, the unboxing throws and false
			// is returned.
			bOK=mHadCollectInfo.get(strAlbumName);
		}
		catch(Exception e)
		{
		}
		return bOK;
	}
	
	public void SaveFilesTime()
	{
		if(mInfo!=null)
			SaveHashMap(mInfo,"/mnt/sdcard/mInfo.txt");
		if(mHadCollectInfo!=null)
			SaveHashMap(mHadCollectInfo,"/mnt/sdcard/mHadCollectInfo.txt");
		GLog.e("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%:saved OK");
	}
	
	public void LoadFilesTime()
	{
		// A map is loaded only when the current one is null or empty, so times gathered in this
		// session are not overwritten.
		if(mInfo==null||mInfo.isEmpty())
		{
			mInfo=(HashMap<String, Long>) LoadHashMap("/mnt/sdcard/mInfo.txt");
		}
		if(mHadCollectInfo==null||mHadCollectInfo.isEmpty())
		{
			mHadCollectInfo=(HashMap<String, Boolean>) LoadHashMap("/mnt/sdcard/mHadCollectInfo.txt");
		}
		// LoadHashMap returns null on any read failure, so fresh maps are created in that case.
		if(mInfo == null)
		{
			mInfo=new HashMap<String,Long>();
		}
		if(mHadCollectInfo==null)
		{
			mHadCollectInfo = new HashMap<String,Boolean>();
		}
		GLog.e("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%:load OK");
	}
	
	public boolean SaveHashMap(HashMap mHashMap, String savePath)
	{
		boolean bOK = false;
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(savePath);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(mHashMap);
			bOK = true;
		} 
		catch (FileNotFoundException fileNotFound)
		{
			fileNotFound.printStackTrace();
			bOK = false;
		} 
		catch (IOException io)
		{
			io.printStackTrace();
			bOK = false;
		} 
		catch(ConcurrentModificationException con)
		{
			con.printStackTrace();
			bOK = false;
		}
		finally
		{
			// Closing the object stream also closes the file stream under it. The else branch
			// closes the file alone when the object stream was never created.
			if (oos != null)
			{
				try
				{
					oos.flush();
					oos.close();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (fos != null)
			{
				try
				{
					fos.close();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return bOK;
	}

	public Object LoadHashMap(String savePath)
	{
		Object objRead = null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(savePath);
			ois = new ObjectInputStream(fis)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					// A class name outside mSavedClasses stops reading with InvalidClassException.
					// That exception is an IOException, so it is caught below and the method
					// returns null.
					if (!mSavedClasses.contains(desc.getName()))
						throw new InvalidClassException(desc.getName(), "not a class of the saved maps");
					return super.resolveClass(desc);
				}
			};
			objRead = ois.readObject();
		}
		catch(StreamCorruptedException scEx)
		{
			scEx.printStackTrace();
		} 
		catch (FileNotFoundException fileNotFound)
		{
			fileNotFound.printStackTrace();
		} 
		catch (IOException io)
		{
			io.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		} 
		finally
		{
			if (ois != null)
			{
				try
				{
					ois.close();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (fis != null)
			{
				try
				{
					fis.close();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return objRead;
	}
}
