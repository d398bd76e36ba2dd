/*
 * Sends JSON requests through an async HTTP base class and routes each response or error back to a
 * screen. requestData optionally shows a progress dialog, registers the request with
 * HttpPacketManager to get a packet sequence number, and then, on a new thread, calls connect,
 * builds the HTTP header, the head block and the body text, and hands them to
 * requestAndReceiveData. That sequence number is the shared key: getResponseData and the
 * handlingError overloads use it to look up the trCode, callback name, options, caller and dialog,
 * and they remove the entry when done. Errors pass from the resource-ID overload to the
 * String-message overload and then to the activity overload, which runs on the UI thread.
 */
package com.jt.alimee.implementation;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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

public class HttpDefaultNetworkManager extends AsyncHttpNetwork {

    // 해당 클래스의 로그 구분자
    private final String CLASS_TAG = "NETWORK_PROCESSING";

    // 공통 핸들러
    CommonLibHandler commHandle = null;

    // 진행 Dialog
    ProgressDialog progressDialog = null;
    Indicator mProgress = null;

    /**
     * Caches the CommonLibHandler singleton; every builder and error path uses it for the
     * application context, and setRequestHttpHeader also uses it for the selected server info.
     */
    public HttpDefaultNetworkManager() {
        commHandle = CommonLibHandler.getInstance();
    }

    /**
     * Request Data
     *
     * @param trCode : 해당 거래 코드
     * @param dh : 딜리미터 객체 or JSON Object
     * @param callBackFunction : callback 함수
     * @param caller : 해당 요청 AbstractActivity
     * @param options : 요청 옵션
     */
    @Override
    public synchronized void requestData(final String trCode,
                                         DataHandler dh, String callBackFunction, Object caller,
                                         NetReqOptions options) {

        // 요청 옵션이 null 이면 기본 요청옵션객체 생성
        if (options == null) {
            // Default options keep the later reads of indicator, encrypt, dummy and the other
            // fields from failing when the caller passes none.
            options = new NetReqOptions();
        }

        // 화면 인디케이터 설정 요청
        ProgressDialog pd = null;
        // Without an indicator, pd stays null and null is registered as this packet's dialog.
        if (options.indicator) {
            String progressMsg = options.indicatorMsg;
            pd =
                    ProgressDialog.show((AbstractActivity) caller,
                            "",
                            progressMsg,
                            true, /* indeterminate */
                            options.cancelable);

            // 프로그레스 메시지가 없을시 기본 프로그레스로 설정
            if (progressMsg.trim().equals("")) {
                // A blank message swaps the dialog's content for a layout looked up by name, so an
                // empty indicatorMsg gives the stock network progress view instead of an empty
                // text box.
                pd.setContentView(Utils.getDynamicID(commHandle.getApplicationContext(), "layout", "addon_net_progressnetworkdialoglayout"));
            }

            // A transparent window background leaves only the content view visible, which matters
            // for the custom layout set above.
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.show();
        }

        // 네트웍 패킷 정보 등록
        final int packetSeq = HttpPacketManager.getInstance().putPacketInfo(trCode, options, callBackFunction, pd, caller);

        // Local copies give the anonymous thread below values it can capture; the options object
        // is shared by reference, so setRequestHttpHeader writing trCode into it is visible to the
        // later steps.
        final DataHandler fdh = dh;
        NetReqOptions finalNetReqOptions;
        finalNetReqOptions = options;

        // 전송 쓰레드 생성
        Thread th = new Thread() {
            // The work runs off the calling thread, so requestData returns right after th.start();
            // its synchronized lock covers only the dialog and the packet registration, not the
            // sending.
            public void run() {
                try {
                    PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
                    PLog.i(CLASS_TAG, "// Request Data " + "trCode[" + trCode
                            + "], Options[dummy:" + finalNetReqOptions.dummy
                            + ", encrypt:" + finalNetReqOptions.encrypt
                            + ", indicator:" + finalNetReqOptions.indicator
                            + ", indicatorMsg:" + finalNetReqOptions.indicatorMsg
                            + "], packetSeqId:" + packetSeq + "]");
                    PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");

                    // 네트웍 전송 설정 체크
                    boolean connectSuc = connect(packetSeq);
                    // When connect reports false, the thread ends before any header or body is
                    // built.
                    if (!connectSuc) return; // handler exception

                    // 네트웍 전문 전송
                    // 상단 Request Header & 세부 해더 처리
                    JSONObject requestBody = setRequestHttpHeader(trCode, finalNetReqOptions, packetSeq);
                    // 본문 헤드 처리
                    JSONObject requestHeader = setRequestHeader(callBackFunction, packetSeq, finalNetReqOptions);

                    // 전송 전문 데이터 처리
                    String reqText = setRequestData(requestHeader, fdh, finalNetReqOptions, packetSeq);

                    // requestBody holds the HTTP header fields from setRequestHttpHeader, and
                    // reqText is only the body text from setRequestData; setRequestHeader gets
                    // callBackFunction in its trCode slot.
                    PLog.d("STRAT", "-- sendStr -- " + reqText);
                    // A null reqText means setRequestData has already reported the error and
                    // cleared the packet, so nothing is sent.
                    if (reqText != null) {
                        RequestParams params = null;

                        params = new RequestParams(_encoding);

                        // Async Http 처리
                        PLog.e("STRAT", "-- Update 전문 통신 시작 <<<<<<<<<<<<<<");
                        // The header JSON and body text go to options.retargetUrl under this
                        // packetSeq, which getResponseData and handlingError later use to find the
                        // registered request.
                        requestAndReceiveData(finalNetReqOptions.retargetUrl, requestBody, null, reqText, finalNetReqOptions, packetSeq);
                    }

                } catch (Exception e) {
                    // Any exception on this thread is reported as 9997 with a string resource ID;
                    // the int-message overload resolves the text and clears the packet.
                    handlingError(9997, Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_addon_net_error_msg_internal_network1"), packetSeq);
                }
            }
        };

        // 쓰레드 시작
        th.start();
    }

    /**
     * 전송 해더 설정
     */
    @Override
    public JSONObject setRequestHttpHeader(String trCode, NetReqOptions options, int packetSeqId) {

        boolean encrypt = options.encrypt;
        boolean dummy = options.dummy;

        // 네트워크 설정 정보 추출
        HashMap<String, Object> serverInfo = commHandle.getSelectedNetInfo(options.targetServerName);

        // Whether RESOURCEUPDATEURI is configured decides which of the two header sets below is
        // built.
        String encUri = null, encoding = null;
        try {
            // If no server info is found, the cast lookup throws, the catch logs it, and encUri
            // stays null, so the user_* header form is used.
            encUri = (String) serverInfo.get("RESOURCEUPDATEURI");
            encoding = (String) serverInfo.get("ENCODING");
        } catch (Exception e) {
            PLog.i(CLASS_TAG, e.toString());
            encoding = null;
        }

        JSONObject json = new JSONObject();
        try {
            // Without RESOURCEUPDATEURI the request carries custom fields: data type, trCode,
            // encryption flag "y" or "n", and service_code "dummy" or an empty string.
            if (encUri == null) {
                json.put("user_data_type", commHandle.g_strNetworkDataType); // 거래 타입 {h:header,b:body}
                json.put("user_com_code", trCode);                          // 상단 헤더 거래 코드
                json.put("user_data_enc", (encrypt) ? "y" : "n"); // 전문 암호화 Flag
                if (dummy) { // Dummy 옵션(서비스 코드 여부)
                    json.put("service_code", "dummy");
                } else {
                    json.put("service_code", "");
                }
            } else {
                // With RESOURCEUPDATEURI, standard JSON headers are sent using the server's
                // ENCODING, for example "UTF-8" gives "application/json; charset=UTF-8", and
                // trCode is stored in options for the later steps.
                json.put("Content-Type", "application/json; charset=" + encoding);
                json.put("Accept", "application/json");
                options.trCode = trCode;
            }

            PLog.i(CLASS_TAG, "// Request Http Header [" + json.toString() + "]");
        }catch (JSONException e) {
            PLog.printTrace(e);     // warning
        } catch (Exception e) {
            // Any other failure is reported as 9997 and returns null.
            handlingError(9997, Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_addon_net_error_msg_internal_network1"), packetSeqId);
            PLog.printTrace(e);     // warning
            return null;
        }

        return json;
    }

    /**
     * 헤더 설정
     *
     */
    @Override
    public JSONObject setRequestHeader(String trCode, int packetSeqId, NetReqOptions options) {

        // 상단 Request Header & 세부 해더 처리
        JSONObject jSendData = new JSONObject();

        // 세부 해더 처리
        JSONObject jHeaderData = new JSONObject();
        // screen_id carries the packet sequence as text, for example packet 12 becomes "12".
        try {
            jHeaderData.put("app_version", commHandle.g_strAppVersion);     // App Version
            jHeaderData.put("app_name", commHandle.g_strAppName);           // App Name
            jHeaderData.put("appid", commHandle.g_strAppID);                // App ID
            jHeaderData.put("screen_id", String.valueOf(packetSeqId));      // 해당 전문 생성 Seq ID
            jHeaderData.put("system_version", commHandle.g_strDeviceOsVersion);   // OS Version
            jHeaderData.put("system_name", commHandle.g_strAppSystemName);   // OS name
            jHeaderData.put("callback_request_data_flag", "n");                 // 콜백함수에서 다시 서버에 데이터를 요청하는 여부 Flag
            // jHeaderData is put in by reference, so the action and service_id added below still
            // appear under "head".
            jSendData.put("head", jHeaderData);                                       // 머리머리 넣음

            // user data 사양 없는부분 처리
            try {
                // options.userData must parse as a JSON object with both keys. A null value, text
                // that is not JSON, or a missing key is only logged, and the head is sent without
                // them. If only service_id is missing, action has already been added.
                JSONObject jUserData = new JSONObject(options.userData);
                jHeaderData.put("action", jUserData.getString("action"));           // action
                jHeaderData.put("service_id", jUserData.getString(("service_id")));           // service_id
            }catch (Exception e) {
                PLog.printTrace(e);     // warning
            }

            PLog.i(CLASS_TAG, "// Request Header [" + jSendData.toString() + "]");
        }catch (JSONException e) {
            PLog.printTrace(e);
            return null;
        } catch (Exception e) {
            handlingError(9997, Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_addon_net_error_msg_internal_network2"), packetSeqId);
            PLog.printTrace(e);
            return null;
        }

        return jSendData;
    }

    /**
     * 전문 설정
     */
    @Override
    public String setRequestData(JSONObject requestHeaderJson, DataHandler fdh, NetReqOptions options, int packetSeqId) {

        boolean encrypt = options.encrypt;
        String netData = null;

        // Only the body is returned as text. The head is put into jSendData, but the string handed
        // back is jSendData.get("body"). A null handler, or handler text that is neither a JSON
        // object nor a JSON array, leaves no body, so that get throws and ends in the catch below.
        try {
            JSONObject jSendData = new JSONObject();
            // A null header JSON throws here and takes the same 9997 path.
            jSendData.put("head", requestHeaderJson.get("head"));

            // User Data 처리
            if (fdh != null) {
                // JSON 처리
                try {
                    // The handler's text is tried first as a JSON object; if that fails, it is
                    // tried again as a JSON array.
                    JSONObject jsonObject = new JSONObject(fdh.toString());
                    jSendData.put("body", jsonObject);
                    PLog.i(CLASS_TAG, "// Request Data " + "[/" + fdh.toString() + "/]");
                } catch (Exception ex1) {
                    if (fdh != null) {
                        // JSON Array
                        try {
                            JSONArray jsonArray = new JSONArray(fdh.toString());
                            jSendData.put("body", jsonArray);
                            PLog.i(CLASS_TAG, "// Request Data " + "[" + fdh.toString() + "]");
                        } catch (Exception ex2) {
                            PLog.printTrace(ex2);
                        }
                    }
                }
            }

            // String 데이터로 Return
            netData = jSendData.get("body").toString();
        } catch (Exception e) {
            // The second internal message is reported as 9997, and the null return makes
            // requestData skip sending.
            handlingError(9997, Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_addon_net_error_msg_internal_network2"), packetSeqId);
            PLog.printTrace(e);
            return null;
        }

        return netData;
    }


    /**
     * Response Header 처리
     */
    public JSONObject getResponseHttpHeader(Header[] headers, int packetSeq) {
        try {
            // Received Header
            JSONObject jHeader = new JSONObject();
            // Headers are flattened into one JSON object by name, so a repeated header name keeps
            // only its last value. A null array throws outside the JSONException catch and reaches
            // getResponseData's catch.
            for (int i = 0; i < headers.length; i++) {
                jHeader.put(headers[i].getName(), headers[i].getValue());
            }

            // 수신 데이터 처리
            String strReceivedType = "";
            String strReceivedValue = null;
            String strEnc = "";

            if (!jHeader.isNull("user_data_type")) {
                strReceivedType = jHeader.getString("user_data_type");
            }

            if (!jHeader.isNull("user_com_code")) {
                strReceivedValue = jHeader.getString("user_com_code");
            }

            if (!jHeader.isNull("user_data_enc")) {
                strEnc = jHeader.getString("user_data_enc");
            }

            // response data type 처리///////////////////////////////////////////////////////////////
            String strContentType = "";
            if (!jHeader.isNull("Content-Type")) {
                strContentType = jHeader.getString("Content-Type");
            }

            PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
            // The user_* values read above are used only for this log line; the returned object
            // holds every header as received.
            PLog.i(CLASS_TAG, "// Response Data trCode[" + strReceivedValue + "]");
            PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
            PLog.i(CLASS_TAG, "// Response Http Header[" + jHeader.toString() + "]");

            return jHeader;

        } catch (JSONException e) {
            // A JSONException while flattening reports 9997 with the third internal message, and
            // the method returns null.
            handlingError(9997, Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_addon_net_error_msg_internal_network3"), packetSeq);
            PLog.printTrace(e);
        }
        return null;
    }

    /**
     * Response Data 처리
     *
     * @param headers
     * @param resEntity
     */
    @Override
    public synchronized void getResponseData(Header[] headers, String resEntity, int packetSeq) {
        // Empty defaults stay in place when parsing fails, so the status check below maps that
        // case to 9997.
        String trCode = "",
                resultCode = "",
                errorMassage = "";

        // 세부 응답 데이터 처리
        JSONObject dsResponseBody = null;

        try {
            JSONObject dsResponseHeader = null;

            // Recevied Header Data 처리
            dsResponseHeader = getResponseHttpHeader(headers, packetSeq);

            // Receved Data JSONObject 처리
            dsResponseBody = new JSONObject(resEntity);
            // The body must be a JSON object; a JSON array or plain text throws here.
            PLog.i(CLASS_TAG, "// Response body[" + dsResponseBody.toString() + "]");

            // 수신 데이터 처리
            // PacketId 로 해당 trCode 정보를 가져옴
            trCode = (String) HttpPacketManager.getInstance().getTrCode(packetSeq);

            // status_code is read from the HTTP header map only after the body parsed, so a
            // resultCode of "200" implies dsResponseBody is non-null. A null header map throws
            // here instead.
            if (!dsResponseHeader.isNull("status_code")) {
                resultCode = dsResponseHeader.getString("status_code");
            }

            // resultmessage comes from the body and becomes the error text for a non-200 result.
            if (!dsResponseBody.isNull("resultmessage")) {
                errorMassage = dsResponseBody.getString("resultmessage");
            }

            PLog.i(CLASS_TAG, "// Result Code[" + resultCode + "], Message[" + errorMassage + "], PacketId[" + packetSeq + "]");
            PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");

        } catch (Exception e) {
            PLog.printTrace(e);
            // Any failure above, including a missing header map or a body that is not a JSON
            // object, leaves resultCode empty; the lookups and removal below keep the real packet.
        }
        // A missing or non-numeric status_code is reported to the caller as 9997.
        if (!resultCode.matches("\\d{1,9}")) resultCode = "9997";

        // User Data 처리
        AbstractActivity abstractactivity = (AbstractActivity) HttpPacketManager.getInstance().getCallerObject(packetSeq);
        // Only an exact "200" counts as success and calls responseData with code 0, the trCode,
        // the callback and the body text. For example, "500" removes every dialog and calls
        // handlingError(activity, trCode, 500, message, options). In either branch, the packet
        // entry is removed afterwards.
        if (abstractactivity != null) {

            // The callback name and options must be read before removePacketInfo below, which
            // drops this packet's entry.
            String cbFun = HttpPacketManager.getInstance().getCallBackFunctionName(packetSeq);
            NetReqOptions options = HttpPacketManager.getInstance().getNetworkOptions(packetSeq);

            // 상태 창 종료
            HttpPacketManager.getInstance().removeProgressDialog(packetSeq);

            // 처리
            if (resultCode.compareTo("200") == 0) {
                // 성공
                abstractactivity.responseData(0, trCode, cbFun, dsResponseBody.toString(), options);
            } else {
                // 실패 시 모든 프로그래스 삭제, 핸들링 처리
                HttpPacketManager.getInstance().removeAllProgressDialog();
                // resultCode holds an integer here (checked above).
                handlingError(abstractactivity, trCode, Integer.valueOf(resultCode), errorMassage, options);
            }
        } else {
            // 실패 시 모든 프로그래스 삭제, 핸들링 처리
            HttpPacketManager.getInstance().removeAllProgressDialog();
            // With no registered caller, even a "200" result is reported as an error to the
            // current top activity with null options.
            AbstractActivity topAct = (AbstractActivity) ActivityHistoryManager.getInstance().getTopActivity();
            handlingError(topAct, trCode, Integer.valueOf(resultCode), errorMassage, null);
        }

        // 해당 패킷 정보 삭제
        HttpPacketManager.getInstance().removePacketInfo(packetSeq);
    }


    /**
     * 통신 결과 수신중 에러 발생시, 에러 메시지 출력 및 핸들러 코맨드 날림
     *
     * @param activity
     * @param trCode
     * @param errCode
     * @param errMessage
     * @param options
     */
    public synchronized void handlingError(final AbstractActivity activity, final String trCode, final int errCode, final String errMessage, final NetReqOptions options) {

        // The log is written even when no activity is available.
        PLog.i(CLASS_TAG, "// Handling Error trCode[" + trCode + "], errCode[" + errCode + "], errMessage[" + errMessage + "]");

        // With no activity, nothing is shown and the error goes no further.
        if (activity == null) return;

        // 화면 스레드 생성
        activity.runOnUiThread(new Runnable() {
            // The toast and the activity callback run on the UI thread, because this overload is
            // also reached from the request thread.
            public void run() {
                String codeStr = String.valueOf(errCode);
                switch (errCode) {
                    // A 404 ignores errMessage and always uses the connection-error resource,
                    // shows it as a toast and forwards it to the activity.
                    case 404:
                        String err_msg = activity.getString(Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_network_connection_error"));
                        Toast.makeText(activity, err_msg, Toast.LENGTH_SHORT).show();

                        activity.handlingError(_agent, trCode, codeStr, err_msg, options);
                        break;
                    default:
                        // An empty message with 9996 or 9997 is replaced by the connection-error
                        // resource, or by a fixed English text if that resource is empty, and
                        // shown as a toast before it is forwarded.
                        if (TextUtils.isEmpty(errMessage) && (errCode == 9996 || errCode == 9997)) {
                            String msg = activity.getString(Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_network_connection_error"));
                            if (TextUtils.isEmpty(msg)) msg = "network connection error";
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            activity.handlingError(_agent, trCode, codeStr, msg, options);
                        } else {
                            // Any other code forwards errMessage as given, without a toast.
                            activity.handlingError(_agent, trCode, codeStr, errMessage, options);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 통신 결과 수신중 에러 발생시, 메시지 초기화를 위함
     *
     * @param errCode
     * @param errMessage
     * @param packetSeq
     */
    @Override
    public synchronized void handlingError(int errCode, String errMessage, int packetSeq) {
        // Options and trCode must be read before removePacketInfo, since the lookups have nothing
        // left after removal.
        NetReqOptions options = HttpPacketManager.getInstance().getNetworkOptions(packetSeq);

        // 화면 인디케이터 종료
        String trCode = (String) HttpPacketManager.getInstance().getTrCode(packetSeq);
        HttpPacketManager.getInstance().removeProgressDialog(packetSeq);

        // 네트워크 정보 삭제
        HttpPacketManager.getInstance().removePacketInfo(packetSeq);

        // Errors from this path go to the top activity rather than the registered caller.
        AbstractActivity topAct = (AbstractActivity) ActivityHistoryManager.getInstance().getTopActivity();

        handlingError(topAct, trCode, errCode, errMessage, options);
    }

    /**
     * 해당 Activity 네트워크 문제

     */
    public synchronized void handlingError(int errCode, int errMessage, int packetSeq) {
        // errMessage here is a string resource ID. It is resolved through the top activity, and
        // with no top activity the text stays empty.
        AbstractActivity topAct = (AbstractActivity) ActivityHistoryManager.getInstance().getTopActivity();
        String msg = "";
        if (topAct != null) {
            msg = topAct.getString(errMessage);
        }

        // The packet's dialog and entry are cleared in the String overload even when no screen can
        // show the message.
        handlingError(errCode, msg, packetSeq);
    }


    /**
     * 해당 클래스 종료시 정보 삭제
     */
    @Override
    public void disconnect() {
        // 전체 네트웍 패킷 정보 삭제
        HttpPacketManager.getInstance().clearAllPacketInfo();

        // All packet entries are cleared before the base class disconnects.
        super.netDisconnect();
    }
}
