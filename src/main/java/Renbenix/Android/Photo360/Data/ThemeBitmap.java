/*
 * Holds a bitmap with its display rectangle and rotation angle, and moves that rectangle inside a
 * parent bitmap without crossing its edges. getRect returns the live Rect, so changes made through
 * it affect later moves.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.Tools.GLog;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ThemeBitmap {
	
	Bitmap bitmap;
	private Rect showRect ;
	int angle;
	
	public ThemeBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;		
		showRect = new Rect();
	}
	
	/**
	 * Takes a width and height and turns them into the right and bottom edges.
	 */
	public void setRect(int x , int y ,int w , int h) {
		showRect.set(x, y, x+w, y+h);	
	}
	
	public void setAngle(int angle){
		this.angle = angle;
	}
	
	/**
	 * The parent area is widened to the rect if the rect already sticks out. Each shift is then
	 * cut so left and top stop at 0 and right and bottom stop at the parent edge; for example,
	 * left 5 with moveX -10 becomes -5 and lands at 0.
	 */
	public void move(Bitmap parentBitmap ,int moveX , int moveY) {
		GLog.e("the moveX:" + moveX + "," + "the moveY:" + moveY);
		GLog.e("the showRect's bottom:" + showRect.bottom);
		GLog.e("the parentBitmap's height:" + parentBitmap.getHeight());
		int parentWidth  = parentBitmap.getWidth();
		int parentHeight = parentBitmap.getHeight();
		if(parentWidth < showRect.right) parentWidth = showRect.right;
		if(parentHeight < showRect.bottom) parentHeight = showRect.bottom;
		if(showRect.left + moveX <= 0) moveX = 0 - showRect.left;
		else if(showRect.right + moveX > parentWidth) moveX = parentWidth - showRect.right;
		if(showRect.top + moveY <= 0) moveY = 0 -showRect.top;
		else if(showRect.bottom + moveY > parentHeight) moveY = parentHeight - showRect.bottom;
		showRect.set(showRect.left += moveX, showRect.top += moveY, showRect.right += moveX, showRect.bottom += moveY);
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public Rect getRect() {
		return showRect;
	}
	
	public int getLeft(){
		return showRect.left;
	}
	public int getRight(){
		return showRect.right;
	}
	
	public int getTop(){
		return showRect.top;
	}
	
	public int getBottom(){
		return showRect.bottom;
	}

	public int getWidth(){
		return showRect.right - showRect.left;
	}
	
	public int getHeight(){
		return showRect.bottom - showRect.top;
	}
	public int getAngle(){
		return angle;
	}
}
