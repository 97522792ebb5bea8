/*
 * Brings up UpdateServer, ShareServer and SignInServer on the Robolectric application, then opens
 * the launcher activity named in the manifest and saves a drawing of its screen.
 */
package Renbenix.Android.Photo360;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): opens the app as a user does, through the manifest's launcher
 * activity under Robolectric, with external storage mounted at -Dstorage (default target/storage),
 * and writes a PNG of the screen to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The photo360.storage system property picks the folder, which is made absolute and
		// created before it is set as external storage.
		File storage = new File(System.getProperty("photo360.storage", "target/storage")).getAbsoluteFile();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage.getPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// UpdateServer offers version 2 with two notes and a download address; SignInServer is
		// given a single account.
		us.dormelia.android.updateonline.stub.UpdateServer.start(RuntimeEnvironment.getApplication(), 2, "Albums open faster", "Collages keep their order", "http://127.0.0.1:18470/app-2.apk");
		us.dormelia.android.share.stub.ShareServer.start(RuntimeEnvironment.getApplication());
		us.dormelia.android.share.stub.SignInServer.start(RuntimeEnvironment.getApplication(), "reader", "reader-pass");

		// The launch intent's component names the main activity class, which is loaded by name and
		// built with that intent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Fifty rounds of idling with 20 ms sleeps, about one second, give other threads time to
		// post their results before the screen is drawn.
		for (int i = 0; i < 50; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		// setup() has laid out the decor view, so its size gives the bitmap size.
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + main.getName() + " with storage " + storage + "; screen in target/screen.png");
	}
}
