package com.telvetor.vantage.config;

import com.telvetor.vantage.commons.EntityAdapter;

/**
 * CMP entity bean on the table ContactInfo: a contact and its mail address.
 */
public abstract class ContactInfoEJB
    extends EntityAdapter {
  public abstract Long getContactID();
  public abstract void setContactID(Long contactID);
  public abstract String getEmail();
  public abstract void setEmail(String email);
}
