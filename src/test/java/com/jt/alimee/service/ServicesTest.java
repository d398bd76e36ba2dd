/*
 * Robolectric tests that start the keep-alive, registration and time-window services as the system
 * would, then check their foreground notifications, self-stops, stored flags and AlarmManager
 * alarms. Alarms are fired through their PendingIntents and the looper's clock is advanced, so the
 * restart and daily START and END paths run without waiting in real time. localHour moves the
 * default time zone so that "now" falls inside or outside the service window, and tearDown
 * restores it. Settings go through PushUtils storage and default SharedPreferences, which the
 * services read when they start.
 */
package com.jt.alimee.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jt.alimee.receiver.AlarmReceiver;
import com.jt.alimee.samples.utils.Define;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushUtils;

/** RealService, RegistService, TimeSetService and AlarmReceiver, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Stored as CacheDeviceID in the registration tests; CUID must come back equal to it.
	 */
	private static final String UUID = "6f1c2b7e-3a4d-3c5e-9f60-718293a4b5c6";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Taken before any test changes it, so tearDown can undo localHour.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		shadowOf(app).clearStartedServices(); // the app start's own RegistService and TimeSetService
		ReflectionHelpers.setField(UPNSJobService.getInstance(), "mForeground", false); // static, other tests may leave it on
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	private static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs every task due by then; idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static CharSequence extra(Notification n, String key) {
		return n.extras.getCharSequence(key);
	}

	private <T extends android.app.Service> ServiceController<T> start(Class<T> cls) {
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, the sequence a
		// startService call produces.
		return Robolectric.buildService(cls, new Intent(app, cls)).create().startCommand(0, 1);
	}

	@Test
	public void realServiceRunsInForegroundReconnectsAndRestartsByAlarm() throws Exception {
		PushUtils.setBoolToStorage(Define.KEY_STATUS, true, app);
		// The part before '|' becomes the notification title and the part after it the text.
		PushUtils.setStringToStorage(Define.KEY_FOREGROUND_MSG, "Alert|Running", app);
		ServiceController<RealService> c = start(RealService.class);
		ShadowService s = shadowOf(c.get());
		// The same id 9 is used by each service in these tests.
		assertEquals(9, s.getLastForegroundNotificationId());
		Notification n = s.getLastForegroundNotification();
		assertEquals("default", n.getChannelId());
		assertEquals("Alert", extra(n, Notification.EXTRA_TITLE).toString());
		assertEquals("Running", extra(n, Notification.EXTRA_TEXT).toString());
		assertFalse(s.isStoppedBySelf());
		// After RECONNECT_DELAY the service asks for the push service to restart with the
		// .RESTART_PUSHSERVICE action.
		idle(UPNSJobService.RECONNECT_DELAY);
		assertEquals(".RESTART_PUSHSERVICE", shadowOf(app).getNextStartedService().getAction());
		// Without a '|' the whole message is the text and there is no title.
		PushUtils.setStringToStorage(Define.KEY_FOREGROUND_MSG, "Running", app);
		n = shadowOf(c.startCommand(0, 2).get()).getLastForegroundNotification();
		assertNull(extra(n, Notification.EXTRA_TITLE));
		assertEquals("Running", extra(n, Notification.EXTRA_TEXT).toString());
		PushUtils.setStringToStorage(Define.KEY_FOREGROUND_MSG, "Alert|", app); // nothing after the '|'
		assertEquals("Alert", extra(shadowOf(c.startCommand(0, 3).get()).getLastForegroundNotification(), Notification.EXTRA_TITLE).toString());

		// Read before destroy, so the restart alarm must be due about 1000 ms after this time; 500
		// ms of slack allows for test timing.
		long now = System.currentTimeMillis();
		c.destroy();
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 1000) < 500);
		// Firing the alarm starts RealService again.
		alarm.operation.send();
		idle(0);
		assertEquals(RealService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void realServiceWithStatusOffStopsAndSetsNoAlarm() {
		// KEY_STATUS is not set, so the service goes foreground with id 9 and then stops itself.
		ServiceController<RealService> c = start(RealService.class);
		assertEquals(9, shadowOf(c.get()).getLastForegroundNotificationId());
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		// Once the service has stopped itself, destroying it schedules no restart alarm.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void registServiceRegistersWithUuidThenAsGuest() {
		// The device id comes from default SharedPreferences under CacheDeviceID.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CacheDeviceID", UUID).commit();
		ServiceController<RegistService> c = start(RegistService.class);
		assertEquals(9, shadowOf(c.get()).getLastForegroundNotificationId());
		assertEquals(UUID, PushUtils.getStringFromStorage("CUID", app));
		assertTrue(PushUtils.getBoolFromStorage("IS_FIRST_UPDATE", app, false));
		// The token update time is stored only after a successful reply.
		assertTrue(app.getSharedPreferences(PushUtils.PREF_NAME, 0).getLong(RegistService.KEY_TOKEN_UPDATE, 0) > 0);
		assertTrue(shadowOf(c.get()).isStoppedBySelf()); // by the reply, before the 10 s timer
		c.destroy();

		// The second start, run on the state the first one left, stores GUEST as the CUID.
		c = start(RegistService.class);
		assertEquals("GUEST", PushUtils.getStringFromStorage("CUID", app));
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
	}

	@Test
	public void registServiceStopsWithoutDeviceIdOnAnyReplyOrAfterTenSeconds() {
		// With no CacheDeviceID it stops at once and leaves CUID empty.
		ServiceController<RegistService> c = start(RegistService.class);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		assertEquals("", PushUtils.getStringFromStorage("CUID", app));
		c.destroy();

		// a reply other than 200 (no FCM token: the push server answers 400) stops it without the token update
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CacheDeviceID", UUID).commit();
		// An empty Firebase token makes the push server answer 400, as the comment above says.
		app.getSharedPreferences("com.google.firebase.messaging", 0).edit().putString("token", "").commit();
		c = start(RegistService.class);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		// Such a reply writes no KEY_TOKEN_UPDATE.
		assertFalse(app.getSharedPreferences(PushUtils.PREF_NAME, 0).contains(RegistService.KEY_TOKEN_UPDATE));
		c.destroy();

		// the reply is lost: the 10 s timer stops it
		RegistService s = Robolectric.buildService(RegistService.class).create().get();
		s.onStartCommand(new Intent(app, RegistService.class), 0, 2);
		LocalBroadcastManager.getInstance(app).unregisterReceiver(ReflectionHelpers.getField(s, "mLoginBroadcastReceiver"));
		// Stops nothing at 9999 ms; the extra 1 ms below reaches the 10 s timer.
		idle(9999);
		assertFalse(shadowOf(s).isStoppedBySelf());
		assertTrue(shadowOf(shadowOf(s).getLastForegroundNotification().contentIntent).isImmutable()); // its intent is empty
		idle(1);
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	/** Sets the default time zone so that the local time now is in the given hour. */
	private static void localHour(int hour) {
		// The current UTC hour, 0 to 23.
		int utc = (int) (System.currentTimeMillis() / 3600000 % 24);
		// The added 36 keeps the value positive, because Java's % can return a negative number;
		// the result is -12 to +11. Example: hour 12, UTC hour 20: (-8 + 36) % 24 - 12 = -8, so
		// GMT-8 gives a local hour of 12. Example: hour 0, UTC hour 5: 31 % 24 - 12 = -5.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((hour - utc) % 24 + 36) % 24 - 12)));
	}

	@Test
	public void timeSetServiceSetsDailyAlarmsInsideWindowAndCancelsThemOutside() throws Exception {
		// Noon lies inside the 07:00 to 19:00 window the checks below expect, so the service keeps
		// running.
		localHour(12);
		ServiceController<TimeSetService> c = start(TimeSetService.class);
		assertFalse(shadowOf(c.get()).isStoppedBySelf());
		// Keyed by action, so the two daily alarms can be found by name.
		Map<String, ScheduledAlarm> set = new HashMap<>();
		for (ScheduledAlarm a : alarms().getScheduledAlarms())
			set.put(shadowOf(a.operation).getSavedIntent().getAction(), a);
		assertEquals(2, set.size());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar day = Calendar.getInstance();
		// END is due today at 19:00 because it is still ahead of noon.
		assertEquals(f.format(day.getTime()).substring(0, 11) + "19:00:00", f.format(set.get("TIME_SETTING_END").getTriggerAtMs()));
		day.add(Calendar.DATE, 1);
		// START is due tomorrow at 07:00 because today's 07:00 has passed.
		assertEquals(f.format(day.getTime()).substring(0, 11) + "07:00:00", f.format(set.get("TIME_SETTING_START").getTriggerAtMs()));
		for (ScheduledAlarm a : set.values()) {
			assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
			assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
			assertNotEquals(0, shadowOf(a.operation).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)); // Android 12+ needs one
		}

		// Firing START sets KEY_STATUS and starts RealService.
		set.get("TIME_SETTING_START").operation.send();
		idle(0);
		assertTrue(PushUtils.getBoolFromStorage(Define.KEY_STATUS, app, false));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RealService.class.getName(), started.getComponent().getClassName());
		// Built with the very intent the alarm started, so RealService sees status on and stays
		// up.
		ServiceController<RealService> real = Robolectric.buildService(RealService.class, started).create().startCommand(0, 1);
		assertFalse(shadowOf(real.get()).isStoppedBySelf());

		// END: the running keep-alive is told through a start command, stops itself and is not brought back
		set.get("TIME_SETTING_END").operation.send();
		idle(0);
		// END clears KEY_STATUS before it tells the running service.
		assertFalse(PushUtils.getBoolFromStorage(Define.KEY_STATUS, app, true));
		started = shadowOf(app).getNextStartedService();
		assertEquals(RealService.class.getName(), started.getComponent().getClassName());
		// The END start command reaches the service that is already running instead of a new one.
		real.withIntent(started).startCommand(0, 2);
		assertTrue(shadowOf(real.get()).isStoppedBySelf());
		real.destroy();
		for (ScheduledAlarm a : alarms().getScheduledAlarms())
			assertNotNull(shadowOf(a.operation).getSavedIntent().getAction()); // only the daily START and END, no restart alarm

		// Midnight is outside the window, so both daily alarms are cancelled.
		localHour(0);
		start(TimeSetService.class);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// the cancels name a mutability too, each the one of its alarm (START mutable, END immutable)
		for (int m : new int[] {PendingIntent.FLAG_MUTABLE, PendingIntent.FLAG_IMMUTABLE}) {
			Intent i = new Intent(app, AlarmReceiver.class).setAction(m == PendingIntent.FLAG_MUTABLE ? "TIME_SETTING_START" : "TIME_SETTING_END");
			// FLAG_NO_CREATE returns only a PendingIntent that already exists, here the one the
			// cancel made, so its flags show which mutability that cancel used.
			assertNotEquals(0, shadowOf(PendingIntent.getBroadcast(app, 5000, i, PendingIntent.FLAG_NO_CREATE | m)).getFlags() & m);
		}
	}

	/** A context whose assets hold only res/www/xml/time_set.xml with the given content (none if null). */
	private Context assets(String timeSet) throws Exception {
		// A throwaway zip that acts as an APK holding only the chosen assets.
		File apk = File.createTempFile("assets", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
			// For null the entry gets another name, so time_set.xml is absent.
			z.putNextEntry(new ZipEntry(timeSet == null ? "assets/other.xml" : "assets/res/www/xml/time_set.xml"));
			z.write(String.valueOf(timeSet).getBytes("UTF-8"));
		}
		// The AssetManager sees only this APK, so the services read exactly the given XML.
		AssetManager am = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
		Resources res = new Resources(am, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
	}

	@Test
	public void timeSetServiceStopsForNMissingFileOrBadValue() throws Exception {
		localHour(12);
		String hours = "<START_HOUR>7</START_HOUR><START_MINUTE>0</START_MINUTE><START_SECOND>0</START_SECOND>"
				+ "<END_HOUR>19</END_HOUR><END_MINUTE>0</END_MINUTE><END_SECOND>0</END_SECOND>";
		for (String xml : new String[] { "<TIME_SET><USE_SERVICE>N</USE_SERVICE>" + hours + "</TIME_SET>", null,
				"<TIME_SET>" + hours.replace(">7<", ">7h<") + "<USE_SERVICE>Y</USE_SERVICE></TIME_SET>" }) {
			Context ctx = assets(xml);
			// The override points getApplicationContext at the test assets, which the service
			// reads its window from.
			TimeSetService s = ServiceController.of(new TimeSetService() {
				@Override
				public Context getApplicationContext() {
					return ctx;
				}
			}, new Intent()).create().startCommand(0, 1).get();
			// The xml is the assert message, so a failure shows which case broke ("null" for the
			// missing file).
			assertTrue(xml, shadowOf(s).isStoppedBySelf());
			assertTrue(xml, alarms().getScheduledAlarms().isEmpty());
		}
	}
}
