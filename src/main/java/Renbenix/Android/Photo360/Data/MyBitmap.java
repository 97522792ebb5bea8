/*
 * Holds a bitmap with one rectangle for its position and size. setRect takes left, top, width and
 * height and stores right and bottom as sums. move shifts the rectangle within a parent bitmap's
 * bounds, logging the shift, the bottom edge and the parent height through GLog first.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.Tools.GLog;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * This class is used to set the information of the image,
 * 
 */
public class MyBitmap
{
	Bitmap 	bitmap;

	private Rect 	showRect;

	public MyBitmap(Bitmap src)
	{
		bitmap = src;

		showRect = new Rect();
	}// MyBitmap


	public void setRect(int left, int top, int width, int height) 
	{
		showRect.set(left, top, left + width, top + height);
	}// setRect


	/**
	 * Clamps the shift to 0..width and 0..height, where each limit is the parent size or the
	 * rectangle's own far edge if that is larger. Example on y: top 50, bottom 150, parent height
	 * 120 and yPos 30 give a height of 150; 180 > 150, so realYPos is 0 and the rectangle stays
	 * put.
	 */
	public void move(Bitmap src, int xPos,int yPos)
	{
		int realXPos,realYPos;

		int width,height;

		GLog.e("the moveX:" + xPos + ",the moveY:" + yPos);

		GLog.e("the showRect's bottom:" + showRect.bottom);

		GLog.e("the parentBitmap's height:" + src.getHeight());
		
		if(src.getWidth() < showRect.right)
		{
			width = showRect.right;
		}// if
		else
		{
			width = src.getWidth();
		}// else

		if(src.getHeight() < showRect.bottom)
		{
			height = showRect.bottom;
		}// if
		else 
		{
			height = src.getHeight();
		}// else

		if(showRect.left+xPos <= 0)
		{
			realXPos = 0 - showRect.left;
		}// if
		else if(showRect.right+xPos > width)
		{
			realXPos = width-showRect.right;
		}// if
		else
		{
			realXPos = xPos;
		}// else

		// Moving up past 0 stops at top 0: top 20 with yPos -50 gives realYPos -20.
		if(showRect.top+yPos <= 0)
		{
			realYPos = 0 - showRect.top;
		}// if
		else if(showRect.bottom+yPos > height)
		{
			realYPos = height-showRect.bottom;
		}// if
		else
		{
			realYPos = yPos;
		}// else
		
		// The += operators already update the fields, and set then writes the same values again.
		showRect.set(showRect.left +=realXPos,showRect.top +=realYPos, showRect.right +=realXPos ,showRect.bottom +=realYPos);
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
	 * Returns the live Rect, so a caller that edits it moves this object.
	 */
	public Rect getRect() 
	{
		return showRect;
	}// getRect

	
	public int getLeft()
	{
		return showRect.left;

	}// getLeft


	public int getRight()
	{
		return showRect.right;

	}// getRight
	

	public int getTop()
	{
		return showRect.top;

	}// getTop


	public int getBottom()
	{
		return showRect.bottom;

	}// getBottom


	public int getWidth()
	{
		return showRect.right-showRect.left;

	}// getWidth

	

	public int getHeight()
	{
		return showRect.bottom-showRect.top;

	}// getHeight
}
