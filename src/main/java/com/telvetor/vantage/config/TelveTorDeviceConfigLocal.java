/*
 * Local view of the device config session bean: read or replace a device's status word by sgid, or
 * get the device entity itself.
 */
package com.telvetor.vantage.config;

import com.telvetor.vantage.commons.TelveTorStatus;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.naming.NamingException;

public interface TelveTorDeviceConfigLocal
    extends EJBLocalObject {
  TelveTorStatus getDeviceStatus(Long sgid) throws FinderException, NamingException;

  void setDeviceStatus(Long sgid, TelveTorStatus status) throws FinderException,
      NamingException;

  TelveTorDeviceLocal getTelveTorDevice(Long sgid) throws FinderException, NamingException;
}
