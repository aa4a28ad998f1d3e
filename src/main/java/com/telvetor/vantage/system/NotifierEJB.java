package com.telvetor.vantage.system;

import com.telvetor.vantage.commons.SessionAdapter;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.InitialContext;

/**
 * Session bean that mails through the container's mail session VantageMail.
 */
public class NotifierEJB
    extends SessionAdapter {
  /**
   * Mail to each address of the comma-separated list to. With attach true, text names a file
   * that goes as an attachment; else text is the body.
   */
  public void notify(String to, String subject, String text, boolean attach) throws Exception {
    Session session = (Session) new InitialContext().lookup("openejb:Resource/VantageMail");
    MimeMessage message = new MimeMessage(session);
    message.setFrom();
    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
    message.setSubject(subject);
    if (attach) {
      MimeBodyPart file = new MimeBodyPart();
      file.attachFile(text);
      MimeMultipart content = new MimeMultipart();
      content.addBodyPart(file);
      message.setContent(content);
    }
    else {
      message.setText(text);
    }
    Transport.send(message);
  }
}
