/*
 * Names which ApiService endpoint NetworkClient.call should invoke.
 */
package com.jt.alimee.nhn.network;

public enum CallType {
    REGISTER,
    RECEIVED,
    ALIVE
}
