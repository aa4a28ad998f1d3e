/*
 * Local home that finds a device hook entity by its Long hookID.
 */
package com.telvetor.vantage.config;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DeviceHookLocalHome
    extends EJBLocalHome {
  DeviceHookLocal findByPrimaryKey(Long hookID) throws FinderException;
}
