/*
 * Drives ShareActivity under Robolectric the way the editor opens it, against ShareServer, and
 * checks what each job leaves behind: views, toasts, dialogs, started intents, the bytes and
 * fields ShareServer received, and the bind state that ShareInfoUtil writes to its files. setUp
 * runs before each test. It restarts ShareServer, clears the statics that would carry over between
 * tests (the last picture, the refused tokens, ShareService.mNH and ShareInfoUtil's cached fields)
 * and rewrites the picture file, which one job deletes. Where a test needs bound sites, bind()
 * comes before open(). Work the screen hands to other threads is waited for with await(), which
 * keeps draining the main looper while it polls.
 */
package Renbenix.Android.Photo360;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import us.dormelia.android.share.GpsFinish;
import us.dormelia.android.share.GpsHelper;
import us.dormelia.android.share.Share;
import us.dormelia.android.share.ShareService;
import us.dormelia.android.share.bind.Bind.WebSite;
import us.dormelia.android.share.net.MySocket;
import us.dormelia.android.share.net.ServiceNet;
import us.dormelia.android.share.net.SocketMap;
import us.dormelia.android.share.sax.GetLocationSax;
import us.dormelia.android.share.sax.GetUrlSax;
import us.dormelia.android.share.sax.ShareSax;
import us.dormelia.android.share.sax.UploadSax;
import us.dormelia.android.share.stub.ShareServer;
import us.dormelia.android.share.util.ShareInfoUtil;
import us.dormelia.android.share.util.ToolUtil;
import us.dormelia.android.share.xml.BindInfoXml;
import us.dormelia.android.share.xml.WebSiteXml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen's jobs, each started as the editor starts it: ShareActivity with "imagePath" (a
 * 300x200 JPEG made here) and "saved", against the share-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
	/**
	 * The Robolectric application; ShareInfoUtil, ShareServer and the system services are all
	 * reached through it.
	 */
	private Application app;
	/**
	 * The screen under test, replaced by each open() call; every view helper below looks its views
	 * up here.
	 */
	private ShareActivity sa;
	/**
	 * The 300x200 red JPEG in external storage that each open() passes as "imagePath"; setUp
	 * writes it again because a return without saving deletes it.
	 */
	private File pic;

	@Before
	public void setUp() throws Exception {
		// External storage must read as mounted before the picture is written under it and before
		// the screen opens it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		ShareServer.start(app);
		// The picture and refused tokens are statics of ShareServer, so they are cleared here or a
		// test would see the previous test's upload or refusals; share() relies on picture staying
		// null until this test's upload arrives.
		ShareServer.picture = null;
		ShareServer.refused.clear();
		// ShareService.mNH is static too, and is reset for the same reason.
		ShareService.mNH = null;
		freshShareInfo();
		// A width of 300 lets the share job tell the full picture from the 50x50 thumbnail the
		// screen shows.
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(Color.RED);
		pic = new File(Environment.getExternalStorageDirectory(), "share.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	// ---- the jobs ----

	@Test
	public void composeCountsAddsTagMarksClearsAndReturnOrBackClose() {
		// With saved=true, the back key sent as a down then an up finishes the screen and keeps
		// the picture; below, with saved=false, the return control finishes it and deletes the
		// picture.
		open(true);
		sa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(sa.isFinishing());
		assertTrue(pic.exists());

		open(false);
		Bitmap thumb = ((BitmapDrawable) ((ImageView) sa.findViewById(R.id.shareThumb)).getDrawable()).getBitmap();
		assertEquals(50, thumb.getWidth());
		assertEquals(50, thumb.getHeight());
		// The counter starts at 140 free characters and drops by one per typed character, so "ab"
		// leaves 140 - 2 = 138.
		assertEquals(sa.getString(R.string.input, 140), text(R.id.shareText));
		EditText edit = sa.findViewById(R.id.shareEdit);
		edit.setText("ab");
		assertEquals(sa.getString(R.string.input, 138), text(R.id.shareText));
		// The symbol button inserts "##" at the cursor and puts the cursor between the two marks:
		// after "ab" that is offset 2 + 1 = 3.
		sa.findViewById(R.id.shareSymbol).performClick();
		assertEquals("ab##", edit.getText().toString());
		assertEquals(3, edit.getSelectionStart());
		sa.findViewById(R.id.clearText).performClick();
		assertEquals("", edit.getText().toString());
		// touch() sends only a down event, which is enough for the return control.
		touch(R.id.share_return);
		assertTrue(sa.isFinishing());
		assertFalse(pic.exists());
	}

	@Test
	public void sitesRowsFollowAdjustStationABoundRowTogglesAnUnboundOneOpensBind() throws Exception {
		// Only qq is bound, so of the four rows only row 2 shows the chosen mark; row() builds
		// each row fresh from the adapter.
		bind(WebSite.qq);
		open(true);
		ListView list = sa.findViewById(R.id.sharePlace);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Renren", rowName(0));
		assertEquals("Tencent Weibo", rowName(2));
		assertEquals(R.drawable.lx_3_choosed, chosenMark(2));
		assertEquals(R.drawable.lx_3_nochoosed, chosenMark(0));

		// Clicking a bound row flips its mark, and the new state must also reach the files, which
		// freshShareInfo makes ShareInfoUtil read again.
		shadowOf(list).performItemClick(2);
		assertEquals(R.drawable.lx_3_nochoosed, chosenMark(2));
		freshShareInfo();
		assertFalse(ShareInfoUtil.getShareInfo(app).getWebSite(WebSite.qq).getActivate());

		// Row 0's site is not bound, so the click opens a dialog instead of toggling.
		shadowOf(list).performItemClick(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareSendsThePictureTextAndTokensAndRecordsTheShare() throws Exception {
		// With two bound sites, ShareServer should receive both tokens, which bind() sets to
		// "t"+site with secret "s"+site.
		bind(WebSite.qq, WebSite.sina);
		open(true);
		((EditText) sa.findViewById(R.id.shareEdit)).setText("At the lake");
		share();
		assertEquals(str("share_startshare"), ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ShareService.class.getName(), service.getComponent().getClassName());
		// The share runs on another thread; once the bind info records the text as sharename,
		// sharetime must have counted exactly this one share.
		await(() -> "At the lake".equals(ShareInfoUtil.getShareInfo(app).getBindInfoXml().getSharename()));
		assertEquals(1, ShareInfoUtil.getShareInfo(app).getBindInfoXml().getSharetime());
		assertEquals("At the lake", ShareServer.text);
		Map<String, String> tokens = new HashMap<String, String>();
		// Each site's value is its token and secret joined by a newline; for qq that is "tqq" +
		// "\n" + "sqq".
		tokens.put("qq", "tqq\nsqq");
		tokens.put("sina", "tsina\nssina");
		assertEquals(tokens, ShareServer.tokens);
		// A decoded width of 300 shows the full picture was uploaded rather than the 50x50
		// thumbnail.
		assertEquals(300, BitmapFactory.decodeByteArray(ShareServer.picture, 0, ShareServer.picture.length).getWidth());

		// the service shows the progress notification; the share's 100 says it is done
		Robolectric.buildService(ShareService.class, service).create().startCommand(0, 1);
		// The service is built from the very intent the screen started, with startId 1, and idling
		// lets it post its notification.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(R.layout.share_notifying_share,
				shadowOf(nm).getAllNotifications().get(0).contentView.getLayoutId());
		// The notification's tap intent must be an immutable PendingIntent.
		assertTrue(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).isImmutable());
		// Progress 100 marks the share done; a second of looper time lets the posted completion
		// run and show the success toast.
		Share.setNH(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(str("share_sharesuc"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherAppRowSendsThePictureFileAndTheText() {
		// Row 3's adapter_other button hands the picture to other apps instead of sending it to
		// ShareServer.
		open(true);
		((EditText) sa.findViewById(R.id.shareEdit)).setText("Look");
		ListView list = sa.findViewById(R.id.sharePlace);
		list.getAdapter().getView(3, null, list).findViewById(R.id.adapter_other).performClick();
		Intent chooser = shadowOf(sa).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND intent in EXTRA_INTENT; its stream is the picture's
		// own file and its text is what was typed.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		assertEquals(pic.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void placeComesFromTheProviderWithoutACellAndGetPlaceOffersTheNames() {
		// A ready SIM but no cell location, with the network provider enabled for the fallback.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		open(true);
		sa.findViewById(R.id.getPlace).performClick();
		// The first press starts a lookup and announces it with the prompt_can_find_place toast.
		assertEquals(sa.getString(R.string.prompt_can_find_place), ShadowToast.getTextOfLatestToast());

		final Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2317);
		fix.setLongitude(121.4726);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// no cell location here: the lookup falls back to the location provider
		await(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
		shadowOf(lm).simulateLocation(fix);
		// The place text is filled in on the main thread once the lookup for this fix returns its
		// names.
		await(() -> text(R.id.myPlace).length() > 0);
		assertEquals("People's Square, Shanghai", text(R.id.myPlace));
		// With names already known, a second press offers them in a single-choice dialog of three;
		// picking row 1 and confirming puts that name in myPlace.
		sa.findViewById(R.id.getPlace).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, choice.getListView().getCount());
		String second = (String) choice.getListView().getItemAtPosition(1);
		choice.getListView().performItemClick(null, 1, 1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(second, text(R.id.myPlace));
	}

	@Test
	public void aSecondPlaceRequestWithNoFixReportsTheFailure() {
		// No SIM here; the helper is driven directly, with a GpsFinish that counts answers in
		// found and failures in failed.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		open(true);
		final int[] found = new int[1], failed = new int[1];
		GpsHelper gps = new GpsHelper(sa);
		gps.registerGpsFinish(new GpsFinish() {
			public void finishOutThread(GetLocationSax.LocationBean[] l) { found[0]++; }
			public void finishInThread(GetLocationSax.LocationBean[] l) { }
			public void fail(boolean n, boolean g) { failed[0]++; }
			public void noConnect() { }
		});
		gps.getGps("100", "10");
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2317);
		fix.setLongitude(121.4726);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		// The first request's fix comes back through finishOutThread.
		await(() -> found[0] == 1);
		// Running the clock 21 seconds past the answer lets any delayed work of the first request
		// fire; none of it may count as a failure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		// the same helper again, and no fix this time
		gps.getGps("100", "10");
		// The second request gets no fix, so after 21 more seconds fail has been called once in
		// all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(1, failed[0]);
	}

	@Test
	public void aShareWaitingForAFailedPreUploadUploadsThePictureAgain() throws Exception {
		bind(WebSite.qq);
		// Port 0 lets the system choose a free port; the loopback address and backlog of 1 serve
		// the one client expected.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The server thread writes methods while await reads it on this thread, hence the
		// synchronized list.
		final List<String> methods = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch pressed = new CountDownLatch(1);
		// a share server that answers each request "fail", the first only once share is pressed
		new Thread(() -> {
			// A request is a count, then per entry a UTF key, an int length and that many bytes;
			// only the "method" values are kept.
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				while (true) {
					for (int n = in.readInt(); n > 0; n--) {
						String key = in.readUTF();
						byte[] value = new byte[in.readInt()];
						in.readFully(value);
						if ("method".equals(key))
							methods.add(new String(value, "UTF-8"));
					}
					// Every reply waits for the latch, so the pre-upload sent on opening is still
					// unanswered when share is pressed.
					pressed.await();
					// Each reply has one entry, status = "fail", where 4 is the byte length of
					// "fail".
					out.writeInt(1);
					out.writeUTF("status");
					out.writeInt(4);
					out.write("fail".getBytes("UTF-8"));
					out.flush();
				}
			} catch (Exception e) {
			}
		}).start();
		// The shared ServiceNet is closed and given a socket to this server, so the screen's
		// requests come here.
		ServiceNet sn = ServiceNet.getInstance(app);
		sn.close();
		sn.mySocket = new MySocket(app, "127.0.0.1:" + server.getLocalPort());
		try {
			open(true);
			((EditText) sa.findViewById(R.id.shareEdit)).setText("Again");
			touch(R.id.share_share);
			// A short pause after the press before the first reply is released.
			Thread.sleep(300);
			pressed.countDown();
			// After the pre-upload fails, the waiting share's next request is a new "upload", and
			// sharecount returns to 0 when the share ends.
			await(() -> methods.size() == 2);
			assertEquals("upload", methods.get(1));
			await(() -> Share.sharecount == 0);
		} finally {
			// ServiceNet is a shared instance, so its socket is dropped and the server closed even
			// when an assertion fails.
			sn.mySocket = null;
			server.close();
		}
	}

	// ---- the rules ----

	@Test
	public void shareNeedsABoundSiteAndAnActiveOne() {
		// With nothing bound, share only shows the share_bingaftershare toast.
		open(true);
		touch(R.id.share_share);
		assertEquals(str("share_bingaftershare"), ShadowToast.getTextOfLatestToast());
		bind(WebSite.qq);
		ShareInfoUtil siu = ShareInfoUtil.getShareInfo(app);
		// bind() left qq active; the first updateWebSite returns TRUE and leaves no site active,
		// so share then shows share_activatename.
		assertEquals(Boolean.TRUE, siu.updateWebSite(WebSite.qq));
		touch(R.id.share_share);
		assertEquals(str("share_activatename"), ShadowToast.getTextOfLatestToast());
		// An unbound site gives null; flipping qq again returns FALSE and leaves one active site,
		// as the count confirms.
		assertNull(siu.updateWebSite(WebSite.renren));
		assertEquals(Boolean.FALSE, siu.updateWebSite(WebSite.qq));
		assertEquals(1, siu.getActivatewebMap().getPersonalCount());
	}

	@Test
	public void parsersReadTheServersXml() throws Exception {
		ShareSax share = new ShareSax();
		ToolUtil.getResult(share, "<share><status>ok</status><site><name>qq</name><status>ok</status></site>"
				+ "<site><name>sina</name><status>fail</status><msg>40028</msg></site></share>");
		ShareSax.ShareSaxBean ssb = share.getShareSaxBean();
		assertEquals("ok", ssb.getStatus());
		// succount is 1 because only qq's site status is ok.
		assertEquals(1, ssb.getSuccount());
		assertEquals(WebSite.qq, ssb.getList().get(0).getWeb());
		// A site without a msg element gets "" rather than null.
		assertEquals("", ssb.getList().get(0).getMsg());
		assertEquals(WebSite.sina, ssb.getList().get(1).getWeb());
		assertEquals("fail", ssb.getList().get(1).getStatus());
		assertEquals("40028", ssb.getList().get(1).getMsg());

		UploadSax upload = new UploadSax();
		ToolUtil.getResult(upload, "<upload><status>ok</status><code>0</code><picid>p1</picid><uid>7</uid></upload>");
		assertEquals("p1", upload.getUploadSaxBean().getPicid());
		assertEquals("7", upload.getUploadSaxBean().getUid());

		GetUrlSax urls = new GetUrlSax();
		ToolUtil.getResult(urls, "<urls><socket>127.0.0.1:9</socket><svid>2</svid><dsv_us>d</dsv_us></urls>");
		assertEquals("127.0.0.1:9", urls.getGetUrlBean().getSocket());
		assertEquals("2", urls.getGetUrlBean().getSvid());
		assertEquals("d", urls.getGetUrlBean().getDsv_us());

		GetLocationSax places = new GetLocationSax();
		ToolUtil.getResult(places, "<locations><location><name>A</name></location><location><name>B</name></location></locations>");
		assertEquals("B", places.getList().get(1).getName());

		// A truncated document must make getResult throw IOException; reaching fail() means it did
		// not.
		try {
			ToolUtil.getResult(new UploadSax(), "<upload>");
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void mySocketSendsCountKeyLengthBytesAndReadsTheReplyIntoTheSameMap() throws Exception {
		// The peer reads one request into got, answers with two entries in the same format, then
		// waits for the client to close.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final Map<String, String> got = new HashMap<String, String>();
		Thread peer = new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				for (int n = in.readInt(); n > 0; n--) {
					String key = in.readUTF();
					byte[] value = new byte[in.readInt()];
					in.readFully(value);
					got.put(key, new String(value, "UTF-8"));
				}
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(2);
				// The values are ASCII, so the char count written as the length equals the UTF-8
				// byte count.
				for (String[] kv : new String[][] { { "status", "ok" }, { "message", "{\"stat\":\"ok\"}" } }) {
					out.writeUTF(kv[0]);
					out.writeInt(kv[1].length());
					out.write(kv[1].getBytes("UTF-8"));
				}
				out.flush();
				// Blocks until the client closes, so the peer keeps its end open while the reply
				// is still being read.
				in.read();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		peer.start();
		MySocket socket = new MySocket(app, "127.0.0.1:" + server.getLocalPort());
		SocketMap map = new SocketMap();
		map.put("method", "registerimei".getBytes());
		map.put("imei", "qq7".getBytes());
		// OldUniqueid sends the map's entries, puts the reply's entries into the same map and
		// returns that map.
		assertSame(map, socket.OldUniqueid(map));
		socket.close();
		// Waits at most 5 seconds for the peer before got is read.
		peer.join(5000);
		server.close();
		assertEquals("registerimei", got.get("method"));
		assertEquals("qq7", got.get("imei"));
		assertEquals(2, got.size());
		assertEquals("ok", map.get("status"));
		assertEquals("{\"stat\":\"ok\"}", map.get("message"));
	}

	@Test
	public void aRefusedTokenGivesThePerSiteReportThenARebindPrompt() throws Exception {
		// renren's token is "trenren", which ShareServer is told to refuse; qq's token is
		// accepted.
		bind(WebSite.qq, WebSite.renren);
		ShareServer.refused.add("trenren");
		open(true);
		((EditText) sa.findViewById(R.id.shareEdit)).setText("Hi");
		share();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		// The report gives each site on its own entry, each starting with "\n\r", as the site's
		// name, a colon and its result.
		assertEquals("\n\r" + str("share_qq") + ":" + str("share_sharesuc") + "\n\r" + str("share_renren") + ":"
				+ str("share_sharefail"), shadowOf(report).getMessage().toString());
		// 600 ms later a rebind prompt follows for the refused site only, with the "?" in
		// share_atoncebind replaced by "Photo360".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AlertDialog rebind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str("share_renren") + str("share_startoverbind"), shadowOf(rebind).getTitle().toString());
		assertEquals(str("share_atoncebind").replace("?", "Photo360"), shadowOf(rebind).getMessage().toString());
	}

	// ---- helpers ----

	/** ShareInfoUtil keeps its first context and what it read in statics: start from the files again */
	private void freshShareInfo() throws Exception {
		// Setting these four statics to null makes the next getShareInfo load from the files
		// again, as on a fresh start.
		for (String name : new String[] { "mShareInfo", "mEnumMap", "mBindInfo", "mRefreshMap" }) {
			Field f = ShareInfoUtil.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** binds the sites, active, with token "t"+site and secret "s"+site, as user qq1000 */
	private void bind(WebSite... sites) {
		// Builds one WebSiteXml per site, saves the map through saveEnumMap and then a BindInfoXml
		// with imei "qq1000".
		EnumMap<WebSite, WebSiteXml> map = new EnumMap<WebSite, WebSiteXml>(WebSite.class);
		for (WebSite w : sites) {
			WebSiteXml x = new WebSiteXml();
			x.setWeb(w);
			x.setToken("t" + w);
			x.setSecret("s" + w);
			x.setActivate(true);
			map.put(w, x);
		}
		ShareInfoUtil.getShareInfo(app).saveEnumMap(map);
		BindInfoXml info = new BindInfoXml();
		info.setImei("qq1000");
		ShareInfoUtil.getShareInfo(app).saveBindInfo(info);
	}

	/**
	 * setup() takes the screen through create, start and resume, so anything it starts on opening,
	 * such as the picture's upload, is already under way.
	 */
	private void open(boolean saved) {
		Intent intent = new Intent(app, ShareActivity.class);
		intent.putExtra("imagePath", pic.getPath());
		intent.putExtra("saved", saved);
		sa = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	/** waits for the picture's upload on opening, then presses share */
	private void share() throws InterruptedException {
		// ShareServer.picture stays null from setUp until this test's upload arrives; the 200 ms
		// pause comes before the press.
		await(() -> ShareServer.picture != null);
		Thread.sleep(200);
		touch(R.id.share_share);
	}

	private void touch(int id) {
		// Only an ACTION_DOWN at (5, 5) is sent; the share and return controls act on it.
		long t = SystemClock.uptimeMillis();
		sa.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/**
	 * Polls up to 500 times, 20 ms apart, about 10 seconds in all; idling the main looper first
	 * runs whatever other threads posted before the condition is checked.
	 */
	private void await(BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	private String text(int id) {
		return ((TextView) sa.findViewById(id)).getText().toString();
	}

	/**
	 * Resolves a string by its resource name through getIdentifier.
	 */
	private String str(String name) {
		return sa.getString(sa.getResources().getIdentifier(name, "string", sa.getPackageName()));
	}

	/**
	 * Builds a new row view from the adapter on each call, so it reflects the adapter's current
	 * state rather than a view on screen.
	 */
	private View row(int position) {
		ListView list = sa.findViewById(R.id.sharePlace);
		return list.getAdapter().getView(position, null, list);
	}

	private String rowName(int position) {
		return ((TextView) row(position).findViewById(R.id.adapter_string)).getText().toString();
	}

	/**
	 * The resource id that the mark's background drawable was created from.
	 */
	private int chosenMark(int position) {
		return shadowOf(row(position).findViewById(R.id.adapter_choose).getBackground()).getCreatedFromResId();
	}
}
