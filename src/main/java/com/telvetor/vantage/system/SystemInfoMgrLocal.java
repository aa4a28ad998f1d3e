/*
 * Local view reading one named setting; gives "" when the setting is absent.
 */
package com.telvetor.vantage.system;

import javax.ejb.EJBLocalObject;

public interface SystemInfoMgrLocal
    extends EJBLocalObject {
  String getSysInfo(String name) throws Exception;
}
