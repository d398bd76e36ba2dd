/*
 * Starts the app the way the launcher does: Startup is built from the package's launch intent, the
 * activity it starts is followed into BaseActivity, and the web screen must carry the
 * ExtendWNInterface bridge. StartTest reuses launch().
 */
package com.jt.alimee;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jt.alimee.implementation.ExtendWNInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import m.client.android.library.core.view.MainActivity;

/** The app starts as Android starts it and shows its web screen; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Opens Startup from the launcher intent and follows the screen it opens. */
	static BaseActivity launch() {
		// Resolved through the package manager, so this depends on the launcher entry in the
		// manifest.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity startup = Robolectric.buildActivity(Startup.class, launcher).setup().get();
		// Robolectric records started activities instead of opening them, so the next screen is
		// built by hand from the recorded intent.
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertNotNull("Startup opened no screen", next);
		BaseActivity web = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
		// Runs the work the new screen posted, such as its first page load.
		ShadowLooper.idleMainLooper();
		return web;
	}

	@Test
	public void startShowsWebScreenWithBridge() {
		// Robolectric instantiates the Application class named in the manifest.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		MainActivity web = launch();
		assertTrue(web.getCurrentMPWebView().getInterfaceJavascript() instanceof ExtendWNInterface);
		// Prints what was reached for someone running the start command; it asserts nothing.
		System.out.println("On screen: " + web.getClass().getName() + " \"" + web.getTitle() + "\""
				+ ", page " + shadowOf(web.getCurrentMPWebView()).getLastLoadedUrl()
				+ ", bridge " + web.getCurrentMPWebView().getInterfaceJavascript().getClass().getSimpleName());
	}
}
