/*
 * Shows a full-screen, portrait About page, and swaps its title and button images for English ones
 * unless the default locale is zh-CN or zh-TW; tapping the button opens a download page in an app
 * the user chooses.
 */
package Renbenix.Android.Photo360;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class AboutActivity extends Activity {
	
	TextView aboutExplain;
	TextView aboutRecommend;
	TextView aboutTop;
	ImageView aboutTitle;
	ImageView aboutCamera360;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        // This call has to come before setContentView below, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    					         WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setBackgroundDrawableResource(R.color.my_write);
        
        setContentView(R.layout.about_activity);
        
        // init must run first, because setAboutLocaleLanguage uses the image views it looks up.
        init();
        setAboutLocaleLanguage();       
    }
	
    
    public  void init(){
    	aboutTop=(TextView) findViewById(R.id.about_top);
    	aboutExplain=(TextView) findViewById(R.id.about_explain);
    	aboutRecommend=(TextView) findViewById(R.id.about_recommend);
    	aboutTitle=(ImageView) findViewById(R.id.about_title);
    	aboutCamera360=(ImageView) findViewById(R.id.about_camera360);
    	
    	aboutCamera360.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://update.example/Download.aspx?id=75507"));
				// With a null title the chooser shows its default heading, and the user picks
				// which app opens the page each time.
				intent=Intent.createChooser(intent, null);
				startActivity(intent);
			}
		});
    }
    
    
    public void setAboutLocaleLanguage()
    {
    	Locale locale=Locale.getDefault();
    	// This gives, for example, "zh-TW" or "en-US". A locale without a country gives "zh-",
    	// which matches neither Chinese id and so falls to the English images.
    	String languageId =String.format("%s-%s", locale.getLanguage(),locale.getCountry());
    	
    	// Non-Chinese locales get the English images
    	if(!"zh-CN".equalsIgnoreCase(languageId)&&!"zh-TW".equalsIgnoreCase(languageId))
    	{
    		aboutTitle.setImageResource(R.drawable.lx_3_about_title_en);
    		aboutCamera360.setImageResource(R.drawable.lx_3_about_camera360_en);
    	}
    }
}
