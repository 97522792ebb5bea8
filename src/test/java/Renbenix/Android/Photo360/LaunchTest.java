/*
 * Checks under Robolectric that the package's launcher entry resolves to BrowseActivity. The
 * screen it starts must show the album grid, hold a JigsawBottom in the choice slot and keep the
 * jigsaw layout hidden.
 */
package Renbenix.Android.Photo360;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import Renbenix.Android.Photo360.Data.JigsawBottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensTheMainScreen() throws Exception {
		// Storage is reported as mounted before anything is built, so the screen's setup runs with
		// external storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent is resolved through the package manager, so this checks which activity
		// the manifest's launcher entry names.
		assertEquals(BrowseActivity.class.getName(), launch.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(BrowseActivity.class, launch).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.lbfImageGrid).getVisibility());
		assertTrue(main.findViewById(R.id.choiceImage) instanceof JigsawBottom);
		assertEquals(View.GONE, main.findViewById(R.id.jigsawLayout).getVisibility());
	}
}
