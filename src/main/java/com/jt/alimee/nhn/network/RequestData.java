package com.jt.alimee.nhn.network;

/**
 * Common base so NetworkClient.call accepts any of the request body types.
 */
public abstract class RequestData {
    /* 레트로핏 요청 데이터 클래스(기본 뼈대) */
}
