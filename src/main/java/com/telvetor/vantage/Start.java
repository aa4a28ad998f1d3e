/*
 * Starts the embedded EJB container, looks up the AlarmMgr session bean and runs one alarm through
 * its whole life: create, read back, list, acknowledge, clear, list history. settings builds every
 * container resource as a string property, so the JDBC, SMTP and sender values can be changed with
 * -D system properties and need no config file. The alarm is a DynaBean filled by field name from
 * the four command-line arguments. The container is closed in a finally block, so it shuts down
 * even when a step throws.
 */
package com.telvetor.vantage;

import com.telvetor.vantage.comserver.commons.com.info.AlarmBean;
import com.telvetor.vantage.service.alarm.AlarmMgrEJB;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * The start: boots the embedded EJB container with this module against MariaDB, creates the
 * alarm given on the command line (source msgType severity message), lists the live alarms,
 * acknowledges and clears that alarm, then lists the history.
 */
public class Start {
  /**
   * The container's settings. The DataSources and the mail session come from the system
   * properties vantage.jdbc.url, .user, .password and vantage.smtp.host, .port, vantage.mail.from,
   * with defaults on this machine.
   */
  public static Properties settings() {
    Properties p = new Properties();
    // OpenEJB naming pattern for bean bindings; main itself uses the portable java:global name.
    p.put("openejb.jndiname.format", "{ejbName}Local");
    // Both DataSources share one URL and one set of credentials and differ only in JtaManaged.
    String[] dataSources = {"VantageDS", "VantageUnmanagedDS"};
    for (int i = 0; i < dataSources.length; i++) {
      String ds = dataSources[i];
      p.put(ds, "new://Resource?type=DataSource");
      p.put(ds + ".JdbcDriver", "org.mariadb.jdbc.Driver");
      p.put(ds + ".JdbcUrl",
          System.getProperty("vantage.jdbc.url", "jdbc:mariadb://localhost:3306/vantage"));
      p.put(ds + ".UserName", System.getProperty("vantage.jdbc.user", "vantage"));
      p.put(ds + ".Password", System.getProperty("vantage.jdbc.password", "vantage"));
      // i == 0 gives "true" for VantageDS, the one CommonFunc looks up, so its connections join
      // the container transaction; VantageUnmanagedDS gets "false".
      p.put(ds + ".JtaManaged", String.valueOf(i == 0));
    }
    // NotifierEJB looks this session up as openejb:Resource/VantageMail.
    p.put("VantageMail", "new://Resource?type=javax.mail.Session");
    p.put("VantageMail.mail.smtp.host", System.getProperty("vantage.smtp.host", "localhost"));
    p.put("VantageMail.mail.smtp.port", System.getProperty("vantage.smtp.port", "25"));
    p.put("VantageMail.mail.from", System.getProperty("vantage.mail.from", "vantage@localhost"));
    return p;
  }

  public static void main(String[] args) throws Exception {
    EJBContainer container = EJBContainer.createEJBContainer(settings());
    try {
      // The global name is java:global/<module>/<bean>, here module vantage and bean AlarmMgr.
      AlarmMgrEJB alarmMgr =
          (AlarmMgrEJB) container.getContext().lookup("java:global/vantage/AlarmMgr");
      DynaBean alarm = new AlarmBean().getInstance();
      // Needs at least four arguments. msgType and severity must parse as a byte (-128 to 127), or
      // Byte.valueOf throws NumberFormatException.
      alarm.set("source", args[0]);
      alarm.set("msgType", Byte.valueOf(args[1]));
      alarm.set("severity", Byte.valueOf(args[2]));
      alarm.set("message", args[3]);
      alarm.set("count", new Integer(1));
      alarm.set("devTimeStamp", new Long(System.currentTimeMillis()));
      // The returned id goes back into the bean because getAlarm(DynaBean) finds the alarm by the
      // bean's alarmID and fills that same bean.
      Long id = alarmMgr.createAlarm(alarm);
      alarm.set("alarmID", id);
      System.out.println("Created: " + show(alarmMgr.getAlarm(alarm)));
      print("Live alarms:", alarmMgr.getAlarmAll());
      alarmMgr.respondAlarm(Collections.singleton(id), "admin");
      System.out.println("Acknowledged: " + show(alarmMgr.getAlarm(alarm)));
      // Clearing takes the alarm out of the live list, so the history printed next holds it.
      alarmMgr.clearAlarm(Collections.singleton(id));
      print("History:", alarmMgr.getHistoryAlarmAll());
    }
    finally {
      container.close();
    }
  }

  private static void print(String title, Collection alarms) {
    System.out.println(title);
    for (Iterator i = alarms.iterator(); i.hasNext(); ) {
      System.out.println("  " + show((DynaBean) i.next()));
    }
  }

  private static String show(DynaBean alarm) {
    StringBuffer text = new StringBuffer();
    // Fields come in the DynaClass declaration order, so alarmID comes first. A null value prints
    // as "null", e.g. "acker=null" before the alarm is acknowledged.
    DynaProperty[] fields = alarm.getDynaClass().getDynaProperties();
    for (int i = 0; i < fields.length; i++) {
      text.append(i == 0 ? "" : ", ").append(fields[i].getName()).append("=")
          .append(alarm.get(fields[i].getName()));
    }
    return text.toString();
  }
}
