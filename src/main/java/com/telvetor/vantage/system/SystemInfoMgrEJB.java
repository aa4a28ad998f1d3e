package com.telvetor.vantage.system;

import com.telvetor.vantage.commons.CommonFunc;
import com.telvetor.vantage.commons.SessionAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Session bean over the settings, the table SystemInfo.
 */
public class SystemInfoMgrEJB
    extends SessionAdapter {
  /**
   * @return the value of the setting, or "" when there is none
   */
  public String getSysInfo(String name) throws Exception {
    PreparedStatement ps = CommonFunc.getConnection().prepareStatement(
        "select value from SystemInfo where name=?");
    try {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getString(1) : "";
    }
    finally {
      CommonFunc.closeStatement(ps);
    }
  }
}
