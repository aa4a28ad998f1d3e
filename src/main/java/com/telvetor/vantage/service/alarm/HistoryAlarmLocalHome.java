/*
 * Local home of cleared alarms. create stores the DynaBean with its own alarmID instead of drawing
 * a new key; finders return one by key or all.
 */
package com.telvetor.vantage.service.alarm;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

import org.apache.commons.beanutils.DynaBean;

public interface HistoryAlarmLocalHome
    extends EJBLocalHome {
  HistoryAlarmLocal create(DynaBean alarm, Collection fieldsNotSet) throws CreateException;

  HistoryAlarmLocal findByPrimaryKey(Long alarmID) throws FinderException;

  Collection findAll() throws FinderException;
}
