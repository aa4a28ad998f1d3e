/*
 * Local view that sets the alarmed flag of a device's topology node.
 */
package com.telvetor.vantage.topoview;

import javax.ejb.EJBLocalObject;

public interface TopologyMgrLocal
    extends EJBLocalObject {
  void setDeviceAlarmed(Long sgid, boolean alarmed) throws Exception;
}
