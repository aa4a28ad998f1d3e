/*
 * Local view of a device hook, giving the contact it links to.
 */
package com.telvetor.vantage.config;

import javax.ejb.EJBLocalObject;

public interface DeviceHookLocal
    extends EJBLocalObject {
  ContactInfoLocal getContactInfoCmr();
}
