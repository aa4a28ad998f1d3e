/*
 * Drives AlarmMgr in the container and checks the mail it sends to a mail server on this machine.
 * The tests cover who receives an alarm notice, the CSV report attached to report mails, and that
 * a report which cannot be written sends nothing. Each test starts from setUp's device and the
 * notification settings for the others list. Each clears the mailbox after creating its setup
 * alarms, so only the mail under test is counted.
 */
package com.telvetor.vantage.service.alarm;

import static com.telvetor.vantage.service.alarm.TestHost.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Scanner;

import javax.mail.BodyPart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Before;
import org.junit.Test;

/**
 * Alarm mail and CSV reports, sent by AlarmMgr to a real SMTP server on this machine.
 */
public class AlarmMailTest {
  private AlarmMgrEJB alarmMgr;
  /**
   * Every criterion is null; each report test passes this as its condition.
   */
  private DynaBean none = condition(null, null, null, null, null);
  /**
   * With ZYCNM_DEPLOY_HOME unset, File treats the null parent as absent and this becomes data/log
   * under the working directory. The reports are expected to leave it empty.
   */
  private File logDir = new File(System.getenv("ZYCNM_DEPLOY_HOME"), "data/log");

  @Before
  public void setUp() throws Exception {
    alarmMgr = alarmMgr();
    // The owner of device 255 is owner@localhost; the others are ops@localhost.
    addDevice(0);
    setting("notification.alarm.others", "ops@localhost");
    setting("notification.alarm.others.enable", "true");
    // Made again before each test, since the error test deletes it.
    logDir.mkdirs();
  }

  private MimeMessage[] received(int count) throws Exception {
    // Waits up to 5000 ms. Then exactly count messages must be there, and the first must have the
    // subject Alarm Report.
    assertTrue(mail.waitForIncomingEmail(5000, count));
    MimeMessage[] messages = mail.getReceivedMessages();
    assertEquals(count, messages.length);
    assertEquals("Alarm Report", messages[0].getSubject());
    return messages;
  }

  private String recipients(MimeMessage message) throws Exception {
    return InternetAddress.toString(message.getAllRecipients());
  }

  private String attachment(MimeMessage message) throws Exception {
    BodyPart file = ((MimeMultipart) message.getContent()).getBodyPart(0);
    // The \A delimiter makes the whole part one token; an empty part would throw
    // NoSuchElementException.
    return new Scanner(file.getInputStream(), "UTF-8").useDelimiter("\\A").next();
  }

  @Test
  public void createAlarmMailsTheOwnerAndTheOthersOrNobody() throws Exception {
    create("00FF", 0, 3, "down");
    // One mail to two addresses is expected to arrive as two copies, one per recipient.
    MimeMessage message = received(2)[0];
    assertEquals("owner@localhost, ops@localhost", recipients(message));
    assertEquals("down-----3------0", ((String) message.getContent()).trim());

    mail.purgeEmailFromAllMailboxes();
    setting("notification.alarm.others.enable", "false");
    create("0ABC", 0, 3, "no owner");
    assertEquals(0, mail.getReceivedMessages().length);
  }

  @Test
  public void reportAlarmMailsTheAlarmsAsCsvToTheOthers() throws Exception {
    Long id = create("0010", 1, 3, "down, hard");
    mail.purgeEmailFromAllMailboxes();
    alarmMgr.reportAlarm(none, 0);
    MimeMessage message = received(1)[0];
    assertEquals("ops@localhost", recipients(message));
    // devTimeStamp, vantageTimeStamp and ackedTime are left out. The message is quoted because it
    // holds a comma, and the null acker and clearedTime give empty cells. println writes the
    // platform line separator, which this expectation takes to be \n.
    assertEquals("alarmID,source,msgType,count,severity,status,message,acker,clearedTime\n"
        + id + ",0010,1,1,3,0,\"down, hard\",,\n", attachment(message));
    assertEquals(0, logDir.list().length);
  }

  @Test
  public void reportAlarmDeviceReportsOneDeviceToItsOwnerToo() throws Exception {
    Long id = create("00FF", 0, 3, "down");
    create("0010", 1, 3, "other");
    mail.purgeEmailFromAllMailboxes();
    // Source 00FF read as hex is 255, the sgid given here.
    alarmMgr.reportAlarmDevice(none, 0, "255");
    MimeMessage message = received(2)[0];
    assertEquals("owner@localhost, ops@localhost", recipients(message));
    assertTrue(attachment(message).endsWith("\n" + id + ",00FF,0,1,3,0,down,,\n"));
  }

  @Test
  public void aReportThatCannotBeWrittenGivesError9AndSendsNothing() throws Exception {
    create("0010", 1, 3, "down");
    mail.purgeEmailFromAllMailboxes();
    // delete succeeds only on an empty directory. With the directory gone, the report file cannot
    // be written.
    assertTrue(logDir.delete());
    assertEquals(9, code(assertThrows(AlarmMgrException.class,
        () -> alarmMgr.reportAlarm(none, 0))));
    assertEquals(0, mail.getReceivedMessages().length);
  }
}
