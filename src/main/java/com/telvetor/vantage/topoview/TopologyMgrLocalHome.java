/*
 * Local home that creates the stateless topology session bean.
 */
package com.telvetor.vantage.topoview;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface TopologyMgrLocalHome
    extends EJBLocalHome {
  TopologyMgrLocal create() throws CreateException;
}
