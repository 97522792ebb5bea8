/*
 * Shows the fixed R.layout.wrong screen; it holds no state and handles no input.
 */
package Renbenix.Android.Photo360;

import android.app.Activity;
import android.os.Bundle;

public class WrongActivity
	extends Activity
{	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong);
	}

	
}
