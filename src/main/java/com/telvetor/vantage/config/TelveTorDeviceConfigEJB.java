/*
 * Reads and replaces a device's status word by sgid. Each call finds the device entity anew and
 * converts between its Integer column and TelveTorStatus.
 */
package com.telvetor.vantage.config;

import com.goaliest.rm.EJBHomeFactory;
import com.telvetor.vantage.commons.SessionAdapter;
import com.telvetor.vantage.commons.TelveTorStatus;

import javax.ejb.FinderException;
import javax.naming.NamingException;

/**
 * Session bean over the devices. An unknown sgid throws FinderException.
 */
public class TelveTorDeviceConfigEJB
    extends SessionAdapter {
  public TelveTorStatus getDeviceStatus(Long sgid) throws FinderException, NamingException {
    return new TelveTorStatus(getTelveTorDevice(sgid).getStatus().intValue());
  }

  public void setDeviceStatus(Long sgid, TelveTorStatus status) throws FinderException,
      NamingException {
    getTelveTorDevice(sgid).setStatus(new Integer(status.getStatus()));
  }

  public TelveTorDeviceLocal getTelveTorDevice(Long sgid) throws FinderException,
      NamingException {
    // The home is looked up each call under TelveTorDeviceLocal. An unknown sgid makes
    // findByPrimaryKey throw FinderException, which both status methods pass on.
    return ((TelveTorDeviceLocalHome) EJBHomeFactory.getInstance().lookUpHome(
        "TelveTorDeviceLocal")).findByPrimaryKey(sgid);
  }
}
