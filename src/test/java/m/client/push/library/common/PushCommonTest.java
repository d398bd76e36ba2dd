/*
 * Tests CheckUpPushAgent and Logger under Robolectric. For CheckUpPushAgent it checks that only a
 * user-installed agent package counts and that the agent APK is copied from assets and the
 * installer opened. For Logger it checks filtering by PushLog's level and the debug build, and
 * writing to the file log. PushLog.setLevel and PushLog.useFileLog are static, so setUp saves them
 * and tearDown restores them; setUp also calls PushFileLog.init with the application. install()
 * fakes packages in Robolectric's package manager, and fileLog() reads the log file back from the
 * app's files directory.
 */
package m.client.push.library.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import m.client.push.library.BuildConfig;

/** The UPNS library's common part: CheckUpPushAgent and Logger (with PushLog's level and file log). */
@RunWith(RobolectricTestRunner.class)
public class PushCommonTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Values of PushLog's static fields saved before each test, so tests can change them freely.
	 */
	private int level;
	private boolean fileLog;

	@Before
	public void setUp() {
		level = PushLog.setLevel;
		fileLog = PushLog.useFileLog;
		PushFileLog.init(app);
	}

	@After
	public void tearDown() {
		PushLog.setLevel = level;
		PushLog.useFileLog = fileLog;
	}

	private String fileLog() throws Exception {
		File f = new File(app.getFilesDir(), PushFileLog.FILE_NAME);
		// Gives an empty string when no log file exists, so contains checks come out false instead
		// of throwing.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	private boolean logcatHas(String text) {
		// Searches every logcat entry ShadowLog recorded, matching by substring.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.contains(text))
				return true;
		return false;
	}

	/**
	 * With flags 0 the package counts as user-installed; FLAG_SYSTEM marks it as a system app.
	 */
	private void install(String pkg, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void isInstalledPushAgentCountsOnlyUserInstalledPackages() {
		CheckUpPushAgent agent = new CheckUpPushAgent(app);
		install("com.upns.agent", 0);
		install("com.upns.sysagent", ApplicationInfo.FLAG_SYSTEM);
		assertTrue(agent.isInstalledPushAgent("com.upns.agent"));
		assertFalse(agent.isInstalledPushAgent("com.upns.sysagent"));
		assertFalse(agent.isInstalledPushAgent("com.upns.other"));
	}

	@Test
	public void installCopiesAssetAndOpensInstallerOnlyWhenAgentMissing() throws Exception {
		PushLog.setLevel = PushLog.DEBUG;
		PushLog.useFileLog = true;
		// Starting the installer from the Application instead would need FLAG_ACTIVITY_NEW_TASK.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get(); // installer opens without NEW_TASK
		CheckUpPushAgent agent = new CheckUpPushAgent(screen);
		String apk = "push_config.properties"; // any top-level asset stands for the agent APK
		File copy = new File(app.getFilesDir(), apk);

		// With the agent already installed, neither the copy nor the installer may happen.
		install("com.upns.agent", 0);
		agent.installPushAgentIfNecessary("com.upns.agent", apk);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(copy.exists());

		// targetSdk 34: the platform refuses MODE_WORLD_READABLE, so it only logs
		agent.installPushAgentIfNecessary("com.upns.other", apk);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(fileLog().contains("Not Exist."));

		// an app targeting API 23 may still write world-readable files: copy + installer
		app.getApplicationInfo().targetSdkVersion = 23;
		agent.installPushAgentIfNecessary("com.upns.other", apk);
		byte[] asset;
		// The copy is compared byte for byte with the asset read straight from the assets.
		try (InputStream in = app.getAssets().open(apk)) {
			asset = in.readAllBytes();
		}
		assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
		Intent installer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer points at the copied file itself, not at the asset.
		assertEquals(copy.getAbsolutePath(), installer.getData().getPath());

		// missing asset: only logs
		new File(app.getFilesDir(), PushFileLog.FILE_NAME).delete();
		// An asset name that is not in the assets, so opening it fails.
		agent.installPushAgentIfNecessary("com.upns.other", "upns_agent.apk");
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(fileLog().contains("Not Exist."));
	}

	@Test
	public void loggerLogsByLevelAndDebugFlagAndWritesFileLog() throws Exception {
		PushLog.useFileLog = true;
		// At WARN, d falls below the threshold while w and e meet it, which the file log checks
		// below confirm.
		PushLog.setLevel = PushLog.WARN;
		Logger.d("debug-line");
		Logger.w("warn-line");
		Logger.e("error-line");
		Logger.print("print-line");
		assertFalse(fileLog().contains("debug-line"));
		assertTrue(fileLog().contains("warn-line"));
		assertTrue(fileLog().contains("error-line"));
		// level calls reach logcat only in a debug build; print only asks for a level other than NONE
		assertEquals(BuildConfig.DEBUG, logcatHas("warn-line"));
		// The debug line is below the level, so it is absent even in a debug build.
		assertFalse(logcatHas("debug-line"));
		assertTrue(logcatHas("print-line"));

		// NONE must silence both a level call and print with an explicit level.
		PushLog.setLevel = PushLog.NONE;
		Logger.e("none-error");
		Logger.print(Log.ERROR, "tag", "none-print");
		PushLog.setLevel = PushLog.VERBOSE;
		PushLog.useFileLog = false;
		Logger.v("nofile-line");
		// The prefix covers both none-error and none-print.
		assertFalse(logcatHas("none-"));
		assertFalse(fileLog().contains("none-"));
		assertFalse(fileLog().contains("nofile-line"));
		// With the file log off, VERBOSE still lets v reach logcat, but only in a debug build.
		assertEquals(BuildConfig.DEBUG, logcatHas("nofile-line"));
	}
}
