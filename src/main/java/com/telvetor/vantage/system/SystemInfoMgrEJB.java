package com.telvetor.vantage.system;

import com.telvetor.vantage.commons.CommonFunc;
import com.telvetor.vantage.commons.SessionAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Session bean over the settings, the table SystemInfo.
 */
public class SystemInfoMgrEJB
    extends SessionAdapter {
  /**
   * @return the value of the setting, or "" when there is none
   */
  public String getSysInfo(String name) throws Exception {
    Statement stmt = CommonFunc.getDBStatement();
    try {
      PreparedStatement ps = stmt.getConnection().prepareStatement(
          "select value from SystemInfo where name=?");
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      String value = rs.next() ? rs.getString(1) : "";
      ps.close();
      return value;
    }
    finally {
      CommonFunc.closeStatement(stmt);
    }
  }
}
