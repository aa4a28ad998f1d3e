/*
 * Local home that creates the stateless settings session bean.
 */
package com.telvetor.vantage.system;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface SystemInfoMgrLocalHome
    extends EJBLocalHome {
  SystemInfoMgrLocal create() throws CreateException;
}
