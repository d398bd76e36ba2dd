package com.pridalio.android.push.notification.action;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;

import com.jt.alimee.Startup;
import com.jt.alimee.nhn.PushReceiveTest;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.fcm.FirebasePushInitProvider;
import com.pridalio.android.push.listener.*;
import com.pridalio.android.push.message.*;
import com.pridalio.android.push.notification.ToastNotification;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

/** The Toast notification's buttons and clicks: NotificationActionReceiver and NotificationClickTracker. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final List<PushAction> actions = new ArrayList<>();
	private final List<ToastPushMessage> clicks = new ArrayList<>();
	private static final String LINK = "https://app.example/notice/1";

	@Before
	public void setUp() throws Exception {
		PushReceiveTest.reset();
		// Android creates the manifest's providers at start; Robolectric does not
		Robolectric.setupContentProvider(FirebasePushInitProvider.class, "com.jt.alimee.pushinitprovider");
		ToastPushAnalytics.clearSentEvents();
		PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, (OnActionListener) actions::add);
		PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, (OnClickListener) clicks::add);
	}

	@After
	public void tearDown() {
		PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, null);
		PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, null);
	}

	private static ToastPushMessage message(ButtonInfo... buttons) {
		return new ToastPushMessage("m1", "공지", "본문", null, "FCM", "{\"sentDateTime\":\"20240304\"}", null, Arrays.asList(buttons));
	}

	/** Shows the message as the SDK does; the one notification shown. */
	private Notification post(ToastPushMessage message) {
		ToastNotification.notify(app, "toast-default-channel", message);
		assertEquals(1, nm.getActiveNotifications().length);
		return nm.getActiveNotifications()[0].getNotification();
	}

	private void done(PushAction.ActionType type, int opened) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(type, actions.get(actions.size() - 1).getActionType());
		assertEquals(0, nm.getActiveNotifications().length);
		assertEquals(opened, ToastPushAnalytics.getSentEvents().size());
	}

	@Test
	public void buttonsAndClickOfTheNotification() throws Exception {
		ToastPushMessage m = message(new ButtonInfo(ButtonInfo.ButtonType.REPLY, "답장", null, "입력"),
				new ButtonInfo(ButtonInfo.ButtonType.DISMISS, "닫기", null, null),
				new ButtonInfo(ButtonInfo.ButtonType.OPEN_APP, "열기", null, null),
				new ButtonInfo(ButtonInfo.ButtonType.OPEN_URL, "보기", LINK, null));
		Notification.Action reply = post(m).actions[0];
		Intent typed = new Intent();
		Bundle text = new Bundle();
		text.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "확인했습니다");
		RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
		reply.actionIntent.send(app, 0, typed);
		done(PushAction.ActionType.REPLY, 1);
		assertEquals("확인했습니다", actions.get(0).getUserText());
		assertEquals("OPENED", ToastPushAnalytics.getSentEvents().get(0).getEventType());

		post(m).actions[1].actionIntent.send();
		done(PushAction.ActionType.DISMISS, 1);

		// open app: the launcher screen opens and the tracker reports the action
		post(m).actions[2].actionIntent.send();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(Startup.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(Startup.class, launch).create();
		done(PushAction.ActionType.OPEN_APP, 2);

		post(m).actions[3].actionIntent.send();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(LINK), view.getData());

		// a click on the notification itself
		nm.cancelAll();
		post(message()).contentIntent.send();
		Robolectric.buildActivity(Startup.class, shadowOf(app).getNextStartedActivity()).create();
		assertEquals(1, clicks.size());
		assertEquals(3, ToastPushAnalytics.getSentEvents().size());
	}

	@Test
	public void receiverOpensAppAndLink() {
		ToastPushMessage m = message();
		for (PushAction.ActionType type : new PushAction.ActionType[] {PushAction.ActionType.OPEN_APP, PushAction.ActionType.OPEN_URL}) {
			nm.notify(7, new Notification());
			app.sendBroadcast(new NotificationActionIntent.Builder(app).setActionType(type).setNotificationId(7)
					.setNotificationChannel("ch").setMessage(m).putParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, LINK).build());
			done(type, type == PushAction.ActionType.OPEN_APP ? 1 : 2);
			Intent started = shadowOf(app).getNextStartedActivity();
			if (type == PushAction.ActionType.OPEN_APP) assertEquals(Startup.class.getName(), started.getComponent().getClassName());
			else assertEquals(Uri.parse(LINK), started.getData());
		}
	}
}
