package com.telvetor.vantage.commons;

public class Converter {
  /**
   * The sgid of a device from its MAC address of 12 hex digits, e.g. "0000000000FF" gives 255.
   */
  public static long MAC2SGID(String mac) {
    return Long.parseLong(mac, 16);
  }
}
