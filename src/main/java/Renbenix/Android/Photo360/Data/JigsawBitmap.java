/*
 * Pairs a bitmap with two rectangles: a cut rectangle for a region and a show rectangle for where
 * and how large it is drawn. The int setters take left, top, width and height and store right as
 * left+width and bottom as top+height. move shifts the cut rectangle but keeps it inside the
 * source bitmap.
 */
package Renbenix.Android.Photo360.Data;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 此类用于设置图片的显示信息
 * 其中bitmap为该类中的图片
 * cutRect为缩略图上的X轴Y轴坐标
 * showRect为调整后的显示大小
 * 
 */
public class JigsawBitmap
{
	Bitmap 	bitmap;
	private Rect 	cutRect;
	private Rect 	showRect;

	int scale;

	public JigsawBitmap(Bitmap src)
	{
		bitmap = src;

		cutRect = new Rect();
		showRect = new Rect();
	}
	 

	public void setShowRect(int left, int top, int width, int height) 
	{
		showRect.set(left, top, left + width, top + height);
	}// setShowRect

	
	public void setCutRect(int left, int top, int width, int height) 
	{
		cutRect.set(left, top, left + width, top + height);
	}// setCutRect
	
	
	/**
	 * Stores the caller's Rect itself, so later edits by either side are shared with this object.
	 */
	public void setShowRect(Rect rect) 
	{
		showRect = rect;
	}// setShowRect
	
	public void setCutRect(Rect rect) 
	{
		cutRect = rect;
	}// setCutRect


	/**
	 * Moves only one edge, so getShowWidth and getShowHeight change with it.
	 */
	public void setShowLeft(int left)
	{
		showRect.left = left;

	}// setShowLeft
	
	
	public void setShowRight(int right) 
	{
		showRect.right = right;
	}// setShowRight
	

	public void setShowTop(int top) 
	{
		showRect.top = top;
	}// setShowTop


	public void setShowBottom(int bottom) 
	{
		showRect.bottom = bottom;
	}// setShowBottom
	

	/**
	 * Clamps the shift so the cut rectangle stays within 0..width and 0..height. Each limit is the
	 * source size, or the rectangle's own right or bottom if that already reaches past it.
	 * Example: left 10, right 110, source width 200, xPos 120 gives 230 > 200, so realXPos is 90
	 * and the rectangle ends at 100..200.
	 */
	public void move(Bitmap src, int xPos,int yPos)
	{
		int realXPos,realYPos;

		int width,height;

		if(src.getWidth() < cutRect.right)
		{
			width = cutRect.right;
		}// if
		else
		{
			width = src.getWidth();
		}// else

		if(src.getHeight() < cutRect.bottom)
		{
			height = cutRect.bottom;
		}// if
		else 
		{
			height = src.getHeight();
		}// else

		// An edge that lands exactly on 0 takes this branch, and realXPos = -left equals xPos
		// there, so the result is the same.
		if(cutRect.left+xPos <= 0)
		{
			realXPos = 0 - cutRect.left;
		}// if
		else if(cutRect.right+xPos > width)
		{
			realXPos = width-cutRect.right;
		}// if
		else
		{
			realXPos = xPos;
		}// else

		if(cutRect.top+yPos <= 0)
		{
			realYPos = 0 - cutRect.top;
		}// if
		else if(cutRect.bottom+yPos > height)
		{
			realYPos = height-cutRect.bottom;
		}// if
		else
		{
			realYPos = yPos;
		}// else

		// The += operators already update the fields, and set then writes the same four values
		// again.
		cutRect.set(cutRect.left +=realXPos,cutRect.top +=realYPos, cutRect.right +=realXPos ,cutRect.bottom +=realYPos);

	}// move


	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;

	}// setBitmap


	public Bitmap getBitmap()
	{
		return bitmap;

	}// getBitmap


	/**
	 * Returns the live Rect, so a caller that edits it changes this object.
	 */
	public Rect getCutRect() 
	{
		return cutRect;
	}// getCutRect

	
	public Rect getShowRect() 
	{
		return showRect;
	}// getShowRect
	
	
	public int getCutLeft()
	{
		return cutRect.left;

	}// getCutLeft
	
	
	public int getCutRight()
	{
		return cutRect.right;

	}// getCutRight
	
	
	public int getCutTop()
	{
		return cutRect.top;

	}// getCutTop
	
	
	public int getCutBottom()
	{
		return cutRect.bottom;

	}// getCutBottom
	
	
	public int getCutWidth()
	{
		return cutRect.right-cutRect.left;

	}// getCutWidth
	
	
	public int getCutHeight()
	{
		return cutRect.bottom-cutRect.top;

	}// getCutHeight


	public int getShowLeft()
	{
		return showRect.left;

	}// getShowLeft

	
	public int getShowRight()
	{
		return showRect.right;

	}// getShowRight

	
	public int getShowTop()
	{
		return showRect.top;

	}// getShowTop
	
	
	public int getShowBottom()
	{
		return showRect.bottom;

	}// getShowBottom
	
	
	public int getShowWidth()
	{
		return showRect.right-showRect.left;	

	}// getShowWidth

	
	
	public int getShowHeight()
	{
		return showRect.bottom-showRect.top;

	}// getShowHeight
}
