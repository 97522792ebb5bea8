/*
 * Holds the keys, codes and small enum-like ints shared between screens, plus four BaseAdapter
 * classes that bind rows of List<Map<String, Object>> to grid, list, thumbnail and gallery item
 * layouts. Each adapter gets a String[] index whose slots say which map key holds which field, so
 * the order of keys in that array matters, not their names. All four use the holder pattern: a
 * newly inflated view stores its ViewHolder as its tag, and a recycled convertView hands that
 * holder back. Because a reused cell still shows the last row's state, getView must reset every
 * field it sets.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.R;
import Renbenix.Android.Photo360.Tools.GTools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class DataAdapter
{

	public static final String TAG_ALBUM_LISTVIEW_IMG = "img";
	public static final String TAG_ALBUM_LISTVIEW_TEXT = "text";
	public static final String TAG_ALBUM_LISTVIEW_AlbumObj = "albumobj";
	/**
	 * Distinct int codes named by source and target screen; 220 and 221 differ only for copy
	 * versus move.
	 */
	public static final int _RequestCode_Main2Thumb = 100;
	public static final int _RequestCode_Thumb2PicView = 200;
	public static final int _RequestCode_Thumbs2Photoshop = 210;
	public static final int _RequestCode_CopyToPath = 220;
	public static final int _RequestCode_MoveToPath = 221;
	public static final int _RequestCode_PicView2Photoshop = 300;
	/**
	 * The value of each intent extra key equals its own constant name.
	 */
	public static final String _Key_Intent_AlbumName = "_Key_Intent_AlbumName";
	public static final String _Key_Intent_AlbumType = "_Key_Intent_AlbumType";
	public static final String _Key_Intent_AlbumThumbsInfo = "_Key_Intent_AlbumThumbsInfo";
	public static final String _Key_Intent_AlbumFolder = "_Key_Intent_AlbumFolder";
	public static final String _Key_Intent_AlbumTagName = "_Key_Intent_AlbumTagName";
	public static final String _Key_Intent_NeedRefreshMain = "_Key_Intent_NeedRefreshMain";
	public static final String _Key_Intent_SelectImageID = "_Key_Intent_SelectImageID";
	public static final String _Key_Intent_SelectImageFile = "_Key_Intent_SelectImageFile";
	public static final String _Key_Intent_CopyMoveToPath_ImgIndex = "_Key_Intent_CopyMoveToPath_ImgIndex";
	public static final String _Key_Intent_CopyMoveToPath_Path = "_Key_Intent_CopyMoveToPath_Path";
	/**
	 * Map keys for a file listing: the count, and each file's name, size and time.
	 */
	public static final String _Key_JNI_FILECOUNT = "count";
	public static final String _Key_JNI_FILENAME = "filename";
	public static final String _Key_JNI_FILESIZE = "filesize";
	public static final String _Key_JNI_FILETIME = "filetime";
	public static final int emSortTypeFolderName = 0;
	public static final int emSortTypePathName = 1;
	public static final int emSortTypeCount = 2;
	public static final String _Key_Intent_AlbumBucketID = "_Key_Intent_AlbumBucketID";
	public static final String TAG_ALBUM_LISTVIEW_DESC = "desc";
	public static final String TAG_ALBUM_LISTVIEW_INVISIBLE = "invisible";

	/**
	 * Two album kinds as named: 0 for folder and 1 for tag.
	 */
	public static final int enumAlbumFolder = 0;
	public static final int enumAlbumTag = 1;

	/**
	 * Grid cell with a cover bitmap, a name and a count. index[0] names the Bitmap, index[1] a
	 * label ending in a parenthesised count, and index[2] a Boolean that is true for a hidden
	 * entry.
	 */
	public static class BrowseGridAdapter
		extends BaseAdapter
	{

		private LayoutInflater mInflater;

		private List<Map<String, Object>> mList;
		private String[] mIndex;

		public BrowseGridAdapter(Context context, String[] index, List<Map<String, Object>> list)
		{
			this.mInflater = LayoutInflater.from(context);
			this.mList = list;
			this.mIndex = index;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private class ViewHolder
		{
			ImageView icon;
			TextView text;

			TextView count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item_browsegrid, null);
				holder = new ViewHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.ItemGridImage);
				holder.text = (TextView) convertView.findViewById(R.id.ItemGridText);
				holder.count = (TextView) convertView.findViewById(R.id.ItemGridCount);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Bitmap mIcon = (Bitmap) mList.get(position).get(mIndex[0]);
			// The label must contain "(" and ")". For example, "Camera(12)" becomes " Camera(12)",
			// so mText is " Camera" and mCount is "12". Without "(", lastIndexOf returns -1 and
			// substring throws.
			String mItem = " " + (String) mList.get(position).get(mIndex[1]);
			String mText = mItem.substring(0, mItem.lastIndexOf("("));
			String mCount = mItem.substring(mItem.lastIndexOf("(") + 1, mItem.lastIndexOf(")"));
			// The stored flag means hidden, so it is negated. Hidden entries are drawn in the pale
			// rgb(252, 231, 199) instead of black, and a null value here throws on unboxing.
			boolean bIsVisible = !(Boolean) mList.get(position).get(mIndex[2]);

			holder.text.setText(mText);
			holder.count.setText(mCount);
			if (bIsVisible)
			{
				holder.text.setTextColor(Color.BLACK);
				holder.count.setTextColor(Color.BLACK);
			} else
			{
				holder.text.setTextColor(Color.rgb(252, 231, 199));
				holder.count.setTextColor(Color.rgb(252, 231, 199));
			}

			// A missing bitmap shows the loading placeholder, so a reused cell never keeps another
			// row's cover.
			if (mIcon != null)
				holder.icon.setImageBitmap(mIcon);
			else
				holder.icon.setImageResource(R.drawable.gridimg_wait_loading);

			return convertView;
		}

	}

	/**
	 * List-row version of the grid cell: index[0] is the bitmap, index[1] the title, index[2] the
	 * description and index[3] the hidden flag. Both texts are shown with a leading space, and no
	 * parentheses are parsed.
	 */
	public static class BrowseListAdapter
		extends BaseAdapter
	{

		private LayoutInflater mInflater;

		private List<Map<String, Object>> mList;
		private String[] mIndex;

		public BrowseListAdapter(Context context, String[] index, List<Map<String, Object>> list)
		{
			this.mInflater = LayoutInflater.from(context);
			this.mList = list;
			this.mIndex = index;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private class ViewHolder
		{
			ImageView icon;
			TextView text;
			TextView desc;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item_browselist, null);
				holder = new ViewHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.ItemListImage);
				holder.text = (TextView) convertView.findViewById(R.id.ItemListTitle);
				holder.desc = (TextView) convertView.findViewById(R.id.ItemListDesc);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Bitmap mIcon = (Bitmap) mList.get(position).get(mIndex[0]);
			String mItem = " " + (String) mList.get(position).get(mIndex[1]);
			String mDesc = " " + (String) mList.get(position).get(mIndex[2]);
			boolean bIsVisible = !(Boolean) mList.get(position).get(mIndex[3]);

			holder.text.setText(mItem);
			holder.desc.setText(mDesc);
			// Only the title changes colour; the description keeps the colour from its layout.
			if (bIsVisible)
			{
				holder.text.setTextColor(Color.GRAY);
			} else
			{
				holder.text.setTextColor(Color.rgb(252, 231, 199));
			}

			if (mIcon != null)
				holder.icon.setImageBitmap(mIcon);
			else
				holder.icon.setImageResource(R.drawable.gridimg_wait_loading);

			return convertView;
		}

	}

	/**
	 * Thumbnail grid with an optional selection mode. index[0] names the Bitmap, and index[1]
	 * names a Boolean checked flag that is read only while the check box is shown.
	 */
	public static class ThumbsGridAdapter
		extends BaseAdapter
	{

		private boolean mShowCheckBox = false;
		/**
		 * This is looked up by the same position as mList, so both must list files in the same
		 * order for the tag marker to match its cell.
		 */
		TAlbumThumbsInfo mImgThumbsInfo = null;
		private LayoutInflater mInflater;
		private String mStrImgTag; // 要显示的图片的标签
		private List<Map<String, Object>> mList;
		private String[] mIndex;

		public ThumbsGridAdapter(Context context, String[] index,
				List<Map<String, Object>> list, TAlbumThumbsInfo ImgThumbsInfo)
		{
			this.mInflater = LayoutInflater.from(context);
			this.mList = list;
			this.mIndex = index;
			this.mShowCheckBox = false;
			this.mImgThumbsInfo = ImgThumbsInfo;
			this.mStrImgTag = mIndex[0];
		}

		/**
		 * Only stores the flag; cells change on their next getView call, so the caller has to
		 * refresh the grid, for example with notifyDataSetChanged.
		 */
		public void setCheckBoxVisible(boolean bShow)
		{
			this.mShowCheckBox = bShow;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private class ViewHolder
		{
			ImageView icon;
			ImageView checkImg;
			ImageView tagImg;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item_thumbgrid, null);
				holder = new ViewHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.lthumItemGridImage);
				holder.checkImg = (ImageView) convertView.findViewById(R.id.lthumItemGridCheckImg);
				holder.tagImg = (ImageView) convertView.findViewById(R.id.lthumItemGridTagImg);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Bitmap mIcon = (Bitmap) mList.get(position).get(mStrImgTag);
			// The bitmap is set even when it is null, which clears a reused cell's previous
			// thumbnail.
			holder.icon.setImageBitmap(mIcon);

			// The tag marker is shown only in selection mode. Outside it, both markers are hidden
			// so that recycled cells drop them.
			if (mShowCheckBox)
			{
				boolean bChecked = (Boolean) mList.get(position).get(mIndex[1]);
				if (bChecked)
					holder.checkImg.setBackgroundResource(R.drawable.lthumitem_checked);
				else
					holder.checkImg.setBackgroundResource(R.drawable.lthumitem_unchecked);
				holder.checkImg.setVisibility(View.VISIBLE);

				// 显示标签信息
				String strFileName = mImgThumbsInfo.getFileName(position);
				if (GTools.mImageTagDB.hadTag(strFileName))
					holder.tagImg.setVisibility(View.VISIBLE);
				else
					holder.tagImg.setVisibility(View.INVISIBLE);
			} else
			{
				holder.checkImg.setVisibility(View.INVISIBLE);
				holder.tagImg.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Gallery item that shows only the Bitmap stored under index[0].
	 */
	public static class PicGalleryAdapter
		extends BaseAdapter
	{

		private LayoutInflater mInflater;

		private List<Map<String, Object>> mList;
		private String[] mIndex;

		public PicGalleryAdapter(Context context, String[] index, List<Map<String, Object>> list)
		{
			this.mInflater = LayoutInflater.from(context);
			this.mList = list;
			this.mIndex = index;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private class ViewHolder
		{
			ImageView icon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item_gallery, null);
				holder = new ViewHolder();

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Bitmap mIcon = null;

			// A failed lookup or cast is printed and leaves mIcon null, so the cell shows no image
			// instead of the exception propagating.
			try
			{
				mIcon = (Bitmap) mList.get(position).get(mIndex[0]);
			} catch (Exception e)
			{
				if (e != null)
				{
					e.printStackTrace();
				}
			}

			// The ImageView is looked up on every call rather than once when the holder is
			// created.
			holder.icon = (ImageView) convertView.findViewById(R.id.ItemGalleryImage);
			if (mIcon != null)
				holder.icon.setImageBitmap(mIcon);
			else
				holder.icon.setImageBitmap(null);

			return convertView;
		}

	}
}
