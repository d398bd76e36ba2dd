/*
 * Holds the server base URL, chosen by develop_mode once when the class loads.
 */
package com.jt.alimee.nhn;

public class Constants {
  static boolean develop_mode;
  static String base_url = develop_mode ? "https://192.168.0.239:8080" : "https://api.pushserver.example:8080";
}
