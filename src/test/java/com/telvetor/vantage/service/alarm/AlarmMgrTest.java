/*
 * Runs AlarmMgr end to end against the database: create and read back, list order, edit,
 * acknowledgement, clearing into history, and deletion. Alarms are built, created and stamped with
 * the TestHost helpers. They are read back either through the entity's getData or by filling a
 * bean keyed by alarmID. An unknown id is expected to fail with AlarmMgrException code 5 and
 * change nothing.
 */
package com.telvetor.vantage.service.alarm;

import static com.telvetor.vantage.service.alarm.TestHost.*;
import static java.util.Arrays.asList;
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

  private DynaBean read(Long id) throws Exception {
    // getAlarm(Long) gives the entity; getData fills a fresh bean from it.
    return alarmMgr.getAlarm(id).getData(new AlarmBean().getInstance());
  }

  @Test
  public void createAlarmStoresItAndGetAlarmReadsItBack() throws Exception {
    DynaBean alarm = alarm("0A1B", 1, 3, "Link down");
    // Set only to show that createAlarm replaces them: status reads back as 0, and
    // vantageTimeStamp as a server time no earlier than the call.
    alarm.set("status", (byte) 5);
    alarm.set("vantageTimeStamp", 7L);
    long before = System.currentTimeMillis();
    Long id = alarmMgr.createAlarm(alarm);

    DynaBean read = new AlarmBean().getInstance();
    read.set("alarmID", id);
    // Fills and returns the very bean whose alarmID was given.
    assertSame(read, alarmMgr.getAlarm(read));
    assertEquals("0A1B", read.get("source"));
    assertEquals("Link down", read.get("message"));
    assertEquals((byte) 0, read.get("status"));
    assertTrue((Long) read.get("vantageTimeStamp") >= before);
    assertEquals(id, alarmMgr.getAlarm(id).getAlarmID());
  }

  @Test
  public void listsAreNewestFirst() throws Exception {
    Long a = create("0001", 1, 2, "a");
    Long b = create("0002", 1, 3, "b");
    Long c = create("0001", 1, 3, "c");
    stamp(a, 300);
    stamp(b, 100);
    stamp(c, 200);
    // The stamps 300, 100 and 200 give the order a, c, b: newest stamp first. The filters keep
    // that order, so severity 3 gives c then b and source 0001 gives a then c.
    assertEquals(asList(a, c, b), ids(alarmMgr.getAlarmAll()));
    assertEquals(asList(c, b), ids(alarmMgr.getAlarmBySeverity((byte) 3)));
    assertEquals(asList(a, c), ids(alarmMgr.getAlarmByMac("0001")));
  }

  @Test
  public void editAlarmKeepsTheIdAndRejectsAnUnknownOne() throws Exception {
    Long id = create("0001", 1, 2, "old");
    DynaBean alarm = alarm("0002", 2, 5, "new");
    alarm.set("alarmID", id);
    alarmMgr.editAlarm(alarm);
    assertEquals("new", read(id).get("message"));
    assertEquals((byte) 5, read(id).get("severity"));

    alarm.set("alarmID", -1L);
    // The same edit with the unknown id -1 must give code 5.
    assertEquals(5, code(assertThrows(AlarmMgrException.class,
        () -> alarmMgr.editAlarm(alarm))));
  }

  @Test
  public void respondAlarmAcknowledgesAllAtOneTimeOrNone() throws Exception {
    Long a = create("0001", 1, 2, "a");
    Long b = create("0002", 1, 3, "b");
    // The unknown -1 fails the whole call, so a, listed before it, stays unacknowledged.
    assertEquals(5, code(assertThrows(AlarmMgrException.class,
        () -> alarmMgr.respondAlarm(asList(a, -1L), "bob"))));
    assertNull(read(a).get("acker"));

    alarmMgr.respondAlarm(asList(a, b), "bob");
    assertEquals("bob", read(b).get("acker"));
    assertNotNull(read(a).get("ackedTime"));
    // Both alarms get one shared acknowledgement time.
    assertEquals(read(a).get("ackedTime"), read(b).get("ackedTime"));
  }

  @Test
  public void respondAllByConditionAcknowledgesTheMatches() throws Exception {
    Long a = create("0001", 1, 2, "a");
    Long b = create("0002", 1, 3, "b");
    // The third criterion picks severity 3, which only b has.
    alarmMgr.respondAllByCondition(condition(null, null, (byte) 3, null, null), 0, "carol");
    assertNull(read(a).get("acker"));
    assertEquals("carol", read(b).get("acker"));
  }

  @Test
  public void clearAlarmMovesToHistoryAndPurgesOldHistory() throws Exception {
    Long a = create("0001", 1, 2, "a");
    Long old = create("0002", 1, 3, "old");
    // 4 * 86400000 ms is four days ago. After clearing, this alarm is purged from history as old,
    // so only a remains there.
    stamp(old, System.currentTimeMillis() - 4 * 86400000L);
    long before = System.currentTimeMillis();
    alarmMgr.clearAlarm(asList(a, old));

    assertTrue(alarmMgr.getAlarmAll().isEmpty());
    DynaBean history = new AlarmBean().getInstance();
    history.set("alarmID", a);
    alarmMgr.getHistoryAlarm(history);
    assertEquals("a", history.get("message"));
    // A cleared alarm reads back with status 2 and a clearedTime no earlier than the clear call.
    assertEquals((byte) 2, history.get("status"));
    assertTrue((Long) history.get("clearedTime") >= before);
    assertEquals(asList(a), ids(alarmMgr.getHistoryAlarmAll()));
  }

  @Test
  public void clearAlarmByConditionClearsTheMatches() throws Exception {
    Long a = create("0001", 1, 2, "a");
    Long b = create("0002", 1, 3, "b");
    alarmMgr.clearAlarmByCondition(condition(null, null, (byte) 3, null, null), 0);
    assertEquals(asList(a), ids(alarmMgr.getAlarmAll()));
    assertEquals(asList(b), ids(alarmMgr.getHistoryAlarmAll()));
  }

  @Test
  public void deleteHistoryAlarmRemovesItOrGivesError5() throws Exception {
    Long a = create("0001", 1, 2, "a");
    alarmMgr.clearAlarm(asList(a));
    assertEquals(a, alarmMgr.getHistoryAlarm(a).getAlarmID());
    alarmMgr.deleteHistoryAlarm(a);
    assertTrue(alarmMgr.getHistoryAlarmAll().isEmpty());
    // Deleting the same id again must give code 5.
    assertEquals(5, code(assertThrows(AlarmMgrException.class,
        () -> alarmMgr.deleteHistoryAlarm(a))));
  }
}
