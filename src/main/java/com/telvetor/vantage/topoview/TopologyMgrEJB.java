package com.telvetor.vantage.topoview;

import com.telvetor.vantage.commons.CommonFunc;
import com.telvetor.vantage.commons.SessionAdapter;

/**
 * Session bean over the topology. Each device is a node of the table TopologyNode.
 */
public class TopologyMgrEJB
    extends SessionAdapter {
  /**
   * Keep the alarmed flag of the device's node.
   */
  public void setDeviceAlarmed(Long sgid, boolean alarmed) throws Exception {
    CommonFunc.executeUpdate("update TopologyNode set alarmed=? where sgid=?",
        new Object[] {Boolean.valueOf(alarmed), sgid});
  }
}
