/*
 * Drives ShareActivity under Robolectric to bind each share site by its own sign-in route and to
 * unbind one, then checks what ShareInfoUtil wrote. Each test starts from setUp, which clears
 * ShareInfoUtil's static caches, starts SignInServer with the test account and opens the share
 * screen on a small JPEG. Tests then tap list rows and use await to spin the main looper while the
 * bind thread works. They read results back through stored, which clears the caches again so the
 * files are reread. The last test checks OAuth's signed query against an HMAC-SHA1 computed here.
 */
package us.dormelia.android.share.bind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import Renbenix.Android.Photo360.R;
import Renbenix.Android.Photo360.ShareActivity;
import us.dormelia.android.share.WebViewActivity;
import us.dormelia.android.share.bind.Bind.WebSite;
import us.dormelia.android.share.bind.qq.OAuth;
import us.dormelia.android.share.bind.qq.QParameter;
import us.dormelia.android.share.stub.SignInServer;
import us.dormelia.android.share.util.ShareInfoUtil;
import us.dormelia.android.share.xml.BindInfoXml;
import us.dormelia.android.share.xml.WebSiteXml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding and unbinding share sites from the share screen, against the sign-in and share-server
 * stand-ins (the run configuration maps the sites' hosts to 127.0.0.1 and trusts the stand-in).
 * The stand-ins start once per sandbox's classes while holding their ports for the JVM, so this
 * runs in the sandbox the share screen's other tests use (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindTest {
	/**
	 * The account SignInServer is started with; assertBound expects NAME as the stored nickname,
	 * and aWrongSinaPasswordGetsNoToken passes another password to be refused.
	 */
	private static final String NAME = "reader", PASSWORD = "reader-pass";
	/** rows of the share screen (adjust_station) and of the bind dialog (WebSite order) */
	private static final int ROW_RENREN = 0, ROW_SINA = 1, ROW_QQ = 2;
	private Application app;
	/**
	 * A fresh share screen per test, built in setUp after the caches are cleared.
	 */
	private ShareActivity share;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Must run before the activity is built, otherwise ShareInfoUtil could serve accounts a
		// previous test left in its statics.
		forget();
		SignInServer.start(app, NAME, PASSWORD);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Writes a 40x30 JPEG so the intent's imagePath names a real, closed file before the
		// activity starts.
		File picture = new File(app.getCacheDir(), "picture.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// setup() takes the activity through create, start and resume, so its views exist for
		// findViewById.
		share = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class)
				.putExtra("imagePath", picture.getPath()).putExtra("saved", true)).setup().get();
	}

	/** Drops the stored state ShareInfoUtil caches in statics, so that it is read again from this test's files. */
	private static void forget() throws Exception {
		// The names must match ShareInfoUtil's private statics; if one is renamed,
		// getDeclaredField throws NoSuchFieldException and every test fails in setUp.
		for (String f : new String[] { "mShareInfo", "mEnumMap", "mBindInfo", "mRefreshMap" }) {
			Field field = ShareInfoUtil.class.getDeclaredField(f);
			field.setAccessible(true);
			// The receiver is null because the fields are static.
			field.set(null, null);
		}
	}

	/** Runs the main looper until done holds (the bind thread works meanwhile). */
	private static void await(Callable<Boolean> done) throws Exception {
		// At most 500 rounds of 20 ms, about ten seconds; each round idles the main looper so
		// toasts, dialogs and activity starts posted by the bind thread actually run.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A timeout fails here instead of passing silently.
		assertTrue(done.call());
	}

	private static void click(ListView list, int position) {
		// performItemClick hands the view to the item listener, so a row view is built from the
		// adapter rather than passing null.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Taps the share screen's row of an unbound site, then that site in the bind dialog. */
	private void bind(int row, WebSite site) {
		ListView sites = (ListView) share.findViewById(R.id.sharePlace);
		sites.performItemClick(null, row, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click((ListView) dialog.findViewById(R.id.share_listview), site.ordinal());
	}

	/** The sign-in page the bind thread opened, shown in WebViewActivity. */
	private WebViewActivity signInPage() throws Exception {
		// peek waits without consuming; getNextStartedActivity then takes that intent off the
		// queue.
		await(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent intent = shadowOf(share).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the intent the bind thread sent, so the page loads the address that intent
		// carries.
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static WebView webView(Activity page) {
		return (WebView) page.findViewById(R.id.share_webview);
	}

	/** What the page's address answers, as the site's server gives it to the web view. */
	private static HttpURLConnection open(Activity page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(webView(page)).getLastLoadedUrl()).openConnection();
		// Redirects stay unfollowed so the renren test can read the Location header itself.
		c.setInstanceFollowRedirects(false);
		return c;
	}

	private void awaitToast(int text) throws Exception {
		// getTextOfLatestToast is null until a toast shows; calling equals on the resource string
		// keeps that case false.
		await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The site's stored account, read again from sharewebsite.txt. */
	private WebSiteXml stored(WebSite site) throws Exception {
		// Clears the caches first, so the answer comes from the file and not from what the
		// activity holds in memory.
		forget();
		return ShareInfoUtil.getShareInfo(app).getWebSite(site);
	}

	/** The bind ended well, the site's token and the user's registration with the share server are in the files. */
	private void assertBound(WebSite site) throws Exception {
		// Waits for the success toast before reading the files.
		awaitToast(R.string.share_bindsuc);
		WebSiteXml xml = stored(site);
		assertEquals(NAME, xml.getNickname());
		assertTrue(xml.getActivate() && xml.getToken().length() > 0 && xml.getSecret().length() > 0);
		BindInfoXml info = ShareInfoUtil.getShareInfo(app).getBindInfoXml();
		// The registration's imei must begin with the enum name, for example "renren" for
		// WebSite.renren.
		assertTrue(info.getImei().startsWith(site.name()) && info.getUniqueid() != null);
	}

	@Test
	public void renrenBindsThroughTheAuthorizePageRedirect() throws Exception {
		bind(ROW_RENREN, WebSite.renren);
		WebViewActivity page = signInPage();
		// The authorize address answers with a redirect carrying a code, read here rather than
		// followed.
		String redirect = open(page).getHeaderField("Location");
		assertTrue(redirect.startsWith("http://graph.renren.com/oauth/login_success.html?code="));
		// Calls the page's client as the web view would on reaching the redirect; the page must
		// then finish and the bind go on with that code.
		shadowOf(webView(page)).getWebViewClient().onPageStarted(webView(page), redirect, null);
		assertTrue(page.isFinishing());
		assertBound(WebSite.renren);
		// renren's bind also stores a refresh token.
		assertTrue(ShareInfoUtil.getShareInfo(app).getRefreshMap().get(WebSite.renren).getRefresh() != null);
	}

	@Test
	public void qqBindsWithThePinShownOnTheAuthorizePage() throws Exception {
		bind(ROW_QQ, WebSite.qq);
		WebViewActivity page = signInPage();
		InputStream in = open(page).getInputStream();
		// the page's text, as its script hands it over once loaded
		page.findPin(new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("<[^>]*>", " "));
		assertTrue(page.isFinishing());
		assertBound(WebSite.qq);
		// The bind must also have left the qq follow entry in SignInServer's record.
		assertTrue(SignInServer.follows().contains("qq:photo360"));
	}

	/** Taps Sina, then signs in with the login dialog the bind thread asks for. */
	private void bindSina(String password) throws Exception {
		bind(ROW_SINA, WebSite.sina);
		AlertDialog bindDialog = ShadowAlertDialog.getLatestAlertDialog();
		// The bind thread asks for the login dialog after the bind dialog, so waiting until the
		// latest dialog changes avoids filling in the wrong one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != bindDialog);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) login.findViewById(R.id.share_sinaname)).setText(NAME);
		((TextView) login.findViewById(R.id.share_sinapwd)).setText(password);
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void sinaBindsWithNameAndPassword() throws Exception {
		bindSina(PASSWORD);
		assertBound(WebSite.sina);
		assertTrue(SignInServer.follows().contains("sina:1600033"));
	}

	@Test
	public void unbindClearsTheSite() throws Exception {
		WebSiteXml xml = new WebSiteXml();
		xml.setToken("t");
		xml.setActivate(true);
		xml.setNickname(NAME);
		EnumMap<WebSite, WebSiteXml> map = new EnumMap<WebSite, WebSiteXml>(WebSite.class);
		map.put(WebSite.qq, xml);
		// Seeds a bound qq account straight into the stored map, with no sign-in.
		ShareInfoUtil.getShareInfo(app).saveEnumMap(map);
		// Opens the bind dialog, which lists every site with its bound state.
		share.findViewById(R.id.showText).performClick();
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_listview);
		// A bound site's row offers to quit the bind.
		assertEquals(app.getString(R.string.share_quitbind),
				((TextView) list.getAdapter().getView(WebSite.qq.ordinal(), null, list).findViewById(R.id.share_isbind)).getText());
		click(list, WebSite.qq.ordinal());
		// Confirms the unbind in the question dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets anything the confirm posted run before the files and the row are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(stored(WebSite.qq));
		// The same row, rebuilt from the adapter, now offers to bind again.
		assertEquals(app.getString(R.string.share_bindname),
				((TextView) list.getAdapter().getView(WebSite.qq.ordinal(), null, list).findViewById(R.id.share_isbind)).getText());
	}

	@Test
	public void aCodeTheSiteNeverIssuedIsRefusedAndNothingIsStored() throws Exception {
		bind(ROW_RENREN, WebSite.renren);
		WebViewActivity page = signInPage();
		shadowOf(webView(page)).getWebViewClient().onPageStarted(webView(page),
				"http://graph.renren.com/oauth/login_success.html?code=forged", null);
		awaitToast(R.string.share_bindfail);
		assertNull(stored(WebSite.renren));
	}

	@Test
	public void aWrongSinaPasswordGetsNoToken() throws Exception {
		bindSina("wrong");
		awaitToast(R.string.share_namepwdfail);
		assertNull(stored(WebSite.sina));
	}

	@Test
	public void oauthSignsTheSortedEncodedParametersWithBothSecrets() throws Exception {
		List<QParameter> params = new ArrayList<QParameter>();
		params.add(new QParameter("status", "a b*~"));
		params.add(new QParameter("a", "1"));
		StringBuffer query = new StringBuffer();
		// query receives the normalized parameters with the signature appended last.
		new OAuth().getOauthUrl("https://open.t.qq.com/api/t/add", "POST", "ck", "cs", "tk", "ts", "v1", null, params, query);
		int i = query.indexOf("&oauth_signature=");
		String normalized = query.substring(0, i);
		// Parameters are sorted by name with the oauth_ ones merged in; values are
		// percent-encoded, so space becomes %20 and * becomes %2A while ~ stays.
		assertTrue(normalized, normalized.matches("a=1&oauth_consumer_key=ck&oauth_nonce=\\d+&oauth_signature_method=HMAC-SHA1"
				+ "&oauth_timestamp=\\d+&oauth_token=tk&oauth_verifier=v1&oauth_version=1.0&status=a%20b%2A~"));
		Mac mac = Mac.getInstance("HmacSHA1");
		// The key is the consumer secret and the token secret joined by '&'.
		mac.init(new SecretKeySpec("cs&ts".getBytes("UTF-8"), "HmacSHA1"));
		// Base string is method, encoded URL and encoded query joined by '&'; URLEncoder writes ~
		// as %7E, so it is put back, and the query already holds no spaces URLEncoder would turn
		// into +.
		String base = "POST&https%3A%2F%2Fopen.t.qq.com%2Fapi%2Ft%2Fadd&" + URLEncoder.encode(normalized, "UTF-8").replace("%7E", "~");
		// The signature is Base64 of the MAC without line breaks, then URL-encoded as it sits in
		// the query.
		assertEquals(URLEncoder.encode(Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP), "UTF-8"),
				query.substring(i + "&oauth_signature=".length()));
	}
}
