package Renbenix.Android.Photo360.Tools;

import Renbenix.Android.Photo360.R;

import android.content.Context;
import android.graphics.Point;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Builds the multi-line detail text for one image file from its EXIF tags and the file's size and
 * timestamps.
 */
public class TMyExif {
	private ExifInterface FExif=null;
	private File mFile=null;
	private Context context=null;
	
	public TMyExif(Context context,String strFileName){

		
		try {
			this.context=context;
			mFile=new File(strFileName);
			FExif=new ExifInterface(strFileName);
		} catch (IOException e) {
			FExif=null;
		}
	}
	
	public String getInfoString() {
		StringBuilder sInfo=new StringBuilder();
		String strTmp=null;
		sInfo.append(GTools.loadString(context, R.string.details_filename));
		sInfo.append(mFile.getAbsolutePath());
		sInfo.append("\n");
		
		sInfo.append(GTools.loadString(context, R.string.details_volume));
		// Integer division truncates, so 1536 bytes shows as 1 KB.
		sInfo.append(mFile.length()/1024);
		sInfo.append(" KB\n");
		//********* image size *******
		strTmp=getSizeString();
		if(strTmp!=null){
			sInfo.append(GTools.loadString(context, R.string.details_size));
			sInfo.append(strTmp);
			sInfo.append("\n");
		}
		//******** Date ************
		strTmp=getDateString();
		if(strTmp!=null){
			sInfo.append(GTools.loadString(context, R.string.details_maketime));
			// EXIF DateTime looks like "yyyy:MM:dd HH:mm:ss". Only the date half has its colons
			// turned into dashes. A value without exactly one space is parsed as epoch
			// milliseconds, and failing that its date half is shown.
			String[] temp = strTmp.trim().split(" ");			
			temp[0] = temp[0].replace(":", "-");
			if(temp.length == 2){
				sInfo.append(temp[0]);
				sInfo.append(" " + temp[1]);
			}else{
				try{
					long createTime = Long.parseLong(strTmp);
					sInfo.append(time2String(createTime));
				}catch(NumberFormatException e){
					sInfo.append(temp[0]);
				}
			}
			sInfo.append("\n");
		}
		
		sInfo.append(GTools.loadString(context, R.string.details_changetime) );

		sInfo.append(time2String(mFile.lastModified()));
		
		
		return sInfo.toString();
		
	}
	
	private String time2String(long time){
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date(time);
		return format1.format(currentTime);
		
	}
	
	
	private String getDateString(){

		// No reader when the file could not be read: the date line is left out, as the size line is.
		return FExif == null ? null : FExif.getAttribute(ExifInterface.TAG_DATETIME);		
	}
	
	/**
	 * Missing tags read as 0. getSizeString then returns null, and the size line is left out.
	 */
	public Point getSize(){
		Point ptSize=new Point();

		try{
			ptSize.x=FExif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH,0);
			ptSize.y=FExif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH,0);
		}
		catch(Exception e){
			ptSize.x=0;
			ptSize.y=0;
		}
		
		return ptSize;

	}
	
	public String getSizeString(){
		String strInfo=null;
		Point ptSize=getSize();
		
		if( (ptSize.x!=0)&&(ptSize.y!=0)){
			strInfo=ptSize.x+"x"+ptSize.y;	
		}
		
		return strInfo;
		
		
	}
	

}
