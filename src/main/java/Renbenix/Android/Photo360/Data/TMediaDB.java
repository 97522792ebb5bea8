/*
 * Wraps the device's MediaStore image tables and the app's own ImageTag database, and builds the
 * square preview bitmaps the gallery shows. The query methods return raw cursors, or null when the
 * query throws, and they leave the cursors open for the caller to close. The thumbnail methods
 * share one path. A cached file is decoded if it exists; otherwise LoadBitmapFromFile decodes a
 * downsampled, rotated copy, and makeP360ThumbImage or storeThumbnail writes it back. Every size
 * limit comes from the screen size read once in the constructor.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.Tools.GLog;
import Renbenix.Android.Photo360.Tools.GTools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.io.File;
import java.io.OutputStream;
import java.io.Serializable;

public class TMediaDB implements Serializable{

	private Context mContext;
	public int mP360ThumbWH;
	public int mP360CoverWH;
	private Point mScreenSize;
	/**
	 * Compression value passed to GTools.saveBitmapToFile for every file written by
	 * makeP360ThumbImage.
	 */
	private  final int _C360ThumbImgCompressValue = 30;
	
	public TMediaDB(Context context){
		mContext=context;
		mScreenSize = GTools.getScreenSize(mContext);
		// After 10 pixels of margin, three thumbs or two covers fit across the screen width; for
		// example, a width of 1080 gives 356 and 535.
		mP360ThumbWH=(mScreenSize.x-10)/3;
		mP360CoverWH=(mScreenSize.x-10)/2;
	}
	
	public Cursor QueryTagDB_ImageGroup(){
		// Gives one row per tag with its row count, plus the other columns taken from one row of
		// that group, largest groups first.
		String sqlString="SELECT count(_id) as count,* FROM ImageTag GROUP BY Tag ORDER BY count DESC";
		Cursor myCursor=null;
		try{
			myCursor=GTools.mImageTagDB.Query(sqlString);
		}catch(Exception e){
			
		}
		return myCursor;
	}
	
	public Cursor QueryTag(String filename){
		// sqlEscapeString quotes the name. A null filename becomes the text null through
		// String.valueOf, so it matches only a row whose filename is literally that text.
		String strWhere = "filename="+DatabaseUtils.sqlEscapeString(String.valueOf(filename));
		String sqlString="SELECT Tag FROM ImageTag WHERE "+strWhere;
		Cursor myCursor=null;
		try{
			myCursor=GTools.mImageTagDB.Query(sqlString);
		}catch(Exception e){
			
		}
		return myCursor;
	}
	
	public void UpdateTag(String filename,String tagValue){
		String strWhere = "filename=\""+filename+"\"";
		String sqlString="UPDATE ImageTag SET Tag =\""+tagValue+"\""+strWhere;
	}
	
	//查询系统数据分组信息，并按照照片数量降序排列
	public Cursor QuerySysDB_ImageGroup(){
		// The selection closes and reopens parentheses so that, once the provider wraps it as
		// WHERE (selection), the query groups by bucket_id. Each row is then one bucket with its
		// largest _id and its image count, biggest buckets first.
		ContentResolver myResolver = mContext.getContentResolver();
		String[] ColumnArray=new String[] {"max(_id) as maxid","count(_id) as count"};
		String strWhere="0==0) Group by (bucket_id";
		Cursor myCursor=null;
		try{
			myCursor=myResolver.query(Media.EXTERNAL_CONTENT_URI, ColumnArray, strWhere, null, "count DESC");
		}catch(Exception e){
			
		}
		return myCursor;
	}
	
	//通过分组信息的ID，查询分组第一条数据详细信息
	public Cursor QuerySysDB_ImageGroupRecFromIds(String strIds){
		// strIds is a comma-separated id list pasted into IN(...), such as the maxid values from
		// QuerySysDB_ImageGroup. This gives one image row per id, sorted by album name.
		ContentResolver myResolver = mContext.getContentResolver();
		String[] ColumnArray=new String[] {Media._ID,Media.DATA,Media.SIZE,Media.BUCKET_ID,Media.BUCKET_DISPLAY_NAME};
		String strWhere="_id in("+strIds+")";
		Cursor myCursor=null;
		try{
			myCursor=myResolver.query(Media.EXTERNAL_CONTENT_URI, ColumnArray, strWhere,null, "bucket_display_name");
		}catch(Exception e){
				
		}
		return myCursor;
	}
	
	public Cursor QueryImagesFromSysDB(long BucketID,int SortType){
		ContentResolver myResolver = mContext.getContentResolver();
		// Returns every column for one bucket, newest DATE_TAKEN first.
		String strWhere = "bucket_id=" + Long.toString(BucketID);
		String strSort = Media.DATE_TAKEN + " desc";
		Cursor myCursor=null;
		try{
			myCursor=myResolver.query(Media.EXTERNAL_CONTENT_URI, null, strWhere, null, strSort);
		}catch(Exception e){
				
		}
		return myCursor;
	}
	
	public Cursor QueryImagesFromTagDB(String tagName,int SortType){
		String strWhere = "Tag="+DatabaseUtils.sqlEscapeString(String.valueOf(tagName));
		// Selects the ImageTag rows whose Tag equals tagName; the value is escaped before it is
		// joined into the SQL.
		String sqlString="SELECT * FROM ImageTag where "+strWhere;
		Cursor myCursor=null;
		try{
			myCursor=GTools.mImageTagDB.Query(sqlString);
		}catch(Exception e){
			if(e!=null){
				e.printStackTrace();
			}
		}
		return myCursor;
	}
	
	public  String getThumbFileWithImageID(int iImgID){
		String strThumbFileName=null;
		ContentResolver myResolver = mContext.getContentResolver();
		// The path is returned only when exactly one thumbnail row exists for the image; zero
		// rows, several rows or any exception give null.
		String strWhere = " image_id="+iImgID;
		try{
			Cursor myCursor=myResolver.query(Thumbnails.EXTERNAL_CONTENT_URI,new String[] {Thumbnails.DATA},strWhere,null,null);
			if(myCursor.getCount()==1){
				myCursor.moveToFirst();
				strThumbFileName=myCursor.getString(0);
			}
			myCursor.close();
		}
		catch(Exception e){
			
		}
		return strThumbFileName;
	}
	
	public  Bitmap getThumbFileWithOrgImageFile(String orgImageFile){
		Bitmap thumbBmp=null;
		// The cached file is decoded if it exists. A missing or undecodable file is rebuilt from
		// the original with a budget of one screen's pixels and saved to the same cached path.
		String strThumbFile=GTools.getThumbFileFromOrgFileName(orgImageFile);
		if(GTools.FileExists(strThumbFile)==true){
			thumbBmp=BitmapFactory.decodeFile(strThumbFile);			
		}
		if(thumbBmp==null){
			thumbBmp=makeP360ThumbImage(orgImageFile,strThumbFile,mScreenSize.x*mScreenSize.y);
			return thumbBmp;
		}
		return thumbBmp;
	}
	
	public Bitmap MakeThumbImageAndStore(int ImageID,String orgImgFileName){
		Bitmap bmpThumb;
		try{
			// The decode is capped at one screen of pixels, for example 1080x1920 = 2,073,600, and
			// the result is registered as the MediaStore thumbnail for ImageID; any exception
			// yields null.
			int iMaxPix = mScreenSize.x * mScreenSize.y;
			bmpThumb = LoadBitmapFromFile(orgImgFileName,iMaxPix);
			if(bmpThumb!=null){
				bmpThumb=storeThumbnail(bmpThumb,ImageID);
			}
		}catch(Exception e){
			bmpThumb=null;
		}
		return bmpThumb;
	}
	
	/**
	 * Writes thumb as a quality-80 JPEG into the thumbnail row for imageId. The same bitmap is
	 * returned whether or not the write succeeds, and only a null input gives null.
	 */
	protected Bitmap storeThumbnail(Bitmap thumb, long imageId) {
		if (thumb == null) {
			return null;
		}
		try {
			Uri uri = getThumbnailUri(imageId, thumb.getWidth(), thumb.getHeight());
			if (uri == null) {
				return thumb;
			}
			OutputStream thumbOut = mContext.getContentResolver().openOutputStream(uri);
			thumb.compress(CompressFormat.JPEG, 80, thumbOut);
			thumbOut.close();
			return thumb;
		} catch (Exception ex) {
			GLog.e("unable to store thumbnail: " + ex);
			return thumb;
		}
	}


	/**
	 * Column order matters: indexOf resolves INDEX_THUMB_ID from this array, so _ID in position 0
	 * gives index 0.
	 */
	private static final String[] THUMB_PROJECTION = new String[] {
	        MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.WIDTH,
	        MediaStore.Images.Thumbnails.HEIGHT };

	private static int indexOf(String[] array, String s) {
	    for (int i = 0 ; i < array.length ; i++) {
	        if (array[i].equals(s)) {
	            return i;
	        }
	    }
	    return -1;
	}    

	final int INDEX_THUMB_ID = indexOf(THUMB_PROJECTION, Thumbnails._ID);
	
	protected int indexThumbId() {
	    return INDEX_THUMB_ID;
	}
	
	/**
	 * Reuses the first thumbnail row that already exists for imageId; otherwise inserts a
	 * MINI_KIND row with the given size and returns its new URI. A null URI makes storeThumbnail
	 * skip the write.
	 */
	private Uri getThumbnailUri(long imageId, int width, int height) {
		
		Cursor myCursor = null;
		Uri uri = null;
		ContentResolver myResolver = null;
				
		try {
			myResolver = mContext.getContentResolver();
			
			myCursor = myResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, THUMB_PROJECTION, 
					"image_id=?",
	                new String[]{String.valueOf(imageId)}, null);
			
			if (myCursor != null && myCursor.moveToFirst()) {
				GLog.i("ContentUris.withAppendedId");
				uri = ContentUris.withAppendedId(Thumbnails.EXTERNAL_CONTENT_URI, myCursor.getLong(indexThumbId()));
			}
		} finally {
			if (myCursor != null) {
				myCursor.close();
			}
		}
		
		if (uri == null) {
			GLog.i("new ContentUris");
			ContentValues values = new ContentValues(4);
			values.put(Thumbnails.KIND, Thumbnails.MINI_KIND);
			values.put(Thumbnails.IMAGE_ID, imageId);
			
			values.put(Thumbnails.HEIGHT, height);
			
			values.put(Thumbnails.WIDTH, width);
			
			uri = myResolver.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
		}
		return uri;
	}
	
	/**
	 * The cover is cached at the album's mP360ThumbFileName. If that file is missing or
	 * undecodable, it is rebuilt at cover size from the album's system thumbnail or from the
	 * original image.
	 */
	public Bitmap getP360CoverFileWithAlbumInfo(TImageAlbumInfo.TOneAlbumInfo myInfo){
		Bitmap myBitmap=null;
		String strP360CoverFileName=myInfo.mP360ThumbFileName;
		File myFile=new File(strP360CoverFileName);
		if(myFile.exists()==true){
			myBitmap=BitmapFactory.decodeFile(strP360CoverFileName);
		}
		if(myBitmap==null){
			String strThumbFile = myInfo.mThumbFileName;
			myBitmap=createP360ThumbFile(strP360CoverFileName,strThumbFile,myInfo.mImgFileName,mP360CoverWH);
		}
		return myBitmap;
	}

	/**
	 * Deleting the file first forces a new cover from fileName; the pixel budget is the cover side
	 * squared, for example 535*535 = 286,225.
	 */
	public Bitmap changeP360CoverFile( String fileName,String thumbName){
						
			File myFile=new File(thumbName);
	
			if(myFile.exists()==true){
				myFile.delete();
			}
			return makeP360ThumbImage(fileName,thumbName,mP360CoverWH*mP360CoverWH);
	}
		
	public Bitmap getP360ThumbFileWithOrgImageFile(String orgImgFile){
		Bitmap myBitmap=null;
		// Same cache-then-rebuild flow as the cover, but at grid size mP360ThumbWH; decode and
		// rebuild failures are logged and turn into null.
		String strP360FileName=GTools.getP360ThumbFileFromOrgFileName(orgImgFile);
		if(GTools.FileExists(strP360FileName)==true){
			try{
				myBitmap=BitmapFactory.decodeFile(strP360FileName);				
			}catch(Exception e){
				if(e!=null){
					GLog.e(e.getMessage());
				}
				myBitmap=null;
			}
		}
		if(myBitmap==null){
			try{
				String strThumbFile=GTools.getThumbFileFromOrgFileName(orgImgFile);
				myBitmap=createP360ThumbFile(strP360FileName,strThumbFile,orgImgFile,mP360ThumbWH);
			}catch(Exception e){
				if(e!=null){
					GLog.e(e.getMessage());
				}
				myBitmap=null;
			}
		}
		return myBitmap;
	}
	
	public Bitmap createP360ThumbFile(String strP360FileName,String strThumbFileName,String strOrgFileName,int MaxWH){
		Bitmap thumbBmp=null;
		// The system thumbnail is tried first, and the original only when that gives no bitmap.
		// The budget is MaxWH squared, for example 356*356 = 126,736 pixels.
		if(GTools.FileExists(strThumbFileName)==true){
			thumbBmp = makeP360ThumbImage(strThumbFileName, strP360FileName, MaxWH*MaxWH);							
		}
		if(thumbBmp==null){
			if(GTools.FileExists(strOrgFileName)==true){
				thumbBmp = makeP360ThumbImage(strOrgFileName, strP360FileName, MaxWH*MaxWH);
			}
		}
		return thumbBmp;
	}
	
	public Bitmap makeP360ThumbImage(String strOrgFile,String strDstFile,int MaxPix){
		// If decoding fails, nothing is written and null comes back. Otherwise the destination
		// folder is created when needed, and the in-memory bitmap is returned whatever the save
		// result.
		Bitmap myBmp=LoadBitmapFromFile(strOrgFile,MaxPix);
		if(myBmp!=null){
			String strPath=GTools.getExtractFilePath(strDstFile);
			File PathFile=new File(strPath);
			if(PathFile.exists()==false){
				PathFile.mkdirs();
			}
			GTools.saveBitmapToFile(myBmp, strDstFile, _C360ThumbImgCompressValue);
		}
		return myBmp;
	}
	
	/**
	 * Center-crops a square of side min(width, height) and scales it so the side becomes MaxWH.
	 * For example, 4000x3000 with MaxWH 356 crops x 500..3500 and scales by 356/3000 to 356x356. A
	 * MaxWH of 0 or less only crops, and a null input returns null.
	 */
	public Bitmap justZoomOutBitmap(Bitmap orgBmp,int MaxWH){
		try{
			Bitmap myBmp;
			float fScale=1f;
			int iw=orgBmp.getWidth();
			int ih=orgBmp.getHeight();
			if(MaxWH>0){
				fScale = (float)MaxWH / Math.min(iw, ih);
			}
			int nx1=0;
			int ny1=0;
			int nw=iw;
			int nh=ih;
			if(iw>ih){
				nw=ih;
				nh=nw;
				nx1=(iw-nw)/2;
			}
			else{
				nh=iw;
				nw=nh;
				ny1=(ih-nh)/2;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(fScale, fScale); // 长和宽放大缩小的比例
			myBmp = Bitmap.createBitmap(orgBmp,nx1,ny1,nw,nh, matrix, true);
			GLog.i("my Bmp width="+myBmp.getWidth()+" height="+myBmp.getHeight());
			return myBmp;
		}catch(Exception e){
			return null;
		}
	}
	
	public Bitmap LoadBitmapFromFile(String imgFileName,int MaxPix ){
		Bitmap myBmp;
		try{
			BitmapFactory.Options options= new BitmapFactory.Options();
			int iZoom = 1;
			// The first pass reads only the bounds, and inSampleSize becomes
			// floor(sqrt(pixels/MaxPix) + 0.8). For example, 12,000,000 pixels against 2,073,600
			// gives 2.41 + 0.8, so 3. Images within budget, or a MaxPix of 0 or less, decode at
			// full size.
			if(MaxPix>0){
				options.inSampleSize=1;
				options.inJustDecodeBounds = true;
				myBmp=BitmapFactory.decodeFile(imgFileName,options);
				int iPix=options.outWidth*options.outHeight;
				GLog.i(options.outMimeType);
				if(iPix>MaxPix){
					iZoom=(int)(Math.sqrt(iPix*1.0/(MaxPix*1.0))+0.8);
				}
				if(iZoom==0){
					iZoom=1;
				}
			}
			options.inSampleSize=iZoom;
			options.inDither=false;
			options.inJustDecodeBounds=false;//这里的false，就可以解析文件了的
			// RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and keeps no alpha.
			options.inPreferredConfig=Config.RGB_565;
			myBmp = BitmapFactory.decodeFile(imgFileName,options);
			// Applies the rotation angle GTools reports for the file; any exception, including a
			// null decode with a non-zero angle, returns null.
			int iAngle=GTools.getNeedRotateFromFile(imgFileName);
			if(iAngle!=0){
				Matrix myMatrix=new Matrix();
				myMatrix.reset();
				myMatrix.setRotate(iAngle);
				myBmp=Bitmap.createBitmap(myBmp, 0, 0, myBmp.getWidth(), myBmp.getHeight(), myMatrix, true);
			}
			return myBmp;
		}catch(Exception e){
			 return null;
		}
	}
}
