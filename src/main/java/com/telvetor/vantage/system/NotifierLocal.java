/*
 * Local view of the mailing session bean; text is a body or a file path.
 */
package com.telvetor.vantage.system;

import javax.ejb.EJBLocalObject;

public interface NotifierLocal
    extends EJBLocalObject {
  void notify(String to, String subject, String text, boolean attach) throws Exception;
}
