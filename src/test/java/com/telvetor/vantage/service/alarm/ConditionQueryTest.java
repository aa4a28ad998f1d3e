/*
 * Checks that AlarmMgr filters live and history alarms by the condition bean's days, msgType,
 * severity, responder and source fields, returns them highest id first, pages them and honours an
 * id cap, and counts them and finds their max id. Each test starts from the empty database that
 * TestHost.alarmMgr() leaves and builds its alarms through TestHost.create. A null field in the
 * condition leaves that field unfiltered.
 */
package com.telvetor.vantage.service.alarm;

import static com.telvetor.vantage.service.alarm.TestHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.telvetor.vantage.commons.ErrorInfo;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Before;
import org.junit.Test;

/**
 * Condition queries, paging, counts and the max id on live and history alarms.
 */
public class ConditionQueryTest {
  /**
   * Holds a double quote and a backslash, and the "a" used in the history test is its prefix, so a
   * responder filter that mangled these characters or matched by prefix would fail the assertions.
   */
  private static final String RESPONDER = "a\"n\\n";
  private AlarmMgrEJB alarmMgr;
  private DynaBean none = condition(null, null, null, null, null);

  @Before
  public void setUp() throws Exception {
    alarmMgr = alarmMgr();
  }

  @Test
  public void getAlarmByConditionsFiltersEachField() throws Exception {
    Long a = create("00FF", 0, 2, "a");
    Long b = create("0010", 1, 3, "b");
    Long c = create("00FF", 1, 3, "c");
    alarmMgr.respondAlarm(asList(c), RESPONDER);
    // Ages b by three days so the days=2 condition below drops it while a and c stay.
    stamp(b, System.currentTimeMillis() - 3 * 86400000L);

    // The condition's source is "255" while the alarms were created with source "00FF", so the
    // filter is expected to match the hex source by its decimal value; c comes before a, highest
    // id first.
    assertEquals(asList(c, a), ids(alarmMgr.getAlarmByConditions(
        condition(null, null, null, null, "255"))));
    assertEquals(asList(c, b), ids(alarmMgr.getAlarmByConditions(
        condition(null, (byte) 1, null, null, null))));
    assertEquals(asList(a), ids(alarmMgr.getAlarmByConditions(
        condition(null, null, (byte) 2, null, null))));
    assertEquals(asList(c), ids(alarmMgr.getAlarmByConditions(
        condition(null, null, null, RESPONDER, null))));
    assertEquals(asList(c, a), ids(alarmMgr.getAlarmByConditions(
        condition(2, null, null, null, null))));
    // A negative days value is rejected, not treated as no limit; the first error carries code 4
    // and names the field "days".
    AlarmMgrException ex = assertThrows(AlarmMgrException.class,
        () -> alarmMgr.getAlarmByConditions(condition(-1, null, null, null, null)));
    assertEquals(4, code(ex));
    assertEquals("days", ((ErrorInfo) ex.getErrors().get(0)).getField());
  }

  @Test
  public void pagesStartAtTheHighestIdUnderTheCap() throws Exception {
    Long a = create("0001", 1, 2, "a");
    Long b = create("0001", 1, 2, "b");
    Long c = create("0001", 1, 2, "c");
    Long d = create("0001", 1, 2, "d");
    // With page size 2 the pages run d,c then b,a; a cap of 0 sets no limit.
    assertEquals(asList(d, c), ids(alarmMgr.getAlarmByConditions(none, 2, 1, 0)));
    assertEquals(asList(b, a), ids(alarmMgr.getAlarmByConditions(none, 2, 2, 0)));
    // Capping at b makes the first page start at b itself, so the cap is inclusive.
    assertEquals(asList(b, a), ids(alarmMgr.getAlarmByConditions(none, 2, 1, b)));

    alarmMgr.clearAlarm(asList(a, b, c, d));
    assertEquals(asList(b, a), ids(alarmMgr.getHisAlarmByConditions(none, 2, 2, 0)));
    // History pages follow the same rule: the cap c gives c,b on page 1.
    assertEquals(asList(c, b), ids(alarmMgr.getHisAlarmByConditions(none, 2, 1, c)));
  }

  @Test
  public void countsAndMaxIdFollowTheConditions() throws Exception {
    Long a = create("0001", 1, 2, "a");
    Long b = create("0001", 1, 3, "b");
    Long c = create("0001", 1, 3, "c");
    alarmMgr.clearAlarm(asList(a));
    DynaBean severity3 = condition(null, null, (byte) 3, null, null);

    assertEquals(2, alarmMgr.getAlarmCountByConditions(severity3, 0));
    assertEquals(1, alarmMgr.getAlarmCountByConditions(severity3, b));
    assertEquals(1, alarmMgr.getHisAlarmCountByConditions(none, 0));
    // The second argument here picks live (0) or history (1): c is the highest live severity-3
    // alarm, a is the only history alarm.
    assertEquals((long) c, alarmMgr.getMaxAlarmID(severity3, 0));
    assertEquals((long) a, alarmMgr.getMaxAlarmID(none, 1));
    // No history alarm has severity 3, so the max id comes back as 0 instead of failing.
    assertEquals(0, alarmMgr.getMaxAlarmID(severity3, 1));
  }

  @Test
  public void historyConditionsNeedDaysAndMatchTheResponderExactly() throws Exception {
    Long a = create("0001", 1, 2, "a");
    Long b = create("0001", 1, 2, "b");
    alarmMgr.respondAlarm(asList(a), RESPONDER);
    alarmMgr.respondAlarm(asList(b), "a");
    alarmMgr.clearAlarm(asList(a, b));

    // Days 0 still returns both alarms that were just cleared.
    assertEquals(2, alarmMgr.getHisAlarmByConditions(condition(0, null, null, null, null))
        .size());
    assertEquals(asList(a), ids(alarmMgr.getHisAlarmByConditions(
        condition(0, null, null, RESPONDER, null))));
    assertEquals(4, code(assertThrows(AlarmMgrException.class,
        () -> alarmMgr.getHisAlarmByConditions(condition(-1, null, null, null, null)))));
    // A history query with days left null fails, while the live query accepts it.
    assertThrows(AlarmMgrException.class, () -> alarmMgr.getHisAlarmByConditions(none));
  }
}
