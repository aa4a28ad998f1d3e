/*
 * Starts GreenMail as the SMTP server and the embedded EJB container once per JVM, then on every
 * alarmMgr() call empties the mailboxes and the tables the tests touch and restores the
 * notification settings. The static helpers then let tests create alarms and condition beans, run
 * SQL and read single values over their own JDBC connections, and map results to id lists. create
 * relies on alarmMgr() having run first, since it calls the cached bean.
 */
package com.telvetor.vantage.service.alarm;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.telvetor.vantage.Start;
import com.telvetor.vantage.commons.ErrorInfo;
import com.telvetor.vantage.comserver.commons.com.info.AlarmBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * What the tests of one run share: the container with the module, a real SMTP server on this
 * machine, and plain JDBC on the same database for setting up and reading back.
 */
public class TestHost {
  /**
   * Cached across tests so the container and mail server start only once.
   */
  private static AlarmMgrEJB alarmMgr;
  static GreenMail mail;
  /**
   * Declares the five fields that AlarmMgr reads from a condition bean, matching the parameters of
   * condition().
   */
  private static final BasicDynaClass CONDITION = new BasicDynaClass("condition", null,
      new DynaProperty[] {
      new DynaProperty("days", Integer.class),
      new DynaProperty("msgType", Byte.class),
      new DynaProperty("severity", Byte.class),
      new DynaProperty("responder", String.class),
      new DynaProperty("source", String.class)});

  /**
   * AlarmMgr in a fresh database: no alarms, devices or messages, the settings as shipped.
   */
  static synchronized AlarmMgrEJB alarmMgr() throws Exception {
    if (alarmMgr == null) {
      mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
      mail.start();
      // Publishes the port GreenMail actually bound as a system property, set before the container
      // is created.
      System.setProperty("vantage.smtp.port", String.valueOf(mail.getSmtp().getPort()));
      EJBContainer container = EJBContainer.createEJBContainer(Start.settings());
      alarmMgr = (AlarmMgrEJB) container.getContext().lookup("java:global/vantage/AlarmMgr");
    }
    // Every call clears the mail as well as the tables below, so each test sees only the mail it
    // causes.
    mail.purgeEmailFromAllMailboxes();
    String[] tables = {"Alarm", "HistoryAlarm", "StatusMessage", "TelveTorDevice", "DeviceHook",
        "ContactInfo", "TopologyNode"};
    for (String table : tables) {
      sql("delete from " + table);
    }
    // SystemInfo is not emptied; setting() updates existing rows by name, so these names must
    // already be present for the reset to take effect.
    setting("notification.alarm.owner", "true");
    setting("notification.alarm.others", "");
    setting("notification.alarm.others.enable", "false");
    return alarmMgr;
  }

  private static Connection connect() throws Exception {
    Properties settings = Start.settings();
    return DriverManager.getConnection(settings.getProperty("VantageDS.JdbcUrl"),
        settings.getProperty("VantageDS.UserName"), settings.getProperty("VantageDS.Password"));
  }

  /**
   * Each call opens and closes its own connection; parameters bind in order to the 1-based
   * placeholders.
   */
  static void sql(String sql, Object... params) throws Exception {
    try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      ps.executeUpdate();
    }
  }

  static void setting(String name, String value) throws Exception {
    sql("update SystemInfo set value=? where name=?", value, name);
  }

  /**
   * The first column of the first row, or null when there is none.
   */
  static Object query(String sql) throws Exception {
    // The ResultSet is closed together with its Statement by try-with-resources.
    try (Connection con = connect(); Statement stmt = con.createStatement()) {
      ResultSet rs = stmt.executeQuery(sql);
      return rs.next() ? rs.getObject(1) : null;
    }
  }

  /**
   * Device 255 (source "00FF") with the status word given, its topology node, and its owner
   * owner@localhost.
   */
  static void addDevice(int status) throws Exception {
    // The inserts give no column lists, so the values follow each table's column order.
    sql("insert into ContactInfo values (1, 'owner@localhost')");
    sql("insert into DeviceHook values (1, 1)");
    sql("insert into TelveTorDevice values (255, ?, 1)", status);
    sql("insert into TopologyNode values (255, false)");
  }

  /**
   * Overwrites the alarm's stored timestamp in milliseconds, used to age an alarm past a days
   * filter.
   */
  static void stamp(Long alarmID, long vantageTimeStamp) throws Exception {
    sql("update Alarm set vantageTimeStamp=? where alarmID=?", vantageTimeStamp, alarmID);
  }

  static DynaBean alarm(String source, int msgType, int severity, String message) {
    DynaBean alarm = new AlarmBean().getInstance();
    alarm.set("source", source);
    // The ints are narrowed to byte because the AlarmBean fields are Byte.
    alarm.set("msgType", (byte) msgType);
    alarm.set("severity", (byte) severity);
    alarm.set("message", message);
    alarm.set("count", 1);
    return alarm;
  }

  static Long create(String source, int msgType, int severity, String message) throws Exception {
    return alarmMgr.createAlarm(alarm(source, msgType, severity, message));
  }

  static DynaBean condition(Integer days, Byte msgType, Byte severity, String responder,
      String source) {
    // Sets every field, nulls included, so each unused field stays null and so unfiltered.
    DynaBean condition = new BasicDynaBean(CONDITION);
    condition.set("days", days);
    condition.set("msgType", msgType);
    condition.set("severity", severity);
    condition.set("responder", responder);
    condition.set("source", source);
    return condition;
  }

  /**
   * The alarmIDs of DynaBeans or AlarmLocals, in their order.
   */
  static List<Long> ids(Collection alarms) {
    List<Long> ids = new ArrayList<>();
    for (Object alarm : alarms) {
      // Any element that is neither a DynaBean nor an AlarmLocal throws ClassCastException.
      ids.add(alarm instanceof DynaBean ? (Long) ((DynaBean) alarm).get("alarmID")
          : ((AlarmLocal) alarm).getAlarmID());
    }
    return ids;
  }

  /**
   * The code of the first error that the exception keeps.
   */
  static int code(AlarmMgrException ex) {
    // Only the first error is read; any later ones are ignored.
    return ((ErrorInfo) ex.getErrors().get(0)).getCode();
  }
}
