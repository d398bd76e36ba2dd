/*
 * Sends JSON requests to a server on a background thread and turns each reply into a callback or
 * an error report for an Android screen. requestData registers the request with the
 * HttpPacketManager singleton under a packet sequence number, which every later step uses to find
 * the caller, callback name, options and progress dialog. The outgoing message is a transport
 * header from setRequestHttpHeader plus a JSON text holding a "head" from setRequestHeader and an
 * optional "body". getResponseData reads the reply's head and body and routes them by the returned
 * screen_id. Every error path ends in handlingError(activity, ...), which notifies the current top
 * activity.
 */
package com.jt.alimee.implementation;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.Toast;

import java.util.HashMap;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.networks.http.AsyncHttpNetwork;
import m.client.android.library.core.networks.http.HttpPacketManager;
import m.client.android.library.core.networks.http.RequestParams;
import m.client.android.library.core.utils.Indicator;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.utils.Utils;
import m.client.android.library.core.view.AbstractActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDefaultResNetworkManager extends AsyncHttpNetwork {
	private final String CLASS_TAG = "NETWORK_PROCESSING";

	/**
	 * Shared singleton that supplies app and device identity, per-server network settings and the
	 * application context used for string and layout lookups.
	 */
	CommonLibHandler commHandle 	= CommonLibHandler.getInstance();
	ProgressDialog progressDialog 	= null;
	Indicator mProgress				= null;

	/**
	 * Shows the optional indicator, registers the packet, then builds and sends the request on a
	 * new thread, so the caller returns at once.
	 */
	@Override
	public synchronized void requestData(final String trCode, final DataHandler networkData, final String callBackFunction, final Object calledObject, NetReqOptions networkOptions) {
		// Null options become defaults so the rest of the method and the thread can read option
		// fields directly.
		if(networkOptions == null) {
			networkOptions = new NetReqOptions();
		}

		ProgressDialog dialog = null;
		if(networkOptions.indicator) {
			String message = networkOptions.indicatorMsg;
			// The caller must be an AbstractActivity, because the dialog is attached to it.
			dialog = ProgressDialog.show((AbstractActivity)calledObject, "", message, true, networkOptions.cancelable);
			// A blank message swaps the dialog's content for the add-on's own progress layout.
			if(message.trim().equals(""))
				dialog.setContentView(Utils.getDynamicID(commHandle.getApplicationContext(), "layout", "addon_net_progressnetworkdialoglayout"));
			
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.show();
		}
		
		// Registration happens before the thread starts, so error handling inside the thread can
		// already look the packet up and dismiss this dialog by its sequence number.
		final int packetSeq = HttpPacketManager.getInstance().putPacketInfo(trCode, networkOptions, callBackFunction, dialog, calledObject);
		// The anonymous thread can only capture a final reference, and the parameter was
		// reassigned above.
		final NetReqOptions finalNetReqOptions = networkOptions;
		
		new Thread() {
			@Override
			public void run() {
				try {
					PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
					PLog.i(CLASS_TAG, "// Request Data trCode["+trCode+"], Options[dummy:"+ finalNetReqOptions.dummy +", encrypt:" + finalNetReqOptions.encrypt + ", indicator:"+ finalNetReqOptions.indicator +", indicatorMsg:"+ finalNetReqOptions.indicatorMsg +"], packetSeqId:"+packetSeq+"]");
					PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");

					// 망연결 체크
					boolean checkConnect = connect(packetSeq);
					// A failed connection check stops here, before any request data is built.
					if(!checkConnect) return;
					
					// 전송 데이터 설정
					JSONObject requestHeader 		= setRequestHttpHeader(trCode, finalNetReqOptions, packetSeq);
					// The second argument sets the order: the head built here is copied into the
					// body text by setRequestData.
					JSONObject httpHeader	 		= setRequestHeader(callBackFunction, packetSeq, finalNetReqOptions);
					String requestDataJsonString 	= setRequestData(httpHeader, networkData, finalNetReqOptions, packetSeq);

					// Null means setRequestData already reported the error and released the
					// packet.
					if (requestDataJsonString != null) {
						RequestParams requestParams = new RequestParams(_encoding);

						// 전송	
						PLog.e("STRAT", "-- Update 전문 통신 시작 <<<<<<<<<<<<<<");
						requestAndReceiveData(finalNetReqOptions.retargetUrl, requestHeader, null, requestDataJsonString, finalNetReqOptions, packetSeq);
					}
				} catch(Exception e) {
					// Any failure in the thread is reported as code 9997 with the first
					// internal-network message, which also dismisses the dialog and drops the
					// packet.
					handlingError(9997, Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_addon_net_error_msg_internal_network1"), packetSeq);
				}
			}
		}.start();
	}

	/**
	 * Builds the transport header. The choice between a message-style header and a resource-update
	 * header depends on whether the selected server defines a resource-update URI.
	 */
	@Override
	public JSONObject setRequestHttpHeader(String trCode, NetReqOptions networkOptions, int packetSeq) {
		///////////////////////////////////////////////////////////////////////////////////////////
		// network option : dummy, encrypt value setting
		boolean encrypt 	 = networkOptions.encrypt;
		boolean dummy 		 = networkOptions.dummy;
		
		// Settings are looked up by the target server name held in the options.
		HashMap<String, Object> netInfo 	= commHandle.getSelectedNetInfo(networkOptions.targetServerName);	

		String resourceUpdateURI = null;
		String encoding = null;
		// If netInfo is null or a value is not a String, the exception is only logged and
		// resourceUpdateURI stays null, so the message-style header is used.
		try {	
			resourceUpdateURI = (String)netInfo.get("RESOURCEUPDATEURI");
			encoding = (String)netInfo.get("ENCODING");
		} catch(Exception e) {
			PLog.i(CLASS_TAG, e.toString());			
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		// network information set
		JSONObject requestHeader = new JSONObject();
		try {			
			if ( resourceUpdateURI == null ) {	// 전문 
				requestHeader.put("user_data_type", commHandle.g_strNetworkDataType);
				requestHeader.put("user_com_code"	, trCode);
				// Encryption is sent as the flag "y" or "n".
				requestHeader.put("user_data_enc", encrypt ? "y" : "n" );

				if(dummy)
					requestHeader.put("service_code", "dummy");
				else
					requestHeader.put("service_code", "");
			} else {							// 리소스 업데이트
				requestHeader.put("Content-Type", "application/json; charset="+encoding);
				requestHeader.put("Accept", 	  "application/json");
				// The trCode is kept on the options object, which the packet manager holds for
				// this request.
				networkOptions.trCode = trCode;
			}

			PLog.i(CLASS_TAG, "// Request Http Header [" + requestHeader + "]");
		} catch (JSONException e) {
			PLog.printTrace(e);
		} catch (Exception e) {
			handlingError(9997, Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_addon_net_error_msg_internal_network1"), packetSeq);
			PLog.printTrace(e);
			// Only non-JSON failures report an error and return null; a JSONException still
			// returns the header built so far.
			return null;
		}

		return requestHeader;
	}
	/**
	 * Builds {"head": {...}} with app and device identity and the packet number. getResponseData
	 * expects a "head" in the reply in the same shape.
	 */
	@Override
	public JSONObject setRequestHeader(String callBackFunction, int packetSeq, NetReqOptions networkOptions) {


		///////////////////////////////////////////////////////////////////////////////////////////
		// Request Header
		JSONObject requestHeader = new JSONObject();
		JSONObject head = new JSONObject();
		try {
			head.put("app_version", 		 commHandle.g_strAppVersion);
			head.put("app_name", 			 commHandle.g_strAppName);
			head.put("appid", 			 	 commHandle.g_strAppID);

			// The packet number travels as text, for example 7 becomes "7"; getResponseData reads
			// screen_id back to pick the packet.
			head.put("screen_id", String.valueOf(packetSeq));

			head.put("system_version", 		commHandle.g_strDeviceOsVersion);
			head.put("system_name", 		commHandle.g_strAppSystemName);


			head.put("callback_request_data_flag", "n");	// 콜백할때 요청전문테이터보낼때

			// head is stored by reference, so keys put into it afterwards still appear in
			// requestHeader.
			requestHeader.put("head", head);

			try {
				// userData is optional: if it is null, not JSON, or lacks a key, the error is
				// logged and the head is sent without that key. If action is found but service_id
				// is missing, action alone is kept.
				JSONObject jsonUserData = new JSONObject(networkOptions.userData);
				head.put("action",jsonUserData.getString("action"));
				head.put("service_id",jsonUserData.getString("service_id"));
			}
			catch(Exception e) {
				PLog.printTrace(e);
			}

			PLog.i(CLASS_TAG, "// Request Header ["+requestHeader+"]");
		} catch (JSONException e) {
			PLog.printTrace(e);
			return null;
		} catch (Exception e) {
			handlingError(9997, Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_addon_net_error_msg_internal_network2"), packetSeq);
			PLog.printTrace(e);
			return null;
		}
		
		return requestHeader;
	}

	/**
	 * Builds the request text: the head from setRequestHeader plus the caller's data as "body".
	 */
	@Override
	public String setRequestData(JSONObject requestHeader, DataHandler networkData, NetReqOptions networkOptions, int packetSeq) {
		boolean encrypt 	= networkOptions.encrypt;
		
		///////////////////////////////////////////////////////////////////////////////////////////
		// Request Head Data (seq header)
		JSONObject requestDataObject = new JSONObject();
		try {
			// A null header or one without "head" throws here, is caught by the outer handler,
			// reports 9997 and returns null.
			requestDataObject.put("head", requestHeader.get("head"));

			///////////////////////////////////////////////////////////////////////////////////////////
			// param 셋팅 , json  Set
			if(networkData != null) {

				try {

					// The data is tried first as a JSON object and then, at the next parse, as a
					// JSON array. If both fail, the request is sent with a head and no body.
					requestDataObject.put("body", new JSONObject(networkData.toString()));	
					PLog.i(CLASS_TAG, "// Request Data [" + networkData + "]");
				} catch (Exception e) {

					if(networkData != null) {
						try {
							requestDataObject.put("body", new JSONArray(networkData.toString()));	
							PLog.i(CLASS_TAG, "// Request Data [" + networkData + "]");
						} catch(Exception e2) {
							PLog.printTrace(e2);
						}
					}					
				}
			} 

		} catch(Exception e) {
			handlingError(9997, Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_addon_net_error_msg_internal_network2"), packetSeq);
			PLog.printTrace(e);
			return null;
		}

		return requestDataObject.toString();
	}

	/**
	 * Copies the HTTP response headers into a JSON object, logs them and returns it. Of the fields
	 * read here, only the trCode is used, and only for logging.
	 */
	public JSONObject getResponseHttpHeader(Header[] responseHeaders, int packetSeq) {
		try {
			///////////////////////////////////////////////////////////////////////////////////////////
			// Response HttpHeader jsonString to jsonObject, Loging
			JSONObject responseHeaderJson = new JSONObject();
			for (int i = 0; i < responseHeaders.length; i++) {
				Header rh = responseHeaders[i];
				// Headers with the same name overwrite each other, so the last one wins.
				responseHeaderJson.put( rh.getName(), rh.getValue() );
			}

			String endcoDataType	= null;
			String trCode 			= null;
			String EncodingFlag 	= null;
			String contentType 		= null;
			if ( !responseHeaderJson.isNull("user_data_type") )	{ endcoDataType 	= responseHeaderJson.getString("user_data_type"); }
			if ( !responseHeaderJson.isNull("user_com_code") ) 	{ trCode 			= responseHeaderJson.getString("user_com_code"); }
			if ( !responseHeaderJson.isNull("user_data_enc") ) 	{ EncodingFlag 		= responseHeaderJson.getString("user_data_enc"); }
			if ( !responseHeaderJson.isNull("Content-Type") ) 	{ contentType		= responseHeaderJson.getString("Content-Type"); }

			PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
			PLog.i(CLASS_TAG, "// Response Data trCode["+trCode+"]");
			PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
			PLog.i(CLASS_TAG, "// Response Http Header["+responseHeaderJson+"]");

			return responseHeaderJson;
		} catch(JSONException e) {
			// On a JSONException the packet is reported and released, and null is returned;
			// getResponseData then fails on the null and keeps its defaults.
			handlingError(9997, Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_addon_net_error_msg_internal_network3"), packetSeq);
			PLog.printTrace(e);
			return null;
		}
	}

	/**
	 * Parses the reply and either calls responseData on the caller for code "200" or routes the
	 * error. The packet's record is removed at the end.
	 */
	@Override
	public synchronized void getResponseData(Header[] responseHeaders, String responseDataJsonString, int packetSeq) {
		String callBackFunction 			= "";
		String trCode 						= "";
		String resultCode 					= "";
		String resultMessage 				= "";

		String json = null;
		try
		{
			JSONObject responseHeaderJson 	= getResponseHttpHeader(responseHeaders, packetSeq);
			// A body that is not valid JSON throws here, leaving every field at its empty default.
			JSONObject jsonObject			= new JSONObject(responseDataJsonString); // 전문 string to Json


			// "head" is required. If it is missing or is not an object, the catch below leaves
			// resultCode empty, and the packet passed in gets the error.
			JSONObject 	head 		= (JSONObject)jsonObject.get("head");

			PLog.i(CLASS_TAG, "// Response Header["+head+"]");

			Object body = jsonObject.opt("body");
			// A body that is missing or neither an object nor an array leaves json null for the
			// callback.
			if(body instanceof JSONObject) {
				json = ((JSONObject) jsonObject.get("body")).toString();
				PLog.i(CLASS_TAG, "// Response Data["+json+"]");
			} else if(body instanceof JSONArray) {
				json = ((JSONArray) jsonObject.get("body")).toString();
				PLog.i(CLASS_TAG, "// Response Data["+json+"]");
			}


			if ( !responseHeaderJson.isNull("user_com_code") ) 							{ trCode 			= responseHeaderJson.getString("user_com_code"); }
			// If the HTTP headers carry no trCode, the one registered with the packet is used.
			if ( trCode == null || trCode.equals("") ) 				{ trCode =  (String)HttpPacketManager.getInstance().getTrCode(packetSeq); }

			if ( !head.isNull("result_code") ) 							{ resultCode 		= head.getString("result_code"); }

			if ( !head.isNull("result_msg") ) 							{ resultMessage 	= head.getString("result_msg"); }
			if ( !head.isNull("callback_function") ) 					{ callBackFunction 	= head.getString("callback_function"); }
			// The echoed screen_id replaces the packetSeq passed in, so the reply is matched to
			// the packet that sent it. A non-numeric value throws, which keeps the values read so
			// far.
			if ( !head.isNull("screen_id"))                             { packetSeq 		= Integer.valueOf(head.getString("screen_id")); }

			PLog.i(CLASS_TAG, "// Result Code["+resultCode+"], Message["+resultMessage+"], PacketId["+packetSeq+"]");
			PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
		}
		catch(Exception e) {
			PLog.printTrace(e);
			// the response could not be read: it stays with the packet passed in
		}	
		// A missing or non-numeric result_code is reported as 9997.
		if (!resultCode.matches("\\d{1,9}")) resultCode = "9997";

		// The caller is looked up under the packetSeq in use at this point, which is the echoed
		// one if it was parsed.
		AbstractActivity callerObject = (AbstractActivity)HttpPacketManager.getInstance().getCallerObject(packetSeq);
		NetReqOptions  networkOptions = null;
		
		if(callerObject != null) {
			// The registered callback name replaces any callback_function sent in the reply head.
			callBackFunction = HttpPacketManager.getInstance().getCallBackFunctionName(packetSeq);
			networkOptions   = HttpPacketManager.getInstance().getNetworkOptions(packetSeq);

			// This packet's dialog is closed before the callback, so the screen is no longer
			// blocked when its handler runs.
			HttpPacketManager.getInstance().removeProgressDialog(packetSeq);
			
			// Only the exact text "200" counts as success. For example, "0200" passes the digit
			// check but goes to the error branch as code 200.
			if(resultCode.compareTo("200") == 0) {
				// 정상응답 (0) callBack
				callerObject.responseData(0, trCode, callBackFunction, json, networkOptions);
			} else {
				// 비정상응답
				HttpPacketManager.getInstance().removeAllProgressDialog();
				// The earlier check limits resultCode to at most nine digits, so Integer.valueOf
				// stays below Integer.MAX_VALUE and cannot throw here.
				handlingError(callerObject, trCode, Integer.valueOf(resultCode), resultMessage, networkOptions);
			}
		} else {
			// 객체(화면)정보가 유실된 경우 error 대처 처리
			HttpPacketManager.getInstance().removeAllProgressDialog();
			// With no caller on record, every open dialog is closed and the error goes to the top
			// activity without options.
			handlingError((AbstractActivity)ActivityHistoryManager.getInstance().getTopActivity(), trCode, Integer.valueOf(resultCode), resultMessage, null);
		}
		
		// Reached on every path, including parse failures, so the packet record is always released
		// after a reply.
		HttpPacketManager.getInstance().removePacketInfo(packetSeq);
	}
	
	/**
	 * Notifies the current top activity on its UI thread. Codes 404, 9996 and 9997 also show a
	 * toast; all codes are passed to the activity's handlingError.
	 */
	public synchronized void handlingError(final AbstractActivity activity, final String trCode, final int errCode, final String errMessage, final NetReqOptions netReqOpt) {
		try {
			// This sleep runs while the instance lock is held, so other synchronized calls on this
			// manager wait for it.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		PLog.i(CLASS_TAG, "// Handling Error trCode["+trCode+"], errCode["+errCode+"], errMessage["+errMessage+"]");
		// The top activity is looked up here; when there is none, the error is logged and nothing
		// is shown.
		final AbstractActivity ac = (AbstractActivity)ActivityHistoryManager.getInstance().getTopActivity();
		if(ac != null) {
			// Toasts and activity callbacks must run on the UI thread, and this method is called
			// from network threads.
			ac.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String codeStr = String.valueOf(errCode);
					String errMsg   = errMessage;

					switch(errCode) {
						case 404:
							// For 404, the received message is replaced by the connection-error
							// string, which is both shown and passed on.
							String alertText = ac.getString(Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_network_connection_error"));
							Toast.makeText(ac, alertText, Toast.LENGTH_SHORT).show();
							ac.handlingError(_agent, trCode, codeStr, alertText, netReqOpt);
							break;
						case 9997:
						case 9996:
							// 9996 and 9997 keep the server's message and fall back to the
							// connection-error string only when it is null or empty.
							if(errMsg == null || errMsg.equals(""))
								errMsg = ac.getString(Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_network_connection_error"));

							Toast.makeText(ac, errMsg, Toast.LENGTH_SHORT).show();
							ac.handlingError(_agent, trCode, codeStr, errMsg, netReqOpt);
							break;
						default:
							ac.handlingError(_agent, trCode, codeStr, errMsg, netReqOpt);
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Used for failures tied to a packet: it releases the packet and then reports through the
	 * activity overload.
	 */
	@Override
	public synchronized void handlingError(int errCode, String errMessage, int packetSeq) {
		// Options and trCode are read before the packet record is removed, because removal would
		// make them unavailable.
		NetReqOptions  networkOptions = HttpPacketManager.getInstance().getNetworkOptions(packetSeq);
 		String trCode = (String)HttpPacketManager.getInstance().getTrCode(packetSeq);

 		HttpPacketManager.getInstance().removeProgressDialog(packetSeq);		
		HttpPacketManager.getInstance().removePacketInfo(packetSeq);
		
		AbstractActivity ac = (AbstractActivity)ActivityHistoryManager.getInstance().getTopActivity();
		handlingError(ac, trCode, errCode, errMessage, networkOptions);
	}
	
	/**
	 * Resolves a string resource through the top activity; with no activity the message is empty,
	 * and the 9996 and 9997 cases then use the fallback text.
	 */
	public synchronized void handlingError(int errCode, int stringId, int packetSeq) {
		AbstractActivity ac = (AbstractActivity)ActivityHistoryManager.getInstance().getTopActivity();
		String message = "";
		if(ac != null) {
			message = ac.getString(stringId);
		}
		
		handlingError(errCode, message, packetSeq);
	}

	/**
	 * Packet records are cleared first, so no reply that arrives later can find a caller to call
	 * back.
	 */
	@Override
	public void disconnect() {
		HttpPacketManager.getInstance().clearAllPacketInfo();
		super.netDisconnect();
	}
}
