/*
 * Robolectric tests that feed pushes to PushNotificationManager and check the three ways it shows
 * them: a status bar notification, a toast, and the PushAlertActivity popup. Each push is an
 * Intent built by push, carrying JSON text as it comes from UPNS or GCM. Image and EXT loads
 * finish off the main thread and post back to it, so await spins the main looper until a result
 * shows. A MockWebServer on the loopback address serves the PNG and the URL-encoded EXT text those
 * loads fetch.
 */
package com.jt.alimee.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import com.dorvadex.a.activity.PushAlertActivity;
import com.jt.alimee.BaseActivity;
import com.jt.alimee.Startup;
import com.jt.alimee.TestServer;
import com.jt.alimee.nhn.PushReceiveTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import m.client.android.library.core.utils.CommonLibUtil;
import okhttp3.mockwebserver.*;
import okio.Buffer;

/** PushNotificationManager's ways of showing a push: UPNS notifications (UpnsNotifyHelper), toast, popup. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow records posted notifications; getNotification(0) reads the one posted under id 0
	 * with no tag.
	 */
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each starts from the same push-receive state.
		PushReceiveTest.reset();
	}

	private static Intent push(String json) {
		// Every entry point in this test reads the push from the "JSON" extra; the PSID is a fixed
		// value.
		return new Intent().putExtra("JSON", json).putExtra("PSID", "psid-1");
	}

	/** Runs the main looper until the condition holds (background loads post back to it). */
	private static void await(java.util.function.BooleanSupplier done) throws Exception {
		// At most 100 rounds of idle plus a 50 ms sleep, about 5 s; the sleep gives background
		// loads time to post their results before the next idle.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// If the condition never held in time, the test fails here instead of going on with stale
		// state.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void upnsNotifications() throws Exception {
		// The third and fourth '|' fields of EXT become the bcd and sno of the stored message, as
		// the check on sno below shows.
		PushNotificationManager.createNotification(app, push("{\"SEQNO\":\"41\",\"MESSAGE\":\"급식 안내\",\"EXT\":\"0|급식 안내|B7|S7\"}"), "UPNS", false);
		Notification n = shadowOf(nm).getNotification(0);
		// The title is a fixed app title, not the push MESSAGE, which becomes the text.
		assertEquals("아이알리미", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("급식 안내", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Startup.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Swiping the notification away sends a broadcast rather than opening an activity.
		assertTrue(shadowOf(n.deleteIntent).isBroadcast());
		assertEquals("S7", new JSONObject(CommonLibUtil.getVariable("jsonMessage")).getString("sno"));

		MockWebServer server = new MockWebServer();
		try {
			// Port 0 lets the system pick a free port; server.url then gives the real address.
			server.start(InetAddress.getByName("127.0.0.1"), 0);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// A real 4x4 PNG, so that decoding the fetched image succeeds and the big picture
			// style is used.
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
			String text = URLEncoder.encode("0|%VAR1%님 %VAR2% 하교|B8|S8", "UTF-8");
			server.setDispatcher(new Dispatcher() {
				@Override
				public MockResponse dispatch(RecordedRequest r) {
					// Any path other than /a.png gets the EXT text, so one server serves both the
					// image and the EXT fetch.
					return new MockResponse().setBody(r.getPath().equals("/a.png") ? new Buffer().write(png.toByteArray()) : new Buffer().writeUtf8(text));
				}
			});
			// Clears the first notification, so the await below waits for the picture notification
			// and not the old one.
			nm.cancelAll();
			String img = server.url("/a.png").toString();
			// An EXT with type 1 and a URL as its third field makes the image load in the
			// background; the notification appears only later.
			PushNotificationManager.createNotification(app, push("{\"SEQNO\":\"42\",\"MESSAGE\":\"사진\",\"EXT\":\"1|사진|" + img + "\"}"), "UPNS", false);
			await(() -> shadowOf(nm).getNotification(0) != null);
			n = shadowOf(nm).getNotification(0);
			assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
			assertEquals("사진", n.extras.getString(Notification.EXTRA_TEXT));
			assertEquals("UPNS", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("PUSH_TYPE"));

			// an EXT URL is fetched and its %VARn% filled in; run hands it to the page
			BaseActivity web = Robolectric.buildActivity(BaseActivity.class).setup().get();
			// run is true and VAR "홍길동|3시" is split on '|' to fill %VAR1% and %VAR2% of the
			// fetched EXT.
			PushNotificationManager.createNotification(app, push("{\"SEQNO\":\"43\",\"MESSAGE\":\"하교\",\"TYPE\":\"R\",\"VAR\":\"홍길동|3시\",\"EXT\":\""
					+ server.url("/ext") + "\"}"), "UPNS", true);
			await(() -> shadowOf(web.getCurrentMPWebView()).getLastLoadedUrl().startsWith("javascript:"));
			// The page gets the original JSON with EXT replaced by the filled text, plus bcd B8,
			// sno S8 and run true.
			assertEquals("{\"SEQNO\":\"43\",\"MESSAGE\":\"하교\",\"TYPE\":\"R\",\"VAR\":\"홍길동|3시\",\"EXT\":\"0|홍길동님 3시 하교|B8|S8\",\"bcd\":\"B8\",\"sno\":\"S8\",\"run\":true}",
					PushReceiveTest.page(web));
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void upnsHttpsExtWithPrice() throws Exception {
		// an https EXT is fetched as https, and a "$" in VAR is plain text
		MockWebServer server = TestServer.start();
		try {
			// A single queued reply; it is what the https EXT fetch must receive.
			server.enqueue(new MockResponse().setBody(URLEncoder.encode("0|%VAR1%님 %VAR2% 납부|B8|S8", "UTF-8")));
			PushNotificationManager.createNotification(app, push("{\"SEQNO\":\"44\",\"MESSAGE\":\"수납\",\"TYPE\":\"R\",\"VAR\":\"홍길동|$5\",\"EXT\":\"https://app.example/ext\"}"), "UPNS", false);
			await(() -> CommonLibUtil.getVariable("jsonMessage") != null);
			// In a regex replacement string a "$" reads as a group reference; this checks that
			// "$5" arrives literally.
			assertEquals("0|홍길동님 $5 납부|B8|S8", new JSONObject(CommonLibUtil.getVariable("jsonMessage")).getString("EXT"));
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void toastAndPopup() throws Exception {
		// decrypted GCM pushes carry aps and mps as JSON text
		String gcm = new JSONObject().put("aps", "{\"alert\":\"하원\"}")
				.put("mps", "{\"seqno\":\"t" + System.nanoTime() + "\",\"ext\":\"3|x|B9|S9|http://img/a.png\"}").toString();
		// Toast text is the aps alert, ": ", then the whole mps ext string.
		PushNotificationManager.showToast(app, push(gcm), "GCM");
		assertEquals("하원: 3|x|B9|S9|http://img/a.png", ShadowToast.getTextOfLatestToast());
		// System.nanoTime makes the seqno unlike any earlier push, so only this repeat counts as a
		// duplicate and shows no second toast.
		PushNotificationManager.showToast(app, push(gcm), "GCM");
		assertEquals(1, ShadowToast.shownToastCount());
		// A UPNS toast takes MESSAGE and EXT instead of aps and mps.
		PushNotificationManager.showToast(app, push("{\"MESSAGE\":\"공지\",\"EXT\":\"0|e\"}"), "UPNS");
		assertEquals("공지: 0|e", ShadowToast.getTextOfLatestToast());

		PushNotificationManager.showNotificationPopupDialog(app, push(gcm), "GCM", true);
		Intent a = shadowOf(app).getNextStartedActivity();
		assertEquals(PushAlertActivity.class.getName(), a.getComponent().getClassName());
		// Key/value pairs: msg comes from the alert, while bcd, sno and imgUrl come from the
		// third, fourth and fifth ext fields.
		String[] extras = {"title", "", "msg", "하원", "bcd", "B9", "sno", "S9", "imgUrl", "http://img/a.png", "run", "true", "pushType", "GCM",
				"jsonMsg", new JSONObject(gcm).toString()};
		// String.valueOf lets the boolean run extra compare as the text "true".
		for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i + 1], String.valueOf(a.getExtras().get(extras[i])));
		// With run false this UPNS push starts no activity.
		PushNotificationManager.showNotificationPopupDialog(app, push("{\"MESSAGE\":\"m\",\"EXT\":\"1|test\"}"), "UPNS", false);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
