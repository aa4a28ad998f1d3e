/*
 * Local view of a cleared alarm: its key and a full copy out.
 */
package com.telvetor.vantage.service.alarm;

import javax.ejb.EJBLocalObject;

import org.apache.commons.beanutils.DynaBean;

public interface HistoryAlarmLocal
    extends EJBLocalObject {
  Long getAlarmID();

  DynaBean getData(DynaBean alarm);
}
