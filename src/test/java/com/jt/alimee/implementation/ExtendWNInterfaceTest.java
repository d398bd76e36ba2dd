/*
 * Drives the ExtendWNInterface bridge through a real BaseActivity. open() builds the activity for
 * each test and takes the bridge from its web view, and close() destroys it. Results are read
 * where the page or the device gets them: shared preferences, the web view's last loadUrl or
 * evaluateJavascript script, started intents, permission requests, media and sound pool shadows,
 * and a MockWebServer for uploads. Main-looper idling in page() and evaluated() is what delivers
 * scripts the bridge posts.
 */
package com.jt.alimee.implementation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ContextThemeWrapper;

import com.dorvadex.a.utility.Utility;
import com.jt.alimee.BaseActivity;
import com.jt.alimee.R;
import com.jt.alimee.nhn.ToastMessage;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.push.library.utils.PushUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The pages' exWN... calls on the bridge that BaseActivity attaches, checked by what the page or the device gets. */
@RunWith(RobolectricTestRunner.class)
public class ExtendWNInterfaceTest {
	/**
	 * Kept so that close(), and a test that reopens, can run the lifecycle down to destroy.
	 */
	private ActivityController<BaseActivity> controller;
	private BaseActivity act;
	private MPWebView web;
	private ExtendWNInterface wn;

	@Before
	public void open() {
		// setup() runs create, start and resume, and the bridge exists once the activity has
		// attached it to its web view.
		controller = Robolectric.buildActivity(BaseActivity.class).setup();
		act = controller.get();
		web = act.getCurrentMPWebView();
		// The bridge is whatever object the web view holds as its JavaScript interface, cast to
		// the app's class.
		wn = (ExtendWNInterface) web.getInterfaceJavascript();
	}

	@After
	public void close() {
		// dataAndDevice destroys early and reopens, so this then destroys the second activity.
		controller.pause().stop().destroy();
	}

	/** The script the page got through loadUrl. */
	private String page() {
		// Scripts the bridge posts reach the web view only after the main looper is idled; without
		// this the previous URL would be returned.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The script the page got through evaluateJavascript. */
	private String evaluated() {
		// Separate from page() because a script sent with evaluateJavascript never shows up as a
		// loaded URL.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	@Test
	public void dataAndDevice() {
		// The value is written to the "com.jt.alimee_shared" preferences file.
		wn.exWNSetData("SETTING_RLTN", "mother");
		assertEquals("mother", act.getSharedPreferences("com.jt.alimee_shared", 0).getString("SETTING_RLTN", null));
		// exec looks the method up by name and takes its arguments as a JSON array text.
		assertEquals("mother", wn.exec("exWNGetData", "[\"SETTING_RLTN\"]"));
		// A missing key reads as "", not null.
		assertEquals("", wn.exWNGetData("NO_SUCH_KEY"));
		assertEquals(3020530, wn.exWNVersionCode());
		assertEquals("I received [hi]", wn.exWNTestReturnString("hi"));

		String uuid = wn.exWNGetDeviceUUID();
		// 36 characters is the textual UUID form: 32 hex digits and 4 hyphens.
		assertEquals(36, uuid.length());
		assertEquals(uuid, wn.exWNGetDeviceUUID());
		// The UUID is cached under CacheDeviceID in the default preferences.
		assertEquals(uuid, PreferenceManager.getDefaultSharedPreferences(act).getString("CacheDeviceID", null));
		ExtendWNInterface before = wn;
		controller.pause().stop().destroy();
		open();
		// After reopening, getInstance returns the new activity's bridge, and the UUID survives
		// through the cache.
		assertNotSame(before, ExtendWNInterface.getInstance());
		assertEquals(uuid, ExtendWNInterface.getInstance().exWNGetDeviceUUID());
	}

	@Test
	public void soundIdsAndAudioStatus() {
		StringBuilder ids = new StringBuilder();
		// Expected text for sound_01 to sound_10, each id followed by "|", so it ends with a bar.
		for (int i = 1; i <= 10; i++) ids.append(act.getResources().getIdentifier(String.format("sound_%02d", i), "raw", act.getPackageName())).append('|');
		assertEquals(ids.toString(), wn.exWnGetSoundIds());
		// The leading "|" lets a 0 in the first position be found too; getIdentifier gives 0 for a
		// missing resource, so all ten sounds must exist.
		assertFalse(("|" + ids).contains("|0|"));

		// Each ringer mode maps to a letter: normal N, vibrate V, silent S.
		AudioManager audio = act.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertEquals("N", wn.exWNAudioStatus());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertEquals("V", wn.exWNAudioStatus());
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertEquals("S", wn.exWNAudioStatus());
	}

	@Test
	public void playDefaultRingtone() {
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		Settings.System.putString(act.getContentResolver(), Settings.System.NOTIFICATION_SOUND, tone.toString());
		// The shadow player can prepare only data sources registered like this; 500 ms of media is
		// enough.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(act, tone), new ShadowMediaPlayer.MediaInfo(500, 0));

		// "default" plays the notification sound set in system settings.
		wn.exWNplayAudio("default");
		MediaPlayer first = ExtendWNInterface.mPlayer;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
		assertEquals(DataSource.toDataSource(act, tone), shadowOf(first).getDataSource());

		// An empty name also plays the default, and starting a new sound releases the player that
		// was running.
		wn.exWNplayAudio("");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer second = ExtendWNInterface.mPlayer;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());

		// Stopping releases the player and clears the static field.
		wn.exWNstopAudio("0");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
		assertNull(ExtendWNInterface.mPlayer);
	}

	@Test
	public void playSoundWhenPhoneIdle() {
		wn.exWNplayAudio("sound_03");
		ShadowSoundPool pool = shadowOf(ExtendWNInterface.soundPool);
		// The shadow pool reports a load only when told; the bridge plays the sound once it is
		// loaded.
		pool.notifyResourceLoaded(R.raw.sound_03, true);
		assertTrue(pool.wasResourcePlayed(R.raw.sound_03));
		// The id that is playing is kept in playSoundId, and the stop call below takes it.
		String playing = CommonLibUtil.getVariable("playSoundId");

		// A static flag: while the phone rings, a loaded sound must not play.
		Utility.PHONE_STATUS = TelephonyManager.CALL_STATE_RINGING;
		try {
			wn.exWNplayAudio("sound_05");
			// Read again because the play call may have replaced the pool.
			pool = shadowOf(ExtendWNInterface.soundPool);
			pool.notifyResourceLoaded(R.raw.sound_05, true);
			assertFalse(pool.wasResourcePlayed(R.raw.sound_05));
		} finally {
			// Restored in finally so later tests don't start with a ringing phone.
			Utility.PHONE_STATUS = TelephonyManager.CALL_STATE_IDLE;
		}
		wn.exWNstopAudio(playing);
		// Stopping with the playing id releases the pool and clears it.
		assertNull(ExtendWNInterface.soundPool);
	}

	@Test
	public void dirPathsAndAttachment() throws Exception {
		assertEquals(act.getCacheDir().getAbsolutePath(), wn.exWnGetDirPath("cache"));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), wn.exWnGetDirPath("download"));
		// Names other than cache and download give "".
		assertEquals("", wn.exWnGetDirPath("music"));

		File pdf = new File(act.getCacheDir(), "notice.pdf");
		Files.write(pdf.toPath(), "PDF".getBytes(StandardCharsets.UTF_8));
		// The file is offered through a chooser whose title is checked below.
		wn.exWnOpenAttachment(pdf.getPath(), "pdf");
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("열기", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The content URI comes from the provider with authority com.jt.alimee.provider, with the
		// cache folder mapped to "cache".
		assertEquals(Uri.parse("content://com.jt.alimee.provider/cache/notice.pdf"), view.getData());
		// The MIME type follows the extension, e.g. pdf gives application/pdf.
		assertEquals("application/pdf", view.getType());
		// Reading through the resolver proves that the URI leads back to the same file.
		try (InputStream in = act.getContentResolver().openInputStream(view.getData())) {
			assertEquals("PDF", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		File other = new File(act.getCacheDir(), "notice.xyz");
		Files.write(other.toPath(), new byte[1]);
		wn.exWnOpenAttachment(other.getPath(), "xyz");
		view = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/*", view.getType());

		// the shared folders are those of the provider's paths xml: Downloads, but not the app's files
		File txt = new File(wn.exWnGetDirPath("download"), "notice.txt");
		txt.getParentFile().mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(txt.getParentFile().getParentFile().toPath()); // as on a device, Downloads lies in it
		Files.write(txt.toPath(), "TXT".getBytes(StandardCharsets.UTF_8));
		wn.exWnOpenAttachment(txt.getPath(), "txt");
		view = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Downloads is shared under the "download" path name.
		assertEquals(Uri.parse("content://com.jt.alimee.provider/download/notice.txt"), view.getData());
		try (InputStream in = act.getContentResolver().openInputStream(view.getData())) {
			assertEquals("TXT", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		File own = new File(act.getFilesDir(), "notice.txt");
		Files.write(own.toPath(), new byte[1]);
		// FileProvider throws IllegalArgumentException for a path outside its configured folders,
		// and the bridge passes it on.
		assertThrows(IllegalArgumentException.class, () -> wn.exWnOpenAttachment(own.getPath(), "txt"));
	}

	@Test
	public void phonePermission() {
		// 1 while READ_PHONE_NUMBERS is not granted; after the grant it is 0.
		assertEquals(1, wn.exWNCheckPermissions());
		wn.exWNCheckPermission();
		ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
		// The request uses code 5, the code onRequestPermissionsResult is fed below.
		assertEquals(5, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_NUMBERS}, request.requestedPermissions);

		// the user answers the request: Android hands it to the activity, a grant reaches the page
		String before = page();
		act.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		// A denial sends the page nothing.
		assertEquals(before, page());
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
		// The grant counts only once the shadow application actually holds the permission.
		act.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("javascript:onRequestPermissionsResult();", page());

		// Clears the last URL so the next script can be told apart from the earlier one.
		web.loadUrl("about:blank");
		assertEquals(0, wn.exWNCheckPermissions());
		// With the permission already held, the page is answered at once and no request is made.
		wn.exWNCheckPermission();
		assertEquals("javascript:onRequestPermissionsResult();", page());
	}

	@Test
	public void pushTokenAndBadge() {
		// The push token is read from push storage under GCM_PSID.
		PushUtils.setStringToStorage("GCM_PSID", "psid-1", act);
		assertEquals("psid-1", wn.exWNGetPushToken());

		act.getSharedPreferences("com.jt.alimee_shared", 0).edit().putInt("badge_cnt", 3).commit();
		// Resets both badge counters and broadcasts the new count.
		wn.exWNBadgeInit();
		assertEquals(0, act.getSharedPreferences("com.jt.alimee_shared", 0).getInt("badge_cnt", -1));
		assertEquals("0", PushUtils.getStringFromStorage("BADGE_COUNT", act));
		Intent badge = null;
		for (Intent i : shadowOf(act.getApplication()).getBroadcastIntents())
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) badge = i;
		assertEquals(0, badge.getIntExtra("badge_count", -1));
	}

	/** Idles the main looper until the page got a script starting with prefix (the upload answers from loopj's thread). */
	private String awaitPage(String prefix) throws InterruptedException {
		// At most 100 rounds of 50 ms, about 5 s.
		for (int i = 0; i < 100; i++) {
			String url = page();
			if (url != null && url.startsWith(prefix)) return url;
			Thread.sleep(50);
		}
		// After the time runs out, the last URL is returned so the assertion shows what arrived.
		return page();
	}

	@Test
	public void upload() throws Exception {
		// A plain HTTP server on a free port, separate from TestServer's.
		MockWebServer server = new MockWebServer();
		server.start();
		try {
			byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
			// The image1 part takes its bytes from the variable with the same name, given as a
			// base64 data URL.
			CommonLibUtil.setVariable("image1", "data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP));
			String data = "{\"title\":\"hello\",\"image1\":\"photo\"}", url = server.url("/upload").toString();
			server.enqueue(new MockResponse().setBody("{\"resultcode\":0,\"resultmessage\":\"ok\"}"));
			wn.exWNUpload(data, url);
			RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
			// ISO_8859_1 maps every byte to one character, so the binary part compares exactly.
			String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
			assertEquals("POST", request.getMethod());
			assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
			assertTrue(body.contains("name=\"title\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nhello\r\n"));
			// The file name is built from the field name: image1 gives VOC_IMAGE_image1.jpg.
			assertTrue(body.contains("name=\"image1\"; filename=\"VOC_IMAGE_image1.jpg\"\r\nContent-Type: image/jpeg\r\n"
					+ "Content-Transfer-Encoding: binary\r\n\r\n" + new String(jpeg, StandardCharsets.ISO_8859_1) + "\r\n"));
			assertEquals("javascript:successCallBack({\"resultcode\":0,\"resultmessage\":\"ok\"});", awaitPage("javascript:successCallBack"));

			server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"resultmessage\":\"fail\"}"));
			wn.exWNUpload(data, url);
			// A 500 reply gives errorCallBack with the status and the body.
			assertEquals("javascript:errorCallBack(500, {\"resultmessage\":\"fail\"});", awaitPage("javascript:errorCallBack"));

			CommonLibUtil.setVariable("image1", "abcde");
			wn.exWNUpload(data, url);
			// Text that is not a data URL fails before anything is sent, so page() needs no wait
			// and the request count stays at 2.
			assertEquals("javascript:errorCallBack('-1', '파일 변환에 실패하였습니다.');", page());
			assertEquals(2, server.getRequestCount());

			// an error page that is no JSON still reaches errorCallBack
			CommonLibUtil.setVariable("image1", "data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP));
			server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"));
			wn.exWNUpload(data, url);
			// A body that is not JSON is passed on as null.
			assertEquals("javascript:errorCallBack(502, null);", awaitPage("javascript:errorCallBack(502"));
		} finally {
			server.shutdown();
		}
	}

	/** Runs the crop screen the bridge started and hands its result back through the host activity. */
	private void runCrop() {
		// The crop screen's start is recorded, not run, so it is taken from the shadow.
		ShadowActivity.IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
		// Only onCreate runs; the result the cropper has set by then is handed back.
		Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
		// Delivers that result to the host activity's onActivityResult, the way Android would.
		shadowOf(act).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	@Test
	public void mediaCrop() throws Exception {
		File src = new File(act.getFilesDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(src)) {
			// A 400 by 200 source image.
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		String request = "{\"source\":\"file://%s\",\"destination\":\"%s\",\"callback\":\"cropDone\",\"ratioX\":2,\"maxWidth\":100}";
		// The destination is relative to the files folder and contains a space and non-ASCII
		// characters.
		wn.exWNMediaCrop(String.format(request, src.getPath(), "crop/우리 반.jpg"));
		runCrop();
		String out = new File(act.getFilesDir(), "crop/우리 반.jpg").getPath();
		JSONObject answer = new JSONObject().put("status", "SUCCESS").put("path", out).put("alias", Uri.fromFile(new File(out)).toString()).put("source", out).put("fullpath", out);
		assertEquals("javascript:cropDone(" + answer + ");", evaluated());
		Bitmap cropped = BitmapFactory.decodeFile(out);
		// 400x200 is already 2:1; capping the width at 100 gives 100x50.
		assertEquals(100, cropped.getWidth());
		assertEquals(50, cropped.getHeight());

		// the crop fails: its destination folder is a plain file
		Files.write(new File(act.getFilesDir(), "blocked").toPath(), new byte[1]);
		wn.exWNMediaCrop(String.format(request, src.getPath(), "blocked/out.jpg"));
		runCrop();
		assertTrue(evaluated().matches("javascript:cropDone\\(\\{\"status\":\"FAIL\",\"message\":\".*out.jpg.*\"\\}\\);"));

		// A missing source fails before any crop screen is started.
		wn.exWNMediaCrop(String.format(request, src.getPath() + ".missing", "crop/out.jpg"));
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		assertEquals("javascript:cropDone({\"status\":\"FAIL\",\"message\":\"source file is empty\"});", evaluated());
	}

	@Test
	public void loginCompleteAndDataSaver() throws Exception {
		Field singleton = ToastMessage.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		// Resets the singleton so it is rebuilt with this test's application.
		singleton.set(null, null);
		ToastMessage.instance(act.getApplication());
		ConnectivityManager cm = act.getSystemService(ConnectivityManager.class);
		// A connected mobile network, so data saver applies.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED);
		String call = "{\"callback\":\"loginDone\",\"userToken\":\"user-1\"}";
		wn.exWNLoginComplete(call);
		// With data saver off, the page gets success and no dialog appears.
		assertEquals("javascript:loginDone({\"token\":\"success\"});", evaluated());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
		wn.exWNLoginComplete(call);
		// The dialog is shown from posted work, so the looper must run first.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog uses the app's AlertDialog style.
		assertEquals(R.style.AlertDialog, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
		assertEquals("이동", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(act).getNextStartedActivity();
		assertEquals(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, settings.getAction());
		// The positive button opens the data restriction settings for this package.
		assertEquals(Uri.parse("package:com.jt.alimee"), settings.getData());
	}
}
