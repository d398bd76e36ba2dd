package com.jt.alimee.samples.utils;

/**
 * <PRE>
 * application에서 사용될 filed 상수 값들을 정의
 * </PRE>
 */
public interface Define {

	/**
	 * Keys for values kept in push storage; each key's text equals its constant name.
	 */
	String KEY_IS_FOREGROUND = "KEY_IS_FOREGROUND";
	String KEY_FOREGROUND_MSG = "KEY_FOREGROUND_MSG";
	String KEY_STATUS = "KEY_STATUS";


}
