package com.pridalio.android;

/** The Toast service zone an app key belongs to. */
public enum ServiceZone {
  REAL,
  ALPHA,
  BETA
}
