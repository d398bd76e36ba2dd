/*
 * Pushes a Toast SDK message through the SDK's FCM service under Robolectric, shows it as a
 * notification, then presses its buttons and its body. After each press it checks the action the
 * listener got, that the notification is gone, and the running count of events ToastPushAnalytics
 * recorded. setUp clears analytics and registers list-backed action and click listeners; tearDown
 * removes them. Each test builds a message with message(), shows it with post() and checks each
 * press with done(). The last test sends action broadcasts straight to the receiver, including a
 * link that no activity can open.
 */
package com.toast.android.push.notification.action;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;

import com.jt.alimee.Startup;
import com.jt.alimee.nhn.PushReceiveTest;
import com.toast.android.push.ToastPushTest;
import com.toast.android.push.analytics.ToastPushAnalytics;
import com.toast.android.push.fcm.*;
import com.toast.android.push.listener.*;
import com.toast.android.push.message.*;
import com.toast.android.push.notification.ToastNotification;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

/** The Toast notification's buttons and clicks: NotificationActionReceiver and NotificationClickTracker. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Filled in arrival order by the RECEIVE_ACTION listener set in setUp. done reads only the
	 * last entry, while tests read earlier ones by index.
	 */
	private final List<PushAction> actions = new ArrayList<>();
	/**
	 * Filled by the CLICK_NOTIFICATION listener. Only a press on the notification body is expected
	 * to add to it.
	 */
	private final List<ToastPushMessage> clicks = new ArrayList<>();
	/**
	 * Serves both as the OPEN_URL button's link and as the data expected on the VIEW intent that
	 * pressing it starts.
	 */
	private static final String LINK = "https://app.example/notice/1";

	@Before
	public void setUp() throws Exception {
		PushReceiveTest.reset();
		// Android creates the manifest's providers at start; Robolectric does not
		Robolectric.setupContentProvider(FirebasePushInitProvider.class, "com.jt.alimee.pushinitprovider");
		// Empties the recorded events, so the counts checked in done start from zero in each test.
		ToastPushAnalytics.clearSentEvents();
		// The cast decides which listener interface the method reference implements, which must
		// match the type it is registered under.
		PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, (OnActionListener) actions::add);
		PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, (OnClickListener) clicks::add);
	}

	@After
	public void tearDown() {
		// Passing null for each type set in setUp keeps these per-instance lists from being
		// registered beyond this test.
		PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, null);
		PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, null);
	}

	/** A Toast SDK message as FCM hands it to the SDK, with the server's receipt data. */
	private ToastPushMessage message(String buttons) {
		List<ToastPushMessage> got = new ArrayList<>();
		// A temporary listener captures the ToastPushMessage the SDK parsed from the data. It is
		// removed again before returning.
		PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, (OnReceiveMessageListener) (m, foreground) -> got.add(m));
		Bundle data = new Bundle();
		// When buttons is null the key is still put, with a null value; message(null) is used for
		// a message without buttons.
		for (String[] d : new String[][] {{"messageId", "m1"}, {"title", "공지"}, {"body", "본문"}, {"buttons", buttons},
				{"messageDeliveryReceiptData", "{\"sentDateTime\":\"20240304\"}"}}) data.putString(d[0], d[1]);
		// Starts the FCM service with a MESSAGING_EVENT intent carrying the data, the way FCM
		// hands a message to the app.
		Robolectric.buildService(FirebaseMessageReceiver.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(data)).create().startCommand(0, 1);
		// Runs work posted to the main looper, so the listener has been called before got is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing here is what lets post() insist on exactly one active notification.
		nm.cancelAll(); // the app's own receiver shows it too
		PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, null);
		// If the listener never fired, this throws and the test fails here.
		return got.get(0);
	}

	/** Shows the message as the SDK does; the one notification shown. */
	private Notification post(ToastPushMessage message) {
		ToastNotification.notify(app, "toast-default-channel", message);
		// Because exactly one is required, any earlier notification must be gone first. done's
		// check for zero after each press provides that.
		assertEquals(1, nm.getActiveNotifications().length);
		return nm.getActiveNotifications()[0].getNotification();
	}

	/**
	 * opened is the total number of analytics events expected so far, not the number for this
	 * press. In the first test, reply gives 1, dismiss leaves it at 1, and open-app brings it to
	 * 2.
	 */
	private void done(PushAction.ActionType type, int opened) {
		// Lets the receiver's posted work finish before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(type, actions.get(actions.size() - 1).getActionType());
		// The pressed notification must have been removed.
		assertEquals(0, nm.getActiveNotifications().length);
		assertEquals(opened, ToastPushAnalytics.getSentEvents().size());
	}

	@Test
	public void buttonsAndClickOfTheNotification() throws Exception {
		// The buttons are checked through the notification's actions by index: reply 0, dismiss 1,
		// open app 2, link 3. The done checks depend on that order.
		ToastPushMessage m = message("[{\"buttonType\":\"REPLY\",\"name\":\"답장\",\"hint\":\"입력\"},{\"buttonType\":\"DISMISS\",\"name\":\"닫기\"},"
				+ "{\"buttonType\":\"OPEN_APP\",\"name\":\"열기\"},{\"buttonType\":\"OPEN_URL\",\"name\":\"보기\",\"link\":\"" + LINK + "\"}]");
		Notification.Action reply = post(m).actions[0];
		// Builds the fill-in intent that the system would send when the user types a reply, keyed
		// by the remote input's result key.
		Intent typed = new Intent();
		Bundle text = new Bundle();
		text.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "확인했습니다");
		RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
		// Sending with a fill-in intent merges the typed result into the action's intent, so the
		// receiver can read it back.
		reply.actionIntent.send(app, 0, typed);
		done(PushAction.ActionType.REPLY, 1);
		assertEquals("확인했습니다", actions.get(0).getUserText());
		// The reply produced the first recorded event, of type OPENED.
		assertEquals("OPENED", ToastPushAnalytics.getSentEvents().get(0).getEventType());

		// Dismiss removes the notification but adds no event, so the count stays at 1.
		post(m).actions[1].actionIntent.send();
		done(PushAction.ActionType.DISMISS, 1);

		// open app: the launcher screen opens and the tracker reports the action
		post(m).actions[2].actionIntent.send();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(Startup.class.getName(), launch.getComponent().getClassName());
		// The OPEN_APP action and the second event are checked only after Startup is created from
		// the launch intent.
		Robolectric.buildActivity(Startup.class, launch).create();
		done(PushAction.ActionType.OPEN_APP, 2);

		// The link button gets no done call, so only the VIEW intent it starts is checked here.
		post(m).actions[3].actionIntent.send();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(LINK), view.getData());

		// a click on the notification itself
		nm.cancelAll();
		// Uses a message without buttons. contentIntent is the press on the notification body
		// rather than on a button.
		post(message(null)).contentIntent.send();
		Robolectric.buildActivity(Startup.class, shadowOf(app).getNextStartedActivity()).create();
		assertEquals(1, clicks.size());
		// Three events in all are expected by the end of the test.
		assertEquals(3, ToastPushAnalytics.getSentEvents().size());
	}

	@Test
	public void openAppButtonKeepsItsNotificationAndLegacyFlags() throws Exception {
		ToastPushMessage m = message("[{\"buttonType\":\"OPEN_APP\",\"name\":\"열기\"},{\"buttonType\":\"REPLY\",\"name\":\"답장\"}]");
		Notification first = post(m);
		int firstId = nm.getActiveNotifications()[0].getId();
		// Shows the same message a second time. The button pressed next belongs to the first
		// notification, so the action must carry firstId and one notification must remain.
		ToastNotification.notify(app, "toast-default-channel", m);
		first.actions[0].actionIntent.send();
		Robolectric.buildActivity(Startup.class, shadowOf(app).getNextStartedActivity()).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(firstId, actions.get(0).getNotificationId());
		assertEquals(1, nm.getActiveNotifications().length);

		// on Android 12 and later each button says whether it is mutable: only the reply is
		List<PendingIntent> legacy = new ArrayList<>();
		// Builds the actions directly, with notification id 7 and channel ch. The platform
		// Notification.Action is read from each result's private action field through
		// ToastPushTest's reflection helper.
		for (Object a : new LegacyActionFactory().createActions(m.getButtons(), app, 7, "ch", m))
			legacy.add(((Notification.Action) ToastPushTest.field(a.getClass(), a, "action")).actionIntent);
		assertTrue(shadowOf(legacy.get(0)).isImmutable());
		// The reply must stay mutable so the system can add the typed text to its intent. The
		// open-app intent is immutable.
		assertTrue((shadowOf(legacy.get(1)).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
	}

	@Test
	public void receiverOpensAppAndLink() {
		ToastPushMessage m = message(null);
		for (PushAction.ActionType type : new PushAction.ActionType[] {PushAction.ActionType.OPEN_APP, PushAction.ActionType.OPEN_URL}) {
			// A placeholder notification with id 7 is posted so that done can see the receiver
			// remove the id named in the broadcast.
			nm.notify(7, new Notification());
			// Builds the action intent directly, with no notification buttons involved.
			app.sendBroadcast(new NotificationActionIntent.Builder(app).setActionType(type).setNotificationId(7)
					.setNotificationChannel("ch").setMessage(m).putParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, LINK).build());
			// Each broadcast adds one event: 1 after OPEN_APP and 2 after OPEN_URL.
			done(type, type == PushAction.ActionType.OPEN_APP ? 1 : 2);
			Intent started = shadowOf(app).getNextStartedActivity();
			if (type == PushAction.ActionType.OPEN_APP) assertEquals(Startup.class.getName(), started.getComponent().getClassName());
			else assertEquals(Uri.parse(LINK), started.getData());
		}
		// a link that no activity handles: nothing opens, and the receiver is not brought down
		shadowOf(app).checkActivities(true);
		app.sendBroadcast(new NotificationActionIntent.Builder(app).setActionType(PushAction.ActionType.OPEN_URL).setNotificationId(7)
				.setMessage(m).putParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, "alimee-none://x").build());
		// The count still rises, to 3, even though nothing could be opened.
		done(PushAction.ActionType.OPEN_URL, 3);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
