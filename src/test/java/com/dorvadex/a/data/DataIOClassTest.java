/*
 * Runs DataIOClass against a MockWebServer that TestServer starts on loopback HTTPS. Each call
 * returns a string at once: "" when it was accepted, or a missing-field message when nothing was
 * sent. An accepted call answers later through a DataInterface callback on the main looper, and
 * run() drives that looper until the shared field got is set. The tests check the request path
 * under /api/25, the JSON body, the callback string, the 930 and 950 error codes, and that a
 * rejected call sends nothing.
 */
package com.dorvadex.a.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.jt.alimee.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** DataIOClass against the notice server (loopback HTTPS): requests, replies, error codes, field checks. */
@RunWith(RobolectricTestRunner.class)
public class DataIOClassTest {
	/**
	 * A new server per test, because TestServer always binds the same address and port.
	 */
	private MockWebServer server;
	/**
	 * Built on the Robolectric application, the same context the app would give it.
	 */
	private DataIOClass io;
	/** What the callback got: "200 success <body>" or "<code> <message>". */
	private String got;
	/**
	 * Every assertion reads got, so the string format matters: onComplete joins its first, second
	 * and fourth arguments and drops the third, e.g. 200, success and {"n":0} give "200 success
	 * {"n":0}".
	 */
	private final DataInterface cb = new DataInterface() {
		public void onComplete(String code, String msg, String body, JSONObject json) {
			got = code + " " + msg + " " + json;
		}
		public void onError(String code, String msg) {
			got = code + " " + msg;
		}
	};

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		io = new DataIOClass(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/** Runs the call, waits (bounded) for the AsyncTask's result on the main looper and returns it. */
	private String run(Function<DataInterface, String> call) throws Exception {
		// Cleared so that a value left by an earlier call cannot end the wait below.
		got = null;
		// Any return other than "" is a validation message, which means no request went out and no
		// callback will come.
		assertEquals("", call.apply(cb));
		// The reply is handled off the main thread, but its result is posted to the main looper,
		// which Robolectric runs only when idled; this polls every 10 ms for at most 5 s.
		for (long end = System.currentTimeMillis() + 5000; got == null && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		// Null when the 5 s run out, so the caller's assertEquals fails on null instead of
		// hanging.
		return got;
	}

	@Test
	public void eachCallPostsToItsPathAndReplyReachesOnComplete() throws Exception {
		// Each row holds the path after /api/25, the expected body in Gson's lenient syntax (null
		// means no body) and the call. Quoted values such as '0' and '01012345678' must arrive as
		// JSON strings, which also keeps the leading zero. dvcGbn and appGbn in the callSMSAuth
		// row are not arguments, so they are constants the body must carry. callLogin shares
		// login.ajax with callAuthLogin but sends only userToken.
		Object[][] calls = {
			{"/notification/regist_push_token.ajax", "{userToken:u,pshTkn:p}",
				(Function<DataInterface, String>) c -> io.callRegistTokenUpdate("u", "p", c)},
			{"/authenticate/login.ajax", "{userToken:u,appVsn:'3.5.9',appGbn:g}",
				(Function<DataInterface, String>) c -> io.callAuthLogin("u", "3.5.9", "g", c)},
			{"/authenticate/require_auth_sms.ajax", "{phn:'01012345678'}",
				(Function<DataInterface, String>) c -> io.callAuthPhone("01012345678", c)},
			{"/authenticate/submit_auth_code.ajax", "{authcode:'1234',pshTkn:p,dvcGbn:android,dvcId:d,dvcMdl:m,"
				+ "appGbn:IALIMEE26,appVsn:v,osVsn:o,phn:'010',rltn:'엄마',overwrite:Y}",
				(Function<DataInterface, String>) c -> io.callSMSAuth("1234", "p", "d", "m", "v", "o", "010", "엄마", "Y", c)},
			{"/notice/list_notice.ajax", "{userToken:u,offset:'0',inq_yyyy:'2024',inq_mm:'03'}",
				(Function<DataInterface, String>) c -> io.callNoticeList("u", "0", "2024", "03", c)},
			{"/notice/get_notice.ajax", "{userToken:u,noticeno:'7'}",
				(Function<DataInterface, String>) c -> io.callNoticeInfo("u", "7", c)},
			{"/notification/list_notification.ajax", "{userToken:u,offset:'10',inq_yyyy:'2023',inq_mm:'12'}",
				(Function<DataInterface, String>) c -> io.callNotificationList("u", "10", "2023", "12", c)},
			{"/notice/delete_notice.ajax", "{userToken:u,noticeno:'8'}",
				(Function<DataInterface, String>) c -> io.delNoticeInfo("u", "8", c)},
			{"/notification/notify_received_notice.do?pshKey=a+b%26c&recvDate=20240301120000", null,
				(Function<DataInterface, String>) c -> io.notifyReceivedNotice("a b&c", "20240301120000", c)},
			{"/voc/get_voc_children.ajax", "{userToken:u}",
				(Function<DataInterface, String>) c -> io.getVocChildrenList("u", c)},
			{"/voc/write_voc.ajax", "{userToken:u,cmplnGbnCd:'01',child:k,cmplnCntnt:'내용',rltn:r,bank:b,accNo:'123',accNm:n}",
				(Function<DataInterface, String>) c -> io.writeVocInfo("u", "01", "k", "내용", "r", "b", "123", "n", c)},
			{"/settings/list_alarm_receiver.ajax", "{userToken:u}",
				(Function<DataInterface, String>) c -> io.callAlarmReceiverList("u", c)},
			{"/settings/add_alarm_receiver.ajax", "{userToken:u,child:k,phn:'011',rltn:r}",
				(Function<DataInterface, String>) c -> io.addAlarmReceiverInfo("u", "k", "011", "r", c)},
			{"/settings/put_alarm_receiver.ajax", "{userToken:u,child:k,phn:'011',newPhn:'012',newRltn:s}",
				(Function<DataInterface, String>) c -> io.putAlarmReceiverInfo("u", "k", "011", "012", "s", c)},
			{"/settings/del_alarm_receiver.ajax", "{userToken:u,child:k,phn:'011'}",
				(Function<DataInterface, String>) c -> io.delAlarmReceiverInfo("u", "k", "011", c)},
			{"/settings/put_settings.ajax", "{phn:'013',rltn:r,userToken:u}",
				(Function<DataInterface, String>) c -> io.putSettings("013", "r", "u", c)},
			{"/authenticate/login.ajax", "{userToken:t}",
				(Function<DataInterface, String>) c -> io.callLogin("t", c)},
		};
		// Numbers the replies so that each one differs, which proves a callback received its own
		// call's reply and not an earlier one.
		int n = 0;
		for (Object[] call : calls) {
			// For example, the third row (callAuthPhone) is answered with {"n":2}.
			String path = (String) call[0], reply = "{\"n\":" + n++ + "}";
			// Enqueued before the call, so the server has its reply ready when the request
			// arrives.
			server.enqueue(new MockResponse().setBody(reply));
			@SuppressWarnings("unchecked")
			String result = run((Function<DataInterface, String>) call[2]);
			// Waits at most 1 s; if no request came, req is null and the next line fails the test.
			RecordedRequest req = server.takeRequest(1, TimeUnit.SECONDS);
			// The query row also checks encoding: the key "a b&c" must appear as a+b%26c.
			assertEquals("/api/25" + path, req.getPath());
			// Only the notify row has no body, because its parameters travel in the query string.
			if (call[1] == null) {
				assertEquals(0, req.getBodySize());
			} else {
				// The path is passed as the assertion message so a failure names its row.
				assertEquals(path, "application/json", req.getHeader("Content-type"));
				// Compares parsed trees, so key order and spacing don't matter; a string "0" still
				// differs from the number 0.
				assertEquals(path, JsonParser.parseString((String) call[1]), JsonParser.parseString(req.getBody().readUtf8()));
			}
			// The JSONObject given to onComplete prints back as the exact reply text.
			assertEquals("200 success " + reply, result);
		}
	}

	@Test
	public void twoRequestsInFlightEachAnswerTheirOwnCallback() throws Exception {
		// The server hands out queued replies in the order requests reach it: the notice list gets
		// n=1 and the notice info gets n=2.
		server.enqueue(new MockResponse().setBody("{\"n\":1}"));
		server.enqueue(new MockResponse().setBody("{\"n\":2}"));
		// An array so the anonymous callback can write to it from inside.
		String[] first = {null};
		// Started without waiting, so it is still in flight when the second call is made.
		io.callNoticeList("u", "0", "2024", "03", new DataInterface() {
			public void onComplete(String method, String code, String msg, JSONObject json) {
				first[0] = method + " " + json;
			}
			public void onError(String code, String msg) {
				first[0] = code;
			}
		});
		// Idling inside run() also delivers the first callback, because both are posted to the
		// same main looper.
		assertEquals("200 success {\"n\":2}", run(c -> io.callNoticeInfo("u", "7", c)));
		// The first argument prints as 200, which shows it is the status code; the callback also
		// got n=1, not the later reply.
		assertEquals("200 {\"n\":1}", first[0]);
	}

	@Test
	public void emptyReplyOrNoConnectionGives930AndNonJsonGives950() throws Exception {
		// An empty body is reported as 930 with the message checked here.
		server.enqueue(new MockResponse().setBody(""));
		assertEquals("930 결과 값이 없습니다.", run(c -> io.callLogin("t", c)));
		server.enqueue(new MockResponse().setBody("<html>busy</html>"));
		// Only the code is compared; the text after it is not fixed by this test.
		assertEquals("950", run(c -> io.callLogin("t", c)).substring(0, 3));
		// With the server gone the connection fails, and that is also reported as 930, the same as
		// an empty reply.
		server.shutdown();
		assertEquals("930 결과 값이 없습니다.", run(c -> io.callLogin("t", c)));
	}

	@Test
	public void missingFieldReturnsItsMessageAndSendsNothing() throws Exception {
		// Set here because this test calls the methods directly instead of through run().
		got = null;
		// An empty token is rejected the same way a null one is.
		assertEquals("필수값이 없습니다. error:사용자 토큰", io.callLogin("", cb));
		// A null callback is rejected too, with its own field label.
		assertEquals("필수값이 없습니다. error:데이터 출력 포맷", io.callLogin("t", null));
		// The first and the last required field of callSMSAuth are each checked.
		assertEquals("필수값이 없습니다. error:인증코드값", io.callSMSAuth(null, "p", "d", "m", "v", "o", "010", "r", "Y", cb));
		assertEquals("필수값이 없습니다. error:overwrite", io.callSMSAuth("1", "p", "d", "m", "v", "o", "010", "r", "", cb));
		assertEquals("필수값이 없습니다. error:조회월", io.callNoticeList("u", "0", "2024", null, cb));
		assertEquals("필수값이 없습니다. error:수신일자", io.notifyReceivedNotice("k", "", cb));
		// The message names the empty content field, not the three trailing nulls.
		assertEquals("필수값이 없습니다. error:민원 내용", io.writeVocInfo("u", "01", "k", "", "r", null, null, null, cb));
		assertEquals("필수값이 없습니다. error:수정 후 전화번호", io.putAlarmReceiverInfo("u", "k", "011", null, "s", cb));
		assertEquals("필수값이 없습니다. error:사용자 정보 토큰", io.putSettings("013", "r", "", cb));
		// Gives any request or callback that had been started time to appear before the two checks
		// below.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.getRequestCount());
		assertNull(got);
	}
}
