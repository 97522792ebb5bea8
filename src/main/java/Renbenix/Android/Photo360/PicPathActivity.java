/*
 * Lets the user browse directories below the external storage root and return one as a target
 * path. enterDir replaces the single list on screen with one built by obtainListView for the new
 * directory and tagged with it. getPath reads that tag, and usePath stores the path on the
 * application object and returns it with the incoming image index under result code 1. Tapping a
 * row enters it, tapping the parent row (no PATH) goes up, and the back key clicks position 0
 * whenever mIsRoot is false; at the root there is no parent row and the select button is hidden.
 */
package Renbenix.Android.Photo360;

import Renbenix.Android.Photo360.Data.DataAdapter;
import Renbenix.Android.Photo360.Data.DataApplication;
import Renbenix.Android.Photo360.Tools.FileExplorerAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PicPathActivity extends Activity 
{

	/** SDCARD */
	public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/** 根目录 */
	public static final String ROOT_PATH = Environment.getRootDirectory().getAbsolutePath();
	
	/** 文件过滤器 */
	static FileFilter mFileFilter = new FileFilter()
	{
		public boolean accept( File pathname )
		{
			// Only directories pass, and dot-prefixed ones are hidden, so plain files never
			// appear.
			return (pathname.isDirectory() && !pathname.getName().startsWith( "." ));
		}
	};
	
	/** 文件排序器 */
	static Comparator<HashMap<String, Object>> mFileComparator = new Comparator<HashMap<String, Object>>()
	{
		
		@Override
		public int compare( HashMap<String, Object> object1, HashMap<String, Object> object2 )
		{
			// The parent entry, which has no path, comes first whatever the names.
			if ( ( object1.get( FileExplorerAdapter.PATH ) == null ) != ( object2.get( FileExplorerAdapter.PATH ) == null ) )
			{
				return ( object1.get( FileExplorerAdapter.PATH ) == null ) ? -1 : 1;
			}
			return compare( object1.get( FileExplorerAdapter.NAME ).toString(), object2.get( FileExplorerAdapter.NAME ).toString() );
		}

		// Compares first characters case-insensitively. On a tie the lowercase form sorts first,
		// and then the rest of the string is compared recursively, with a one-character name
		// sorting before a longer one. Example: "movies" precedes "Music" because 'm' ties and
		// lowercase 'm' (109) beats 'M' (77); "ab" precedes "abc" once recursion reaches "b"
		// versus "bc".
		public int compare( String s1, String s2 )
		{
			char chr1 = s1.toLowerCase().toCharArray()[0], chr2 = s2.toLowerCase().toCharArray()[0];

			if ( chr2 < chr1 )
			{
				return 1;
			} 
			else if ( chr2 == chr1 )
			{
				chr1 = s1.toCharArray()[0];
				chr2 = s2.toCharArray()[0];

				if ( chr2 < chr1 )
				{
					return -1;
				} 
				else if ( chr2 == chr1 )
				{
					if ( ( s1.length() == 1 ) || ( s2.length() == 1 ) )
					{
						return ( s1.length() < s2.length() ) ? -1 : 1;
					}

					return compare( s1.substring( 1 ), s2.substring( 1 ) );
				} 
				else
				{
					return 1;
				}
			} 
			else
			{
				return -1;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState); 		
		setContentView(R.layout.pic_save_path_main);

		// One toast is kept and reused by showToast, so a new long press replaces the text shown.
		mToast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
		
		// 列表内容
		mListBody = (FrameLayout) findViewById( R.id.save_path_list_body );
		// 路径标签
		mTextView = (TextView) findViewById( R.id.save_path_text );
		// 使用的按钮
		mBtnSelect = (Button) findViewById( R.id.save_path_select );
		
		myApplication=(DataApplication)getApplication();
		
		// -1 when the caller sent no index; usePath passes it back unchanged.
		mImgIndex = getIntent().getIntExtra( DataAdapter._Key_Intent_CopyMoveToPath_ImgIndex, -1 );
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				usePath();
			}
		};
		
		// Its positive button calls usePath, the same action as the select button.
		mDlgNotifyExit = new AlertDialog.Builder( this )
				.setTitle( R.string.tips )
				.setPositiveButton( R.string.yes, listener )
				.setNegativeButton( R.string.cancel, null )
				.create();
		
		// 确定，选择已选的位置
		mBtnSelect.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				usePath();
			}
		} );
		
		// 默认进入SD根目录
		File root = Environment.getExternalStorageDirectory();
		// The starting directory equals SD_CARD_PATH, so it opens in root mode with the select
		// button hidden.
		enterDir( root );
	}

	/** 使用路径的提示文字 */
	private String getDlgMessage()
	{
		// Prompt text followed by the current directory path with its trailing separator.
		return getString( R.string.pic_save_dlg_notify_use_path ) + getPath();
	}

	private void usePath() 
	{
		String path = getPath();
		Intent intent = new Intent();   
		// The chosen path is also written to the application-wide needRefresh field before the
		// result is returned.
		myApplication.needRefresh=path;

		intent.putExtra( DataAdapter._Key_Intent_CopyMoveToPath_ImgIndex, mImgIndex );
		intent.putExtra( DataAdapter._Key_Intent_CopyMoveToPath_Path, path );
		setResult( 1, intent );
		finish();
	}
	
	private String getPath()
	{
		// The path is the directory being listed, not mSelectedFile; a separator is appended, so
		// …/DCIM becomes …/DCIM/.
		File selectedFile = (File) mCurrListView.getTag();
		String path = selectedFile.getAbsolutePath();

		if ( !path.endsWith( File.separator ) )
		{
			path += File.separator;
		}
		
		return path;
	}
	
	/** 枚举文件 */
	private void enterDir( File dir )
	{
		// 清空历史
		mListBody.removeAllViews();
		
		// 判断是否为根目录
		boolean isRoot = isRootDir( dir );
		// onKeyDown reads this to decide whether back navigates up or leaves.
		mIsRoot = isRoot;
		
		// 更换文件列表
		mListBody.addView( mCurrListView = obtainListView( this, dir, isRoot ) );
		// TextView 显示路径
		if ( isRoot )
		{
			mTextView.setText( dir.getName() );
		}
		else
		{
			File selectedFile = (File) mCurrListView.getTag();
			// Shows the path relative to the storage root: SD_CARD_PATH + "/DCIM/Camera" displays
			// "/DCIM/Camera".
			mTextView.setText( selectedFile.getAbsolutePath().replaceFirst( SD_CARD_PATH, "" ) );
		}
		
		// 根目录不能使用为路径
		mBtnSelect.setVisibility( isRoot ? View.GONE : View.VISIBLE );
	}
	
	/** 判断是否为根目录（SD卡根目录） */
	private boolean isRootDir( File file )
	{
		// Only the storage root counts as root, compared ignoring case.
		return file.getAbsolutePath().equalsIgnoreCase( SD_CARD_PATH );
	}

	// 当前列表视图
	private ListView mCurrListView;
	
	/** 使用路径的按钮 */
	private Button mBtnSelect;
	
	/** 当前路径文本 */
	private TextView mTextView;
	
	/** 当前列表的父项 */
	private FrameLayout mListBody;
	
	// 图片索引
	private int mImgIndex = -1;
	
	// 是否是根目录
	private boolean mIsRoot = true;
	
	// 是否要退出的确认对话框
	private AlertDialog mDlgNotifyExit;
	
	// 键盘、菜单事件处理
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean bEvent = false;
		
		// 不是根目录时按返回键 -> 执行返回操作
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && !mIsRoot )
		{
			// 执行位置0（上一级）的单击事件
			mCurrListView.performItemClick( null, 0, 0 );
			// Position 0 is the parent entry: it exists whenever not at root and the comparator
			// puts it first.
			bEvent = true;
		}
		else if ( keyCode == KeyEvent.KEYCODE_MENU )
		{
			// The menu key is consumed and does nothing.
			bEvent = true;
		}
		else
		{
			// Back at the root reaches here and gets the default handling, which finishes the
			// activity.
			bEvent = super.onKeyDown( keyCode, event );
		}
		
		return bEvent;
	}
	
	// Toast提示
	private Toast mToast;
	
	// 选定路径
	private File mSelectedFile;
	
	private DataApplication myApplication;
	
	/** 提示 */
	private void showToast( CharSequence text )
	{
		mToast.setText( text );
		mToast.show();
	}
	
	/** 创建目录列表视图并设置Item的监听 */
	private ListView obtainListView( final Context context, final File path, boolean isRoot )
	{
		// 非隐藏的子目录
		File[] files = path.listFiles( mFileFilter );
		final ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();

		if ( !isRoot )
		{
			// 手动填充IAdapter -> 上一个按钮
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put( FileExplorerAdapter.NAME, ".......");
			// A null PATH marks the parent row for both the comparator and the click handler.
			map.put( FileExplorerAdapter.PATH, null );
			fileList.add( map );
		}
		
		// 添加子目录
		File file;

		for ( int index = 0; files != null && index < files.length; index++ )
		{
			file = files[index];
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put( FileExplorerAdapter.NAME, file.getName() );
			map.put( FileExplorerAdapter.PATH, file );

			fileList.add( map );
		}
		
		// Sorting after the parent row is added lets the comparator place it at position 0.
		Collections.sort( fileList, mFileComparator );
		// 创建列表
		final ListView listView = new ListView( context );
		
		// 填充IAdapter
		listView.setAdapter( FileExplorerAdapter.obtain( context, fileList ) );
		
		// 单击的事件
		listView.setOnItemClickListener( mOnItemClick );
		
		// 长按的事件
		listView.setOnItemLongClickListener( mItemLongClick );
		
		// 设置视图标签为当前选定
		listView.setTag( path );

		return listView;
		
	}
	
	AdapterView.OnItemLongClickListener mItemLongClick = new AdapterView.OnItemLongClickListener() 
    {
    	public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) 
    	{
    		HashMap<String, Object> data = (HashMap<String, Object>)parent.getItemAtPosition( position );
    		String name = String.valueOf( data.get( FileExplorerAdapter.NAME ) );
    		// A long press only records the row's directory and toasts its name; it does not
    		// change the listed directory.
    		mSelectedFile = (File) data.get( FileExplorerAdapter.PATH );
    		showToast( name );
    		
    		return false;
    	}
    };
    
    /**
     * 单击文件
     */
    AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener()
    {
		public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		{
			HashMap<String, Object> data = (HashMap<String, Object>)parent.getItemAtPosition( position );
			File dir =(File) data.get( FileExplorerAdapter.PATH );
			
			// 返回上一级目录
			if ( dir == null )
			{
				// The list's tag is the current directory, so its parent is one level up; from a
				// first-level folder this returns to the root and hides the select button again.
				dir = (File) parent.getTag();
				dir = dir.getParentFile();
				enterDir( dir );
			}
			else
			{
				enterDir( dir );
			}
		}
    };

	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);       
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this); 
	}
}
