package com.telvetor.vantage.config;

import com.telvetor.vantage.commons.EntityAdapter;

/**
 * CMP entity bean on the table DeviceHook: where a device hangs, with its owner's contact.
 */
public abstract class DeviceHookEJB
    extends EntityAdapter {
  public abstract Long getHookID();
  public abstract void setHookID(Long hookID);
  public abstract ContactInfoLocal getContactInfoCmr();
  public abstract void setContactInfoCmr(ContactInfoLocal contactInfo);
}
