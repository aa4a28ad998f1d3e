/*
 * Local view of a live alarm: a few getters, the acknowledgement setters, and whole-bean copies in
 * and out.
 */
package com.telvetor.vantage.service.alarm;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

import org.apache.commons.beanutils.DynaBean;

public interface AlarmLocal
    extends EJBLocalObject {
  Long getAlarmID();

  Byte getMsgType();

  String getSource();

  Long getVantageTimeStamp();

  void setAcker(String acker);

  void setAckedTime(Long ackedTime);

  void setData(DynaBean alarm, Collection fieldsNotSet);

  DynaBean getData(DynaBean alarm);
}
