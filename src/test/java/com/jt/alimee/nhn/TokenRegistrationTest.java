/*
 * Robolectric tests of push-token registration with the app's push server, run against a
 * MockWebServer. `setUp` restarts the Toast SDK, stores a phone number and carrier, and starts the
 * server; its dispatcher answers with `reply`, or drops the connection for hosts beginning with
 * `silent`. It also opens a BaseActivity, so each test starts in the foreground. Tests change
 * `reply` and `silent` mid-run, trigger ToastMessage, TokenUtils or a worker, and then read posted
 * bodies through `request`, which advances the main looper while it waits. Workers run either
 * directly through `doWork` or through WorkManager's private `runWorker`, and their enqueued
 * requests are inspected by reflection.
 */
package com.jt.alimee.nhn;

import static com.toast.android.push.ToastPushTest.field;
import static com.toast.android.push.ToastPushTest.restart;
import static com.toast.android.push.ToastPushTest.set;
import static com.toast.android.push.ToastPushTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.NetworkType;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import com.android.volley.NetworkDispatcher;
import com.dorvadex.a.utility.Utility;
import com.jt.alimee.BaseActivity;
import com.jt.alimee.BuildConfig;
import com.jt.alimee.TestServer;
import com.jt.alimee.implementation.ExtendWNInterface;
import com.toast.android.ToastSdk;
import com.toast.android.push.ToastPush;
import com.toast.android.push.message.ToastPushMessage;
import com.toast.android.push.server.ToastPushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import m.client.android.library.core.customview.MPWebView;
import m.client.push.library.PushHandler;
import m.client.push.library.utils.PushUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** Push token registration with the app's push server: ToastMessage, BackgroundWork, DailyWorker, TokenUtils. */
@RunWith(RobolectricTestRunner.class)
public class TokenRegistrationTest {
	private static final String USER = "user-5", REG = "/api/token/regPushToken.ajax", REGIST = "/api/token/registPushToken.ajax";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences shared = app.getSharedPreferences("com.jt.alimee_shared", 0);
	private MockWebServer server;
	/**
	 * Volatile because the test thread assigns it while the server's dispatcher thread reads it.
	 */
	private volatile String reply = "{\"resultcode\":0,\"response\":{\"type\":\"register\",\"token\":\"srv-1\"},\"resultmessage\":\"ok\"}";
	/**
	 * No host used here starts with "none", so nothing is dropped until a test sets a real host.
	 */
	private volatile String silent = "none";
	private ActivityController<BaseActivity> screen;

	@Before
	public void setUp() throws Exception {
		restart(app);
		shared.edit().putString("SETTING_PHONENUMBER", "010-1").commit();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("SKT");
		server = TestServer.start();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// The request is still recorded, so `request` sees it, but the client gets no
				// answer and treats the call as failed.
				if (host(request).startsWith(silent)) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
				return new MockResponse().setBody(reply);
			}
		});
		screen = Robolectric.buildActivity(BaseActivity.class).setup();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		set(ToastMessage.class, null, "singleton", null);
	}

	/** Volley speaks HTTP/1.1 (Host), OkHttp HTTP/2 (:authority). */
	private static String host(RecordedRequest r) {
		return r.getHeader("Host") != null ? r.getHeader("Host") : r.getHeader(":authority");
	}

	/**
	 * The next request body (plus path and host), skipping leftovers of other tests (another user token);
	 * null if none comes. The main looper runs on, its clock 20 ms further each round.
	 */
	private JSONObject request(long millis) throws Exception {
		// The loop runs on the wall clock. Each round moves the looper clock 20 ms and waits up to
		// 20 ms for a request, so 5000 ms is about 125 rounds at most.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			RecordedRequest r = server.takeRequest(20, TimeUnit.MILLISECONDS);
			if (r == null) continue;
			JSONObject body = new JSONObject(r.getBody().readUtf8());
			// The pattern "|user-5" matches an empty string or USER. Because `optString` defaults
			// to USER, bodies without a userToken are also accepted, while another non-empty
			// user's body is skipped.
			if (body.optString("userToken", USER).matches("|" + USER)) return body.put("path", r.getPath()).put("host", host(r));
		}
		return null;
	}

	/** The next request, to this path, with these name/value pairs. */
	private JSONObject request(String path, String... pairs) throws Exception {
		JSONObject body = request(5000);
		// Comparing against null fails the test with the expected path when nothing arrived within
		// five seconds.
		assertEquals(path, body == null ? null : body.getString("path"));
		// `pairs` alternates names and expected values; each name is also the assertion message.
		for (int i = 0; i < pairs.length; i += 2) assertEquals(pairs[i], pairs[i + 1], body.getString(pairs[i]));
		return body;
	}

	private String fcmToken() {
		// Reads the token that the Firebase messaging library stored in its own preferences.
		return app.getSharedPreferences("com.google.firebase.messaging", 0).getString("token", null);
	}

	private String stored(String key) {
		return PushUtils.getStringFromStorage(key, app, null);
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
		return false;
	}

	private void unregisterWithToast() throws Exception {
		// A one-element array lets the callback lambda record the result; `waitFor` polls it until
		// the unregistration succeeds.
		boolean[] done = {false};
		ToastPush.unregisterToken(app, (r, id) -> done[0] = r.isSuccess());
		waitFor(() -> done[0]);
	}

	@Test
	public void loginFromPageRegistersWithPushServer() throws Exception {
		// The page's JavaScript interface is called as the page would call it after login.
		ExtendWNInterface wn = (ExtendWNInterface) screen.get().getCurrentMPWebView().getInterfaceJavascript();
		wn.exWNLoginComplete("{\"userToken\":\"" + USER + "\",\"callback\":\"done\"}");
		request(REG, "host", "app.push-service.example", "uuid", Utility.getDeviceUUID(app), "token", fcmToken(),
				"phone_number", "010-1", "os_ver", "35", "device_type", "A", "app_ver", "3.5.9", "device_model", "Robolectric", "carrier", "SKT");
		// `srv-1` comes from the server's reply, so the stored token is replaced by what the
		// server returned.
		waitFor(() -> "srv-1".equals(stored("SAVE_NHN_TOKEN")));
		assertFalse(PushUtils.getBoolFromStorage("NHN_LOGIN_FIRST", app, true));
	}

	@Test
	public void otherReplyStoredTokenAndUpdateBeforeLogin() throws Exception {
		ToastMessage tm = ToastMessage.instance(app);
		// Before any login the token is stored, but no request is posted.
		tm.update_token("saved-1");
		assertEquals("saved-1", stored("SAVE_NHN_TOKEN"));
		assertNull(request(300));

		reply = "{\"resultcode\":9,\"resultmessage\":\"bad\"}";
		tm.login_complete(USER);
		request(REG, "token", "saved-1");
		// A non-zero resultcode is logged with its message and code. The stored token is kept, and
		// NHN_LOGIN_FIRST stays at its default of true.
		waitFor(() -> logged("FirebaseCrashlytics", "volley api response error message: bad code: 9"));
		assertEquals("saved-1", stored("SAVE_NHN_TOKEN"));
		assertTrue(PushUtils.getBoolFromStorage("NHN_LOGIN_FIRST", app, true));

		// a reply without a response object is a plain success; one request queue serves every call
		long threads = dispatchers();
		reply = "{\"resultcode\":0}";
		tm.update_token("saved-2");
		request(REG, "token", "saved-2");
		waitFor(() -> logged("FirebaseAnalytics", "logEvent VOLLEY"));
		// The count of live Volley dispatcher threads is unchanged, so the call reused the
		// existing request queue.
		assertEquals(threads, dispatchers());
	}

	private static long dispatchers() {
		// Counts live Volley NetworkDispatcher threads; each request queue starts its own, so a
		// new queue would raise the count.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
	}

	@Test
	public void afterFirstRegistrationTokenIsQueriedFirst() throws Exception {
		// Sets the state an earlier successful registration leaves behind, so login first queries
		// the SDK's registration.
		PushUtils.setStringToStorage("SAVE_NHN_TOKEN", "saved-1", app);
		PushUtils.setBoolToStorage("NHN_LOGIN_FIRST", false, app);
		ToastMessage tm = ToastMessage.instance(app);
		// not registered with Toast (105), in the foreground: registered, then posted with the device token
		tm.login_complete(USER);
		request(REG, "token", fcmToken());
		// registered: the stored token is posted
		tm.update_token("saved-2");
		request(REG, "token", "saved-2");
		// 105 in the background: nothing
		unregisterWithToast();
		screen.pause().stop();
		tm.update_token("saved-2");
		assertNull(request(500));
		// 102: the user id is set again
		ToastSdk.setUserId(null);
		tm.update_token("saved-2");
		waitFor(() -> Utility.getDeviceUUID(app).equals(ToastSdk.getUserId()));
	}

	@Test
	public void failedRequestIsSentByBackgroundWork() throws Exception {
		// Connections to the first host are dropped, so every request sent there fails.
		silent = "app.push-service.example";
		ToastMessage.instance(app).login_complete(USER);
		request(REG, "host", silent);
		JSONObject body;
		// Requests repeated to the dropped host are skipped until one goes to another host, which
		// must be the fallback.
		do body = request(REG, "token", fcmToken(), "device_type", "A"); while (body.getString("host").equals(silent));
		assertEquals("app.example", body.getString("host"));
		// Waits until the stored app version equals the constant the test expects, after which the
		// server's token and the cleared login flag are checked.
		waitFor(() -> PushUtils.getIntFromStorage("APP_VERSION", app, 0) == 3020530);
		assertEquals("srv-1", stored("SAVE_NHN_TOKEN"));
		assertFalse(PushUtils.getBoolFromStorage("NHN_LOGIN_FIRST", app, true));
		WorkRequest work = enqueued(BackgroundWork.class);
		// The failed request was also handed to BackgroundWork with linear backoff of 10 s and a
		// connected-network constraint.
		assertEquals(BackoffPolicy.LINEAR, field(WorkRequest.class, work, "backoffPolicy"));
		assertEquals(10000L, field(WorkRequest.class, work, "backoffDelayMillis"));
		assertEquals(NetworkType.CONNECTED, field(Constraints.class, field(WorkRequest.class, work, "constraints"), "requiredNetworkType"));
	}

	/** The last request of this worker that WorkManager got. */
	private WorkRequest enqueued(Class<?> worker) throws Exception {
		WorkRequest found = null;
		// WorkManager's `requests` list is read by reflection; the last entry for the worker class
		// wins, and null means none was enqueued.
		for (Object w : (List<?>) field(WorkManager.class, WorkManager.getInstance(app), "requests"))
			if (field(WorkRequest.class, w, "workerClass") == worker) found = (WorkRequest) w;
		return found;
	}

	private Result work(int attempt, String key) {
		Map<String, Object> data = new HashMap<>();
		data.put("userToken", USER);
		data.put("key", key);
		// The attempt number goes into WorkerParameters as the run-attempt count, and `doWork`
		// runs synchronously on the test thread.
		return new BackgroundWork(app, new WorkerParameters(new Data(data), attempt)).doWork();
	}

	@Test
	public void backgroundWorkRetriesThenUsesFirebaseFunctions() throws Exception {
		reply = "{\"resultcode\":0,\"response\":{\"type\":\"alive\"}}";
		// An alive reply with attempt 0 succeeds and stores no push token.
		assertEquals(Result.success(), work(0, "alive"));
		request("/api/push/appAlive.ajax", "host", "app.example");
		assertNull(stored("SAVE_NHN_TOKEN"));
		reply = "{\"resultcode\":0}"; // no response object
		assertEquals(Result.success(), work(0, "alive"));
		request("/api/push/appAlive.ajax");
		reply = "{\"resultcode\":7,\"resultmessage\":\"bad\"}";
		// A non-zero resultcode ends in failure rather than retry.
		assertEquals(Result.failure(), work(1, "received"));
		request("/api/push/regPushRcvResult.ajax");
		server.shutdown(); // no answer
		// With the server shut down, attempt 2 asks to be retried.
		assertEquals(Result.retry(), work(2, "register"));
		String[][] calls = {{"register", "regPushTokenApi"}, {"received", "regPushRcvResultApi"}, {"alive", "appAliveApi"}};
		for (String[] call : calls) {
			// At attempt 3, with the server still down, each key is sent through the matching
			// Firebase Functions call and succeeds. An unknown key fails.
			assertEquals(Result.success(), work(3, call[0]));
			waitFor(() -> logged("FirebaseAnalytics", "{" + call[0] + " complete=true}"));
			assertTrue(logged("FirebaseFunctions", "call " + call[1] + " {"));
		}
		assertEquals(Result.failure(), work(3, "other"));
	}

	@Test
	public void dailyWorkerAsTheStartSchedulesItRefreshesToken() throws Exception {
		shared.edit().putString("SETTING_USERTOKEN", USER).commit();
		PushUtils.setStringToStorage("SAVE_NHN_TOKEN", "saved-1", app);
		set(ToastMessage.class, null, "singleton", null);
		// The daily worker was already enqueued during setup with a one-day interval.
		WorkRequest daily = enqueued(DailyWorker.class);
		assertEquals(TimeUnit.DAYS.toMillis(1), field(WorkRequest.class, daily, "intervalMillis"));
		Method run = WorkManager.class.getDeclaredMethod("runWorker", WorkRequest.class, int.class);
		run.setAccessible(true);
		// `runWorker` is private, so it is called by reflection with run attempt 0; the worker
		// then posts the stored token.
		assertEquals(Result.success(), run.invoke(WorkManager.getInstance(app), daily, 0));
		request(REG, "token", "saved-1");
	}

	/** TokenUtils.loginComplete from the page with this callback; the script the page gets when it registers. */
	private String login(String callback) {
		MPWebView web = screen.get().getCurrentMPWebView();
		TokenUtils.instance().loginComplete(screen.get(), web, "{\"userToken\":\"" + USER + "\",\"callback\":\"" + callback + "\"}");
		// The script the page is expected to receive: the callback called with the FCM token.
		return "javascript:" + callback + "({\"token\":\"" + fcmToken() + "\"});";
	}

	private boolean page(String script) {
		// True only when the last evaluated JavaScript equals this exact script.
		return script.equals(shadowOf(screen.get().getCurrentMPWebView()).getLastEvaluatedJavascript());
	}

	@Test
	public void tokenUtilsLoginComplete() throws Exception {
		String first = login("cb");
		waitFor(() -> page(first));
		// A successful login stores the push token and user token and sets NHN_PUSH_KEY to false.
		assertEquals(fcmToken(), shared.getString("NHN_PUSH_TOKEN", null));
		assertEquals(USER, shared.getString("NHN_USER_TOKEN", null));
		assertFalse(shared.getBoolean("NHN_PUSH_KEY", true));
		assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS)); // 500 ms later
		// This path sends lowercase "robolectric" as device_model and "APHONE" as device_type,
		// unlike the regPushToken body.
		request(REGIST, "uuid", Utility.getDeviceUUID(app), "token", fcmToken(), "app_ver", "3.5.9", "phone_number", "010-1",
				"device_model", "robolectric", "os_ver", "35", "carrier", "SKT", "device_type", "APHONE");

		// the same token: nothing; another stored token, or not registered (105): registered again
		login("same");
		// With the same token nothing is posted within about 0.3 s, and the page keeps the first
		// script.
		assertNull(request(300));
		assertTrue(page(first));
		// A different stored push token forces registration again, and the preference is
		// overwritten with the current FCM token.
		shared.edit().putString("NHN_PUSH_TOKEN", "old").commit();
		String changed = login("changed");
		waitFor(() -> page(changed));
		assertEquals(fcmToken(), shared.getString("NHN_PUSH_TOKEN", null));
		// After unregistering with the SDK, the same login registers again and calls the new
		// callback.
		unregisterWithToast();
		String again = login("again");
		waitFor(() -> page(again));
	}

	@Test
	public void tokenUtilsUnregisterRegistersAgain() throws Exception {
		boolean[] done = {false};
		// The token is registered with the SDK first, so its preferences contain the entry under
		// `key`.
		ToastPush.registerToken(app, (r, info) -> done[0] = r.isSuccess());
		waitFor(() -> done[0]);
		shared.edit().putString("NHN_USER_TOKEN", USER).commit();
		String key = "token/" + BuildConfig.NHN_KEY + "/FCM/" + fcmToken();
		SharedPreferences toast = app.getSharedPreferences(ToastPushServer.PREFS, 0);

		PushUtils.setAppAliveUpdate(app, "KEY_TOKEN_UPDATE"); // refreshed within the day: nothing
		// Within the same day the call neither posts anything nor removes the SDK's entry.
		TokenUtils.instance().unregisterToken(app);
		assertNull(request(300));
		assertTrue(toast.contains(key));

		app.getSharedPreferences(PushUtils.PREF_NAME, 0).edit().remove("KEY_TOKEN_UPDATE").commit();
		// Without the refresh marker the token is registered again with the stored user, and the
		// SDK entry is still present afterwards.
		TokenUtils.instance().unregisterToken(app);
		request(REGIST, "userToken", USER, "token", fcmToken());
		assertTrue(toast.contains(key));
	}

	@Test
	public void tokenUtilsReceivedPushData() throws Exception {
		shared.edit().putString("NHN_USER_TOKEN", USER).commit();
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// A message without delivery-receipt data posts nothing; only the second message's
			// request is expected.
			TokenUtils.instance().receivedPushData(app, new ToastPushMessage("m-1", "t", "b", new HashMap<>(), "FCM", null, null, null));
			long threads = dispatchers();
			TokenUtils.instance().receivedPushData(app, new ToastPushMessage("m-2", "t", "b", new HashMap<>(), "FCM",
					"{\"sentDateTime\":\"2024-01-02T10:15:30.000+09:00\",\"pushType\":\"GROUP\"}", null, null));
			// 10:15:30 at +09:00 is 01:15:30 UTC, and the default zone is UTC here, so the body
			// carries "20240102011530".
			request("/api/token/receivedPushToken.ajax", "messageId", "m-2", "sentDateTime", "20240102011530", "pushType", "GROUP");
			assertNull(request(300));
			assertEquals(threads, dispatchers()); // one request queue
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void tokenUtilsNewTokenRegistersWithUpns() throws Exception {
		List<Intent> answers = new ArrayList<>();
		// Collects the ACTION_COMPLETED answers TokenUtils sends locally, so the test can count
		// them.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent);
			}
		}, new IntentFilter("com.jt.alimee.ACTION_COMPLETED"));
		// Without a CUID no answer is sent, and a PSID equal to the stored one sends nothing
		// either.
		newToken("p-2"); // no CUID: not logged in
		PushUtils.setStringToStorage("CUID", "c-1", app);
		PushUtils.setStringToStorage("GCM_PSID", "p-1", app);
		newToken("p-1"); // the same PSID
		assertTrue(answers.isEmpty());
		assertEquals("p-1", stored("GCM_PSID"));

		newToken("p-2");
		int type = PushHandler.sGcmRegType;
		// The registration type is switched for one call and restored in `finally`. This way
		// PushHandler's static field does not leak into other tests.
		PushHandler.sGcmRegType = PushHandler.REG_SERVICE_ONLY;
		try {
			newToken("p-3");
		} finally {
			PushHandler.sGcmRegType = type;
		}
		assertEquals(2, answers.size());
		// The default type answers REG_SERVICE_AND_USER with the new PSID in RESULT, while
		// REG_SERVICE_ONLY answers REG_PUSHSERVICE.
		assertEquals(".REG_SERVICE_AND_USER", answers.get(0).getStringExtra("BUNDLE"));
		assertEquals("p-2", new JSONObject(answers.get(0).getStringExtra("RESULT")).getString("PSID"));
		assertEquals(".REG_PUSHSERVICE", answers.get(1).getStringExtra("BUNDLE"));
		assertEquals("p-3", stored("GCM_PSID"));
	}

	/** TokenUtils.newToken, waited for (its AsyncTask, then the main looper). */
	private void newToken(String id) throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// `newToken` does its work on AsyncTask's pool, so the test waits for the pool's
		// completed-task count to grow, then idles the main looper for what the task posts back.
		long done = pool.getCompletedTaskCount();
		TokenUtils.newToken(app, id);
		waitFor(() -> pool.getCompletedTaskCount() > done);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
