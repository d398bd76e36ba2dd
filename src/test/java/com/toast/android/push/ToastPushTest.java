package com.toast.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dorvadex.a.utility.Utility;
import com.jt.alimee.BuildConfig;
import com.jt.alimee.nhn.ToastMessage;
import com.toast.android.LocalBroadcastManager;
import com.toast.android.ServiceZone;
import com.toast.android.ToastCore;
import com.toast.android.ToastSdk;
import com.toast.android.application.ActivityLifecycleTracker;
import com.toast.android.push.internal.PushPreferences;
import com.toast.android.push.server.ToastPushServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The Toast SDK's public calls through its flows and the push-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToastPushTest {
  /**
   * The one application shared by the SDK and the app under test.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = app.getSharedPreferences(PushPreferences.NAME, 0);
  /**
   * Safe for appends from any thread, so an answer that arrives off the UI thread is still seen.
   */
  private final List<Object[]> got = new CopyOnWriteArrayList<>();
  /**
   * volatile, so a write made on another thread is seen by next.
   */
  private volatile boolean offUiThread;

  public static Object field(Class<?> c, Object target, String name) throws Exception {
    // getDeclaredField finds only fields declared on c itself, so c must be the declaring class; a
    // null target reads a static field.
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(target);
  }

  public static void set(Class<?> c, Object target, String name, Object value) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    f.set(target, value);
  }

  /** Keeps the main looper running until the condition holds (5 s at most). */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Idles the looper, sleeps 10 ms and checks again; it fails after 5 s.
    for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
      if (System.currentTimeMillis() > end) fail("timed out");
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Counts FirebaseAnalytics log lines of the daily event that report an update time, one per
   * DailyWorker run.
   */
  private static int dailyRuns() {
    int n = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
      if (item.msg.startsWith("logEvent DAILY") && item.msg.contains("update time")) n++;
    }
    return n;
  }

  /**
   * Starts the app as a new process would: once the DailyWorker of Robolectric's start has run
   * (it may build ToastMessage too), clears the SDK and ToastMessage statics that an earlier
   * test's application left and runs the app's start again (its daily work stays scheduled once).
   */
  public static void restart(Application app) throws Exception {
    // Waiting for the first daily run keeps it from running against the statics being cleared
    // below.
    waitFor(() -> dailyRuns() >= 1);
    set(ToastSdk.class, null, "initialized", false);
    set(ToastCore.class, ToastCore.getInstance(), "applicationContext", null);
    set(ToastCore.class, ToastCore.getInstance(), "userId", null);
    set(LocalBroadcastManager.class, null, "instance", null);
    set(ToastPush.class, null, "instance", null);
    set(ToastPush.class, null, "tokenRegistered", false);
    ((Map<?, ?>) field(ToastPushInstance.class, null, "INSTANCES")).clear();
    set(ActivityLifecycleTracker.class, null, "application", null);
    set(ToastMessage.class, null, "singleton", null);
    // Runs only once the statics are cleared, so the app's start initialises the SDK again.
    app.onCreate();
  }

  @Before
  public void setUp() throws Exception {
    restart(app);
  }

  /** A callback's answer, noting whether it came on the UI thread. */
  private void add(Object result, Object value) {
    // |= keeps the flag set once any answer has come off the UI thread.
    offUiThread |= !Looper.getMainLooper().isCurrentThread();
    got.add(new Object[] {result, value});
  }

  /**
   * Takes the oldest answer, checks its code and returns the value that came with it.
   */
  private Object next(int code) throws InterruptedException {
    waitFor(() -> !got.isEmpty());
    assertFalse(offUiThread);
    Object[] answer = got.remove(0);
    assertEquals(code, ((PushResult) answer[0]).getCode());
    return answer[1];
  }

  private boolean registeredTo(String token, String userId) throws Exception {
    return ToastPushServer.query(app, BuildConfig.NHN_KEY, PushType.FCM, token, userId).code == 0;
  }

  private static Set<String> tags(String... tags) {
    return new HashSet<>(Arrays.asList(tags));
  }

  @Test
  public void registerQueryUnregister() throws Exception {
    // The SDK registers under the device UUID as its user id.
    String user = Utility.getDeviceUUID(app);
    ToastPush.registerToken(app, this::add);
    TokenInfo info = (TokenInfo) next(0);
    // The token is read from Firebase's own preferences.
    String token = app.getSharedPreferences("com.google.firebase.messaging", 0).getString("token", null);
    assertEquals(token, info.getToken());
    assertEquals(user, info.getUserId());
    assertTrue(registeredTo(token, user));
    // The SDK stores the token under a key suffixed with the push type.
    assertEquals(token, prefs.getString("token.FCM", null));
    assertEquals(user, prefs.getString("userId", null));

    // an invalid configuration is only logged: the instance and its settings stay
    ToastPush.initialize(PushType.FCM, new ToastPushConfiguration.Builder(app, "")
        .setServiceZone(ServiceZone.REAL).setCountry("KR").setLanguage("ko").build());
    // The configured key is still stored after the empty-key initialize.
    assertEquals(BuildConfig.NHN_KEY, prefs.getString("appKey", null));

    ToastPush.queryTokenInfo(app, this::add);
    assertEquals(token, ((TokenInfo) next(0)).getToken());
    ToastPush.unregisterToken(app, this::add);
    // Unregistering answers with the user id and clears both stored values.
    assertEquals(user, next(0));
    assertNull(prefs.getString("token.FCM", null));
    assertNull(prefs.getString("userId", null));
    ToastPush.queryTokenInfo(app, this::add);
    // After unregistering, both the query and a second unregister answer TOKEN_NOT_REGISTERED.
    next(PushResult.TOKEN_NOT_REGISTERED);
    ToastPush.unregisterToken(app, this::add);
    next(PushResult.TOKEN_NOT_REGISTERED);
  }

  @Test
  public void beforeInitializeEachCallAnswersNotInitializedOnUiThread() throws Exception {
    set(ToastPush.class, null, "instance", null);
    // restart in finally puts back the instance cleared above, even if an assert fails.
    try {
      ToastPush.registerToken(app, this::add);
      ToastPush.queryTokenInfo(app, this::add);
      ToastPush.unregisterToken(app, this::add);
      ToastPush.getUserTag(this::add);
      ToastPush.setTenant(new ToastPushTenant("t1"));
      // No answer comes back during the calls themselves; each one is posted to the looper.
      assertTrue(got.isEmpty());
      // Only four answers, because setTenant takes no callback; each comes with a null value.
      for (int i = 0; i < 4; i++) assertNull(next(PushResult.NOT_INITIALIZED));
      // setTenant stores nothing before initialize.
      assertNull(prefs.getString("tenantId", null));
    } finally {
      restart(app);
    }
  }

  @Test
  public void changedUserIdRegistersAgainUnlessTenant() throws Exception {
    ToastPush.registerToken(app, this::add);
    String token = ((TokenInfo) next(0)).getToken();
    // A new user id registers the same token again under that id.
    ToastSdk.setUserId("parent-2");
    waitFor(() -> "parent-2".equals(prefs.getString("userId", null)));
    assertTrue(registeredTo(token, "parent-2"));

    ToastPush.setTenant(new ToastPushTenant("t1"));
    assertEquals("t1", prefs.getString("tenantId", null));
    ToastSdk.setUserId("parent-3");
    // A single idle, because there is no new registration to wait for.
    shadowOf(Looper.getMainLooper()).idle();
    ToastPush.queryTokenInfo(app, this::add);
    next(PushResult.TOKEN_NOT_REGISTERED);
    // The server still holds the token under parent-2.
    assertTrue(registeredTo(token, "parent-2"));
  }

  @Test
  public void userTags() throws Exception {
    // Each tag call answers with the user's whole tag set after the change.
    ToastPush.setUserTag(tags("a", "b"), this::add);
    assertEquals(tags("a", "b"), next(0));
    ToastPush.addUserTag(tags("c"), this::add);
    assertEquals(tags("a", "b", "c"), next(0));
    ToastPush.removeUserTag(tags("a"), this::add);
    assertEquals(tags("b", "c"), next(0));
    ToastPush.getUserTag(this::add);
    assertEquals(tags("b", "c"), next(0));
    ToastPush.removeAllTags(this::add);
    assertEquals(tags(), next(0));
    ToastSdk.setUserId(null);
    ToastPush.getUserTag(this::add);
    // With no user id, tag calls answer USER_ID_MISSING.
    next(PushResult.USER_ID_MISSING);
  }
}
