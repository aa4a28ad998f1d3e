/*
 * Checks what creating and clearing alarms does to device 255: bit value 1 of its status word in
 * TelveTorDevice and the alarmed flag of its TopologyNode. The status and topology flag are read
 * back through plain JDBC. The device starts with status 4, so a correct result keeps that bit and
 * toggles only the alarm bit.
 */
package com.telvetor.vantage.service.alarm;

import static com.telvetor.vantage.service.alarm.TestHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The device's alarm bit, its topology flag and the status monitor, kept by AlarmMgr.
 */
public class DeviceAlarmTest {
  private AlarmMgrEJB alarmMgr;

  @Before
  public void setUp() throws Exception {
    alarmMgr = alarmMgr();
    // Another bit of the status word is set, which the alarm bit must leave.
    addDevice(4);
  }

  private Object status() throws Exception {
    return query("select status from TelveTorDevice where sgid=255");
  }

  private Object alarmed() throws Exception {
    return query("select alarmed from TopologyNode where sgid=255");
  }

  @Test
  public void theFirstAlarmOfADeviceMarksItAlarmed() throws Exception {
    create("00FF", 0, 3, "down");
    // Status goes from 4 to 5: the alarm bit is ORed in and the existing bit stays.
    assertEquals(5, status());
    assertEquals(true, alarmed());

    sql("update TopologyNode set alarmed=false");
    create("00FF", 0, 3, "still down");
    assertEquals(5, status());
    // With the device already alarmed, a further alarm leaves the topology flag as it finds it, so
    // only the first alarm sets it.
    assertEquals(false, alarmed());
  }

  @Test
  public void createAlarmPostsTheMessageAndKeepsAlarmsOfUnknownDevices() throws Exception {
    create("ZZ", 0, 2, "odd");
    create("0ABC", 0, 1, "unknown");
    assertEquals(2, alarmMgr.getAlarmAll().size());
    // The status message for source "ZZ" joins the message, the severity 2 and the msgType 0 with
    // runs of dashes.
    assertEquals("odd-----2------0",
        query("select message from StatusMessage where source='ZZ'"));
    // Neither alarm belongs to device 255, so its status keeps its starting value 4.
    assertEquals(4, status());
  }

  @Test
  public void clearingTheLastLiveAlarmUnmarksTheDevice() throws Exception {
    Long a = create("00FF", 0, 3, "a");
    Long b = create("00FF", 0, 3, "b");
    alarmMgr.clearAlarm(asList(a));
    assertEquals(5, status());
    // One live alarm of the device remains, so the bit and the flag stay set.
    assertEquals(true, alarmed());

    alarmMgr.clearAlarm(asList(b));
    assertEquals(4, status());
    assertEquals(false, alarmed());
  }
}
