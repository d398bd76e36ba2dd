package com.jt.alimee.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.jt.alimee.BaseActivity;
import com.jt.alimee.TestServer;

import java.util.ArrayDeque;

import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.networks.http.AsyncHttpNetwork;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's requests through the host's network managers, to the server of the app's server settings. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
	/**
	 * The text the host shows on a connection failure; it appears both in errorCallBack and in the
	 * toast.
	 */
	private static final String CONN_ERR = "네트워크 연결에 실패했습니다.";
	private MockWebServer server;
	private ActivityController<BaseActivity> controller;
	private BaseActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// The activity is driven through setup() so its web view exists before any request is
		// sent.
		controller = Robolectric.buildActivity(BaseActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		controller.pause().stop().destroy();
	}

	/** Sends as the host does, with callback "cb". */
	private void send(AsyncHttpNetwork manager, String trCode, String data, NetReqOptions options) {
		// The last loaded URL is reset to a non-script one, so page() cannot mistake the previous
		// call's answer for this one.
		activity.getWebView().loadUrl("about:blank");
		manager.requestData(trCode, new DataHandler(data), "cb", activity, options);
	}

	/** The script the page gets. */
	private String page() throws Exception {
		// The answer comes asynchronously. The main looper is idled every 20 ms, for up to 10 s,
		// until the web view has loaded a javascript: URL.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			String url = shadowOf(activity.getWebView()).getLastLoadedUrl();
			if (url.startsWith("javascript:")) return url;
		}
		throw new AssertionError("the page got nothing");
	}

	private String call(AsyncHttpNetwork manager, String trCode, String data, NetReqOptions options) throws Exception {
		send(manager, trCode, data, options);
		return page();
	}

	@Test
	public void defaultManagerSendsAndPageGetsAnswer() throws Exception {
		// The default manager reads the outcome from the status_code header, not the HTTP status.
		// The body reaches the callback unchanged.
		server.enqueue(new MockResponse().setHeader("status_code", "200").setBody("{\"result\":\"ok\",\"n\":1}"));
		assertEquals("javascript:cb({\"result\":\"ok\",\"n\":1});",
				call(new HttpDefaultNetworkManager(), "TR01", "{\"id\":\"kim\"}", new NetReqOptions()));
		RecordedRequest r = server.takeRequest();
		assertEquals("POST /", r.getMethod() + " " + r.getPath());
		// The transaction code travels in user_com_code. With default options user_data_enc is "n"
		// and service_code is empty.
		assertEquals("TR01", r.getHeader("user_com_code"));
		assertEquals("json", r.getHeader("user_data_type"));
		assertEquals("n", r.getHeader("user_data_enc"));
		assertEquals("", r.getHeader("service_code"));
		assertEquals("{\"id\":\"kim\"}", r.getBody().readUtf8());
	}

	@Test
	public void defaultManagerErrors() throws Exception {
		// status_code 404 (array body, dummy and encrypt flags): the connection-error toast and errorCallBack
		NetReqOptions o = new NetReqOptions();
		// With both flags set, user_data_enc becomes "y" and service_code "dummy", while the body
		// is still sent as given.
		o.dummy = o.encrypt = true;
		server.enqueue(new MockResponse().setHeader("status_code", "404").setBody("{}"));
		assertEquals("javascript:errorCallBack(\"404\", \"" + CONN_ERR + "\");",
				call(new HttpDefaultNetworkManager(), "TR02", "[1,2]", o));
		assertEquals(CONN_ERR, ShadowToast.getTextOfLatestToast());
		RecordedRequest r = server.takeRequest();
		assertEquals("y", r.getHeader("user_data_enc"));
		assertEquals("dummy", r.getHeader("service_code"));
		assertEquals("[1,2]", r.getBody().readUtf8());

		// another status_code: the body's resultmessage, no toast
		server.enqueue(new MockResponse().setHeader("status_code", "500").setBody("{\"resultmessage\":\"busy\"}"));
		assertEquals("javascript:errorCallBack(\"500\", \"busy\");",
				call(new HttpDefaultNetworkManager(), "TR02", "{}", null));
		// The count is still 1: only the 404 above showed a toast.
		assertEquals(1, ShadowToast.shownToastCount());

		// server unreachable: 9996 with the host's connection-error text
		server.shutdown();
		// The server is shut down, so the connection fails; this shows the second toast.
		assertEquals("javascript:errorCallBack(\"9996\", \"" + CONN_ERR + "\");",
				call(new HttpDefaultNetworkManager(), "TR02", "{}", null));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void defaultManagerUnreadableAnswerGoesToCaller() throws Exception {
		// another screen on top: no status_code, then a body that is no JSON object, each 9997 to the asking page
		ActivityController<BaseActivity> top = Robolectric.buildActivity(BaseActivity.class).setup();
		String err = "javascript:errorCallBack(\"9997\", \"" + CONN_ERR + "\");";
		server.enqueue(new MockResponse().setBody("{}"));
		assertEquals(err, call(new HttpDefaultNetworkManager(), "TR04", "{}", null));
		server.enqueue(new MockResponse().setHeader("status_code", "200").setBody("<html>busy</html>"));
		assertEquals(err, call(new HttpDefaultNetworkManager(), "TR04", "{}", null));
		// Only controller is destroyed in tearDown, so the second screen is torn down here.
		top.pause().stop().destroy();
	}

	@Test
	public void defaultManagerIndicator() throws Exception {
		NetReqOptions o = new NetReqOptions();
		o.indicator = true;
		server.enqueue(new MockResponse().setHeader("status_code", "200").setBody("{}"));
		send(new HttpDefaultNetworkManager(), "TR03", "{}", o);
		// The dialog is checked right after send, before any looper idle, so it must already be
		// showing; page() then lets the answer dismiss it.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ProgressDialog && d.isShowing());
		assertEquals("javascript:cb({});", page());
		assertFalse(d.isShowing());
	}

	/** A server answering the head it got (screen_id echoed) with the queued result head and body. */
	private final ArrayDeque<String> replies = new ArrayDeque<>();

	private void resServer() {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				try {
					// The body is cloned because reading consumes it, and the test reads it again
					// through takeRequest.
					JSONObject head = new JSONObject(request.getBody().clone().readUtf8()).getJSONObject("head");
					// One queued reply is used per request, in order.
					JSONObject reply = new JSONObject(replies.poll());
					reply.getJSONObject("head").put("screen_id", head.getString("screen_id"));
					return new MockResponse().setHeader("user_com_code", request.getHeader("user_com_code")).setBody(reply.toString());
				} catch (Exception e) {
					// Any failure here, such as a body without head or an empty queue, answers 400
					// instead of throwing on the server thread.
					return new MockResponse().setResponseCode(400);
				}
			}
		});
	}

	@Test
	public void resManagerSendsAndPageGetsBody() throws Exception {
		// The res manager unwraps the reply: only body reaches the callback, and the outcome comes
		// from head.result_code.
		resServer();
		replies.add("{\"head\":{\"result_code\":\"200\"},\"body\":{\"name\":\"kim\"}}");
		assertEquals("javascript:cb({\"name\":\"kim\"});",
				call(new HttpDefaultResNetworkManager(), "TR11", "{\"id\":\"kim\"}", new NetReqOptions()));
		RecordedRequest r = server.takeRequest();
		assertEquals("TR11", r.getHeader("user_com_code"));
		assertEquals("json", r.getHeader("user_data_type"));
		assertEquals("n", r.getHeader("user_data_enc"));
		JSONObject sent = new JSONObject(r.getBody().readUtf8());
		// The request wraps the page's data as body, next to a head that carries appid.
		assertEquals("{\"id\":\"kim\"}", sent.getJSONObject("body").toString());
		assertEquals("com.jt.alimee", sent.getJSONObject("head").getString("appid"));
	}

	@Test
	public void resManagerResults() throws Exception {
		resServer();
		HttpDefaultResNetworkManager m = new HttpDefaultResNetworkManager();
		// an array body
		replies.add("{\"head\":{\"result_code\":\"200\"},\"body\":[1,2]}");
		assertEquals("javascript:cb([1,2]);", call(m, "TR12", "[3]", null));
		assertEquals("[3]", new JSONObject(server.takeRequest().getBody().readUtf8()).getJSONArray("body").toString());
		// another code with its message
		replies.add("{\"head\":{\"result_code\":\"500\",\"result_msg\":\"busy\"},\"body\":{}}");
		assertEquals("javascript:errorCallBack(\"500\", \"busy\");", call(m, "TR12", "{}", null));
		// A code other than 9996 or 9997 shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());
		// 9997 / 9996 without a message: the connection-error text and toast
		replies.add("{\"head\":{\"result_code\":\"9997\"},\"body\":{}}");
		assertEquals("javascript:errorCallBack(\"9997\", \"" + CONN_ERR + "\");", call(m, "TR12", "{}", null));
		replies.add("{\"head\":{\"result_code\":\"9996\",\"result_msg\":\"\"},\"body\":{}}");
		assertEquals("javascript:errorCallBack(\"9996\", \"" + CONN_ERR + "\");", call(m, "TR12", "{}", null));
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(CONN_ERR, ShadowToast.getTextOfLatestToast());
		// a head without body, and a code that is no number (9997 with its message)
		replies.add("{\"head\":{\"result_code\":\"500\",\"result_msg\":\"busy\"}}");
		assertEquals("javascript:errorCallBack(\"500\", \"busy\");", call(m, "TR12", "{}", null));
		// A non-numeric result_code is reported as 9997, but its own message is kept.
		replies.add("{\"head\":{\"result_code\":\"E1\",\"result_msg\":\"busy\"},\"body\":{}}");
		assertEquals("javascript:errorCallBack(\"9997\", \"busy\");", call(m, "TR12", "{}", null));
	}
}
