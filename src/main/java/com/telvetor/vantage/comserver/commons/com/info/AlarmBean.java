/*
 * Defines the one shared DynaClass for alarms and hands out empty beans of it. Entities, callers
 * and the CSV writer fill and read these beans by field name.
 */
package com.telvetor.vantage.comserver.commons.com.info;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * The fields of a live or history alarm.
 */
public class AlarmBean {
  /**
   * This order is the order show prints and the CSV header uses. BasicDynaBean.set rejects a value
   * of another type, so callers pass Byte, Integer and Long objects.
   */
  private static final BasicDynaClass ALARM = new BasicDynaClass("Alarm", null,
      new DynaProperty[] {
      new DynaProperty("alarmID", Long.class),
      new DynaProperty("source", String.class),
      new DynaProperty("msgType", Byte.class),
      new DynaProperty("count", Integer.class),
      new DynaProperty("severity", Byte.class),
      new DynaProperty("devTimeStamp", Long.class),
      new DynaProperty("vantageTimeStamp", Long.class),
      new DynaProperty("status", Byte.class),
      new DynaProperty("message", String.class),
      new DynaProperty("acker", String.class),
      new DynaProperty("ackedTime", Long.class),
      new DynaProperty("clearedTime", Long.class)});

  /**
   * @return a new alarm with every field null
   */
  public DynaBean getInstance() {
    // Each call gives a new bean with its own values, all null.
    return new BasicDynaBean(ALARM);
  }
}
