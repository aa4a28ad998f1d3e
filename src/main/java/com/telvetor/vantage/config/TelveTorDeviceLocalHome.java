/*
 * Local home that finds a device entity by its Long sgid.
 */
package com.telvetor.vantage.config;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TelveTorDeviceLocalHome
    extends EJBLocalHome {
  TelveTorDeviceLocal findByPrimaryKey(Long sgid) throws FinderException;
}
