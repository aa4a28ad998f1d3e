package com.telvetor.vantage.commons;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * The empty callbacks of a CMP entity bean, whose state the container keeps.
 */
public abstract class EntityAdapter
    implements EntityBean {
  public void setEntityContext(EntityContext context) {
  }

  public void unsetEntityContext() {
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
  }

  public void ejbLoad() {
  }

  public void ejbStore() {
  }

  public void ejbRemove() {
  }
}
