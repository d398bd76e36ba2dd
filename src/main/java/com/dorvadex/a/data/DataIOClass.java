/*
 * Sends requests to a JSON web API on background threads and hands each reply to a caller-supplied
 * DataInterface callback. Each public method checks its required strings in parameter order and
 * returns a message naming the first blank one, in which case nothing is sent. Otherwise it stores
 * the callback in mDataInterface, builds a private AsyncTask subclass, copies its arguments into
 * the task's fields and executes it, returning an empty string. Each task captures that callback
 * when it is constructed, builds a UTF-8 JSON body and POSTs it to DOMAIN_API plus an endpoint
 * path on a worker thread, then keeps the reply text or an error code in its fields. One task
 * instead sends a GET with a query string. Its onPostExecute then runs on the main thread and
 * either parses the reply and calls onComplete, or calls onError with a numeric code string.
 */
package com.dorvadex.a.data;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvadex.a.utility.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

/**
 * https 요청을 위한 HttpsURLConnection 사용시 keystore 관련 로직은 별도 처리하지 않는다.
 */
public class DataIOClass {

	/**
	 * Delegates every check to the platform default verifier, fetched anew on each call. It
	 * therefore accepts exactly what the default accepts at that moment, including after a later
	 * HttpsURLConnection.setDefaultHostnameVerifier call, and holds no state of its own.
	 */
	final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {  
	    public boolean verify(String hostname, SSLSession session) {  
	        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);  
	    }  
	};  
	
	/**
	 * Builds a TLS SSLContext with the platform default key material, default trust material and a
	 * new SecureRandom, then installs its socket factory as the process-wide default. Any failure
	 * while getting or initialising the context is printed and swallowed. The previous default
	 * factory then stays in place, and the caller gets no signal that the call failed.
	 */
	private void installDefaultTlsContext(){
        try {  
            SSLContext sc = SSLContext.getInstance("TLS"); 
            // null trust managers: the platform's default certificate validation applies
            sc.init(null, null, new SecureRandom());  
            // The setter is static, so every HttpsURLConnection created afterwards anywhere in the
            // process uses this factory, including the tasks below because DOMAIN_API uses https.
            // Connections that were already opened keep the factory they had.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory()); 
        } catch (Exception e) {  
            e.printStackTrace();  
        }
    }
	
	
	private Utility util = null;
	private Context mContext = null;
	/**
	 * Base URL for every task: each appends its own endpoint path, and the receipt task also
	 * appends a query string. Because the scheme is https, openConnection returns an
	 * HttpsURLConnection, which the tasks use through its HttpURLConnection supertype.
	 */
	private String DOMAIN_API = "https://api.notice-service.example/api/25";
	
	/**
	 * The callback of the latest call. Each call* method sets it before creating its task, and
	 * each task copies it into its own field when created, so a task still running reports to the
	 * callback it was started with, not to the one of a later call.
	 */
	private DataInterface mDataInterface = null;
	
	/**
	 * Only stores the context and the Utility instance; no network work happens until one of the
	 * request methods runs.
	 */
	public DataIOClass(Context context){
		this.util = Utility.getInstance(context);
		this.mContext = context;
	}
	
	/**
	 * Registers a push token for a user. Like every request method here, it returns a message
	 * naming the first null or blank argument, checked in parameter order with the callback last;
	 * in that case it starts nothing and never calls the callback. An empty return means a task
	 * was started and its outcome will arrive later through the callback. Example: userToken "abc"
	 * with pshTkn "" returns the pshToken message.
	 */
	public String callRegistTokenUpdate(String userToken, String pshTkn, DataInterface callback){
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:userToken";
		}
		if(pshTkn==null || pshTkn.equals("")){
			return "필수값이 없습니다. error:pshToken";
		}		
		// Checked last, so with both a blank token and a null callback the token message is
		// returned. This check also means a started task always holds a non-null callback.
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		// Must happen before the task is constructed, because the task's field initializer reads
		// this field at construction. If these lines were swapped, the task would get the previous
		// call's callback, or null on the first call.
		this.mDataInterface = callback;
		
		// A new task object is needed per call, because an AsyncTask instance can be executed only
		// once.
		RegistTokenUpdateClass rtuc = new RegistTokenUpdateClass();
		rtuc.userToken = userToken;
		rtuc.pshToken = pshTkn;
		// AsyncTask.execute has to be called on the main thread, so this method does too. No
		// parameters are passed, because the task reads its own fields.
		rtuc.execute();
		
		// An empty string only means the request was queued; network and server failures are
		// reported later through the callback, not through this return value.
		return "";
	}
	
	/**
	 * Sends the login request with the app version and app kind, to the same endpoint callLogin
	 * uses; callLogin sends the token alone. Example: ("t", "1.0", "", cb) returns the appGbn
	 * message and sends nothing.
	 */
	public String callAuthLogin(String userToken, String appVsn, String appGbn, DataInterface callback){
		/*
		 * [param]
		 * userToken
		 * appVsn
		 * api: /api/25/authenticate/login.ajax
		 * method: post
		 * 
		 * */
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:userToken";
		}
		if(appVsn==null || appVsn.equals("")){
			return "필수값이 없습니다. error:appVsn";
		}
		if(appGbn==null || appGbn.equals("")){
			return "필수값이 없습니다. error:appGbn";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		// Overwrites the callback of any earlier call on this object; tasks already running keep
		// the callback they captured.
		this.mDataInterface = callback;
		
		AuthLoginClass alc = new AuthLoginClass();
		alc.userToken = userToken;
		alc.appVsn = appVsn;
		alc.appGbn = appGbn;
		alc.execute();
		
		return "";
	}
	
	/**
	 * Asks the server to send an SMS code to the given number. The number is only checked for
	 * being non-empty, and its format goes to the server as given.
	 */
	public String callAuthPhone(String phonenum, DataInterface callback){
		/*
		 * [param]
		 * phn
		 * api: /api/25/authenticate/require_auth_sms.ajax
		 * method: post
		 * 
		 * */
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(phonenum==null || phonenum.equals("")){
			return "필수값이 없습니다. error:전화번호";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		// Set after every check has passed, so a rejected call leaves the previous callback in
		// place.
		this.mDataInterface = callback;
		
		AuthPhoneClass apc = new AuthPhoneClass();
		apc.phonenum = phonenum;
		apc.execute();
		
		return "";
	}
	
	/**
	 * Uses the same endpoint as callAuthLogin, but the body carries only userToken.
	 */
	public String callLogin(String userToken, DataInterface callback){
		/*
		 * [param]
		 * userToken
		 * api: /api/25/authenticate/login.ajax
		 * method: post
		 * 
		 * */
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:사용자 토큰";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		this.mDataInterface = callback;
		
		UserLoginClass ulc = new UserLoginClass();
		ulc.userToken = userToken;
		ulc.execute();
		
		return "";
	}
	
	/**
	 * Submits an SMS code together with device and app details, and the task adds two fixed values
	 * that are not parameters. All nine strings and the callback are required and are checked in
	 * parameter order, so when authCode and phn are both blank only the auth code message is
	 * returned.
	 */
	public String callSMSAuth(String authCode, String pshTkn, 
							   String dvcId, String dvcMdl, String appVsn, String osVsn, 
							   String phn, String rltn, String overwrite, DataInterface callback
							 ){
		
		/*
		 * [param]
		 * authcode : 인증코드
		 * pshTkn : 푸시토큰 문자열
		 * 
		 * dvcId	 : 디바이스 아이디(uniqueID)
		 * dvcMdl  : 디바이스 모델 
		 * appVsn   : 앱 버전
		 * osVsn	 : OS 버전
		 * 
		 * phn : 사용자전화번호
		 * rltn : 학생과의 관계
		 * overwrite : OVER WRITE 여부
		 * 
		 * api: /api/25/authenticate/submit_auth_code.ajax
		 * method: post
		 * 
		 * */
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(authCode==null || authCode.equals("")){
			return "필수값이 없습니다. error:인증코드값";
		}
		if(pshTkn==null || pshTkn.equals("")){
			return "필수값이 없습니다. error:푸시 토큰 문자열";
		}
		if(dvcId==null || dvcId.equals("")){
			return "필수값이 없습니다. error:디바이스 아이디";
		}
		if(dvcMdl==null || dvcMdl.equals("")){
			return "필수값이 없습니다. error:단말기 제조사 고유 모델번호";
		}
		if(appVsn==null || appVsn.equals("")){
			return "필수값이 없습니다. error:앱 버전";
		}
		if(osVsn==null || osVsn.equals("")){
			return "필수값이 없습니다. error:OS 버전";
		}
		if(phn==null || phn.equals("")){
			return "필수값이 없습니다. error:사용자 전화번호";
		}
		if(rltn==null || rltn.equals("")){
			return "필수값이 없습니다. error:학생과의 관계 문자열";
		}
		// overwrite is sent as text; any non-empty string passes this check unchanged.
		if(overwrite==null || overwrite.equals("")){
			return "필수값이 없습니다. error:overwrite";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		this.mDataInterface = callback;
		
		// Every argument is copied to the task before execute, because the task reads these fields
		// on the worker thread and nothing sets them afterwards.
		SMSSubmitClass smssc = new SMSSubmitClass();
		smssc.authCode = authCode;
		smssc.pshTkn = pshTkn;
		smssc.dvcId = dvcId;
		smssc.dvcMdl = dvcMdl;
		smssc.appVsn = appVsn;
		smssc.osVsn = osVsn;
		smssc.phn = phn;
		smssc.rltn = rltn;
		smssc.overwrite = overwrite;
		smssc.execute();
		
		return "";
	}
	
	/**
	 * Requests a page of notices for a year and month. offset, inq_yyyy and inq_mm are only
	 * checked for emptiness and are never parsed, so "0" and "x" both pass and reach the server as
	 * text.
	 */
	public String callNoticeList(String userToken, String offset, String inq_yyyy, String inq_mm, DataInterface callback){
		
		/*
		 * [param]
		 * userToken : 사용자 토큰
		 * offset : 시작 번호
		 * inq_yyyy : 조회년도
		 * inq_mm : 조회월
		 * 
		 * api: /api/25/notice/list_notice.ajax
		 * method: post
		 * */
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:USER TOKEN";
		}
		if(offset==null || offset.equals("")){
			return "필수값이 없습니다. error:시작 번호";
		}
		if(inq_yyyy==null || inq_yyyy.equals("")){
			return "필수값이 없습니다. error:조회년도";
		}
		if(inq_mm==null || inq_mm.equals("")){
			return "필수값이 없습니다. error:조회월";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		// Stored only after all four strings and the callback have passed their checks.
		this.mDataInterface = callback;
		
		NoticeListClass nlc = new NoticeListClass();
		nlc.userToken = userToken;
		nlc.offset = offset;
		nlc.inq_yyyy = inq_yyyy;
		nlc.inq_mm = inq_mm;
		nlc.execute();
		
		return "";
	}
	
	/**
	 * Fetches one notice by number; both strings are required and are sent as given.
	 */
	public String callNoticeInfo(String userToken, String noticeno, DataInterface callback){
		
		/*
		 * [param]
		 * userToken : 사용자 토큰
		 * noticeno : 공지사항번호
		 * 
		 * api: /api/25/notice/get_notice.ajax
		 * method: post
		 * */
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:USER TOKEN";
		}
		if(noticeno==null || noticeno.equals("")){
			return "필수값이 없습니다. error:공지사항 번호";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		this.mDataInterface = callback;
		
		NoticeInfoClass nic = new NoticeInfoClass();
		nic.userToken = userToken;
		nic.noticeno = noticeno;
		
		nic.execute();
		
		return "";
	}
	
	/**
	 * Uses the same four required fields and checks as callNoticeList, but sends them to the
	 * notification list endpoint.
	 */
	public String callNotificationList(String userToken, String offset, String inq_yyyy, String inq_mm, DataInterface callback){
	
		/*
		 * [param]
		 * userToken : 사용자 토큰
		 * offset : 시작 번호
		 * inq_yyyy : 조회년도
		 * inq_mm : 조회월
		 * 
		 * api: /api/25/notification/list_notification.ajax
		 * method: post
		 * */
		
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:USER TOKEN";
		}
		if(offset==null || offset.equals("")){
			return "필수값이 없습니다. error:시작 번호";
		}
		if(inq_yyyy==null || inq_yyyy.equals("")){
			return "필수값이 없습니다. error:조회년도";
		}
		if(inq_mm==null || inq_mm.equals("")){
			return "필수값이 없습니다. error:조회월";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		// A rejected call returns before this line, so the previous callback stays stored.
		this.mDataInterface = callback;
		
		NotificationListClass nlc = new NotificationListClass();
		nlc.userToken = userToken;
		nlc.offset = offset;
		nlc.inq_yyyy = inq_yyyy;
		nlc.inq_mm = inq_mm;
		
		nlc.execute();
		
		return "";
	}
	
	/**
	 * Deletes a notice by number. The checks and the task body match callNoticeInfo; only the
	 * endpoint differs.
	 */
	public String delNoticeInfo(String userToken, String noticeno, DataInterface callback){
		
		/*
		 * [param]
		 * userToken : 사용자 토큰
		 * noticeno : 공지사항번호
		 * 
		 * api: /api/25/notice/delete_notice.ajax
		 * method: post
		 * */		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:USER TOKEN";
		}
		if(noticeno==null || noticeno.equals("")){
			return "필수값이 없습니다. error:공지사항 번호";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		this.mDataInterface = callback;
		
		NoticeDeleteClass ndc = new NoticeDeleteClass();
		ndc.userToken = userToken;
		ndc.noticeno = noticeno;
		
		ndc.execute();
		
		return "";
	}
	
	/**
	 * Reports that a push was received. Unlike the other methods, its task sends the two values in
	 * a URL query string with no body, so they are form-encoded instead of placed in JSON.
	 */
	public String notifyReceivedNotice(String pshKey, String recvDate, DataInterface callback){
		
		/*
		 * pshKey : 푸시키값
		 * recvDate : 수신일자(년월일시분초)
		 * 
		 * 
		 * method 파라미터 다음과 같이 GET방식으로
		 * http://xxxx/xxxx?xxx=xxx&xx=xxx
		 */		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(pshKey==null || pshKey.equals("")){
			return "필수값이 없습니다. error:푸시 키";
		}
		if(recvDate==null || recvDate.equals("")){
			return "필수값이 없습니다. error:수신일자";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		// The stored callback is read once, when the task is built on the next line.
		this.mDataInterface = callback;
		
		NotifyReceivedNoticeClass nrnc = new NotifyReceivedNoticeClass();
		nrnc.pshKey = pshKey;
		nrnc.recvDate = recvDate;
		
		nrnc.execute();
		
		return "";
	}
	
	/**
	 * Fetches the list of children offered for a complaint; the token is the only input.
	 */
	public String getVocChildrenList(String userToken, DataInterface callback){
		
		/*
		 * userToken : 사용자 토큰
		 * api: /api/25/voc/get_voc_children.ajax
		 * method: post
		 * */	
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:USER TOKEN";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		this.mDataInterface = callback;
		
		VocChildrenListClass vclc = new VocChildrenListClass();
		vclc.userToken = userToken;
		
		vclc.execute();
		
		return "";
	}

	/**
	 * Submits a complaint. Five text fields are required; bank, accNo and accNm are not checked
	 * and are copied to the task as given, so a request with blank account fields is still sent.
	 */
	public String writeVocInfo(String userToken, String cmplnGbnCd, String child, String cmplnCntnt, String rltn
							,String bank, String accNo, String accNm, DataInterface callback){
		
		/*
		 * userToken : 사용자token
		 * cmplnGbnCd : 민원구분
		 * child : 학생
		 * cmplnCntnt : 민원내용
		 * rltn : 사용자 학생과의 관계
		 * bank : 은행
		 * accNo : 계좌번호
		 * accNm : 예금주
		 * 
		 * api: /api/25/voc/write_voc.ajax
		 * method: post
		 * 
		 * */	
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:USER TOKEN";
		}
		if(cmplnGbnCd==null || cmplnGbnCd.equals("")){
			return "필수값이 없습니다. error:민원 구분";
		}
		if(child==null || child.equals("")){
			return "필수값이 없습니다. error:학생정보";
		}
		if(cmplnCntnt==null || cmplnCntnt.equals("")){
			return "필수값이 없습니다. error:민원 내용";
		}
		if(rltn==null || rltn.equals("")){
			return "필수값이 없습니다. error:사용자와 학생과의 관계";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		// Set after the five required fields and the callback have passed; the three optional
		// account fields play no part in this decision.
		this.mDataInterface = callback;
		
		WriteVocInfoClass wvic = new WriteVocInfoClass();
		wvic.userToken = userToken;
		wvic.cmplnGbnCd = cmplnGbnCd;
		wvic.child = child;
		wvic.cmplnCntnt = cmplnCntnt;
		wvic.rltn = rltn;
		wvic.bank = bank;
		wvic.accNo = accNo;
		wvic.accNm = accNm;
		
		wvic.execute();
		
		return "";
	}
	
	/**
	 * Lists the alarm receivers for the user; only the token is needed.
	 */
	public String callAlarmReceiverList(String userToken, DataInterface callback){
		
		/*
		 * userToken : 사용자 토큰값
		 * api: /api/25/settings/list_alarm_receiver.ajax
		 * method: post
		 * 
		 * */	
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:USER TOKEN";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		this.mDataInterface = callback;
		
		AlarmReceiverListClass arlc = new AlarmReceiverListClass();
		arlc.userToken = userToken;
		
		arlc.execute();
		
		return "";
	}
	
	/**
	 * Adds an alarm receiver. The checks run userToken, child, phn, rltn and then the callback, so
	 * a blank phn with a valid child returns the phone number message.
	 */
	public String addAlarmReceiverInfo(String userToken, String child, String phn, String rltn, DataInterface callback){
		
		/*
		 * userToken : 사용자 토큰값
		 * child : 학생
		 * phn : 수신자 전화번호
		 * rltn : 수신자와 학생과의 관계
		 * api: /api/25/settings/add_alarm_receiver.ajax
		 * method: post
		 * */	
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:USER TOKEN";
		}
		if(child==null || child.equals("")){
			return "필수값이 없습니다. error:학생정보";
		}
		if(phn==null || phn.equals("")){
			return "필수값이 없습니다. error:사용자 전화번호";
		}
		if(rltn==null || rltn.equals("")){
			return "필수값이 없습니다. error:사용자와 학생과의 관계";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		this.mDataInterface = callback;
		
		AlarmReceiverInfoAddClass ariac = new AlarmReceiverInfoAddClass();
		ariac.userToken = userToken;
		ariac.child = child;
		ariac.phn = phn;
		ariac.rltn = rltn;
		
		ariac.execute();
		
		return "";
	}
	
	/**
	 * Changes a receiver's phone number and relationship. phn is the current number and newPhn the
	 * replacement. All five strings are required, so updating only the relationship still needs
	 * newPhn, which may equal phn.
	 */
	public String putAlarmReceiverInfo(String userToken, String child, String phn
			, String newPhn, String newRltn, DataInterface callback){
		
		/*
		 * userToken : 사용자 토큰값
		 * child : 학생
		 * phn : 수신자 기존 전화번호
		 * newPhn : 수신자 새롭게 설정할 전화번호
		 * newRltn : 수신자와 학생과의 관계를 새롭게 설정
		 * 
		 * api: /api/25/settings/put_alarm_receiver.ajax
		 * method: post
		 * */
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:USER TOKEN";
		}
		if(child==null || child.equals("")){
			return "필수값이 없습니다. error:학생정보";
		}
		if(phn==null || phn.equals("")){
			return "필수값이 없습니다. error:사용자 전화번호";
		}
		if(newPhn==null || newPhn.equals("")){
			return "필수값이 없습니다. error:수정 후 전화번호";
		}
		if(newRltn==null || newRltn.equals("")){
			return "필수값이 없습니다. error:수정 후 사용자와 학생과의 관계";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		this.mDataInterface = callback;
		
		AlarmReceiverInfoPutClass aripc = new AlarmReceiverInfoPutClass();
		aripc.userToken = userToken;
		aripc.child = child;
		aripc.phn = phn;
		aripc.newPhn = newPhn;
		aripc.newRltn = newRltn;
		
		aripc.execute();
		
		return "";
	}

	
	/**
	 * Removes a receiver identified by child and phone number. Only presence is checked here;
	 * whether the pair matches an entry is known only from the server's reply.
	 */
	public String delAlarmReceiverInfo(String userToken, String child, String phn, DataInterface callback){
		
		/*
		 * userToken : 사용자 토큰값
		 * child : 학생
		 * phn : 수신자 전화번호
		 * 
		 * api: /api/25/settings/del_alarm_receiver.ajax
		 * method: post
		 * */
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:USER TOKEN";
		}
		if(child==null || child.equals("")){
			return "필수값이 없습니다. error:학생정보";
		}
		if(phn==null || phn.equals("")){
			return "필수값이 없습니다. error:사용자 전화번호";
		}
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		this.mDataInterface = callback;
		
		AlarmReceiverInfoDelClass aridc = new AlarmReceiverInfoDelClass();
		aridc.userToken = userToken;
		aridc.child = child;
		aridc.phn = phn;
		
		aridc.execute();
		
		return "";
	}

	
	
	/*
	 * api/settings/put_settings.ajax
	 * POST
	 * 
	 *  전화번호 및 학생과의 관계 수정
	 *  
	 *  phn : 사용자 전화번호
	 *  rltn : 사용자 학생과의 관계
	 *  userToken : 사용자 토큰값
	 *  
	 * */

	public String putSettings(String phn, String rltn, String userToken, DataInterface callback){
		
		
		// 필수값 여부 - 공란일경우 서버로 보내지 않고 에러 처리
		if(phn==null || phn.equals("")){
			// Checks follow the parameter order phn, rltn, userToken, so here the token is checked
			// after the other fields, unlike the other methods where it comes first; the callback
			// is still checked last.
			return "필수값이 없습니다. error:사용자 전화번호";
		}
		if(rltn==null || rltn.equals("")){
			return "필수값이 없습니다. error:사용자와 학생과의 관계";
		}
		
		if(userToken==null || userToken.equals("")){
			return "필수값이 없습니다. error:사용자 정보 토큰";
		}
		
		if(callback==null){
			return "필수값이 없습니다. error:데이터 출력 포맷";
		}
		this.mDataInterface = callback;
		
		PutSettingsClass psc = new PutSettingsClass();
		psc.phn = phn;
		psc.rltn = rltn;
		psc.userToken = userToken;
		
		psc.execute();
		
		return "";
	}
	
	
	
	/**
	 * Background task that POSTs the user token and push token as JSON and reports the reply. Its
	 * flow is the template every task below follows. doInBackground builds and sends the body on a
	 * worker thread and keeps the outcome in fields; onPostExecute then turns those fields into a
	 * callback on the main thread.
	 */
	private class RegistTokenUpdateClass extends AsyncTask<String, Void, Void>{
		/**
		 * Shadows the outer field of the same name, so inside this class mDataInterface always
		 * means this captured copy, and later calls on the outer object cannot redirect this task.
		 */
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		/**
		 * Request inputs, set by the outer method between construction and execute. The
		 * empty-string defaults are what gets sent if a field is never assigned.
		 */
		private String userToken = "";
		private String pshToken = "";
		/**
		 * resultString stays empty until the whole reply body has been read, and errorCode stays
		 * empty unless a catch block ran. These fields are written on the worker thread and read
		 * in onPostExecute on the main thread; AsyncTask makes the writes visible to that later
		 * step.
		 */
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		/**
		 * params is never read, because execute() passes no arguments. The method always returns
		 * null and reports its outcome through the fields.
		 */
		@Override
		protected Void doInBackground(String... params) {
			
			try {
				URL url = new URL(DOMAIN_API+"/notification/regist_push_token.ajax");
				
			    // openConnection does not contact the server yet; the request goes out when the
			    // output stream is first requested.
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    
			    // accumulate on a key that is not yet present simply stores the value, so each
			    // distinct key here becomes a plain string member; repeating a key would turn its
			    // value into an array.
			    jsonObject.accumulate("userToken", userToken);
			    jsonObject.accumulate("pshTkn", pshToken);
			    
			    String jsonString = jsonObject.toString();
			    
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    // HTTP header names are matched case-insensitively, so this reaches the server as
			    // the standard Content-Type header.
			    connection.setRequestProperty("Content-type", "application/json");
			    // Enabling output makes HttpURLConnection use POST when no method is set
			    // explicitly, which is how these tasks issue POST requests.
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    // This call opens the connection and sends the request headers. DNS, TLS or
			    // connect failures surface here as an IOException and go to the outer catch with
			    // code 970.
			    OutputStream os = connection.getOutputStream();
			    // Encoded explicitly as UTF-8, matching the charset used to read the reply, so
			    // non-ASCII text in the values does not depend on the device default charset.
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    // getInputStream waits for the response. A status of 400 or above makes it
				    // throw, so server error replies reach the inner catch with code 971 instead
				    // of the success path.
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    // readLine drops line terminators, so a body whose three lines are {, "a":1
				    // and } is joined as {"a":1}. JSON tolerates this because whitespace between
				    // tokens is optional.
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    //[결과 값]
				    resultString = builder.toString();
				    
			    } catch (IOException e) {
			        // Covers failures after the request was sent, such as an error status or a
			        // broken read. resultString keeps its empty value, because it is assigned only
			        // after the read loop finishes.
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "971";
			    }finally {
			        // Runs on every path out of the inner try, whether the read succeeded or
			        // threw.
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        // Reached for IOExceptions outside the inner try: a malformed URL
		        // (MalformedURLException is an IOException), a failed connect or a failed write.
		        // These are recorded as code 970.
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   // Catches everything else, for example a JSONException from accumulate or toString,
			   // and records code 950. Runtime exceptions are caught as well, so doInBackground
			   // itself never throws.
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        // Only the presence of body text is tested here; a body that is not a JSON object
	        // fails inside the try below, not at this test.
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        // The status argument is the literal "200", not a value read from the
	                        // connection, and the raw text is passed alongside the parsed object.
	                        // new JSONObject throws before onComplete runs if the body is, for
	                        // example, a JSON array or an HTML page.
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    // This catch also wraps the onComplete call itself. If the callback
	                    // throws, the same callback then receives onError with code 950 after
	                    // onComplete has already run.
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                // Code 930 with its fixed message is reported when no body text was collected,
	                // for example when a 2xx reply has an empty body.
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		

	}

	/**
	 * POSTs userToken, appVsn and appGbn to the login endpoint. Apart from the body keys and the
	 * URL, it works exactly like RegistTokenUpdateClass, including the result codes.
	 */
	private class AuthLoginClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		private String userToken = "";
		private String appVsn = "";
		private String appGbn = "";
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				// Same endpoint as UserLoginClass; the two tasks differ only in the keys placed in
				// the body.
				URL url = new URL(DOMAIN_API+"/authenticate/login.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    jsonObject.accumulate("userToken", userToken);
			    jsonObject.accumulate("appVsn", appVsn);
			    // appGbn comes from the caller here, whereas SMSSubmitClass writes a fixed value
			    // under the same key.
			    jsonObject.accumulate("appGbn", appGbn);
			    
			    String jsonString = jsonObject.toString();
			    
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    // A 401 or 500 reply, for instance, makes this throw and is recorded as 971
				    // with the exception message; the server's error body is not read.
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    //[결과 값]
				    resultString = builder.toString();
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        // A connect failure on getOutputStream above ends here, so this task never reaches
		        // the read step.
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        // The parsed object and the raw text describe the same reply; the
	                        // callback can use either.
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		

	}
	
	/**
	 * Sends one field, the phone number, to the SMS request endpoint; everything else follows the
	 * shared flow.
	 */
	private class AuthPhoneClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		private String phonenum = "";
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				URL url = new URL(DOMAIN_API+"/authenticate/require_auth_sms.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    // The field is named phonenum, but the server receives it under the key phn.
			    jsonObject.accumulate("phn", phonenum);
			    
			    String jsonString = jsonObject.toString();
			    
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    //[결과 값]
				    resultString = builder.toString();
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        // Recorded as 971, the code for a failure after the request was sent, because
			        // this catch only wraps reading the reply.
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        // A reply that is not a JSON object is reported here as 950, even
	                        // though the HTTP exchange succeeded.
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		

	}
	
	/**
	 * Logs in with the token alone, to the same endpoint AuthLoginClass uses; the reply is handled
	 * identically.
	 */
	private class UserLoginClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		private String userToken = "";
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				URL url = new URL(DOMAIN_API+"/authenticate/login.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    // The only body key; appVsn and appGbn are absent from this request.
			    jsonObject.accumulate("userToken", userToken);
			    
			    String jsonString = jsonObject.toString();
			    
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    //[결과 값]
				    resultString = builder.toString();
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        // As in the other tasks, an error status or a broken read is recorded as 971.
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                // Reached for an empty reply body, with the same fixed message that every task
	                // uses.
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		

	}
		
	/**
	 * Sends the SMS code with device, app and user details. Nine values come from the outer method
	 * and two are fixed here, so the body always has eleven keys.
	 */
	private class SMSSubmitClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		private String authCode = "";
		private String pshTkn = "";
		private String dvcId = "";
		private String dvcMdl= "";
		private String appVsn= "";
		private String osVsn= "";
		private String phn = "";
		private String rltn= "";
		private String overwrite= "";
		
		private String resultString = "";
		
		private String errorString = "";
		private String errorCode = "";

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				URL url = new URL(DOMAIN_API+"/authenticate/submit_auth_code.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    // The JSON key is lower-case authcode while the field is authCode. The key must
			    // stay spelled as the server reads it, so renaming the field must not change this
			    // string.
			    jsonObject.accumulate("authcode", authCode);
			    jsonObject.accumulate("pshTkn", pshTkn);
			    
			    // A fixed value, not a parameter: every request from this class reports the same
			    // device kind.
			    jsonObject.accumulate("dvcGbn", "android");
			    jsonObject.accumulate("dvcId", dvcId);
			    jsonObject.accumulate("dvcMdl", dvcMdl);
			    
			    // Also fixed here, unlike AuthLoginClass, where the caller supplies appGbn.
			    jsonObject.accumulate("appGbn", "IALIMEE26");
			    jsonObject.accumulate("appVsn", appVsn);
			    jsonObject.accumulate("osVsn", osVsn);
			    
			    jsonObject.accumulate("phn", phn);
			    jsonObject.accumulate("rltn", rltn);
			    
			    // Sent as the caller's string, exactly as it passed the non-empty check.
			    jsonObject.accumulate("overwrite", overwrite);
			    
			    // toString produces compact JSON with no added whitespace, and the eleven keys can
			    // appear in any order, which does not change the object's meaning.
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    //[결과 값]
				    resultString = builder.toString();
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        // Success is reported with the same literal "200" as every other task,
	                        // whatever the reply contains.
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		

	}

	
	/**
	 * POSTs the token, offset, year and month to the notice list endpoint; the four strings go
	 * into the body unchanged.
	 */
	private class NoticeListClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String userToken = "";
		private String offset = "";
		private String inq_yyyy = "";
		private String inq_mm = "";
		
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
			URL url = new URL(DOMAIN_API+"/notice/list_notice.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    jsonObject.accumulate("userToken", userToken);
			    // offset goes out as a JSON string, for example "10" rather than 10, because the
			    // field is a String and accumulate keeps its type.
			    jsonObject.accumulate("offset", offset);
			    jsonObject.accumulate("inq_yyyy", inq_yyyy);
			    jsonObject.accumulate("inq_mm", inq_mm);
			    
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    //[결과 값]
				    resultString = builder.toString();
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "971";
			    }finally {
			        // The connection is released here before onPostExecute runs, so the callback
			        // never touches the connection.
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                // An empty list reply still has some body text, for example {"list":[]}, and
	                // so goes to onComplete; this branch is reached only when the body is empty.
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}
	
	/**
	 * Fetches one notice; the body holds userToken and noticeno.
	 */
	private class NoticeInfoClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String userToken = "";
		private String noticeno = "";
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
			URL url = new URL(DOMAIN_API+"/notice/get_notice.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    jsonObject.accumulate("userToken", userToken);
			    // noticeno is sent as the caller's string, with no numeric conversion.
			    jsonObject.accumulate("noticeno", noticeno);
			    
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    //[결과 값]
				    resultString = builder.toString();
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        // Failures while reading the reply are recorded as 971.
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}
	
	/**
	 * Builds the same body as NoticeListClass and sends it to the notification list endpoint. The
	 * two classes share no code, so a change to one does not reach the other.
	 */
	private class NotificationListClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
			
			private String userToken = "";
			private String offset = "";
			private String inq_yyyy = "";
			private String inq_mm = "";
			
			
			private String resultString = "";
			private String errorString = "";
			private String errorCode = "";

			
			@Override
			protected Void doInBackground(String... params) {
				
				try {
				URL url = new URL(DOMAIN_API+"/notification/list_notification.ajax");
				    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				    
				    //[JSON 작업]
				    JSONObject jsonObject = new JSONObject();
				    // Keys and value types match NoticeListClass exactly.
				    jsonObject.accumulate("userToken", userToken);
				    jsonObject.accumulate("offset", offset);
				    jsonObject.accumulate("inq_yyyy", inq_yyyy);
				    jsonObject.accumulate("inq_mm", inq_mm);
				    
				    String jsonString = jsonObject.toString();
				
				    //[JSON 전송]
				    connection.setRequestProperty("Accept", "application/json");
				    connection.setRequestProperty("Content-type", "application/json");
				    connection.setDoOutput(true);	
				    connection.setDoInput(true);
				    
				    OutputStream os = connection.getOutputStream();
				    byte[] writeBytes = jsonString.getBytes("UTF-8");
				    os.write(writeBytes);
				    os.flush();

				    //[내부 정의]
				    try {
					    InputStream is = connection.getInputStream();
					    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
					    BufferedReader reader = new BufferedReader(tmp);
					    StringBuilder builder = new StringBuilder();
					    
					    String str;
					    while ((str = reader.readLine()) != null) {
					        builder.append(str);
					    }
					    
					    //[결과 값]
					    resultString = builder.toString();
					    
					    
				    } catch (IOException e) {
				        e.printStackTrace();
				        errorString = "IOException details : " + e.getMessage();
				        // An error status from the notification endpoint lands here as 971.
				        errorCode = "971";
				    }finally {
				        connection.disconnect();
				    }
				    
				}catch (IOException e) {
					
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "970";
			        
			   } catch(Exception e){
				   e.printStackTrace();
				   errorString = "Exception details : " + e.getMessage();
			       errorCode = "950";
			   }
			    
	            return null;
	            
			}
			
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
		        
		        if(resultString!=null && !resultString.equals("")){
		            if(errorCode.equals("")){
		                try{
		                    if(mDataInterface!=null){
		                        // The callback gets the whole reply; this class does no paging of
		                        // its own, so offset handling is left to the caller.
		                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
		                    }
		                }catch (Exception e) {
		                    e.printStackTrace();
		                    if(mDataInterface!=null){
		                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
		                    }
		                }
		            }else{
		                if(mDataInterface!=null){
		                    mDataInterface.onError(errorCode, errorString);
		                }
		            }
		        }else{
		            if(mDataInterface!=null){
		                mDataInterface.onError("930", "결과 값이 없습니다.");
		            }
		
		        }
			}
			
		}
	
	/**
	 * Sends the delete request. Its body matches NoticeInfoClass; only the URL differs.
	 */
	private class NoticeDeleteClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String userToken = "";
		private String noticeno = "";
		
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
				
			// Only this path distinguishes deletion from fetching a notice, since the body keys
			// are the same.
			URL url = new URL(DOMAIN_API+"/notice/delete_notice.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    jsonObject.accumulate("userToken", userToken);
			    jsonObject.accumulate("noticeno", noticeno);
			    
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    //[결과 값]
				    resultString = builder.toString();
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        // A rejected delete that returns an error status is recorded as 971.
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                // A successful delete with an empty reply body is reported through onError as
	                // 930, not through onComplete.
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}
	
	/**
	 * Reports a receipt using a query string instead of a JSON body; the error codes and callback
	 * handling match the other tasks.
	 */
	private class NotifyReceivedNoticeClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String pshKey = "";
		private String recvDate = "";
		
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
			
			// URLEncoder uses form encoding, so a value such as "a b&c" becomes "a+b%26c" and
			// spaces or ampersands cannot break the query. UnsupportedEncodingException is an
			// IOException and would go to the outer catch with code 970.
			String parameter = "pshKey="+URLEncoder.encode(pshKey, "UTF-8")+"&recvDate="+URLEncoder.encode(recvDate, "UTF-8");
			
			// This endpoint ends in .do rather than .ajax and carries its arguments in the URL
			// instead of a body.
			URL url = new URL(DOMAIN_API+"/notification/notify_received_notice.do?"+parameter);
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    // No body is written, and output stays off so the request is sent as a GET.
			    connection.setDoOutput(false);	
			    connection.setDoInput(true);
			    

			    //[내부 정의]
			    try {
				    // With no output stream requested, this call is the one that connects and
				    // sends the request, so a connect failure here is recorded as 971, not 970.
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    
				    //[결과 값]
				    resultString = builder.toString();
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            // Only an exception from building the URL or opening the connection can reach the
            // outer catches in this class, because the network work happens inside the inner try.
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}
	
	/**
	 * Fetches the children list, with only the token in the body.
	 */
	private class VocChildrenListClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String userToken = "";
		
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
			URL url = new URL(DOMAIN_API+"/voc/get_voc_children.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    // The single body key; the reply text is passed to the callback as received.
			    jsonObject.accumulate("userToken", userToken);
			    
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    
				    //[결과 값]
				    resultString = builder.toString();
				   
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        // Recorded as 971 like the other read failures.
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}
	
	/**
	 * Posts the complaint with eight body keys. bank, accNo and accNm hold whatever the caller
	 * passed, because the outer method does not check them.
	 */
	private class WriteVocInfoClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String userToken = ""; 
		private String cmplnGbnCd = "" ;
		private String child = "" ;
		private String cmplnCntnt = "" ;
		private String rltn = "" ;
		private String bank = "" ;
		private String accNo = "" ;
		private String accNm = "" ;
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
			URL url = new URL(DOMAIN_API+"/voc/write_voc.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    // Keys mirror the outer method's parameter names one to one, so adding a parameter
			    // needs a field, an assignment in writeVocInfo and a key here.
			    jsonObject.accumulate("userToken", userToken);
			    jsonObject.accumulate("cmplnGbnCd", cmplnGbnCd);
			    jsonObject.accumulate("child", child);
			    jsonObject.accumulate("cmplnCntnt", cmplnCntnt);
			    jsonObject.accumulate("rltn", rltn);
			    // These three values may be empty strings, which are sent as "" members.
			    jsonObject.accumulate("bank", bank);
			    jsonObject.accumulate("accNo", accNo);
			    jsonObject.accumulate("accNm", accNm);
			    
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    
				    //[결과 값]
				    resultString = builder.toString();
				   
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        // The raw reply and its parsed form reach the same callback that
	                        // writeVocInfo was given.
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}
	
	/**
	 * Lists alarm receivers, with only the token in the body.
	 */
	private class AlarmReceiverListClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String userToken = "";
		
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
			URL url = new URL(DOMAIN_API+"/settings/list_alarm_receiver.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    // Sent alone, like VocChildrenListClass but to the settings endpoint.
			    jsonObject.accumulate("userToken", userToken);
			    
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    
				    //[결과 값]
				    resultString = builder.toString();
				   
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                // An empty reply body ends here as 930.
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}
	
	/**
	 * Adds a receiver; the body holds the token, child, phone and relationship.
	 */
	private class AlarmReceiverInfoAddClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String userToken = "";
		private String child = "";
		private String phn = "";
		private String rltn = "";
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
			URL url = new URL(DOMAIN_API+"/settings/add_alarm_receiver.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    jsonObject.accumulate("userToken", userToken);
			    jsonObject.accumulate("child", child);
			    jsonObject.accumulate("phn", phn);
			    // The same key name rltn is used for the user's own relationship in
			    // PutSettingsClass, but here it describes the receiver.
			    jsonObject.accumulate("rltn", rltn);
			    
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    
				    //[결과 값]
				    resultString = builder.toString();
				   
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        // An error status from the add endpoint is recorded as 971.
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}
	
	/**
	 * Updates a receiver. The body carries the existing phn together with the replacement newPhn
	 * and newRltn.
	 */
	private class AlarmReceiverInfoPutClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String userToken = ""; 
		private String child = "";  
		private String phn = ""; 
		private String newPhn = ""; 
		private String newRltn = "";
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
			URL url = new URL(DOMAIN_API+"/settings/put_alarm_receiver.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    jsonObject.accumulate("userToken", userToken);
			    jsonObject.accumulate("child", child);
			    jsonObject.accumulate("phn", phn);
			    // Both numbers are sent even when they are equal, because the outer method
			    // requires newPhn in every call.
			    jsonObject.accumulate("newPhn", newPhn);
			    jsonObject.accumulate("newRltn", newRltn);
			    
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    
				    //[결과 값]
				    resultString = builder.toString();
				   
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "971";
			    }finally {
			        // Runs before onPostExecute, whatever the outcome of the read.
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}
	
	/**
	 * Deletes a receiver; the body holds the token, child and phone number.
	 */
	private class AlarmReceiverInfoDelClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String userToken = ""; 
		private String child = "";  
		private String phn = ""; 
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
			URL url = new URL(DOMAIN_API+"/settings/del_alarm_receiver.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    jsonObject.accumulate("userToken", userToken);
			    jsonObject.accumulate("child", child);
			    // phn here is the receiver's number, the same value that AlarmReceiverInfoAddClass
			    // sent when the receiver was added.
			    jsonObject.accumulate("phn", phn);
			    
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    
				    //[결과 값]
				    resultString = builder.toString();
				   
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                // A delete with an empty reply body is reported as 930 through onError.
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}
	
	/**
	 * Posts the user's own phone number and relationship together with the token.
	 */
	private class PutSettingsClass extends AsyncTask<String, Void, Void>{
		private DataInterface mDataInterface = DataIOClass.this.mDataInterface;
		
		private String phn = "";  
		private String rltn = "";
		private String userToken = ""; 
		
		private String resultString = "";
		private String errorString = "";
		private String errorCode = "";

		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
			URL url = new URL(DOMAIN_API+"/settings/put_settings.ajax");
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    //[JSON 작업]
			    JSONObject jsonObject = new JSONObject();
			    // Keys are written in the order phn, rltn, userToken; order has no meaning in a
			    // JSON object.
			    jsonObject.accumulate("phn", phn);
			    jsonObject.accumulate("rltn", rltn);
			    jsonObject.accumulate("userToken", userToken);
			    
			    String jsonString = jsonObject.toString();
			
			    //[JSON 전송]
			    connection.setRequestProperty("Accept", "application/json");
			    connection.setRequestProperty("Content-type", "application/json");
			    connection.setDoOutput(true);	
			    connection.setDoInput(true);
			    
			    OutputStream os = connection.getOutputStream();
			    byte[] writeBytes = jsonString.getBytes("UTF-8");
			    os.write(writeBytes);
			    os.flush();

			    //[내부 정의]
			    try {
				    InputStream is = connection.getInputStream();
				    InputStreamReader tmp = new InputStreamReader(is, "UTF-8");
				    BufferedReader reader = new BufferedReader(tmp);
				    StringBuilder builder = new StringBuilder();
				    
				    String str;
				    while ((str = reader.readLine()) != null) {
				        builder.append(str);
				    }
				    
				    
				    //[결과 값]
				    resultString = builder.toString();
				   
				    
				    
			    } catch (IOException e) {
			        e.printStackTrace();
			        errorString = "IOException details : " + e.getMessage();
			        errorCode = "971";
			    }finally {
			        connection.disconnect();
			    }
			    
			}catch (IOException e) {
				
		        e.printStackTrace();
		        errorString = "IOException details : " + e.getMessage();
		        // A failed connect or write for this endpoint is recorded as 970.
		        errorCode = "970";
		        
		   } catch(Exception e){
			   e.printStackTrace();
			   errorString = "Exception details : " + e.getMessage();
		       errorCode = "950";
		   }
		    
            return null;
            
		}
		
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(resultString!=null && !resultString.equals("")){
	            if(errorCode.equals("")){
	                try{
	                    if(mDataInterface!=null){
	                        // As in every task, success needs a non-empty body that parses as a
	                        // JSON object.
	                        mDataInterface.onComplete("200", "success", resultString, new JSONObject(resultString));
	                    }
	                }catch (Exception e) {
	                    e.printStackTrace();
	                    if(mDataInterface!=null){
	                        mDataInterface.onError("950", "Exception details : " + e.getMessage());
	                    }
	                }
	            }else{
	                if(mDataInterface!=null){
	                    mDataInterface.onError(errorCode, errorString);
	                }
	            }
	        }else{
	            if(mDataInterface!=null){
	                // An empty reply body ends here with code 930 and the shared fixed message.
	                mDataInterface.onError("930", "결과 값이 없습니다.");
	            }
	
	        }
		}
		
	}	
}
