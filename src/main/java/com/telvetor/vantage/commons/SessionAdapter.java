package com.telvetor.vantage.commons;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The empty callbacks of a stateless session bean that keeps no state.
 */
public abstract class SessionAdapter
    implements SessionBean {
  public void ejbCreate() {
  }

  public void ejbRemove() {
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
  }

  public void setSessionContext(SessionContext context) {
  }
}
