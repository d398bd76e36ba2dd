/*
 * Empty class with no fields or methods.
 */
package com.jt.alimee.nhn;

public class Push {}
