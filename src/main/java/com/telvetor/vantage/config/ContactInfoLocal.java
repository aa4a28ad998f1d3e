/*
 * Local view of a contact entity, reading only its mail address.
 */
package com.telvetor.vantage.config;

import javax.ejb.EJBLocalObject;

public interface ContactInfoLocal
    extends EJBLocalObject {
  String getEmail();
}
