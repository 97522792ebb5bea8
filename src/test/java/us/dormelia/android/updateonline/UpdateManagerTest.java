/*
 * Exercises BrowseActivity.manualUpdate in three network situations. setUp builds the activity and
 * reads its installed versionCode. The two online tests start UpdateServer with that version plus
 * one or the same, mark Wi-Fi as connected, call manualUpdate and wait with awaitAnswer for the
 * dialog or toast the check thread posts. The offline test needs no server, because its alert
 * appears without waiting.
 */
package us.dormelia.android.updateonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import Renbenix.Android.Photo360.BrowseActivity;
import Renbenix.Android.Photo360.R;
import us.dormelia.android.updateonline.stub.UpdateServer;
import us.dormelia.android.updateonline.view.UpdateDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's manual update check against the update-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * The download address UpdateServer announces, expected back as the data of the ACTION_VIEW
	 * intent.
	 */
	private static final String URL = "http://127.0.0.1:18470/app-new.apk";
	private BrowseActivity main;
	private int versionCode;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(BrowseActivity.class).setup().get();
		// The baseline the announced version is compared against: versionCode + 1 should offer an
		// update, versionCode alone should not.
		versionCode = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
	}

	private void network(NetworkInfo info) {
		// Passing null leaves the device with no active network.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private void wifi() {
		// A connected Wi-Fi network: type WIFI, subtype 0, available.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the check thread's answer (a dialog or a toast) has shown. */
	private void awaitAnswer() throws InterruptedException {
		// At most 500 rounds of 20 ms; on timeout it returns quietly and the test's assertions
		// fail instead.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Either an UpdateDialog or any toast ends the wait.
			if (ShadowDialog.getLatestDialog() instanceof UpdateDialog || ShadowToast.getLatestToast() != null)
				return;
			Thread.sleep(20);
		}
	}

	@Test
	public void newerVersionShowsItsDialogWhoseUpdateButtonOpensTheDownload() throws Exception {
		UpdateServer.start(main, versionCode + 1, "New frames", "Saving no longer stalls", URL);
		wifi();
		main.manualUpdate();
		awaitAnswer();

		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("New frames", ((TextView) d.findViewById(R.id.update_titletv)).getText().toString());
		assertEquals("Saving no longer stalls", ((TextView) d.findViewById(R.id.update_table)).getText().toString());
		// A newer version gets the dialog only, with no toast beside it.
		assertNull(ShadowToast.getLatestToast());
		d.findViewById(R.id.update_updateb).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(URL, view.getDataString());
		// Pressing update also dismisses the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void sameVersionToastsNewest() throws Exception {
		UpdateServer.start(main, versionCode, "New frames", "Saving no longer stalls", URL);
		wifi();
		main.manualUpdate();
		awaitAnswer();

		assertEquals(main.getString(R.string.update_isnewest), ShadowToast.getTextOfLatestToast());
		// The latest dialog may be null or another kind, so only its type is ruled out.
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
	}

	@Test
	public void noNetworkOffersTheWirelessSettings() {
		network(null);
		// Without a network the alert shows at once, so no awaitAnswer is needed.
		main.manualUpdate();

		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.update_noconnect), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets what the button's click posted run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}
}
