package Renbenix.Android.Photo360.Data;

import android.graphics.Bitmap;

/**
 * One photo of a free collage.
 * left/top is where it is drawn on the canvas, width/height the box its bitmap is fitted into
 * before it is turned by angle (degrees). The ori* values keep the first box, the limits for
 * zooming. The touch area is what was last drawn: its left/top is the current left/top, its
 * right/bottom is set after each draw.
 */
public class FreeBitmap
{
	private Bitmap bitmap;
	private int left;
	private int top;
	private int width;
	private int height;
	private int oriLeft;
	private int oriTop;
	private int oriWidth;
	private int oriHeight;
	private float angle;
	private int touchRight;
	private int touchBottom;

	public FreeBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public int getLeft()
	{
		return left;
	}

	public void setLeft(int left)
	{
		this.left = left;
	}

	public int getTop()
	{
		return top;
	}

	public void setTop(int top)
	{
		this.top = top;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setOriLeft(int oriLeft)
	{
		this.oriLeft = oriLeft;
	}

	public void setOriTop(int oriTop)
	{
		this.oriTop = oriTop;
	}

	public int getOriWidth()
	{
		return oriWidth;
	}

	public void setOriWidth(int oriWidth)
	{
		this.oriWidth = oriWidth;
	}

	public int getOriHeight()
	{
		return oriHeight;
	}

	public void setOriHeight(int oriHeight)
	{
		this.oriHeight = oriHeight;
	}

	public float getAngle()
	{
		return angle;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	public int getTouchLeft()
	{
		return left;
	}

	public int getTouchTop()
	{
		return top;
	}

	public int getTouchRight()
	{
		return touchRight;
	}

	public void setTouchRight(int touchRight)
	{
		this.touchRight = touchRight;
	}

	public int getTouchBottom()
	{
		return touchBottom;
	}

	public void setTouchBottom(int touchBottom)
	{
		this.touchBottom = touchBottom;
	}
}
