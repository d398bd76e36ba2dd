package com.jt.alimee.nhn.messagevo;

/**
 * Holds the id of one push message.
 */
public class Message {
    /* 푸시 메시지 아이디 */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
