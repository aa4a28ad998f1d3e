/*
 * Local view of a device entity: its status word and its hook.
 */
package com.telvetor.vantage.config;

import javax.ejb.EJBLocalObject;

public interface TelveTorDeviceLocal
    extends EJBLocalObject {
  Integer getStatus();

  void setStatus(Integer status);

  DeviceHookLocal getDeviceHookCmr();
}
