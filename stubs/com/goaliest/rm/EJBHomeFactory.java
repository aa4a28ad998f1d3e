/*
 * Stand-in for EJBHomeFactory of the outside library com.goaliest.rm, which no package registry
 * serves. It looks a home up in the container's JNDI under the name it is given.
 */
package com.goaliest.rm;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBHomeFactory {
  private static EJBHomeFactory instance = new EJBHomeFactory();

  public static EJBHomeFactory getInstance() {
    return instance;
  }

  public Object lookUpHome(String jndiName) throws NamingException {
    return new InitialContext().lookup(jndiName);
  }
}
