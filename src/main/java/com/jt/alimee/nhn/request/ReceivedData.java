/*
 * Request body for the received_push endpoint, reporting that one push arrived. It carries the
 * user token, the message id, when the push was sent and its push type, all as plain strings.
 */
package com.jt.alimee.nhn.request;

import com.jt.alimee.nhn.network.RequestData;

public class ReceivedData extends RequestData {
    //푸시 수신 정보 전송
    public ReceivedData(String userToken, String messageId, String sentDateTime, String pushType) {
        // Values are stored exactly as given, with no parsing or null check. Moshi emits each
        // field under its Java name, so the JSON keys are userToken, messageId, sentDateTime and
        // pushType.
        this.userToken = userToken;
        this.messageId = messageId;
        this.sentDateTime = sentDateTime;
        this.pushType = pushType;
    }

    private String userToken;
    private String messageId;
    private String sentDateTime;
    private String pushType;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSentDateTime() {
        return sentDateTime;
    }

    public void setSentDateTime(String sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }
}
