package com.telvetor.vantage.config;

import com.telvetor.vantage.commons.EntityAdapter;

/**
 * CMP entity bean on the table TelveTorDevice: a managed device, keyed by its sgid, with its
 * status word and the hook that holds its owner's contact.
 */
public abstract class TelveTorDeviceEJB
    extends EntityAdapter {
  public abstract Long getSgid();
  public abstract void setSgid(Long sgid);
  public abstract Integer getStatus();
  public abstract void setStatus(Integer status);
  public abstract DeviceHookLocal getDeviceHookCmr();
  public abstract void setDeviceHookCmr(DeviceHookLocal deviceHook);
}
