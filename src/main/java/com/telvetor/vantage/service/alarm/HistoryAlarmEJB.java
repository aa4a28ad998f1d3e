package com.telvetor.vantage.service.alarm;

import java.util.Collection;

import org.apache.commons.beanutils.DynaBean;

/**
 * CMP entity bean on the table HistoryAlarm: a cleared alarm, with its clearedTime.
 */
public abstract class HistoryAlarmEJB
    extends AlarmEJB {
  public abstract Long getClearedTime();
  public abstract void setClearedTime(Long clearedTime);

  /**
   * A history alarm keeps the alarmID of the alarm it was cleared from.
   */
  public Long ejbCreate(DynaBean alarm, Collection fieldsNotSet) {
    setData(alarm, fieldsNotSet);
    return null;
  }
}
