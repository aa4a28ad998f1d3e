/*
 * Local home that creates the stateless device config session bean.
 */
package com.telvetor.vantage.config;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface TelveTorDeviceConfigLocalHome
    extends EJBLocalHome {
  TelveTorDeviceConfigLocal create() throws CreateException;
}
