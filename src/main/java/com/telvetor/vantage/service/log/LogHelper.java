/*
 * Adds one OperationLog row per call, timestamped in milliseconds, through a parameterized insert
 * on the JTA DataSource.
 */
package com.telvetor.vantage.service.log;

import com.telvetor.vantage.commons.CommonFunc;

/**
 * Writes the operation log, the table OperationLog.
 */
public class LogHelper {
  public static void log(String module, String action, String detail, String user)
      throws Exception {
    CommonFunc.executeUpdate("insert into OperationLog (module, action, detail, userName, "
        + "logTime) values (?, ?, ?, ?, ?)",
        new Object[] {module, action, detail, user, new Long(System.currentTimeMillis())});
  }
}
