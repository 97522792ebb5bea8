/*
 * Inflates a button layout and keeps its Button in a static field, so all instances and the nested
 * touch listener share the most recently inflated button. The inflated view is not added to this
 * view. The setText overloads and the touch listener's pressed and released styling all act on
 * that shared button.
 */
package Renbenix.Android.Photo360.Data;

import Renbenix.Android.Photo360.R;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 自定义按钮
 */

public class MyButton extends View
{
    private Context context;
 
    /**
     * Static, so each construction overwrites it for every instance and for every OnTouchListener.
     */
    private static Button myButton;
    
    
    public MyButton(Context context)
    {
        super(context);
        this.context = context;
        init();
    }// MyButton
    
    public MyButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }
 
    /**
     * Button.setTextSize reads textSize as scaled pixels.
     */
    public void setText(String text,float textSize)
    {
    	myButton.setTextSize(textSize);
        myButton.setText(text);
    }
 
    /**
     * text is a string resource id, resolved through this view's context.
     */
    public void setText(int text,float textSize)
    {
    	myButton.setTextSize(textSize);
        myButton.setText(context.getResources().getText(text));
    }
    
    
    /**
     * Runs from both constructors; inflating with a null root means the layout's root does not get
     * layout params from a parent.
     */
    public void init()
    {
    	LayoutInflater lif;
    	lif = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	View view = lif.inflate(R.layout.my_button, null);
    
    	myButton = (Button) view.findViewById(R.id.myButton); 
    	
    }// init

    
    public void setOnTouchListener(final OnClickListener listener)
	{
	}// setOnTouchListener
    
    
    /**
     * On ACTION_DOWN the shared button gets white text on the pressed background. On ACTION_UP it
     * goes back to black text on a transparent background. Other actions change nothing. Returning
     * false leaves the event unconsumed.
     */
    public abstract static class OnTouchListener implements android.view.View.OnTouchListener
    {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					
					myButton.setTextColor(Color.WHITE);
					
					myButton.setBackgroundResource(R.drawable.lx_3_share_button_pressed);
					
					break;
					
				case MotionEvent.ACTION_UP:
					
					myButton.setTextColor(Color.BLACK);
					
					myButton.setBackgroundResource(R.drawable.transparent);
					
					break;
					
				default:
					
					break;
			}//switch
			
			return false;
		}
		
		public abstract void onTouch(View v);
	}// OnTouchListener	
}// MyButton
