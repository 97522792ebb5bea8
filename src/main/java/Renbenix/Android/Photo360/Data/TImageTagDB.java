/*
 * Wraps one SQLite table in which each row links an image file and its two thumbnail files to a
 * tag name. The constructor opens the database through the helper and creates the table if it is
 * absent, recording whether that worked. Inserts use ContentValues, while deletes and renames use
 * SQL with bound arguments. The query helpers return a cursor already at its first row, or null
 * when the query throws. Errors are printed and swallowed, so callers see failure only as false,
 * null or nothing at all.
 */
package Renbenix.Android.Photo360.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

	/**
	 * 对文件数据库的操作
	 */
	public class TImageTagDB {
		/**
		 * Public, so SQL passed to Query(String) can name the table.
		 */
		public static final String TABLE_NAME = "ImageTag";
		
		private static final String DATABASE_NAME = "photo360db.db";
		private static final int DATABASE_VERSION = 1;
		/**
		 * Holds the CreateTable result from construction.
		 */
		private boolean mOpenSuccess;

		private DatabaseHelper dbHelper;
		
		/**
		 * TImageAlbumInfo reads cursor columns by these same names.
		 */
		public static final class ImageTagCol {
			public static final String ID = "_id";
			public static final String FILENAME = "filename";
			public static final String THUMBFILE = "thumb_file";
			public static final String P360THUMBFILE = "p360thumb_file";
			public static final String MODIFY = "Modify";
			public static final String TAG = "Tag";
		}
		

		public TImageTagDB(Context context) {
			dbHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
			mOpenSuccess = CreateTable();
		}
		
		/**
		 * Creates the tag table if it does not exist.
		 * @return true if the table could be created
		 */
		private boolean CreateTable() {
			boolean bOK = false;
			
			SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
			
			if (sqlDB == null) {
				return bOK;
			}
			
	        // IF NOT EXISTS lets this run on every construction without failing when the table is
	        // already there.
	        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
	        		" (" + ImageTagCol.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
	        		ImageTagCol.FILENAME + " TEXT," +
	        		ImageTagCol.THUMBFILE + " TEXT," +
	        		ImageTagCol.P360THUMBFILE + " TEXT," +
	        		ImageTagCol.MODIFY + " BOOLEAN," +
	        		ImageTagCol.TAG + " TEXT);";

	        try {
				sqlDB.execSQL(sql);

				bOK = true;
			} catch (SQLException se) {
				bOK = false;

				if (se != null) {
					se.printStackTrace();
				}
			}
	        
	        return bOK;
		}
		
		/**
		 * New rows start with Modify false. Duplicate file/tag pairs are not checked here; hadTag
		 * can test a file first.
		 */
		public boolean insertItem(String ImgFileName,
				String ThumbFileName, String P360ThumbFileName, String ImgTag) {
			SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
			boolean bOK = false;
			
			try {
				ContentValues values = new ContentValues();
				values.put(ImageTagCol.FILENAME, ImgFileName);
				values.put(ImageTagCol.THUMBFILE, ThumbFileName);
				values.put(ImageTagCol.P360THUMBFILE, P360ThumbFileName);
				values.put(ImageTagCol.TAG, ImgTag);
				values.put(ImageTagCol.MODIFY, false);
			
				// SQLiteDatabase.insert reports an error by returning -1 rather than throwing,
				// hence the comparison.
				bOK = sqlDB.insert(TABLE_NAME, null, values) != -1;
			}catch(SQLException se) {
				if( se!= null){
					se.printStackTrace();
				}
			}
			
			return bOK;
		}
		/**
		 * The caller owns the returned cursor and must close it.
		 */
		public Cursor Query(String strSQL) {
			return Query(strSQL, null);
		}

		/**
		 * A cursor with rows comes back positioned at row 0; null is returned only when the query
		 * throws.
		 */
		private Cursor Query(String strSQL, String[] selectionArgs) {
			Cursor myCursor = null;
			try{
				SQLiteDatabase myDB = dbHelper.getReadableDatabase();
				myCursor = myDB.rawQuery(strSQL, selectionArgs);
				if (myCursor != null && myCursor.getCount() > 0) {
					myCursor.moveToFirst();
				}
			}catch(Exception e) {
				myCursor = null;
				if(e!=null) {
					e.printStackTrace();
				}
			}
			return myCursor;
		}

		public Bitmap getItemImage(int ImgIndex) {
			return null;
		}
		
		/**
		 * True when any row names strFileName, whatever its tag; the cursor is closed before
		 * returning.
		 */
		public boolean hadTag(String strFileName) {
			String sqlString = "SELECT * FROM " + TABLE_NAME +
  	      " where " + ImageTagCol.FILENAME + "=?";
			Cursor myCursor = Query(sqlString, new String[] { strFileName });
			if (myCursor != null) {
				int iCount = myCursor.getCount();
				myCursor.close();
				if(iCount >0) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Removes every row that carries this tag, which empties that whole tag album.
		 */
		public void deleteItem(String tagName) {
			String sqlString = "DELETE FROM " + TABLE_NAME +
		  	      " where " + ImageTagCol.TAG + "=?";
			execSQL(sqlString, new Object[] { tagName });
		}
		public void deleteItem(String fileName, String tagName) {
			String sqlString = "DELETE FROM " + TABLE_NAME +
		  	      " where " + ImageTagCol.TAG + "=?"
		  	      + " AND " + ImageTagCol.FILENAME + "=?";
			// The tag is bound first because TAG=? comes before FILENAME=? in the statement.
			execSQL(sqlString, new Object[] { tagName, fileName });
		}

		/**
		 * Runs one statement with no arguments; failures are printed and ignored.
		 */
		public void execSQL(String sqlString) {
			try{
				SQLiteDatabase myDB = dbHelper.getReadableDatabase();
				myDB.execSQL(sqlString);
			}catch(Exception e) {
				if(e!=null) {
					e.printStackTrace();
				}
			}
		}

		private void execSQL(String sqlString, Object[] bindArgs) {
			try{
				SQLiteDatabase myDB = dbHelper.getReadableDatabase();
				myDB.execSQL(sqlString, bindArgs);
			}catch(Exception e) {
				if(e!=null) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Renames every row with tag tagName. If strNewName already exists, both sets of rows end up
		 * under one tag.
		 */
		public void renameTag(String tagName, String strNewName) {
			String sqlString = "UPDATE " + TABLE_NAME +
			" SET " + ImageTagCol.TAG + "=?" +
			" where " + ImageTagCol.TAG + "=?";
			// The bind order, new name then old name, matches the SET clause followed by the WHERE
			// clause.
			execSQL(sqlString, new Object[] { strNewName, tagName });
		}



}
