package com.jt.alimee.nhn.messagevo;

import java.util.List;

/**
 * One day's group of push message ids: a date string with the Message entries stored under it.
 */
public class Messages {
    /* 하루치 푸시 메시지 아이디 */
    private String date;
    private List<Message> messageIds;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Message> getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(List<Message> messageIds) {
        this.messageIds = messageIds;
    }
}
