/*
 * Local home that creates the stateless mailing session bean.
 */
package com.telvetor.vantage.system;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface NotifierLocalHome
    extends EJBLocalHome {
  NotifierLocal create() throws CreateException;
}
