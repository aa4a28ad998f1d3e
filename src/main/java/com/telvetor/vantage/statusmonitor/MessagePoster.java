package com.telvetor.vantage.statusmonitor;

import com.telvetor.vantage.commons.CommonFunc;

/**
 * Stores messages in the table StatusMessage, where the status monitor reads them.
 */
public class MessagePoster {
  public static void post(String message, String source) throws Exception {
    CommonFunc.executeUpdate(
        "insert into StatusMessage (source, message, postTime) values (?, ?, ?)",
        new Object[] {source, message, new Long(System.currentTimeMillis())});
  }
}
