/*
 * Robolectric tests that deliver pushes the way the messaging host would and check what follows.
 * Each case starts a receiver service with an FCM intent whose extras come from alternating
 * name/value strings, then idles the main looper. It then checks the notification with id 0, the
 * broadcasts, the page's last loaded URL, the `jsonMessage` variable and the JSON bodies posted to
 * a MockWebServer. `setUp` stores a per-instance user token and a sound, then calls `reset`;
 * `tearDown` shuts the server and calls `reset` again, so reflection-cleared singletons and the
 * activity history never carry over between tests. `request` filters posts by path and by this
 * instance's user token.
 */
package com.jt.alimee.nhn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jt.alimee.*;
import com.jt.alimee.implementation.ExtendWNInterface;
import com.jt.alimee.notification.NotificationDeleteReceiver;
import com.toast.android.application.ActivityLifecycleTracker;
import com.toast.android.push.ToastPushTest;
import com.toast.android.push.fcm.FirebaseMessageReceiver;
import com.toast.android.push.internal.PushPreferences;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.MainActivity;
import m.client.push.library.receiver.UpnsActionReceiver;
import m.client.push.library.service.*;
import m.client.push.library.utils.*;
import okhttp3.mockwebserver.*;

/** Pushes as their hosts deliver them: FCM to ToastFirebaseReceiver, the Toast SDK to ToastMessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The nanoTime suffix gives each test instance its own token, which lets `request` skip bodies
	 * posted by other tests' deliveries.
	 */
	private final String user = "user-" + System.nanoTime();
	private MockWebServer server;
	/**
	 * Intent actions the FCM host uses for a data message and for a refreshed token; both are
	 * passed to `fcm` as the service's start action.
	 */
	private static final String MESSAGE = "com.google.firebase.MESSAGING_EVENT", NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	/** Clears what outlives one test's application (singletons holding an old context, the host's screens). */
	public static void reset() throws Exception {
		// The two classes keep their instance in differently named static fields. Setting each to
		// null makes the next lookup build a new instance bound to the current Application rather
		// than one from an earlier test.
		for (Class<?> c : new Class<?>[] {ToastMessage.class, PushAESUtil.class}) {
			Field f = c.getDeclaredField(c == ToastMessage.class ? "singleton" : "sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		ActivityHistoryManager h = ActivityHistoryManager.getInstance();
		while (h.getTopActivity() != null) h.remove(h.getTopActivity());
		UPNSJobService.getInstance().setScreenLock(false, RuntimeEnvironment.getApplication());
		// Notification handling leaves its JSON in this variable. Clearing it stops a value from
		// an earlier test satisfying a later assertion.
		CommonLibUtil.setVariable("jsonMessage", null);
		ActivityLifecycleTracker.startTracking(RuntimeEnvironment.getApplication()); // ToastSdk initializes once per JVM
	}

	/** The argument the page's pushReceiver got last. */
	public static String page(MainActivity web) {
		// Fails with the URL as message when the last load was not a pushReceiver call.
		String url = shadowOf(web.getCurrentMPWebView()).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:pushReceiver("));
		// "javascript:pushReceiver(" is 24 characters, so the substring drops that prefix and the
		// closing parenthesis; "javascript:pushReceiver({...})" yields "{...}".
		return url.substring(24, url.length() - 1);
	}

	@Before
	public void setUp() throws Exception {
		// The sound is stored as the decimal string of the raw resource id. The preferences are
		// written before `reset`, so the rebuilt singletons read them.
		app.getSharedPreferences("com.jt.alimee_shared", 0).edit().putString("SETTING_USERTOKEN", user)
				.putString("SETTING_SOUND", String.valueOf(R.raw.sound_03)).commit();
		reset();
		server = TestServer.start();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Every path gets the same body: resultcode 0 with an empty type and token.
				return new MockResponse().setBody("{\"resultcode\":0,\"response\":{\"type\":\"\",\"token\":\"\"}}");
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		reset();
	}

	/** This test user's next request to the push server's path, or null (the main looper runs meanwhile). */
	private JSONObject request(String path, int tenths) throws Exception {
		// `tenths` counts rounds of at most 100 ms each, so 50 waits up to about five seconds and
		// 3 about 0.3 s.
		for (int i = 0; i < tenths; i++) {
			looper().idle();
			RecordedRequest r = server.takeRequest(100, TimeUnit.MILLISECONDS);
			// A request to another path or for another user is taken from the queue and dropped.
			// This means a later call never sees it.
			JSONObject body = r != null && path.equals(r.getPath()) ? new JSONObject(r.getBody().readUtf8()) : null;
			if (body != null && user.equals(body.optString("userToken"))) return body;
		}
		return null;
	}

	/** The messaging host starts the service with an FCM event. */
	private void fcm(Class<? extends FirebaseMessageReceiver> service, String action, String... data) {
		// `data` alternates keys and values; an odd count would throw when reading `data[i + 1]`.
		Bundle b = new Bundle();
		for (int i = 0; i < data.length; i += 2) b.putString(data[i], data[i + 1]);
		// The service is created and given one start command (flags 0, start id 1). The looper is
		// idled afterwards so that work it posts to the main thread runs before the assertions.
		Robolectric.buildService(service, new Intent(action).putExtras(b)).create().startCommand(0, 1);
		looper().idle();
	}

	private void push(String... data) {
		fcm(ToastFirebaseReceiver.class, MESSAGE, data);
	}

	/** A Toast SDK message: FCM data to the SDK's own receiver. */
	private void toast(String... data) {
		// The SDK's own receiver class, rather than the app's subclass, so the message takes the
		// SDK's path into ToastMessageReceiver.
		fcm(FirebaseMessageReceiver.class, MESSAGE, data);
	}

	private Intent lastBroadcast(String action) {
		Intent found = null;
		// Later matches overwrite `found`, so the most recent broadcast with the action wins; null
		// if none was sent.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
		return found;
	}

	private static ShadowLooper looper() {
		return shadowOf(Looper.getMainLooper());
	}

	private Notification shown() {
		// Null when nothing is shown under id 0, which the suppression checks rely on.
		return shadowOf(nm).getNotification(0);
	}

	/** Title and text of notification 0. */
	private String shownText() {
		// Throws a NullPointerException when no notification is shown, so callers use it only
		// where one is expected.
		return shown().extras.getString(Notification.EXTRA_TITLE) + ": " + shown().extras.getString(Notification.EXTRA_TEXT);
	}

	private static String target(PendingIntent pi) {
		return shadowOf(pi).getSavedIntent().getComponent().getClassName();
	}

	private static String seed(String text, String key) throws Exception {
		byte[] k = key.getBytes("UTF-8"), in = text.getBytes("UTF-8");
		// SEED in CBC mode with block padding. The UTF-8 key bytes 0 to 15 are the cipher key and
		// bytes 16 to 31 the IV, so the key string must give at least 32 bytes.
		PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
		c.init(true, new ParametersWithIV(new KeyParameter(k, 0, 16), k, 16, 16));
		byte[] out = new byte[c.getOutputSize(in.length)];
		int n = c.processBytes(in, 0, in.length, out, 0);
		// `doFinal` writes the padded last block after the `n` bytes already produced. `copyOf`
		// trims the buffer to their sum, and NO_WRAP keeps the Base64 on one line for embedding in
		// JSON.
		return Base64.encodeToString(Arrays.copyOf(out, n + c.doFinal(out, n)), Base64.NO_WRAP);
	}

	@Test
	public void newTokenUpdatesToastAndUpnsRegistrations() throws Exception {
		// An old token, PSID and CUID make the refreshed token differ from every stored one, so
		// both registrations are expected to run.
		for (String key : new String[] {"SAVE_NHN_TOKEN", "GCM_PSID", "CUID"}) PushUtils.setStringToStorage(key, "old", app);
		PushUtils.setAppAliveUpdate(app, "KEY_TOKEN_UPDATE");
		// Removing the user token and calling `reset` makes the rebuilt singleton start without a
		// logged-in user.
		app.getSharedPreferences("com.jt.alimee_shared", 0).edit().remove("SETTING_USERTOKEN").commit();
		reset();
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		String send = "com.google.android.gcm.intent.SEND";
		fcm(ToastFirebaseReceiver.class, NEW_TOKEN, "token", token);
		ToastPushTest.waitFor(() -> token.equals(PushPreferences.getPreferences(app).getToken(app, "FCM"))); // the SDK registers on its executor
		assertEquals(token, PushUtils.getStringFromStorage("SAVE_NHN_TOKEN", app));
		assertTrue(PushUtils.isRefreshTokenRegist(app));
		// Nothing goes upstream right away; one second of looper time later the refreshToken
		// message has been broadcast, so the send is scheduled with a delay.
		assertNull(lastBroadcast(send));
		looper().idleFor(1, TimeUnit.SECONDS);
		Intent up = lastBroadcast(send);
		assertEquals("refreshToken", up.getStringExtra("MSGKIND"));
		assertEquals("000000000000@fcm.googleapis.com", up.getStringExtra("google.to"));

		// the same token again, or no CUID: nothing is sent
		PushUtils.setStringToStorage("GCM_PSID", token, app);
		// Cleared so that the final `lastBroadcast` sees only what the two repeat tokens cause.
		shadowOf(app).clearBroadcastIntents();
		fcm(ToastFirebaseReceiver.class, NEW_TOKEN, "token", token);
		PushUtils.setStringToStorage("GCM_PSID", "old", app);
		PushUtils.setStringToStorage("CUID", "", app);
		fcm(ToastFirebaseReceiver.class, NEW_TOKEN, "token", token);
		// Two seconds of looper time covers the delay observed above, so a null here means neither
		// case scheduled a send.
		looper().idleFor(2, TimeUnit.SECONDS);
		assertNull(lastBroadcast(send));
	}

	@Test
	public void pushTypeNInBackgroundIsNotifiedOncePerDay() throws Exception {
		SharedPreferences saved = app.getSharedPreferences("com.jt.alimee.PUSH_SAVED", 0);
		// Seeds the saved-id store with an entry for an old day. After a new message is saved,
		// that day's ids are gone and only the new id remains.
		saved.edit().putString("messages", "{\"messages\":[{\"date\":\"2000.01.01\",\"messageIds\":[{\"id\":\"old\"}]}]}").commit();
		String sent = "2024-03-04T05:06:07.000+09:00";
		// The ext field is pipe-separated: the third and fourth parts become `bcd` and `sno` in
		// `jsonMessage`.
		String[] n1 = {"PUSHTYPE", "N", "messageId", "m1", "title", "알림", "body", "하교했습니다", "mps", "{\"ext\":\"1|t|B1|S1\"}",
				"messageDeliveryReceiptData", "{\"sentDateTime\":\"" + sent + "\",\"pushType\":\"FCM\"}"};
		push(n1);
		JSONObject received = request("/api/push/regPushRcvResult.ajax", 50);
		assertEquals("m1", received.getString("messageId"));
		// The offset timestamp is converted to the JVM's default zone before formatting, so the
		// expected `yyyyMMddHHmmss` value holds in any test time zone.
		assertEquals(OffsetDateTime.parse(sent).atZoneSameInstant(ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), received.getString("sentDateTime"));

		Notification n = shown();
		assertEquals("com.jt.alimee", n.getChannelId());
		assertEquals("알림: 하교했습니다", shownText());
		assertEquals(R.drawable.noti_icon4, n.getSmallIcon().getResId());
		assertEquals(Startup.class.getName(), target(n.contentIntent));
		assertEquals("{\"EXT\":\"1|t|B1|S1\",\"title\":\"알림\",\"bcd\":\"B1\",\"sno\":\"S1\",\"run\":false}", CommonLibUtil.getVariable("jsonMessage"));
		String ids = saved.getString("messages", "");
		assertTrue(ids, ids.contains("\"m1\"") && !ids.contains("old"));

		// the chosen sound plays until the notification is dismissed
		shadowOf(ExtendWNInterface.soundPool).notifyResourceLoaded(R.raw.sound_03, true);
		assertTrue(shadowOf(ExtendWNInterface.soundPool).wasResourcePlayed(R.raw.sound_03));
		assertEquals(NotificationDeleteReceiver.class.getName(), target(n.deleteIntent));
		// Sending the delete intent runs NotificationDeleteReceiver, which releases the pool and
		// leaves the static field null.
		n.deleteIntent.send();
		looper().idle();
		assertNull(ExtendWNInterface.soundPool);

		// the same id again, or a test ext: nothing shown
		nm.cancelAll();
		push(n1);
		push("PUSHTYPE", "N", "customKey", "k2", "title", "t", "body", "b", "mps", "{\"ext\":\"x|test\"}");
		assertNull(shown());

		// the app's task still lives: the notification reopens BaseActivity
		Robolectric.buildActivity(BaseActivity.class).setup().pause().stop();
		push("PUSHTYPE", "N", "customKey", "k3", "title", "t", "body", "b");
		assertEquals(BaseActivity.class.getName(), target(shown().contentIntent));
	}

	@Test
	public void pushTypeNInForegroundGoesToThePage() throws Exception {
		BaseActivity web = Robolectric.buildActivity(BaseActivity.class).setup().get();
		String before = shadowOf(web.getCurrentMPWebView()).getLastLoadedUrl();
		String[] f1 = {"PUSHTYPE", "N", "messageId", "f1", "title", "알림", "body", "등교", "mps", "{\"ext\":\"3|t|B2|S2|https://app.example/img/p1.png\"}"};
		// With notifications disabled, a foreground push changes nothing on the page and posts no
		// receipt within about 0.3 s.
		shadowOf(nm).setNotificationsEnabled(false);
		push(f1);
		assertEquals(before, shadowOf(web.getCurrentMPWebView()).getLastLoadedUrl());
		assertNull(request("/api/push/regPushRcvResult.ajax", 3));

		shadowOf(nm).setNotificationsEnabled(true);
		push(f1);
		// The fifth ext part becomes `imgUrl`. JSONObject escapes its slashes, and `run` is true
		// because the page is in the foreground, so no notification is shown.
		assertEquals("{\"title\":\"알림\",\"MESSAGE\":\"등교\",\"bcd\":\"B2\",\"sno\":\"S2\",\"imgUrl\":\"https:\\/\\/app.example\\/img\\/p1.png\",\"run\":true}", page(web));
		assertNull(shown());
	}

	@Test
	public void pushTypeACommands() throws Exception {
		// The three commands are told apart by `type`: register posts the FCM token, received
		// posts the message id, and no type posts an app-alive request.
		push("PUSHTYPE", "A", "type", "register");
		assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), request("/api/token/regPushToken.ajax", 50).getString("token"));
		push("PUSHTYPE", "A", "type", "received", "messageId", "a1", "messageDeliveryReceiptData", "{}");
		assertEquals("a1", request("/api/push/regPushRcvResult.ajax", 50).getString("messageId"));
		push("PUSHTYPE", "A");
		assertNotNull(request("/api/push/appAlive.ajax", 50));
		// a UPNS push's send date, without an offset, is Korean time
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
		try {
			// The ten-digit SENDDATE "2024030405" is read as Seoul time to the hour and posted as
			// "20240304050000", with minutes and seconds zero.
			ToastMessage.instance(app).call("RECEIVED_PUSH", null, null, "{\"SENDDATE\":\"2024030405\",\"SUB_TITLE\":\"t|u1\"}");
			assertEquals("20240304050000", request("/api/push/regPushRcvResult.ajax", 50).getString("sentDateTime"));
		} finally {
			TimeZone.setDefault(zone);
		}
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		// After the delete command the FCM token is no longer the one read before, so the old
		// token was removed.
		push("PUSHTYPE", "A", "type", "delete");
		assertNotEquals(token, FirebaseMessaging.getInstance().getToken().getResult());
	}

	@Test
	public void toastSdkMessageIsDecryptedAndShown() throws Exception {
		// Sets the app-side key used for PBK decryption. The same 32-character string encrypts the
		// payload parts below.
		PushAESUtil.getInstance(app).setkey("0123456789abcdef");
		String psid = "psid-abcdefghijk-0123456789-xyz:APA91b";
		PushUtils.setStringToStorage("GCM_PSID", psid, app);
		String key = "0123456789abcdef0123456789abcdef";
		String payload = "{\"aps\":{\"alert\":\"" + seed("하원 알림", key) + "\"},\"mps\":{\"seqno\":\"31\",\"enc\":\"PBK\",\"ext\":\""
				+ seed("0|t|B3|S3", key) + "\"}}";
		toast("message", payload, "SEQNO", "31");
		Intent arrived = lastBroadcast("com.jt.alimee.GCM_MESSAGE_ARRIVED");
		// The broadcast's JSON holds `aps` and `mps` as strings with their encrypted values
		// replaced by plain text.
		JSONObject json = new JSONObject(arrived.getStringExtra("JSON"));
		assertEquals("하원 알림", new JSONObject(json.getString("aps")).getString("alert"));
		assertEquals("0|t|B3|S3", new JSONObject(json.getString("mps")).getString("ext"));
		assertEquals(psid, arrived.getStringExtra("PSID"));
		assertEquals(payload, arrived.getStringExtra("ORIGINAL_PAYLOAD_STRING"));
		// The payload carries no title, so a fixed title is shown and is also put into
		// `jsonMessage`.
		assertEquals("아이알리미: 하원 알림", shownText());
		assertEquals("{\"title\":\"아이알리미\",\"bcd\":\"B3\",\"sno\":\"S3\",\"run\":false}", CommonLibUtil.getVariable("jsonMessage"));

		// handled once per seq no; PVK is decrypted with GCM_PSID
		nm.cancelAll();
		toast("message", payload, "SEQNO", "31");
		assertNull(shown());
		// PVK parts are encrypted with the stored PSID as key; its first 32 bytes give the key and
		// IV.
		toast("message", "{\"aps\":{\"alert\":\"" + seed("비밀 알림", psid) + "\"},\"mps\":{\"seqno\":\"32\",\"enc\":\"PVK\"}}", "SEQNO", "32");
		assertEquals("아이알리미: 비밀 알림", shownText());
		// a payload without mps is passed on as it is
		String plain = "{\"aps\":{\"alert\":\"알림\"}}";
		toast("message", plain, "SEQNO", "33");
		assertEquals(plain, lastBroadcast("com.jt.alimee.GCM_MESSAGE_ARRIVED").getStringExtra("ORIGINAL_PAYLOAD_STRING"));
	}

	@Test
	public void dozeDummyRestartsUpns() throws Exception {
		PushUtils.setBoolToStorage("UPNS_STOP", true, app);
		PushUtils.setBoolToStorage("KEY_IS_DOZEMODE_DELAY_CONNECTION", false, app);
		// A notification is posted under the dummy tag so that its later cancellation can be
		// observed.
		nm.notify(".DOZE_DUMMY_STRING", 0, new Notification());
		while (shadowOf(app).getNextStartedService() != null) ;
		toast("message", "DOZ_DUMMY", "SEQNO", "d1");
		assertFalse(PushUtils.getBoolFromStorage("UPNS_STOP", app, true));
		// Besides clearing UPNS_STOP, the message schedules an ALARM_ON broadcast to
		// UpnsActionReceiver, takes a wake lock and starts the connect service with
		// RESTART_PUSHSERVICE.
		PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
		assertTrue(shadowOf(alarm).isBroadcast());
		assertEquals(UpnsActionReceiver.class.getName(), target(alarm));
		assertEquals(".ALARM_ON", shadowOf(alarm).getSavedIntent().getStringExtra("BUNDLE"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(UPNSConnectService.class.getName(), s.getComponent().getClassName());
		assertEquals(".RESTART_PUSHSERVICE", s.getAction());
		assertNotNull(shadowOf(nm).getNotification(".DOZE_DUMMY_STRING", 0));
		// The dummy notification is still shown right after delivery and is removed only once 100
		// ms of looper time pass.
		looper().idleFor(100, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(nm).getNotification(".DOZE_DUMMY_STRING", 0));

		// with KEY_IS_DUMMY_RECONNECT the service is restarted 100 ms later
		PushUtils.setBoolToStorage("KEY_IS_DUMMY_RECONNECT", true, app);
		toast("message", "DOZ_DUMMY", "SEQNO", "d2");
		assertNull(shadowOf(app).getNextStartedService());
		looper().idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(UPNSConnectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void toastSdkPlainMessage() throws Exception {
		ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
		String[] m = {"messageId", "p1", "title", "공지", "body", "현장학습", "mps", "{\"ext\":\"1|t|B4|S4\"}"};
		// In the foreground the message goes to the page. `imgUrl` is empty because the ext has
		// only four parts.
		toast(m);
		assertEquals("{\"title\":\"공지\",\"MESSAGE\":\"현장학습\",\"bcd\":\"B4\",\"sno\":\"S4\",\"imgUrl\":\"\",\"run\":true}", page(screen.get()));
		assertNull(shown());

		// Once the screen is stopped the same message is shown as a notification, and
		// `jsonMessage` keeps the raw EXT and the message body.
		screen.pause().stop();
		toast(m);
		assertEquals("공지: 현장학습", shownText());
		assertTrue(shadowOf(shown().deleteIntent).isBroadcast());
		assertEquals("{\"EXT\":\"1|t|B4|S4\",\"title\":\"공지\",\"MESSAGE\":\"현장학습\",\"bcd\":\"B4\",\"sno\":\"S4\",\"run\":false}",
				CommonLibUtil.getVariable("jsonMessage"));
	}
}
