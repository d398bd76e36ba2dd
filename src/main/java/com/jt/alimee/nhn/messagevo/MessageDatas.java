package com.jt.alimee.nhn.messagevo;

import java.util.List;

/**
 * Root of the stored push message ids: a list of per-day Messages groups.
 */
public class MessageDatas {
    /* 저장된 푸시 메시지 아이디 목록 */
    private List<Messages> messages;

    public List<Messages> getMessages() {
        return messages;
    }

    public void setMessages(List<Messages> messages) {
        this.messages = messages;
    }
}
