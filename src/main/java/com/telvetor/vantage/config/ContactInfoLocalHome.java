/*
 * Local home that finds a contact entity by its Long contactID.
 */
package com.telvetor.vantage.config;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ContactInfoLocalHome
    extends EJBLocalHome {
  ContactInfoLocal findByPrimaryKey(Long contactID) throws FinderException;
}
