/*
 * Keeps thumbnail bitmaps in a local SQLite table, one row per stored image holding its image
 * index and its JPEG bytes. The constructor opens the database through DatabaseHelper and creates
 * the table if needed, recording the outcome in mOpenSuccess. insertItem compresses a bitmap and
 * appends a row. getItemImage runs a fresh query for an index, decodes the first match and closes
 * the cursor before returning.
 */
package Renbenix.Android.Photo360.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class MyThumbsDB 
{
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "thumbs.db";
	private static final String TABLE_NAME = "thumbimg";
	public static final String Columns_ImgIndex="ImgIndex";
	public static final String Columns_ImgData="ImgData";
	private Context 	mContext;
	private boolean		mOpenSuccess;
	private DatabaseHelper dbHelper;
	private Cursor		mCursor=null;
	public MyThumbsDB(Context context)
	{
		mContext = context;
        dbHelper = new DatabaseHelper(mContext,DATABASE_NAME,null,DATABASE_VERSION);
		// False when CREATE TABLE fails; the exception is only printed.
		mOpenSuccess=CreateTable();
	}
	
	private boolean CreateTable()
	{
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		boolean bOK=false;
		String sql="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                   Columns_ImgIndex+" INTEGER,"+Columns_ImgData+" BLOB);";
		try 
		{
			db.execSQL(sql);
			bOK=true;
		} 
		catch (SQLException ex) 
		{
			if(ex!=null)
				ex.printStackTrace();
			bOK=false;
		} 
		return bOK;
	}
	
	public void insertItem(int ImgIndex,Bitmap bmp)
	{
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		try 
		{
			ContentValues values = new ContentValues();
			// Store the bitmap as JPEG bytes
			ByteArrayOutputStream os = new ByteArrayOutputStream();  
			// Quality 60 on the JPEG scale of 0 to 100. Each insert adds a new row, so the same
			// index may be stored more than once.
			bmp.compress(Bitmap.CompressFormat.JPEG, 60, os);
			values.put(Columns_ImgIndex, ImgIndex);
			values.put(Columns_ImgData,os.toByteArray());
			db.insert(TABLE_NAME, null, values); 
		} 
		catch (SQLException ex) 
		{
			if(ex!=null)
				ex.printStackTrace();
		} 
	}
	
	public Bitmap getItemImage(int ImgIndex)
	{
		Bitmap bmp=null;
		try 
		{
			if(mCursor==null)
			{
				SQLiteDatabase db=dbHelper.getReadableDatabase();
				String sqlString = "SELECT ImgData" +
						" FROM thumbimg WHERE ImgIndex=?" ;
				mCursor = db.rawQuery(sqlString, new String[] { String.valueOf(ImgIndex) });
				// When no row matches, reading the blob throws; the exception is caught and null
				// is returned.
				mCursor.moveToFirst();
			}
			byte[] blob = mCursor.getBlob(mCursor.getColumnIndex(Columns_ImgData)); 
			bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length); 
		}
		catch (Exception ex) 
		{
			if(ex!=null)
				ex.printStackTrace();
		} 
		finally
		{
			// Closing and clearing the cursor here means the next call always queries again.
			if(mCursor!=null)
			{
				mCursor.close();
				mCursor=null;
			}
		}
		return bmp;		
	}
}
