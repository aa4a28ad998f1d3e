package com.telvetor.vantage.commons;

public class SystemEnvironmentVariables {
  /**
   * The value of the environment variable, or null when it is not set.
   */
  public static String get(String name) {
    return System.getenv(name);
  }
}
