/*
 * Stores the user's display choices in the private SharedPreferences file custom_setting. Each
 * setter commits synchronously and returns whether the write succeeded, and each getter falls back
 * to a fixed default. Hidden tag albums are kept as one string joined by a separator;
 * getTagAlbumInVisibleList splits it, and setTagAlbumVisible rewrites it whole.
 * getTagAlbumIsInvisible tests a name against a list that has already been read, so one read can
 * serve many checks.
 */
package Renbenix.Android.Photo360.Data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

public class TSetting {

	final private String PREF_PHOTO360 = "custom_setting";
	private SharedPreferences mSetting;
	public static final String SET_ShowInVisibleAlbum = "ShowInVisibleAlbum";
	public static final String SET_AlbumSortType = "AlbumSortType";
	public static final String SET_AlbumBrowseType ="AlbumBrowseType";
	public static final String SET_ThumbsSortType = "ThumbsSortType";
	public static final String SET_FolderList = "FolderList";
	public static final String SET_TagDataInVisibleList="TagDataInVisibleList";
	/**
	 * Separator between hidden tag names; it contains the regex character |, so the split quotes
	 * it.
	 */
	private final String _SPLITSTRING="<<<|>>>";
	public static final String SET_TEST = "test";
	
	public TSetting(Context context) {
		mSetting = context.getSharedPreferences(PREF_PHOTO360,
				Context.MODE_PRIVATE);
	}

	public boolean getShowInVisibleAlbum() {
		return mSetting.getBoolean(SET_ShowInVisibleAlbum, false);
	}

	public boolean setShowInVisibleAlbum(boolean Value) {
		return mSetting.edit().putBoolean(SET_ShowInVisibleAlbum, Value)
				.commit();
	}
	
	public int getAlbumSortType() {
		return mSetting.getInt(SET_AlbumSortType,DataAdapter.emSortTypeCount);
	}

	public boolean setAlbumSortType(int Value) {
		return mSetting.edit().putInt(SET_AlbumSortType, Value).commit();
	}
	public String[] getTagAlbumInVisibleList(){
		// An empty stored value splits to one empty element, while trailing separators add no
		// entries because split drops trailing empty strings.
		String strData = mSetting.getString(SET_TagDataInVisibleList, "");
		return strData.split(Pattern.quote(_SPLITSTRING));
	}
	/**
	 * Hiding appends tagName unless a case-insensitive, trimmed match is already present; in that
	 * case nothing is written and false comes back. Showing rewrites the list without every match
	 * and commits even when none was found.
	 */
	public boolean setTagAlbumVisible(String tagName,boolean toVisible){
		boolean bRet=false;
		String[] tagLiStrings=getTagAlbumInVisibleList();
		if(toVisible==false){
			boolean bHad = false;
			for(int i=0;i<tagLiStrings.length;i++){
				if(tagLiStrings[i].toLowerCase().trim().equals(tagName.toLowerCase().trim())){
					bHad = true;
					break;
				}
			}
			if(bHad==false){
				StringBuilder stringBuilder=new StringBuilder();
				for(int i=0;i<tagLiStrings.length;i++){
					stringBuilder.append(tagLiStrings[i]);
					stringBuilder.append(_SPLITSTRING);
				}
				stringBuilder.append(tagName);
				bRet = mSetting.edit().putString(SET_TagDataInVisibleList, stringBuilder.toString()).commit();
			}
		}
		else{
			StringBuilder stringBuilder=new StringBuilder();
			for(int i=0;i<tagLiStrings.length;i++){
				if(tagLiStrings[i].toLowerCase().trim().equals(tagName.toLowerCase().trim()))continue;
				stringBuilder.append(tagLiStrings[i]);
				stringBuilder.append(_SPLITSTRING);
			}
			bRet = mSetting.edit().putString(SET_TagDataInVisibleList, stringBuilder.toString()).commit();
		}
		return bRet;
	}
	/**
	 * Uses the same case-insensitive, trimmed match; a null list counts as nothing hidden.
	 */
	public boolean getTagAlbumIsInvisible(String[] tagList, String tagName){
		if(tagList != null){
			boolean bHad = false;
			for(int i=0;i<tagList.length;i++){
				if(tagList[i].toLowerCase().trim().equals(tagName.toLowerCase().trim())){
					bHad = true;
					break;
				}
			}
			return bHad;
		}else
			return false;
	}
	
	public int getAlbumBrowseType() {
		return mSetting.getInt(SET_AlbumBrowseType,0);
	}
	
	public boolean setAlbumBrowseType(int Value) {
		return mSetting.edit().putInt(SET_AlbumBrowseType, Value).commit();
	}
	
	public boolean setThumbsSortType(int Value) {
		return mSetting.edit().putInt(SET_ThumbsSortType, Value).commit();
	}
	
	public int getThumbsSortType() {
		return mSetting.getInt(SET_ThumbsSortType,TAlbumThumbsInfo.emSortTypeName);
	}
	
	public String getFolderListString() {
		return mSetting.getString(SET_FolderList, "");
	}
	
	public boolean setFolderListString(String dirString) {
		return mSetting.edit().putString(SET_FolderList, dirString).commit();
	}
}
