/*
 * Tests the app's start and its entry screens under Robolectric. Static state survives from test
 * to test in this process, so resetHost clears the screen history and the two CommonLibUtil
 * variables that the tests assert on. The field() helper opens private fields so tests can read
 * what WorkManager queued and reset the ToastMessage singleton. Screens opened through startup()
 * and AppStartTest.launch() are driven by idling the main looper, and their effects are read from
 * shadows, local broadcasts and the last URL the web view loaded.
 */
package com.jt.alimee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.dorvadex.a.activity.PushAlertActivity;
import com.dorvadex.a.utility.Utility;
import com.jt.alimee.implementation.ExtendWNInterface;
import com.jt.alimee.nhn.DailyWorker;
import com.jt.alimee.nhn.ToastMessage;
import com.jt.alimee.service.RegistService;
import com.jt.alimee.service.TimeSetService;
import com.toast.android.ToastSdk;
import com.toast.android.push.ToastPush;
import com.toast.android.push.internal.PushPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.push.library.utils.PushUtils;

/** The app's start (Application, launcher) and its entry screens (a tapped push, the push popup). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Robolectric creates the application and runs its onCreate before each test, so the app's
	 * start work has already happened when a test body begins.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Host state that outlives a test: screens of earlier tests and the app globals read here. */
	@Before
	public void resetHost() throws Exception {
		((List<?>) field(ActivityHistoryManager.class, "activities").get(ActivityHistoryManager.getInstance())).clear();
		// Setting null clears the variable; later assertNull checks would fail on a value left by
		// another test.
		CommonLibUtil.setVariable("urlSchemeMessage", null);
		CommonLibUtil.setVariable("jsonMessage", null);
	}

	/**
	 * getDeclaredField sees only fields declared on that exact class, so type must be the
	 * declaring class, e.g. WorkRequest and not a subclass.
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private Activity startup(Uri link) {
		// The launcher intent with a link attached as its data, as when the app is opened from a
		// link.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setData(link);
		Activity startup = Robolectric.buildActivity(Startup.class, intent).setup().get();
		// Lets Startup's posted work run, such as handing the link on.
		ShadowLooper.idleMainLooper();
		return startup;
	}

	/**
	 * Both page loads and javascript: scripts arrive through loadUrl, so this holds whichever came
	 * last.
	 */
	private static String lastUrl(BaseActivity web) {
		return shadowOf(web.getCurrentMPWebView()).getLastLoadedUrl();
	}

	@Test
	public void applicationStartInitializesPushAndSchedulesWork() throws Exception {
		// The requests queued during the application start that Robolectric already ran.
		List<?> requests = (List<?>) field(WorkManager.class, "requests").get(WorkManager.getInstance(app));
		assertEquals(1, requests.size());
		assertEquals(DailyWorker.class, field(WorkRequest.class, "workerClass").get(requests.get(0)));
		// One day, 86,400,000 ms.
		assertEquals(TimeUnit.DAYS.toMillis(1), field(WorkRequest.class, "intervalMillis").get(requests.get(0)));

		List<ComponentName> started = new ArrayList<>();
		// getNextStartedService removes each recorded start, so the loop drains them in order and
		// ends at null.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent());
		// Both the services and their order are checked: RegistService first, then TimeSetService.
		assertEquals(List.of(new ComponentName(app, RegistService.class), new ComponentName(app, TimeSetService.class)), started);

		// ToastMessage is a process singleton that an earlier test's Application may have made with that
		// app's device UUID: start once more without it (the UUID is taken first, as the worker races for it).
		String uuid = Utility.getDeviceUUID(app);
		field(ToastMessage.class, "singleton").set(null, null);
		// A second start in the same process, now without a ToastMessage instance.
		app.onCreate();
		assertEquals(1, requests.size()); // the daily work is scheduled once, not at every start
		// The second start must bring the SDK and its push part up again.
		assertTrue(ToastSdk.isInitialized() && ToastPush.isInitialized());
		// The push app key comes from the build's NHN_KEY field.
		assertEquals(BuildConfig.NHN_KEY, PushPreferences.getPreferences(app).getAppKey());
		// The user id is the device UUID read before the restart.
		assertEquals(uuid, ToastSdk.getUserId());
	}

	@Test
	public void startupClearsShownPushAndPreparesChannel() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A shown notification on the channel named after the package; the start must cancel it.
		nm.notify(0, new Notification.Builder(app, app.getPackageName()).setSmallIcon(R.drawable.noti_icon4).build());
		DataSource sound = DataSource.toDataSource("sound");
		// Registers 60 s of media for "sound" so the shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("sound");
		player.prepare();
		player.start();
		// Placed where the bridge keeps its player, so the start finds and stops it.
		ExtendWNInterface.mPlayer = player;

		AppStartTest.launch();

		// Notification 0 was cancelled.
		assertNull(shadowOf(nm).getNotification(0));
		// END means the player was released, not just paused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// The start stores 30000 under this key; 0 would mean it was never written.
		assertEquals(30000, PushUtils.getIntFromStorage("KEY_FOREGROUND_SERVICE_RUN_TIME", app, 0));
		// The channel id is the package name, and it must be created at high importance.
		NotificationChannel channel = nm.getNotificationChannel("com.jt.alimee");
		assertEquals("아이알리미", channel.getName());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
	}

	@Test
	public void dynamicLinkReachesPageOrIsKept() throws Exception {
		// Cold start: no web screen yet, the link waits in urlSchemeMessage.
		startup(Uri.parse("https://app.example/link?page=notice"));
		// On a cold start there is no page to receive the link yet, so it is kept as JSON with the
		// full URL and its query parameters, e.g. page=notice.
		JSONObject kept = new JSONObject(CommonLibUtil.getVariable("urlSchemeMessage"));
		assertEquals("https://app.example/link?page=notice", kept.getString("full"));
		assertEquals("notice", kept.getString("page"));

		// No link: nothing is kept or sent.
		CommonLibUtil.setVariable("urlSchemeMessage", null);
		// A start without data opens the web screen.
		BaseActivity web = AppStartTest.launch();
		String page = lastUrl(web);
		// The last URL is the page itself, not a delivered script.
		assertFalse(page.startsWith("javascript:"));
		assertNull(CommonLibUtil.getVariable("urlSchemeMessage"));

		// Web screen on top: the page gets runUrlScheme; a link without page leaves the key out.
		startup(Uri.parse("https://app.example/link"));
		// The script arrives on that earlier web instance.
		String script = lastUrl(web);
		assertTrue(script, script.startsWith("javascript:runUrlScheme(") && script.endsWith(")"));
		// Removes the prefix and the closing parenthesis to parse the argument.
		JSONObject sent = new JSONObject(script.substring("javascript:runUrlScheme(".length(), script.length() - 1));
		assertEquals("https://app.example/link", sent.getString("full"));
		assertFalse(sent.has("page"));
		// A delivered link is not also kept for later.
		assertNull(CommonLibUtil.getVariable("urlSchemeMessage"));
	}

	@Test
	public void tappedPushReachesPageAndConfirmsRead() throws Exception {
		BaseActivity web = AppStartTest.launch();
		String page = lastUrl(web);
		final List<Intent> results = new ArrayList<>();
		// Collects the read confirmations that are sent as local broadcasts on
		// "<package>.ACTION_COMPLETED".
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent);
			}
		}, new IntentFilter(app.getPackageName() + ".ACTION_COMPLETED"));

		// Missing or malformed JSON: nothing delivered, the screen still closes.
		for (String bad : new String[] {null, "not json"}) {
			Activity tap = Robolectric.buildActivity(PushMessageActivity.class,
					new Intent(app, PushMessageActivity.class).putExtra("JSON", bad)).setup().get();
			ShadowLooper.idleMainLooper();
			// The tap screen closes itself in every case.
			assertTrue(tap.isFinishing());
		}
		assertEquals(page, lastUrl(web));
		assertTrue(results.isEmpty());

		// A minimal push with alert text and a sequence number.
		String json = "{\"aps\":{\"alert\":\"등교\"},\"mps\":{\"seqno\":\"7\"}}";
		Activity tap = Robolectric.buildActivity(PushMessageActivity.class,
				new Intent(app, PushMessageActivity.class).putExtra("JSON", json)).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(tap.isFinishing());
		// The JSON is passed to pushReceiver unchanged.
		assertEquals("javascript:pushReceiver(" + json + ")", lastUrl(web));
		assertEquals(1, results.size());
		// The BUNDLE extra marks the broadcast as a read confirmation.
		assertEquals(".READ_CONFIRM", results.get(0).getStringExtra("BUNDLE"));
		// RESULT is a JSON object whose JSON field holds the original push text.
		assertEquals(json, new JSONObject(results.get(0).getStringExtra("RESULT")).getString("JSON"));
	}

	@Test
	public void pushPopupShowsMessageAndOpensApp() throws Exception {
		// The popup's inputs: title, message, two ids, the run flag and an empty image URL.
		Intent intent = new Intent(app, PushAlertActivity.class).putExtra("title", "알림").putExtra("msg", "하교했습니다")
				.putExtra("bcd", "B1").putExtra("sno", "S2").putExtra("run", true).putExtra("imgUrl", "");
		Activity popup = Robolectric.buildActivity(PushAlertActivity.class, intent).setup().get();
		assertEquals("알림", ((TextView) popup.findViewById(R.id.push_title)).getText().toString());
		assertEquals("하교했습니다", ((TextView) popup.findViewById(R.id.push_msg)).getText().toString());

		// Pressing OK stores the message and opens the app.
		popup.findViewById(R.id.push_ok).performClick();

		// jsonMessage carries the message text, sno and run to the app that starts next.
		JSONObject message = new JSONObject(CommonLibUtil.getVariable("jsonMessage"));
		assertEquals("하교했습니다", message.getString("MESSAGE"));
		assertEquals("S2", message.getString("sno"));
		assertTrue(message.getBoolean("run"));
		Intent next = shadowOf(popup).getNextStartedActivity();
		// The app is reopened through Startup, not straight to the web screen.
		assertEquals(new ComponentName(app, Startup.class), next.getComponent());
		assertTrue(popup.isFinishing());
	}
}
