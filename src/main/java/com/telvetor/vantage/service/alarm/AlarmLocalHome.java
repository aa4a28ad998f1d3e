/*
 * Local home of live alarms. create copies a DynaBean in under a fresh sequence key; finders
 * return one alarm by key, or collections of all alarms, by severity or by source.
 */
package com.telvetor.vantage.service.alarm;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

import org.apache.commons.beanutils.DynaBean;

public interface AlarmLocalHome
    extends EJBLocalHome {
  AlarmLocal create(DynaBean alarm, Collection fieldsNotSet) throws CreateException;

  AlarmLocal findByPrimaryKey(Long alarmID) throws FinderException;

  Collection findAll() throws FinderException;

  Collection findBySeverity(byte severity) throws FinderException;

  Collection findByMac(String source) throws FinderException;
}
