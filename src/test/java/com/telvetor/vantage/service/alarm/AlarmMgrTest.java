package com.telvetor.vantage.service.alarm;

import static com.telvetor.vantage.service.alarm.TestHost.*;
import static org.junit.Assert.*;

import com.telvetor.vantage.comserver.commons.com.info.AlarmBean;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Before;
import org.junit.Test;

/**
 * Live and history alarms through AlarmMgr deployed in the container.
 */
public class AlarmMgrTest {
  private AlarmMgrEJB alarmMgr;

  @Before
  public void setUp() throws Exception {
    alarmMgr = alarmMgr();
  }

  @Test
  public void createAlarmStoresItAndGetAlarmReadsItBack() throws Exception {
    DynaBean alarm = alarm("0A1B", 1, 3, "Link down");
    alarm.set("status", (byte) 5);
    alarm.set("vantageTimeStamp", 7L);
    long before = System.currentTimeMillis();
    Long id = alarmMgr.createAlarm(alarm);

    DynaBean read = new AlarmBean().getInstance();
    read.set("alarmID", id);
    assertSame(read, alarmMgr.getAlarm(read));
    assertEquals("0A1B", read.get("source"));
    assertEquals("Link down", read.get("message"));
    assertEquals((byte) 0, read.get("status"));
    assertTrue((Long) read.get("vantageTimeStamp") >= before);
    assertEquals(id, alarmMgr.getAlarm(id).getAlarmID());
  }
}
